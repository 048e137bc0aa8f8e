package com.lanvelor.fnsdk.tool.stat;

/**
 * Switches and parameters of the stat framework. The plug-in copies its own FNToolConfig into
 * them in initConfig, before anything reads them.
 */
public class AbsFNToolConfig {

    /** The "event" of every log2 record that this tool writes. */
    public static final String YD_VALUE_EVENT_NAME = "fn_tool_stat";

    // Tag标记
    public static String fn_pluginTag = "";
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
    public static boolean isLogPayJustOenCount = false;
    //是否用创建角色替换注册事件
    public static boolean useCreateRoleReplaceRegister = false;
    // 是否需要重新开启已经开启过的渠道
    public static boolean isReOpenActivePlugin = false;
    // 等级上报注册，如"t-10"
    public static String upRegByLevel = "";
    // 等级上报到优点，如"t-10,20,30"
    public static String upLevelChangeYD = "";
    // 开启插件的百分比，"100"总是开启
    public static String openPluginRate = "100";
    // 按价格上报付费
    public static String upPayByPrice = "0";
    // 按小时数上报付费
    public static int upPayByHours = 0;
}
