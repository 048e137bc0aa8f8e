/*
 * isOpenSdk draws the state once and stores "1" or "0" in preferences, so later launches read the
 * same answer; checkNeedReOpenSdk can force a new draw. Each draw is posted through
 * EventLogCenter.postYdActiveRate as "first" or "re_open".
 */
package com.lanvelor.fnsdk.tool.stat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanvelor.fnsdk.core.LogUtil;

import java.util.Random;

/**
 * Whether the plug-in is on for this install: drawn once against AbsFNToolConfig.openPluginRate
 * (a percentage) and kept in preferences.
 */
public class PluginControl {

    private static final String SP_NAME = "fn_plugin_control";
    private static final String SP_KEY_OPEN_STATE = "plugin_open_state";
    private static final String SP_KEY_NEED_RE_OPEN = "plugin_need_re_open";

    private static final PluginControl instance = new PluginControl();

    public static PluginControl getInstance() {
        return instance;
    }

    private PluginControl() {
    }

    public boolean isOpenSdk(Context context) {
        String state = getStringSp(context, SP_KEY_OPEN_STATE, "");
        if (TextUtils.isEmpty(state)) {
            // Only an empty or missing state triggers a draw; a stored "0" stays off until a
            // re-open draw.
            state = drawOpenState(context, "first");
        }
        return "1".equals(state);
    }

    /**
     * Draws again when re-opening is on and a purchase asked for it while the plug-in was off.
     */
    public void checkNeedReOpenSdk(Context context) {
        if (AbsFNToolConfig.isReOpenActivePlugin && "1".equals(getStringSp(context, SP_KEY_NEED_RE_OPEN, ""))) {
            // The flag is cleared before drawing, so one request gives one draw.
            setStringSp(context, SP_KEY_NEED_RE_OPEN, "");
            drawOpenState(context, "re_open");
        }
    }

    private String drawOpenState(Context context, String actType) {
        int rate = 100;
        try {
            // An unparsable rate leaves rate at 100, so the plug-in opens.
            rate = Integer.parseInt(AbsFNToolConfig.openPluginRate.trim());
        } catch (Exception e) {
            LogUtil.e("openPluginRate: " + AbsFNToolConfig.openPluginRate);
        }
        // nextInt(100) yields 0 to 99, so rate 30 opens on 30 of 100 values. A rate of 100 or more
        // always opens, and 0 or less never does.
        String state = new Random().nextInt(100) < rate ? "1" : "0";
        setStringSp(context, SP_KEY_OPEN_STATE, state);
        EventLogCenter.postYdActiveRate(context, state, actType);
        return state;
    }

    public void setStringSp(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // apply updates the in-memory preferences at once and writes to disk later, so a following
        // read sees the new value.
        sp.edit().putString(key, value).apply();
    }

    public String getStringSp(Context context, String key, String defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, defaultValue);
    }
}
