/*
 * Holds mutable static settings for the GDT reporting tool: plugin id and tag, switches for which
 * events are reported, price and hour thresholds, and the action-set id and key that GdtStatImpl
 * reads.
 */
package com.lanvelor.fnsdk.tool.gdt_action;

public class FNToolConfig {

    // 工具ID
    public static String fn_pluginId = "124";
    // Tag标记
    public static String fn_pluginTag = "gdt_action";
    //是否用创建角色替换注册事件
    public static boolean useCreateRoleReplaceRegister = false;
    // 开关：是否开启日志上报注册率
    public static boolean isLogRegAuto = true;
    // 开关：是否开启日志上报登陆率
    public static boolean isLogLoginAuto = false;
    // 开关：是否开启日志上报付费率
    public static boolean isLogPayAuto = false;
    // 开关：只第一次上报注册
    public static boolean isRegOnlyOnce = false;
    // 开关：付费率是否只统计第一天
    public static boolean isLogPayJustFirstDay = false;
    // 开关：付费率是否只统计第一次
    public static boolean isLogPayJustOneCount = false;

    public static String upRegByLevel = "";

    // 等级上报到优点
    public static String upLevelChangeYD = "";
    // 等级限制开启渠道插件的阈值
    public static String openPluginRate = "100";

    // 是否需要重新开启已经开启过的渠道
    public static boolean isReOpenActivePlugin = false;
    // 按价格上报付费
    public static String upPayByPrice = "0";
    // 按小时数上报付费
    public static int upPayByHours = 0;
    // GDT各参数
    public static String gdtActionSetID = "YOUR_GDT_ACTION_SET_ID";
    /**
     * GdtStatImpl.initInApplication skips GDTAction.init when this or gdtActionSetID is null or
     * empty.
     */
    public static String gdtAppSecretKey = "YOUR_GDT_APP_SECRET_KEY";
    /**
     * Parsed as a double by GdtStatImpl.convertAmountByRate; an unparsable or negative value falls
     * back to 1.
     */
    public static String logPayPriceRate = "1";
    /**
     * When true, GdtStatImpl passes the uid to GDTAction.setUserUniqueId on register and login.
     */
    public static boolean isNeedUploadUid = false;


}
