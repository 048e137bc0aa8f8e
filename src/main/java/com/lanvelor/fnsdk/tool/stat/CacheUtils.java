/*
 * Caches each user's first-login time and payment count in two places: the app's SharedPreferences
 * and a per-user file on external storage. The file is keyed by game id, pid, uid and plugin tag.
 * Reads prefer the file record and fall back to preferences. Writes update both, but saveLPInfo
 * only writes the file once a positive first-login time exists. The file holds the record as JSON
 * passed twice through de when saved and twice through dd when read.
 */
package com.lanvelor.fnsdk.tool.stat;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.lanvelor.fnsdk.core.FNInfo;
import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.SsjjFNUtility;

import java.io.File;

/**
 * 正常首次登录时间、充值次数缓存
 *
 */
public class CacheUtils {
	private static final String SP_FILE_NAME = "fn" + AbsFNToolConfig.fn_pluginTag;
	private static final String SP_KEY_FIRST_LOGIN = "flogin";
	private static final String SP_KEY_HAS_REGONE = "fn_has_reg_once";
	private static final String SP_KEY_PURCHASE_COUNT = "fn_" + AbsFNToolConfig.fn_pluginTag + "_cnt";
	private static final String KEY_FIRST_LOGIN_TIME = "flt";
	private static final String KEY_PAY_COUNT = "pc";


    public static long getFirstLoginTime(String uid, Context ctx) {
        LPInfo info = getLPInfo(ctx, uid);
        if (info != null && info.hasSaveLogin())
            return info.firstLoginTime;

        // Fallback codes: -2 when ctx is null, -3 if no preferences object is returned, -1 when
        // the key was never saved. Only a positive result is a real time.
        long firstLoginTimeMillis = -3;
        if (ctx != null) {
            SharedPreferences sp = ctx.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
            if (sp != null) {
                firstLoginTimeMillis = sp.getLong(SP_KEY_FIRST_LOGIN, -1);
            }
        } else {
            firstLoginTimeMillis = -2;
        }

        return firstLoginTimeMillis;
    }


    /**是否激活*/
    public static boolean getHasRegOne(Activity ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(SP_FILE_NAME,
                Context.MODE_PRIVATE);
        // An install that never saved the flag has not registered yet.
        return sp.getBoolean(SP_KEY_HAS_REGONE, false);
    }

    /**激活*/
    public static void saveHasRegOnce(Context ctx, boolean has) {
        SharedPreferences sp = ctx.getSharedPreferences(SP_FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SP_KEY_HAS_REGONE, has);
        editor.apply();
    }

    /**充值累计次数*/
    public static int getPostPayTime(String uid, Context ctx) {
        LPInfo info = getLPInfo(ctx, uid);
        // getLPInfo defaults a missing pc to 0, so any readable file wins here. A stored -1, as
        // written by saveFirstLoginTime, falls through to preferences.
        if (info != null && info.payCount >= 0)
            return info.payCount;

        int time = 0;
        if (ctx != null) {
            SharedPreferences sp = ctx.getSharedPreferences(SP_FILE_NAME,
                    Context.MODE_PRIVATE);
            time = sp.getInt(SP_KEY_PURCHASE_COUNT, 0);
        }

        return time;
    }

    public static void addPostTime(String uid, Context ctx) {
        LPInfo info = getLPInfo(ctx, uid);
        if (info == null) {
            info = new LPInfo();
        }

        // ctx must be non-null here. The file count and the preference count can differ, so the
        // higher of the two is taken.
        SharedPreferences sp = ctx.getSharedPreferences(SP_FILE_NAME,
                Context.MODE_PRIVATE);
        int localTime = sp.getInt(SP_KEY_PURCHASE_COUNT, 0);

        LogUtil.i("cur post pay time sp: " + localTime + ", sd: " + info.payCount);
        // Example: the file holds 3 and preferences hold 5, so cur becomes 6 and both stores get
        // 6. The file is only written if its first-login time is positive.
        int cur = info.payCount > localTime ? info.payCount : localTime;

        ++cur;

        sp.edit().putInt(SP_KEY_PURCHASE_COUNT, cur).apply();
        info.payCount = cur;

        saveLPInfo(info, uid);
    }

