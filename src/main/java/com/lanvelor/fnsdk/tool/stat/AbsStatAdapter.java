/*
 * Collects game statistics (registration, login, purchase, role creation, role level) from the SDK
 * and forwards them to the StatMgr singleton and EventLogCenter; its other SDK adapter features
 * are left empty. init loads the config, then on the UI thread registers an SDK event listener and
 * starts StatMgr only if PluginControl reports the plugin open. After that, events come either
 * through that listener or through invoke and the log methods, depending on AbsFNToolConfig flags.
 * Each purchase must pass a chain of gates before it is posted. Purchases made while the plugin is
 * closed are saved to shared storage, and after the next logLoginFinish the first one is re-posted
 * on a background timer.
 */
package com.lanvelor.fnsdk.tool.stat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.SsjjFNAdapter;
import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.SsjjFNSDK;
import com.lanvelor.fnsdk.core.entity.SsjjFNProduct;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitDialogListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNInitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNPayListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUpdateListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUserListener;
import com.lanvelor.fnsdk.lib.sdk.FNParam;

import java.util.Date;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计接入
 */
public abstract class AbsStatAdapter extends SsjjFNAdapter {

    /**
     * Function names that invoke compares case-insensitively against the name the game passes in.
     */
    private static final String FUNC_logPayFinish = "func_logPayFinish";
    private static final String FUNC_logRegFinish = "func_logRegFinish";
    /**
     * Event names joined with "|" into the listener's filter and compared against each callback's
     * eventName.
     */
    private static final String FN_EVENT_LOGIN = "login";
    private static final String FN_EVENT_REG = "reg";
    private static final String FN_EVENT_PAY = "pay";
    private static final String FN_EVENT_CREATE_ORDER = "create_order";

    /** pay接口的productinfo参数 */
    private static final String PARAM_productInfo = "param_pay_productinfo";

    /**
     * This is created lazily by rePostPayEvent and reused until exit or onDestroy cancels it, so
     * every delayed re-post runs on the same background timer thread.
     */
    private Timer mTimer; //重新上报使用
    /** The re-post still waiting; a later login replaces it, so a saved purchase is sent once. */
    private TimerTask mRePostTask;
    /**
     * Written only by checkIsNeedSaveEvent.
     */
    private JSONArray saveRegLogs; //未激活注册日志
    /**
     * Purchases made while the plugin was not open. The whole list is rewritten to the
     * save_need_repost_pay_log preference on each addition and reset to null once a re-post runs.
     */
    private JSONArray savePayLogs; //未激活充值日志
    /** 购买一次 */
    private static final int PURCHASE_MAX_COUNT = 1;
    /** 账号id */
    private String mUid = "0";
    /**
     * Set by init and login. Most EventLogCenter, CacheUtils and PluginControl calls use this
     * field rather than the activity passed to the method.
     */
    protected Activity mActivity;


    /**
     * Empty: this adapter only records statistics and never reports user results back.
     */
    @Override
    public void setUserListener(SsjjFNUserListener listener) {
    }

    @Override
    public boolean isSurportFunc(String funcName) {
        // Only the reg-finish and pay-finish names that invoke handles count as supported.
        return isIn(funcName, FUNC_logRegFinish, FUNC_logPayFinish);
    }

