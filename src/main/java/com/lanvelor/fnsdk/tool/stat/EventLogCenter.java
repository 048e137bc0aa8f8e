/*
 * Builds and sends the yd custom events (init, registration, purchase, level, open rate) through
 * FNLog2Manager. Each event is an event/eventname/eventvalue parameter set whose value is a
 * "|"-joined string, usually ending in the channel rid. parseConfig must run first: it turns the
 * level and registration config strings into the static mLevelConfig and mRegConfigEntry, where
 * null means that feature is not configured. Per-user boolean flags in the fn_yd_log preferences
 * file make the level and delayed registration events fire once per uid. setHasReg marks a
 * registration as pending so that logRegEvent can post it when the player reaches the configured
 * level.
 */
package com.lanvelor.fnsdk.tool.stat;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.log2.FNLog2Manager;

import java.lang.reflect.Field;

/**
 * log 回传源点中心类
 */
public class EventLogCenter {

    /**
     * Null when upRegByLevel is empty or malformed. In that case postRegNow posts registration
     * immediately and logRegEvent does nothing.
     */
    private static RegConfigEntry mRegConfigEntry;
    /**
     * Null when upLevelChangeYD is empty or malformed, which makes logLevelEvent return without
     * logging.
     */
    private static LevelConfig mLevelConfig;


    private static final String SP_YD_LOG_FILE = "fn_yd_log";
    private static final String SP_YD_LOG_REG_KEY = "yd_hc_reg";
    private static final String SP_YD_LOG_HAS_REG_KEY = "yd_has_reg";
    private static final String SP_YD_LOG_LEVEL_PREFIX_KEY = "yd_hc_level";

    public static final String YD_VALUE_INIT_NAME = "init";
    private static final String YD_PARAM_EVENT = "event";
    private static final String YD_PARAM_EVENT_NAME = "eventname";
    public static final String YD_VALUE_OPEN_EVENT = "open";
    private static final String YD_PARAM_EVENT_VALUE = "eventvalue";
    private static final String YD_VALUE_EVENT_NAME = AbsFNToolConfig.YD_VALUE_EVENT_NAME;
    private static final String YD_VALUE_REG_EVENT_NAME = "reg";
    private static final String YD_VALUE_PURCHASE_EVENT_NAME = "cz";
    private static final String YD_VALUE_LEVEL_EVENT_NAME = "level";
    public static final String YD_VALUE_CREATE_ORDER = "order";
    public static final String YD_VALUE_ACTIVE_RATE_EVENT_NAME = "open_rate";
    public static final String MSG_RET_SUCC = "ret:succ"; //成功
    public static final String MSG_RET_CEL = "ret:cel";//取消
    public static final String MSG_RET_FAIL = "ret:fail";//失败
    public static final String MSG_SEPARATOR = "|";


