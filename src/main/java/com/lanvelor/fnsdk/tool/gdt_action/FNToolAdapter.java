/*
 * Connects the GDT plug-in to the stat framework. initConfig copies this package's FNToolConfig
 * values into AbsFNToolConfig, and setStatAdapter installs a GdtStatImpl into StatMgr under the
 * configured tag. FNToolApplication calls the same copyConfig, so the application and the adapter
 * start from the same settings.
 */
package com.lanvelor.fnsdk.tool.gdt_action;

import com.lanvelor.fnsdk.tool.stat.AbsFNToolConfig;
import com.lanvelor.fnsdk.tool.stat.AbsStatAdapter;
import com.lanvelor.fnsdk.tool.stat.StatMgr;

/**
 * The GDT plug-in's adapter, which the SDK loads into the game.
 */
public class FNToolAdapter extends AbsStatAdapter {

    @Override
    protected void initConfig() {
        copyConfig();
    }

    @Override
    public void setStatAdapter() {
        // Replaces any stat that StatMgr held before; later StatMgr calls go to this GdtStatImpl.
        StatMgr.getInstance().setStat(new GdtStatImpl(FNToolConfig.fn_pluginTag));
    }

    /** Copies this plug-in's FNToolConfig into the stat framework's. */
    static void copyConfig() {
        AbsFNToolConfig.fn_pluginTag = FNToolConfig.fn_pluginTag;
        AbsFNToolConfig.isLogRegAuto = FNToolConfig.isLogRegAuto;
        AbsFNToolConfig.isLogLoginAuto = FNToolConfig.isLogLoginAuto;
        AbsFNToolConfig.isLogPayAuto = FNToolConfig.isLogPayAuto;
        AbsFNToolConfig.isRegOnlyOnce = FNToolConfig.isRegOnlyOnce;
        AbsFNToolConfig.isLogPayJustFirstDay = FNToolConfig.isLogPayJustFirstDay;
        AbsFNToolConfig.isLogPayJustOenCount = FNToolConfig.isLogPayJustOneCount;
        AbsFNToolConfig.useCreateRoleReplaceRegister = FNToolConfig.useCreateRoleReplaceRegister;
        AbsFNToolConfig.isReOpenActivePlugin = FNToolConfig.isReOpenActivePlugin;
        AbsFNToolConfig.upRegByLevel = FNToolConfig.upRegByLevel;
        AbsFNToolConfig.upLevelChangeYD = FNToolConfig.upLevelChangeYD;
        AbsFNToolConfig.openPluginRate = FNToolConfig.openPluginRate;
        AbsFNToolConfig.upPayByPrice = FNToolConfig.upPayByPrice;
        AbsFNToolConfig.upPayByHours = FNToolConfig.upPayByHours;
    }
}
