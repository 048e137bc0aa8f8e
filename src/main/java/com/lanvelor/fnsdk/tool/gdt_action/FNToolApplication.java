package com.lanvelor.fnsdk.tool.gdt_action;

import com.lanvelor.fnsdk.tool.stat.AbsStatApplication;
import com.lanvelor.fnsdk.tool.stat.StatMgr;

/**
 * The game's application with the GDT plug-in: starts log2, the config and GDT.
 */
public class FNToolApplication extends AbsStatApplication {

    @Override
    protected void initConfig() {
        // The same copy as the adapter, so the config is also ready at application start.
        FNToolAdapter.copyConfig();
    }

    @Override
    protected void setStatAdapterInApplication() {
        StatMgr.getInstance().setStat(new GdtStatImpl(FNToolConfig.fn_pluginTag));
    }
}
