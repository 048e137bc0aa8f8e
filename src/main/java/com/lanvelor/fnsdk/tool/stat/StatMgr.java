/*
 * Singleton that forwards every stat call to the AbsStat given to setStat. Until one is set, most
 * calls do nothing. The exceptions are init, which still parses the config, and getExtData, which
 * still returns a record part. setStat has to come before initApplication and init for those calls
 * to reach the stat.
 */
package com.lanvelor.fnsdk.tool.stat;

import android.app.Activity;
import android.app.Application;

/**
 * Hands the stat framework's calls on to the AbsStat that the plug-in gives it.
 */
public class StatMgr {

    private static final StatMgr instance = new StatMgr();

    private AbsStat mStat;

    public static StatMgr getInstance() {
        return instance;
    }

    private StatMgr() {
    }

    /**
     * Replaces any previous stat; calls made before this are not stored, so they never reach it.
     */
    public void setStat(AbsStat stat) {
        mStat = stat;
    }

    public void initApplication(Application application) {
        if (mStat != null) {
            mStat.initApplication(application);
        }
    }

    public void init(Activity activity) {
        // Runs even without a stat, and always before initInAdapter.
        EventLogCenter.parseConfig();
        if (mStat != null) {
            mStat.initInAdapter(activity);
        }
    }

    /** The "key:value" part of a record that names the stat plug-in. */
    public String getExtData() {
        // A tag "gdt" gives "sp:gdt"; with no stat it gives "sp:".
        return "sp:" + (mStat == null ? "" : mStat.statPluginTag);
    }

    public void postRegEvent(String uid) {
        if (mStat != null) {
            mStat.postRegEvent(uid);
        }
    }

    public void postPayEvent(String orderId, String productCode, String productName, String price) {
        if (mStat != null) {
            mStat.postPayEvent(orderId, productCode, productName, price);
        }
    }

    public void postLoginEvent(Activity activity, String uid) {
        if (mStat != null) {
            mStat.postLoginEvent(activity, uid);
        }
    }

    public void postCreatRole(String userId, String userName, String userLevel, String serverId) {
        if (mStat != null) {
            mStat.postCreatRole(userId, userName, userLevel, serverId);
        }
    }

    public void postRoleLevelUpEvent(int level) {
        if (mStat != null) {
            mStat.postRoleLevelUpEvent(level);
        }
    }

    public void logout(Activity activity) {
        if (mStat != null) {
            mStat.logout(activity);
        }
    }

    public void exit() {
        if (mStat != null) {
            mStat.exit();
        }
    }

    /**
     * The lifecycle methods from here on forward one to one and do nothing without a stat.
     */
    public void onStart() {
        if (mStat != null) {
            mStat.onStart();
        }
    }

    public void onResume() {
        if (mStat != null) {
            mStat.onResume();
        }
    }

    public void onRestart() {
        if (mStat != null) {
            mStat.onRestart();
        }
    }

    public void onPause() {
        if (mStat != null) {
            mStat.onPause();
        }
    }

    public void onStop() {
        if (mStat != null) {
            mStat.onStop();
        }
    }

    public void onDestroy() {
        if (mStat != null) {
            mStat.onDestroy();
        }
    }
}