    /**
     * Example: ("ret:succ","pr:6") gives "ret:succ|pr:6|rid:R". Null elements appear as "null",
     * and null or empty params give "" with no rid.
     */
    public static String getEnentValue(String... params){
        String eventValue = "";
        try {
            if (params != null && params.length > 0) {
                StringBuilder valueBuilder = new StringBuilder();
                for (String s : params) {
                    valueBuilder.append(s).append(MSG_SEPARATOR);
                }
                eventValue = valueBuilder.toString();
                try {
                    if (eventValue.endsWith(MSG_SEPARATOR)) {
                        // The final separator is stripped so that getCommonValue's leading "|"
                        // leaves exactly one between fields.
                        eventValue = eventValue.substring(0, eventValue.length() - 1);
                    }
                    //拼接公共的参数
                    eventValue = eventValue + getCommonValue();
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }
        return eventValue;
    }

    /**
     * 获取渠道id
     * @return
     */
    private static String getCommonValue() {
        // rid is read by reflection from the static ChannelEnv field. On failure it stays "" and
        // the suffix is "|rid:".
        String rid = "";
        try {
            Class<?> channelClz = Class.forName("com.lanvelor.fnsdk.core.log2.ChannelEnv");
            Field ridField = channelClz.getField("rid");
            rid = (String) ridField.get(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return MSG_SEPARATOR +"rid:"+rid;
    }

    //启动解析配置
    static void parseConfig() {
        //回传等级配置
        mLevelConfig = new LevelConfig().parse(AbsFNToolConfig.upLevelChangeYD);
        //注册配置
        mRegConfigEntry = new RegConfigEntry().parse(AbsFNToolConfig.upRegByLevel);
    }

    static boolean isNeedPostRegNow() {
        // True when no registration level threshold was parsed, which is the case postRegNow acts
        // on.
        return mRegConfigEntry == null;
    }

    static boolean isNeedLogYdLevel() {
        // True when no level config was parsed.
        return mLevelConfig == null;
    }

    /**
     * 等级回传源点
     */
    static void logLevelEvent(Context context, String uid, String realLevel) {
        try {
            String logLevel;
            // Both missing config and an empty uid skip logging.
            boolean needlog = mLevelConfig == null || TextUtils.isEmpty(uid);

            if (!needlog) {
                logLevel = mLevelConfig.isNeedLogLevel(realLevel);
                if (TextUtils.isEmpty(logLevel)) {
                    LogUtil.e("没有配置上传源点等级日志2,:" + realLevel);
                    return;
                }
            } else {
                LogUtil.e("没有配置上传源点等级日志1:" + realLevel);
                return;
            }
            // The flag key is per configured level and uid, e.g. yd_hc_level20_u1. Reaching 20
            // therefore logs once, and later levels such as 25 map back to "20" and are skipped
            // until 30 is passed.
            String key = SP_YD_LOG_LEVEL_PREFIX_KEY + logLevel + "_" + uid;
            boolean hasLog = getBooleanSp(context, key, false);
            if (!hasLog) {
                // The flag is set before sending, so a send that throws is not retried.
                setBooleanSp(context, key, true);
                logLevelEventEntry(context, realLevel);
                LogUtil.i("回传源点等级事件，配置等级：" + logLevel + ",实时等级：" + realLevel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册源点
     */
    static void logRegEvent(Activity ctx, String userId, String realLevel) {
        String key = SP_YD_LOG_HAS_REG_KEY + userId;
        String postedKey = SP_YD_LOG_REG_KEY + userId;
        // Only a registration marked pending by setHasReg can be posted here.
        boolean hasReg = getBooleanSp(ctx, key, false);
        if(!hasReg){
            LogUtil.e("没有调用过注册");
            return;
        }
        boolean hasPost = getBooleanSp(ctx, postedKey, false);
        if(!hasPost) {
            if(mRegConfigEntry != null) {
                String logLevel = mRegConfigEntry.isNeedLogReg(realLevel);
                if (TextUtils.isEmpty(logLevel)) {
                    return;
                }
                // The registration name records the real level, e.g. succ_level_35, while matching
                // uses the configured level.
                String regName = "succ_level_" + realLevel;
                logRegEventEntry(ctx, userId, regName);
                setBooleanSp(ctx, postedKey, true);
                // Setting the posted flag and clearing the pending flag make this fire once per
                // uid.
                setBooleanSp(ctx, key, false);
                LogUtil.i("回传注册事件：" + userId + ",level:" + realLevel);
            }
        }
    }

    /**
     * 【工具】支付源点
     */
    static void logYdPurchase(Activity ctx,Boolean succ,int priceCny,String productName, String uid,String errMsg) {
       if (TextUtils.isEmpty(productName)){
           // Empty names become "null" so the pn field is never blank.
           productName = "null";
       }
        SsjjFNParams params = new SsjjFNParams();
        params.put(YD_PARAM_EVENT, YD_VALUE_EVENT_NAME);
        params.put(YD_PARAM_EVENT_NAME,YD_VALUE_PURCHASE_EVENT_NAME);
        String eventValue = null;
        // Success and failure share the same fields, and failure also appends errMsg, e.g.
        // ret:fail|pr:6|pn:gem|uid:u1|<ext>|timeout|rid:R.
        if (succ) {
            eventValue = getEnentValue(MSG_RET_SUCC,
                    "pr:" + priceCny,
                    "pn:"+productName,
                    "uid:"+uid,
                    StatMgr.getInstance().getExtData());
        } else {
            eventValue =  getEnentValue(MSG_RET_FAIL,
                    "pr:"+priceCny,
                    "pn:"+productName,
                    "uid:"+uid,
                    StatMgr.getInstance().getExtData(),
            errMsg);
        }
        params.put(YD_PARAM_EVENT_VALUE, eventValue);
        FNLog2Manager.getInstance().logCustomEvent(YD_VALUE_EVENT_NAME,params);
    }


    /**
     * 【工具】注册源点
     */
    static void logYdRegEvent(Activity context, boolean succ, String uid, String errMsg) {
        // The timestamp is the local clock plus the last offset fetched by FNHttpUtils.
        long serverTime = FNHttpUtils.getServerTime();
        SsjjFNParams params = new SsjjFNParams();
        params.put(YD_PARAM_EVENT, YD_VALUE_EVENT_NAME);
        params.put(YD_PARAM_EVENT_NAME, YD_VALUE_REG_EVENT_NAME);
        String eventValue = null;
        if (succ) {
            eventValue = getEnentValue(MSG_RET_SUCC, "uid:" + uid,
                    "serTime:" + serverTime,
                    StatMgr.getInstance().getExtData());
        } else {
            eventValue = getEnentValue(MSG_RET_FAIL, "uid:" + uid,
                    "serTime:" + serverTime,
                    StatMgr.getInstance().getExtData(),
                    errMsg);
        }
        params.put(YD_PARAM_EVENT_VALUE, eventValue);
        FNLog2Manager.getInstance().logCustomEvent(YD_VALUE_EVENT_NAME, params);
        LogUtil.i("yd  hui chuan: "+YD_VALUE_REG_EVENT_NAME+",eventValue:" + eventValue);
    }

    static void postRegNow(Activity context, String userId) {
        if (mRegConfigEntry == null) {
            // Used when no level threshold is configured; the registration name is just "succ".
            logRegEventEntry(context, userId, "succ");
            LogUtil.i("实时回传注册事件：" + userId);
        }
    }

    static void setHasReg(Context ctx, String userId, boolean succ) {
        String key = SP_YD_LOG_HAS_REG_KEY + userId;
        setBooleanSp(ctx, key, succ);
    }

    static boolean getHasReg(Context ctx, String userId) {
        String key = SP_YD_LOG_HAS_REG_KEY + userId;
        return getBooleanSp(ctx, key, false);
    }

    static void postYdActiveRate(Context context, String activeState, String actType) {
        // The value is openPluginRate|activeState|actType, without the rid suffix.
        logYdEvent(context, EventLogCenter.YD_VALUE_ACTIVE_RATE_EVENT_NAME,
                AbsFNToolConfig.openPluginRate + EventLogCenter.MSG_SEPARATOR
                        + activeState + EventLogCenter.MSG_SEPARATOR
                        + actType);

    }

    private static void logRegEventEntry(Activity context, String userId, String regName) {
        try {
            // Throwable is caught, so a failing StatMgr post becomes a failed reg event carrying
            // the message. saveHasRegOnce only runs after both calls succeed.
            StatMgr.getInstance().postRegEvent(userId);
            logYdRegEvent(context, true, userId, regName);
            CacheUtils.saveHasRegOnce(context,true);
        } catch (Throwable e) {
            e.printStackTrace();
            logYdRegEvent(context, false, userId, "err:" + e.getMessage());
        }
    }

    private static void logLevelEventEntry(Context context,String realLevel) {
        String levelName = YD_VALUE_LEVEL_EVENT_NAME;
        // The value is the level config tag and the real level, e.g. tagA|25.
        logYdEvent(context, levelName, mLevelConfig.tag + '|' + realLevel);

    }


    /**
     * Holds the "tag-level" registration threshold, e.g. "r-30" gives tag r and regLevel 30. A
     * non-numeric level makes parse return null.
     */
    static class RegConfigEntry {
        private String tag = "";
        private String regLevel = "";
        private int regLevelInt = 0;

        RegConfigEntry parse(String str) {
            if (!TextUtils.isEmpty(str)) {
                String[] split = str.split("-");
                // A string with no "-" gives no config, as LevelConfig.parse does.
                if (split.length > 1) {
                    tag = split[0];
                    regLevel = split[1];
                    try {
                        regLevelInt = Integer.valueOf(regLevel);
                        return this;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        String isNeedLogReg(String realLevel) {
            // Example with config 30: real "30" or "35" returns "30", and real "25" returns null.
            // The configured level is returned, not the real one.
            boolean match = false;
            if (TextUtils.isEmpty(realLevel)) {
                match = false;
            } else if (realLevel.equals(regLevel)) {
                match = true;
            } else if (regLevelInt > 0) {
                //大于配置等级时按配置等级处理
                int real = Integer.valueOf(realLevel);
                if (real > regLevelInt) {
                    match = true;
                }
            }
            return match ? regLevel : null;
        }
    }

    /**
     * Holds a config such as "tag-10,20,30": the tag plus the configured levels as strings and
     * ints. Commas may be ASCII or full-width.
     */
    static class LevelConfig {
        String tag = "";
        String[] levelList;
        int[] levelNumbers;

        LevelConfig parse(String str) {
            if (!TextUtils.isEmpty(str)) {
                String[] split = str.split("-");
                try {
                    if (split.length > 0) {
                        tag = split[0];
                        // With no "-" this index throws and the catch returns null. An empty level
                        // part returns this with levelList null, which isNeedLogLevel reports as
                        // empty config.
                        String levelStr = split[1];
                        if (!TextUtils.isEmpty(levelStr)) {
                            levelList = levelStr.split(",");
                            // One element means no ASCII comma, so full-width commas are tried.
                            if (levelList.length == 1) {
                                levelList = levelStr.split("，");
                            }
                            if (levelList.length > 0) {
                                levelNumbers = new int[levelList.length];
                                for (int i = 0; i < levelList.length; i++) {
                                    String s = levelList[i];
                                    if (!TextUtils.isEmpty(s)) {
                                        // Empty items stay 0 in levelNumbers; a non-numeric item
                                        // throws and parse returns null.
                                        levelNumbers[i] = Integer.valueOf(s);
                                    }
                                }
                            }
                        }
                    }
                    return this;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        String isNeedLogLevel(String realLevel) {
            try {
                if (levelList != null && levelList.length > 0) {
                    if (!TextUtils.isEmpty(realLevel)) {
                        int currentLev = Integer.valueOf(realLevel);
                        for (String s : levelList) {
                            if (realLevel.equals(s)) {
                                return s;
                            }
                        }
                        // Example: levels 10,20,30 with real 25 return "20", and real 15 returns
                        // "10".
                        if (currentLev > 0) {
                            // Scanning from the end returns the first configured number below the
                            // current level, which for an ascending list is the highest one below
                            // it. Levels at or under the smallest entry return null.
                            for (int i = levelNumbers.length - 1; i >= 0; i--) {
                                int conLev = levelNumbers[i];
                                if (currentLev > conLev) {
                                    return String.valueOf(conLev);
                                }
                            }
                        }
                    }
                } else {
                    LogUtil.e("等级配置为空");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public static void logYdEvent(Context context,String eventName, String eventValue) {
        SsjjFNParams params = new SsjjFNParams();
        params.put(YD_PARAM_EVENT, YD_VALUE_EVENT_NAME);
        params.put(YD_PARAM_EVENT_NAME, eventName);
        // Null or empty values are sent as "" rather than null.
        params.put(YD_PARAM_EVENT_VALUE, checkStrLegal(eventValue));
        LogUtil.i("yd  hui chuan:" + eventName + ",eventValue:" + eventValue);
        FNLog2Manager.getInstance().logCustomEvent(YD_VALUE_EVENT_NAME, params);
    }

    private static String checkStrLegal(String val) {
        if (TextUtils.isEmpty(val)) {
            return "";
        }
        return val;
    }

    private static String checkValueLegal(String eventId) {
        if (!TextUtils.isEmpty(eventId)) {
            if (eventId.length() > 64) {
                eventId = eventId.substring(0, 63);
            }
        } else {
            eventId = "";
        }
        return eventId;
    }

    private static boolean getBooleanSp(Context ctx, String eventId, boolean defaultValue) {
        if (ctx != null && !TextUtils.isEmpty(eventId)) {
            SharedPreferences sp = ctx.getSharedPreferences(SP_YD_LOG_FILE, Context.MODE_PRIVATE);
            return sp.getBoolean(eventId, defaultValue);
        }
        // A null ctx or empty key returns false whatever defaultValue is.
        return false;
    }

    private static void setBooleanSp(Context ctx, String eventId, boolean succ) {
        // apply() updates the in-memory preferences at once and writes to disk asynchronously, so
        // a read right after sees the new flag.
        if (ctx != null && !TextUtils.isEmpty(eventId)) {
            SharedPreferences sp = ctx.getSharedPreferences(SP_YD_LOG_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(eventId, succ);
            editor.apply();
        }
    }


    public static String getBuildTime(Context context){
        String buildTime = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            buildTime = appInfo.metaData.getString("com.lanvelor.fnsdk.FNBUILDID");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Missing meta-data or a missing key yields "build_time:not_found".
        if (TextUtils.isEmpty(buildTime)){
            buildTime = "not_found";
        }
        return "build_time:"+buildTime;
    }
}