    @Override
    public boolean invoke(Activity activity, String funcName, SsjjFNParams params, SsjjFNListener listener) {
        //register Event
        if (FUNC_logRegFinish.equalsIgnoreCase(funcName)) { //注册事件 register Finish
            // With automatic registration logging on, the reg event comes through the SDK listener
            // instead, so a manual call is accepted and ignored.
            if (AbsFNToolConfig.isLogRegAuto) {
                return true; //注册自动上报
            }
            String uid = params.get("uid");
            // invoke returns true for a reg-finish call whether or not postRegEvent actually
            // posts.
            postRegEvent(uid);
            return true;
        } else if (FUNC_logPayFinish.equalsIgnoreCase(funcName)) {

            // The raw params are logged as a "log_pay_finish" event before any check, so every
            // pay-finish call leaves a trace even when it is rejected below.
            String itemPricedata = "";
            if (params != null) {
                try {
                    itemPricedata = params.toJson();
                } catch (Exception e) {
                    itemPricedata = "params toJson err :" + e.getMessage();
                }
            }
            EventLogCenter.logYdEvent(mActivity, "log_pay_finish", itemPricedata);

            try {
                if (params == null) {
                    LogUtil.e(PARAM_productInfo + " params is null");
                    EventLogCenter.logYdPurchase(mActivity, false, 0, "", mUid, "params_is_null");
                    return false;
                }
                LogUtil.i(params.toJson());

                // Automatic pay logging posts from the SDK "pay" event, so a manual call here
                // would count the purchase twice; it is logged as a failure and refused.
                if (AbsFNToolConfig.isLogPayAuto) { //支付自动收集
                    EventLogCenter.logYdPurchase(mActivity, false, 0, "", mUid, "isLogPayAuto_" + AbsFNToolConfig.isLogPayAuto);
                    return false;
                }

                // The product info may arrive as an object or as a string; the second lookup
                // covers the string case.
                Object obj = params.getObj(PARAM_productInfo);
                if (obj == null) {
                    obj = params.get(PARAM_productInfo); //防止上面方法找不到，再次查找（是否有可能是String ?）
                }

                LogUtil.i(PARAM_productInfo + ": " + obj);
                if (obj == null) {
                    LogUtil.e("Not found " + PARAM_productInfo + ", params=" + params);
                    EventLogCenter.logYdPurchase(mActivity, false, 0, "", mUid, "productinfo_is_null");
                    return false;
                }

                SsjjFNProduct product = null;

                // Four shapes are accepted: a product, an SsjjFNParams or FNParam turned into
                // JSON, or a JSON string. Any other type, or a string that fails to parse, leaves
                // product null.
                if (obj instanceof SsjjFNProduct) {
                    product = (SsjjFNProduct) obj;
                } else if (obj instanceof SsjjFNParams) {
                    product = new SsjjFNProduct();
                    String json = ((SsjjFNParams) obj).toJson();
                    product.fromJson(json);
                } else if (obj instanceof FNParam) {
                    product = new SsjjFNProduct();
                    String json = ((FNParam) obj).toJson();
                    product.fromJson(json);
                } else if (obj instanceof String) {
                    try {
                        JSONObject json = new JSONObject((String) obj);
                        product = new SsjjFNProduct();
                        product.fromJson(json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (product == null) {
                    LogUtil.e("Product is null. Not found " + PARAM_productInfo + ", params=" + params);
                    EventLogCenter.logYdPurchase(mActivity, false, 0, "", mUid, "Product_is_null");
                    return false;
                }
                //插件已激活才上报
                if (PluginControl.getInstance().isOpenSdk(activity)) {
                    // true is returned once the product reaches postPayEvent, even if that
                    // method's own gates then decide not to post.
                    postPayEvent(product.productId, product.productName, product.productCount, product.price);
                } else {
                    EventLogCenter.logYdPurchase(mActivity, false, 0, "", mUid, "sdk_not_open");
                    //重新上报逻辑
                    checkIsNeedReActive(activity, product);
                    return false;
                }
            } catch (Throwable e) {
                String errMsg = e.getMessage();
                EventLogCenter.logYdPurchase(mActivity, false, 0, "", mUid, errMsg);
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * 检查是否需要重新激活充值
     *
     * @param activity
     * @param product
     */
    private void checkIsNeedReActive(Activity activity, SsjjFNProduct product) {
        // Saving is opt-in through isReOpenActivePlugin; with it off, a purchase made while the
        // plugin is closed is only logged as "sdk_not_open" and then lost.
        if (!AbsFNToolConfig.isReOpenActivePlugin) {
            return;
        }
        if (product == null) {
            return;
        }
        //判断插件是否没激活
        if (!PluginControl.getInstance().isOpenSdk(mActivity)) {
            //如果还没激活，就先把充值保存起来
            if (savePayLogs == null) {
                savePayLogs = new JSONArray();
            }
            JSONObject jBean = new JSONObject();
            try {
                jBean.put("productId", product.productId);
                jBean.put("productName", product.productName);
                jBean.put("price", product.price);
                jBean.put("productCount", product.productCount);

                savePayLogs.put(jBean);
                // The preference always holds the whole accumulated list, not just this entry, so
                // rePostPayEvent can read it after the next login.
                PluginControl.getInstance().setStringSp(mActivity, "save_need_repost_pay_log", savePayLogs.toString());
                LogUtil.i("需要重新激活插件");
                // Sets the "plugin_need_re_open" flag in storage alongside the saved purchase.
                PluginControl.getInstance().setStringSp(activity, "plugin_need_re_open", "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 充值未上报时的重新上报机制（只上报保存的第一条）
     */
    private void rePostPayEvent(Activity activity) {
        // Reads the list that checkIsNeedReActive stored. An empty or missing value means nothing
        // waits, and no timer is created.
        String jsonDatas = PluginControl.getInstance().getStringSp(mActivity, "save_need_repost_pay_log", "");
        LogUtil.i("保存的：" + jsonDatas);
        if (TextUtils.isEmpty(jsonDatas)) {
            LogUtil.i("没有需要重新上报的日志");
            return;
        }

        if (mTimer == null) mTimer = new Timer();
        try {

            final JSONArray logs = new JSONArray(jsonDatas);
            if (logs.length() > 0) {
                //重新上报注册
                postRegEvent(mUid);

                //延迟随机一段时间在上报
                int resendTime = (int) (Math.random() * 1020 + 180);
                if (mRePostTask != null) {
                    mRePostTask.cancel();
                }
                mRePostTask = new TimerTask() {
                    @Override
                    public void run() {
                        //只上报第一条
                        try {
                            // Only the first saved purchase is sent. The rest of the list is
                            // discarded when storage and savePayLogs are cleared below.
                            JSONObject jBean = logs.getJSONObject(0);
                            String productId = jBean.getString("productId");
                            String productName = jBean.getString("productName");
                            String productCount = jBean.getString("productCount");
                            String price = jBean.getString("price");
                            postPayEvent(productId, productName, productCount, price);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        //不管是否上报成功，都清空保存的日志
                        PluginControl.getInstance().setStringSp(mActivity, "save_need_repost_pay_log", "");
                        savePayLogs = null;
                    }
                };
                // Timer.schedule takes milliseconds, hence the factor of 1000. postPayEvent then
                // runs on the timer's thread, not the UI thread.
                mTimer.schedule(mRePostTask, resendTime * 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 支付接口
     *
     * @param productId   商品id
     * @param productName 商品名称
     * @param count       数量
     * @param price       价格
     */
    private void postPayEvent(String productId, String productName, String count, String price) {

        // Server time, not device time, drives the first-day and hours gates below.
        long serverTime = FNHttpUtils.getServerTime();
        LogUtil.i("post_pay_event");
        int priceI = 0;
        int countI = 0;
        try {
            // Both values must be plain integers. "6" passes, but "6.00" or an empty string (which
            // the auto pay path yields for missing fields) fails and is logged as
            // price_or_count_err.
            countI = Integer.valueOf(count);
            priceI = Integer.valueOf(price);
        } catch (Exception e) {
            e.printStackTrace();
            EventLogCenter.logYdPurchase(mActivity, false, 0, productName, mUid, "price_or_count_err");
            return;
        }

        // All gates are checked before anything is sent; a refusal is still logged with the parsed
        // price.
        if (!isNeedPostPayEvent(price, serverTime)) {
            LogUtil.i("==充值不上报==");
            EventLogCenter.logYdPurchase(mActivity, false, priceI, productName, mUid, "config_no_post_pay_event");
            return;
        }

        try {
            SsjjFNProduct product = new SsjjFNProduct();
            product.price = price;
            product.productId = productId;
            product.productName = productName;
            product.productCount = count;
            StatMgr.getInstance().postPayEvent(productId, productName, count, price);
            EventLogCenter.logYdPurchase(mActivity, true, priceI, productName, mUid, "");
            //上报一次支付
            CacheUtils.addPostTime(mUid, mActivity);

            DebugUtils.toastPurChaseDebugInfo(mActivity, countI, productName, productId);
        } catch (Throwable e) {
            e.printStackTrace();
            String errMsg = e.getMessage();
            EventLogCenter.logYdPurchase(mActivity, false, priceI, productName, mUid, errMsg);
        }

    }

    /**
     * Checks run in order, and the first failing one refuses the post: same day as first login,
     * post count, price threshold, then hours since first login. Subclasses may override it.
     */
    protected boolean isNeedPostPayEvent(String price, long serverTime) {

        try {

            //逻辑处理：
            //1、是否只在首次登录当天上报
            //2、是否超过最大次数
            //3、是否是按价格充值
            //4、是否满足距首次登录的小时数

            //是否是首次登录当天
            if (!isNeedPostPurchaseByFirstDay(mActivity, serverTime)) {
                return false;
            }
            //判断充值次数限制
            if (!isNeedPostCurPayTime(mActivity, PURCHASE_MAX_COUNT)) {
                return false;
            }

            // Only a price strictly above the threshold is posted. With upPayByPrice 6, a price of
            // 6 is dropped and 30 is posted.
            if (Integer.valueOf(price) <= Integer.valueOf(AbsFNToolConfig.upPayByPrice)) {
                LogUtil.i("不上报pay   price: " + price);
                return false;
            }

            //判断距首次登录的小时数
            if (!isNeedPostCurPayHours(serverTime)) {
                return false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return true;
    }

    private boolean isNeedPostPurchaseByFirstDay(Context context, long serverTime) {
        //判断是否只在首次登录当天计费上报
        boolean isNeedPost = true;
        // With the flag off, every day passes. With it on, the first-login time saved for mUid
        // decides.
        if (AbsFNToolConfig.isLogPayJustFirstDay) {
            long firstLoginTime = CacheUtils.getFirstLoginTime(mUid, context);
            LogUtil.i("首次登录时间：" + firstLoginTime);
            isNeedPost = isFirstLoginDay(new Date(firstLoginTime), serverTime);
            LogUtil.i("是否是第一次登陆的日子:" + isNeedPost);
        }
        return isNeedPost;
    }

    /**
     * Both times are formatted as yyyyMMdd in the device's default time zone and compared as
     * strings. So 23:59 and 00:01 on the next day count as different days, even two minutes apart.
     */
    private boolean isFirstLoginDay(Date date, long serverTime) {
        Date dateDay = new Date(serverTime);
        LogUtil.i("day:" + serverTime);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        String nowDay = simpleDateFormat.format(dateDay);
        String day = simpleDateFormat.format(date);
        LogUtil.i("day:" + day + ",nowDay:" + nowDay);
        return day.equals(nowDay);
    }

    /**
     * 判断充值次数
     *
     * @param maxCount
     * @return
     */
    private boolean isNeedPostCurPayTime(Context context, int maxCount) {
        boolean isNeedPost = true;
        //isLogPayJustOenCount 为true代表充值只上报首次充值
        if (AbsFNToolConfig.isLogPayJustOenCount) {
            int curTime = CacheUtils.getPostPayTime(mUid, context);
            LogUtil.i("已经上报的pay次数curTime:  " + curTime);
            if (curTime >= maxCount) {
                isNeedPost = false;
            }
        }
        return isNeedPost;
    }

    /**
     * 判断距首次登录的小时数是否在限制内
     *
     * @param serverTime 服务器时间
     * @return
     */
    private boolean isNeedPostCurPayHours(long serverTime) {
        boolean isNeedPost = true;
        try {
            // Zero or less turns the hour limit off.
            if (AbsFNToolConfig.upPayByHours > 0) {
                long firstLoginTime = CacheUtils.getFirstLoginTime(mUid, mActivity);
                LogUtil.i("首次登录时间：" + firstLoginTime);

                // The elapsed milliseconds are cut down to whole hours by integer division. For
                // example, 5400000 ms (90 min) gives 1 hour.
                long serverTo_loginTime_Mm = serverTime - firstLoginTime;
                long serverTo_loginTime_Second = serverTo_loginTime_Mm / 1000;
                long serverTo_loginTime_mints = serverTo_loginTime_Second / 60;
                long serverTo_loginTime_hours = serverTo_loginTime_mints / 60;
                LogUtil.i("距离首次登录毫秒数目" + serverTo_loginTime_Mm);
                LogUtil.i("距离首次登录小时数是：" + serverTo_loginTime_hours);
                // Passes only while elapsed whole hours are below upPayByHours. With a limit of 2,
                // 1 hour passes, but at exactly 2 hours 2 > 2 is false and the post is refused.
                if (!(AbsFNToolConfig.upPayByHours > serverTo_loginTime_hours)) {
                    isNeedPost = false;
                }
            }
        } catch (Exception e) {
        }
        return isNeedPost;
    }

    private void postRegEvent(String uid) {
        // isRegOnlyOnce limits registration to one post for the whole device, whatever the uid.
        if (AbsFNToolConfig.isRegOnlyOnce && CacheUtils.getHasRegOne(mActivity)) {
            LogUtil.i("已经上报了一次，不再上报");
            return;
        }
        boolean hasReg = EventLogCenter.getHasReg(mActivity, uid);
        if (!hasReg) {
            LogUtil.i("post reg event:" + uid);
            // The uid is marked as registered before the optional immediate post. When immediate
            // posting is off, it is not sent here; in that case logRoleLevel logs registration
            // instead.
            EventLogCenter.setHasReg(mActivity, uid, true);
            if (EventLogCenter.isNeedPostRegNow()) {
                //上报注册统计
                EventLogCenter.postRegNow(mActivity, uid);
            }
        } else {
            LogUtil.i("has already post reg event before:" + uid);
        }

    }

    /**
     * Used by the manual logLoginFinish path and by the auto "login" event, depending on
     * isLogLoginAuto.
     */
    private void postLoginEvent(Activity activity, String uid) {
        StatMgr.getInstance().postLoginEvent(activity, uid);
    }

    @Override
    public void exit(SsjjFNExitListener listener) {
        LogUtil.i("stat release");
        // StatMgr is released first, then any waiting re-post timer is stopped.
        StatMgr.getInstance().exit();
        cancelRePost();
    }

    /** A waiting re-post stops with the SDK; its purchase stays saved for the next login. */
    private void cancelRePost() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }


    /**
     * Empty: payment is not handled here; purchases reach this adapter only through invoke or the
     * SDK "pay" event.
     */
    @Override
    public void pay(Activity activity, SsjjFNProduct product, SsjjFNPayListener listener) {
    }

    @Override
    public void logLoginFinish(String uid) {
        // mUid is set first, because saveFirstLoginTime, the re-post and every later per-uid check
        // key on it.
        mUid = uid;
        //保存首次登录时间
        CacheUtils.saveFirstLoginTime(mUid, mActivity);
        rePostPayEvent(mActivity);
        if (!AbsFNToolConfig.isLogLoginAuto) {
            postLoginEvent(mActivity, uid);
        }
    }

    @Override
    public void logCreateRole(String serverId, String serverName, String roleId, String roleName) {
        // When role creation stands in for registration, the reg event is posted here. The
        // listener's "reg" branch then does nothing.
        if (AbsFNToolConfig.isLogRegAuto && AbsFNToolConfig.useCreateRoleReplaceRegister) {
            postRegEvent(mUid);
        }
        StatMgr.getInstance().postCreatRole(serverId, serverName, roleId, roleName);
    }

    @Override
    public void logEnterGame(final String serverId, final String serverName, final String roleId, final String roleName, String regTime) {

    }

    @Override
    public void logSelectServer(String serverId, String serverName, String roleIds) {
    }

    @Override
    public void logRoleLevel(String roleLevel, String roleId) {
        // An unparsable level falls back to 1 for StatMgr, while EventLogCenter still gets the raw
        // string.
        int level = 1;
        try {
            level = Integer.valueOf(roleLevel);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtil.i("logRoleLevel:" + mUid);

        // Pairs with postRegEvent: when immediate registration posting is off, the registration is
        // sent along with the level event.
        if (!EventLogCenter.isNeedPostRegNow()) { //未开启立即上报注册时，用等级上报代替注册上报
            EventLogCenter.logRegEvent(mActivity, mUid, roleLevel);
        }
        EventLogCenter.logLevelEvent(mActivity, mUid, roleLevel);

        StatMgr.getInstance().postRoleLevelUpEvent(level);
    }

    @Override
    public void login(Activity activity) {
        // login only records the activity; the login stat comes from logLoginFinish or the SDK
        // event.
        mActivity = activity;
    }

    @Override
    public void logout(Activity activity) {
        StatMgr.getInstance().logout(activity);
    }

    @Override
    public void switchUser(Activity activity) {

    }

    @Override
    public void showPlatformExitDialog(SsjjFNExitDialogListener listener) {
    }

    @Override
    public void setOauthData(Activity activity, String data) {
    }

    @Override
    public void checkAndUpdateVersion(Activity activity, SsjjFNUpdateListener listener) {

    }

    @Override
    public void share(Activity activity) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void showUserCenter(Activity activity) {
    }

    @Override
    public void showBBS(Activity activity) {
    }

    @Override
    public void showFloatBar(Activity activity) {

    }

    @Override
    public void hideFloatBar(Activity activity) {

    }

    @Override
    public void showGameCenter(Activity activity) {

    }

    @Override
    public void onStart() {
        // Lifecycle callbacks are passed straight to the StatMgr singleton; the adapter keeps no
        // state of its own for them.
        StatMgr.getInstance().onStart();
    }

    @Override
    public void onResume() {
        StatMgr.getInstance().onResume();
    }

    @Override
    public void onRestart() {
        StatMgr.getInstance().onRestart();
    }

    @Override
    public void onPause() {
        StatMgr.getInstance().onPause();
    }

    @Override
    public void onStop() {
        StatMgr.getInstance().onStop();
    }

    @Override
    public void onDestroy() {
        StatMgr.getInstance().onDestroy();
        // Besides releasing StatMgr, this stops a waiting re-post so its timer thread does not
        // outlive the activity.
        cancelRePost();
    }

    /**
     * Subclass hook, called first in init so the AbsFNToolConfig flags are set before anything
     * below reads them.
     */
    protected abstract void initConfig();

    /**
     * Subclass hook, run on the UI thread only after the open check passes and before
     * StatMgr.init.
     */
    public abstract void setStatAdapter();

    /**
     * 初始化，插件相关逻辑在UI线程中执行
     *
     * @param activity
     * @param listener
     */
    @Override
    public void init(final Activity activity, SsjjFNInitListener listener) {
        initConfig();
        mActivity = activity;
        DebugUtils.init(activity);
        // Asks for server time early; postPayEvent later reads it with
        // FNHttpUtils.getServerTime().
        FNHttpUtils.getServerTime(mActivity, null);
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mActivity = activity;
                // The re-open check runs before isOpenSdk, so it can affect the result read just
                // below.
                PluginControl.getInstance().checkNeedReOpenSdk(mActivity);
                // If the plugin is closed, init stops here: no listener is registered and StatMgr
                // is never started, so automatic events are not collected and manual purchases are
                // saved instead of posted.
                if (!PluginControl.getInstance().isOpenSdk(activity)) {
                    LogUtil.e("未启用插件，关闭插件所有功能...");
                    String eventValue = EventLogCenter.getEnentValue("ret:cel", StatMgr.getInstance().getExtData(), EventLogCenter.getBuildTime(mActivity)
                            , "rt:" + AbsFNToolConfig.openPluginRate, "err:rt_cel");
                    EventLogCenter.logYdEvent(mActivity, "init", eventValue);
                    return;
                }
                setStatAdapter();
                long start = System.currentTimeMillis();
                // The listener is registered before initPlugin, so it is in place even if
                // StatMgr.init throws; that failure is logged as a "fail" init event.
                registerSdkEventListener(activity); //注册SDK事件监听接口

                try {
                    initPlugin(activity);
                } catch (Exception e) {
                    String eventValue = EventLogCenter.getEnentValue("ret:fail", StatMgr.getInstance().getExtData(), EventLogCenter.getBuildTime(mActivity), "err:" + e.getMessage());
                    EventLogCenter.logYdEvent(mActivity, "init", eventValue);
                    e.printStackTrace();
                }

                LogUtil.i("initPlugin -> " + (System.currentTimeMillis() - start) + "ms");

            }
        });
    }

    private void initPlugin(Activity activity) {
        StatMgr.getInstance().init(activity);
    }

    private void registerSdkEventListener(final Activity activity) {
        SsjjFNParams eventParams = new SsjjFNParams();
        // Subscribes to the four events as one "|"-separated list, here
        // "reg|login|pay|create_order".
        eventParams.put("eventName", FN_EVENT_REG + "|" + FN_EVENT_LOGIN + "|" + FN_EVENT_PAY + "|" + FN_EVENT_CREATE_ORDER);
        SsjjFNSDK.getInstance().invoke(activity, "addFNEventListener",
                eventParams,
                new SsjjFNListener() {

                    @Override
                    public void onCallback(int code, String msg, SsjjFNParams params) {
                        String eventName = params.get("eventName");
                        String eventState = params.get("eventState");
                        String eventData = params.get("eventData");
                        String orderId = params.get("orderId");

                        LogUtil.i("receive event=" + eventName + ", state=" + eventState + ", data=" + eventData + ", orderId=" + orderId);


                        // Every branch needs eventState "1", and each stat branch also needs its
                        // automatic-logging flag. A reg event while useCreateRoleReplaceRegister
                        // is set matches this branch but posts nothing, and none of the later
                        // branches are tried.
                        if (AbsFNToolConfig.isLogRegAuto && FN_EVENT_REG.equalsIgnoreCase(eventName) && "1".equalsIgnoreCase(eventState)) {
                            if (!AbsFNToolConfig.useCreateRoleReplaceRegister) {
                                //注册
                                String uid = params.get("uid");
                                //判断插件是否没激活
                                if (!PluginControl.getInstance().isOpenSdk(activity)) {
                                    EventLogCenter.logYdRegEvent(mActivity, false, uid, "sdk_not_open");
                                    return;
                                }
                                postRegEvent(uid);
                                return;
                            }
                        } else if (AbsFNToolConfig.isLogLoginAuto && FN_EVENT_LOGIN.equalsIgnoreCase(eventName) && "1".equalsIgnoreCase(eventState)) {
                            //登录
                            String uid = params.get("uid");
                            // A uid of empty or "0" is treated as missing. The fallbacks are the
                            // uid in the eventData JSON, then mUid. For example, uid "0" with
                            // eventData {"uid":"123"} posts for "123".
                            if (TextUtils.isEmpty(uid) || "0".equalsIgnoreCase(uid)) {
                                try {
                                    JSONObject loginData = new JSONObject(eventData);
                                    uid = loginData.optString("uid");
                                } catch (JSONException e) {
                                }
                                if (TextUtils.isEmpty(uid) || "0".equalsIgnoreCase(uid)) {
                                    uid = mUid;
                                }
                            }
                            postLoginEvent(activity, uid);
                        } else if (AbsFNToolConfig.isLogPayAuto && FN_EVENT_PAY.equalsIgnoreCase(eventName) && "1".equalsIgnoreCase(eventState)) {
                            //支付
                            try {
                                // Missing fields become empty strings through optString, and
                                // postPayEvent then rejects them as price_or_count_err. Malformed
                                // eventData is caught here and nothing is posted.
                                JSONObject json = new JSONObject(eventData);
                                String productName = json.optString("productName");
                                String productId = json.optString("productId");
                                String productCount = json.optString("productCount");
                                String price = json.optString("price");

                                postPayEvent(productId, productName, productCount, price);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (FN_EVENT_CREATE_ORDER.equalsIgnoreCase(eventName) && "1".equalsIgnoreCase(eventState)) {
                            String eventValue = EventLogCenter.getEnentValue("orderId:" + orderId, "uid:" + mUid, StatMgr.getInstance().getExtData());
                            EventLogCenter.logYdEvent(mActivity, "order", eventValue);
                        }
                    }
                });
    }

    /**
     * Applies only when isReOpenActivePlugin is on, and records the uid of a successful automatic
     * reg event in saveRegLogs.
     */
    private void checkIsNeedSaveEvent(SsjjFNParams params) {
        if (!AbsFNToolConfig.isReOpenActivePlugin) {
            return;
        }
        String eventName = params.get("eventName");
        String eventState = params.get("eventState");
        if (AbsFNToolConfig.isLogRegAuto && FN_EVENT_REG.equalsIgnoreCase(eventName) && "1".equalsIgnoreCase(eventState)) {
            //注册
            String uid = params.get("uid");
            if (saveRegLogs == null) saveRegLogs = new JSONArray();
            JSONObject jBean = new JSONObject();
            try {
                jBean.put("uid", uid);
                saveRegLogs.put(jBean);
                PluginControl.getInstance().setStringSp(mActivity, "save_need_repost_pay_log", saveRegLogs.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
