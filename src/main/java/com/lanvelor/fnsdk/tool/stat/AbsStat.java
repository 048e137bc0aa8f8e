/*
 * Base for stat plugins: it keeps the plugin tag, and initInAdapter(Activity) stores the activity
 * as mContext before calling the subclass hook. initApplication simply forwards to
 * initInApplication; the other methods are lifecycle, account and payment hooks each plugin
 * implements.
 */
package com.lanvelor.fnsdk.tool.stat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

public abstract class AbsStat {
    String statPluginTag;
    /**
     * Null until initInAdapter(Activity) runs.
     */
    protected Context mContext;

    public AbsStat(String pluginTag) {
        statPluginTag = pluginTag;
    }

    public void initInAdapter(Activity ctx) {
        // Set before the hook because subclasses such as GdtStatImpl read mContext inside
        // initInAdapter().
        mContext = ctx;
        this.initInAdapter();
    }

    public void initApplication(Application application) {
        initInApplication(application);
    }

    /**
     * 用于在adapter中初始化
     */
    protected abstract void initInAdapter();

    /**
     * 用于在application中的初始化
     */
    protected abstract void initInApplication(Application application);

    /**
     * 角色升级时上报
     */
    public abstract void postRoleLevelUpEvent(int level);

    public abstract void onDestroy();

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onStart();

    public abstract void onStop();

    public abstract void onRestart();

    public abstract void exit();

    public abstract void logout(Activity activity);

    public abstract void postCreatRole(String userId, String userName, String userLevel, String serverId);

    public abstract void postRegEvent(String uid);

    public abstract void postPayEvent(String orderId, String productCode, String productName, String price);

    public abstract void postLoginEvent(Activity activity, String uid);

}
