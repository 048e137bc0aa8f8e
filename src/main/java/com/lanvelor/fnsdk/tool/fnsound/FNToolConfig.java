package com.lanvelor.fnsdk.tool.fnsound;

/**
 * Static settings read by the voice tool. They are public and non-final, so the game sets them
 * before init.
 */
public class FNToolConfig {

    // Tag标记
    public static String fn_pluginTag = "fnsound";
    // 百度语音识别的API Key和Secret Key，两者都设置后才支持语音转文字
    public static String baiduApiKey = "";
    /**
     * BDSpeechRecognition.init drops its cached token when either key changes.
     */
    public static String baiduSecretKey = "";

}
