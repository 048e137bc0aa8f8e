/*
 * Reports app starts, registrations and purchases to the GDT action SDK as an AbsStat plugin.
 * initInApplication initializes the SDK with the id and key from FNToolConfig, while initInAdapter
 * and each onResume log START_APP plus a local "open" event. Both start paths then check whether
 * the app is on its second day since install and, if so, send a retention START_APP, remembered
 * through a SharedPreferences flag so it is sent at most once. Purchases are converted to cents
 * and scaled by the configured rate before sending.
 */
package com.lanvelor.fnsdk.tool.gdt_action;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.qq.gdt.action.GDTAction;
import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.support.v4.app.ActivityCompat;
import com.lanvelor.fnsdk.tool.stat.AbsStat;
import com.lanvelor.fnsdk.tool.stat.EventLogCenter;
import com.lanvelor.fnsdk.tool.stat.StatMgr;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GdtStatImpl extends AbsStat {
    // 是否还需要上报次日留存
    private final static String UPDATE_SECOND_DAY = "is_need_update_second_dat";

    private final static String FN_GDT_SHARENAME = "fn_gdt_share_action";

    public GdtStatImpl(String param) {
        super(param);
    }


    /**
     * Multiplier used when FNToolConfig.logPayPriceRate cannot be parsed or is negative.
     */
    private static double DEFAULT_LOG_PRICE_RATE = 1;

    @Override
    protected void initInAdapter() {
        LogUtil.i("GDT --> Start App");
        GDTAction.logAction("START_APP");
        EventLogCenter.logYdEvent(mContext, "open", EventLogCenter.getEnentValue("ret:succ", StatMgr.getInstance().getExtData(), "send_gdt:Adapter_int"));

        logInstallPreserver(mContext);
    }

    @Override
    protected void initInApplication(Application application) {
        // Without both credentials the SDK is not initialized and a local "init" failure event is
        // logged instead.
        if ((FNToolConfig.gdtActionSetID == null) || (FNToolConfig.gdtActionSetID.isEmpty()) || (FNToolConfig.gdtAppSecretKey == null) || (FNToolConfig.gdtAppSecretKey.isEmpty())) {

            LogUtil.i("New gdt params is empty, cancel init new gdt");
            String eventValue = EventLogCenter.getEnentValue("ret:fail", StatMgr.getInstance().getExtData(), EventLogCenter.getBuildTime(application.getApplicationContext()), "err:params_is_null");
            EventLogCenter.logYdEvent(application.getApplicationContext(), "init", eventValue);
            return;
        }
        GDTAction.init(application, FNToolConfig.gdtActionSetID, FNToolConfig.gdtAppSecretKey);
        String eventValue = EventLogCenter.getEnentValue("ret:succ", StatMgr.getInstance().getExtData(), EventLogCenter.getBuildTime(application.getApplicationContext()));
        EventLogCenter.logYdEvent(application.getApplicationContext(), "init", eventValue);
        LogUtil.i("Init new gdt succ");
    }


    @Override
    public void postRoleLevelUpEvent(int level) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
        // Every resume logs another START_APP, so one session can send several.
        startApp();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void exit() {
    }

    @Override
    public void logout(Activity activity) {
    }

    @Override
    public void postCreatRole(String userId, String roleName, String level, String serverId) {
    }

    @Override
    public void postRegEvent(String uid) {
        JSONObject extInfo = new JSONObject();
        // getIMEI gives null without READ_PHONE_STATE; org.json treats put with a null value as
        // removing the key, so outer_action_id is then absent.
        String imei = getIMEI(mContext);
        try {
            extInfo.put("outer_action_id", imei);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GDTAction.logAction("REGISTER", extInfo);
        LogUtil.i("GDT --> 注册上报:" + imei);

        if (FNToolConfig.isNeedUploadUid) {
            GDTAction.setUserUniqueId(uid);
        }
    }

    @Override
    public void postPayEvent(String orderId, String productCode, String productName, String price) {
        // A price such as "6" becomes 600; a non-numeric string throws NumberFormatException out
        // of this method.
        double priceAmount = Double.valueOf(price) * 100;

        JSONObject payInfo = new JSONObject();
        // The cast drops any fraction; e.g. price "6" with rate "0.5" gives 600 × 0.5 = 300.
        int tempPrice = (int) convertAmountByRate(priceAmount, FNToolConfig.logPayPriceRate);
        LogUtil.i("GDT --> purchase source:" + priceAmount + ",after:" + tempPrice);
        try {
            payInfo.put("value", tempPrice);
            payInfo.put("name", productCode);
            payInfo.put("productId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GDTAction.logAction("PURCHASE", payInfo);
    }

    /**
     * Negative prices return 0; otherwise the scaled price is raised to at least 1, so a free item
     * is still reported with value 1.
     */
    private double convertAmountByRate(double price, String rate) {
        if (price < 0) {
            return 0;
        }

        double rateNum = DEFAULT_LOG_PRICE_RATE;
        try {
            rateNum = Double.parseDouble(rate);
            if (rateNum < 0) {
                rateNum = DEFAULT_LOG_PRICE_RATE;
            }
        } catch (Exception e) {
            rateNum = DEFAULT_LOG_PRICE_RATE;
        }

        price = price * rateNum;

        // E.g. price 0 with rate 1 gives 0, which is raised to 1.
        if (price < 1) {
            price = 1;
        }

        return price;
    }

    @Override
    public void postLoginEvent(Activity activity, String uid) {
        if (FNToolConfig.isNeedUploadUid) {
            GDTAction.setUserUniqueId(uid);
        }
    }

    private void startApp() {
        LogUtil.i("GDT --> Start App");
        GDTAction.logAction("START_APP");

        EventLogCenter.logYdEvent(mContext, "open", EventLogCenter.getEnentValue("ret:succ", StatMgr.getInstance().getExtData(), "send_gdt:onResume"));

        logInstallPreserver(mContext);
    }

    private void logInstallPreserver(Context context) {
        // Defaults to true, so the check keeps running on each start until the event has been
        // recorded.
        if (!getBooleanParam(context, FN_GDT_SHARENAME, UPDATE_SECOND_DAY, true)) {
            return;
        }
        if (getIsSecondDay(context)) {
            LogUtil.i("GDT --> 次留上报");
            try {
                JSONObject extInfo = new JSONObject();
                extInfo.put("length_of_stay", 1);
                GDTAction.logAction("START_APP", extInfo);
                // Cleared only after logAction returns, so an exception leaves the flag true and
                // the next start tries again.
                setBooleanParam(context, FN_GDT_SHARENAME, UPDATE_SECOND_DAY, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts whole days since first install by integer division, so it is true only when 24 to
     * just under 48 hours have passed; e.g. 30 hours gives 1. Any exception yields -1 and false.
     */
    public static boolean getIsSecondDay(Context context) {
        int days = -1;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null) {
                long firstInstallTime = packageInfo.firstInstallTime;
                days = (int) ((new Date().getTime() - firstInstallTime) / (24 * 60 * 60 * 1000));
            }
        } catch (Exception e) {
            e.printStackTrace();
            days = -1;
        }
        return days == 1;
    }

    /// 获取bool参数
    public static boolean getBooleanParam(Context context, String sharedName,
                                          String key, boolean defaultValue) {
        if (context == null || TextUtils.isEmpty(sharedName)
                || TextUtils.isEmpty(key)) {
            return defaultValue;
        }

        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sh = context.getSharedPreferences(sharedName, 0);
        return sh.getBoolean(key, defaultValue);
    }

    /// 保存bool参数
    public static void setBooleanParam(Context context, String sharedName,
                                       String key, boolean boolValue) {
        if (context == null || TextUtils.isEmpty(sharedName)
                || TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences sh = context.getSharedPreferences(sharedName, 0);
        SharedPreferences.Editor editor = sh.edit();
        editor.putBoolean(key, boolValue);
        // apply writes to disk in the background; the in-memory value is visible at once.
        editor.apply();
    }

    /**
     * Returns null when the permission is not granted or the lookup throws.
     */
    static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                return tm.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