    public static void saveFirstLoginTime(String uid, Context ctx) {

        LPInfo info = getLPInfo(ctx, uid);
        if (info != null && info.hasSaveLogin())
            return;

        // This is the device clock plus the last offset fetched by FNHttpUtils, so it equals local
        // time if no offset was fetched.
        long serverTime = FNHttpUtils.getServerTime();

        // info is replaced by an empty record, so hasSaveLogin below is false. The time written is
        // therefore serverTime or a positive value already in preferences.
        info = new LPInfo();

        long spTime = -1;
        if (ctx != null) {
            SharedPreferences sp = ctx.getSharedPreferences(SP_FILE_NAME,
                    Context.MODE_PRIVATE);
            if (sp != null) {
                spTime = sp.getLong(SP_KEY_FIRST_LOGIN, -1);
                // Preferences are only written when they hold no positive time, so an earlier
                // value there is kept.
                if (spTime <= 0) {
                    long firstLoginTime = info.hasSaveLogin() ? info.firstLoginTime
                            : serverTime;

                    sp.edit().putLong(SP_KEY_FIRST_LOGIN, firstLoginTime).apply();
                    LogUtil.i("first login save time:" + firstLoginTime);
                }
            }
        }

        if (!info.hasSaveLogin()) {
            if (spTime > 0)
                info.firstLoginTime = spTime;
            else
                info.firstLoginTime = serverTime;

            // The new file record carries payCount -1, which getPostPayTime treats as unset.
            saveLPInfo(info, uid);
        }
    }

    private static void saveLPInfo(LPInfo info, String uid) {
        // Records without a positive first-login time, and empty uids, are never written, so a
        // saved file always holds a usable time.
        if (info == null || !info.hasSaveLogin())
            return;

        if (uid == null || uid.length() == 0)
            return;

        String filePath = getLPInfoPath(FNInfo.getValue("fngid"), FNInfo.getValue("fnpid"), uid);
        if (filePath == null || filePath.length() == 0)
            return;

        SsjjFNParams params = new SsjjFNParams();
        params.putObj(KEY_FIRST_LOGIN_TIME, info.firstLoginTime);
        params.putObj(KEY_PAY_COUNT, info.payCount);
        String data = params.toJson();

        try {
            // If de throws, data is left as plain JSON and saved as is.
            data = SsjjFNUtility.de(SsjjFNUtility.de(data));
        } catch (Exception e) {
        }

        SsjjFNUtility.saveFile(filePath, data);
    }

    private static class LPInfo {
        /**
         * -1 in either field marks it unset; hasSaveLogin treats any non-positive time as missing.
         */
        public long firstLoginTime = -1;
        public int payCount = -1;

        public boolean hasSaveLogin() {
            return firstLoginTime > 0;
        }
    }

    private static LPInfo getLPInfo(Context ctx, String uid) {
        if (uid == null || uid.length() == 0)
            return null;

        String filePath = getLPInfoPath(FNInfo.getValue("fngid"), FNInfo.getValue("fnpid"), uid);
        if (filePath == null || filePath.length() == 0)
            return null;

        String strData = SsjjFNUtility.readFile(filePath);
        if (strData == null || strData.length() == 0)
            return null;

        String savedStr = null;
        try {
            // A failure in dd leaves savedStr null, so an unreadable file counts as no record.
            savedStr = SsjjFNUtility.dd(SsjjFNUtility.dd(strData));
        } catch (Exception e) {
        }

        if (savedStr == null || savedStr.length() == 0)
            return null;

        SsjjFNParams params = new SsjjFNParams();
        params.fromJson(savedStr);

        LPInfo info = new LPInfo();
        info.firstLoginTime = params.get(KEY_FIRST_LOGIN_TIME, 0L);
        info.payCount = params.get(KEY_PAY_COUNT, 0);

        return info;
    }

    private static String getLPInfoPath(String gameId, String loginPid, String loginUid) {
        String sdState = Environment.getExternalStorageState();
        // Returns "" when external storage is not mounted or the directory cannot be created, and
        // callers treat "" as no file.
        if (!sdState.equals(Environment.MEDIA_MOUNTED))
            return "";

        File rootPath = Environment.getExternalStorageDirectory();
        // The directory is fixed and does not depend on this app's package name; the file name
        // depends only on game id, pid, uid and plugin tag, hashed with md5 and given a .0
        // extension.
        String path = rootPath + "/Android/data/com.fngame.lp";
        File dir = new File(path);
        if (!dir.exists()) {
            try {
                dir.mkdirs();
            } catch (Exception e) {
                LogUtil.i(e.getClass() + " " + e);
                return "";
            }
        }

        String key = gameId + loginPid + loginUid;

        String name = key + AbsFNToolConfig.fn_pluginTag;
        name = SsjjFNUtility.md5(name);
        return path + "/" + name + ".0";
    }
}
