/*
 * Checks when and how the action-reporting tool forwards registration, login, level, order and
 * purchase events to the GDTAction library and to log2 statistics records. Every outcome is read
 * back from ShadowLog. Lines tagged GDTAction show what reached the library, and "log2
 * [fn_tool_stat]" lines under tag fnsdk carry a JSON record whose eventname and eventvalue say
 * what the tool recorded and why. Tests set static FNToolConfig fields and build an adapter with
 * start. They then drive it by direct calls, by invoke with function names, or by events sent
 * through FNEventManager, and they change FNHttpUtils.timeDiff to make calls look hours later.
 */
package com.lanvelor.fnsdk.tool.gdt_action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.SsjjFNSpecial;
import com.lanvelor.fnsdk.core.entity.SsjjFNProduct;
import com.lanvelor.fnsdk.core.listener.FNEventManager;
import com.lanvelor.fnsdk.lib.sdk.FNParam;
import com.lanvelor.fnsdk.platform.FNSpecialAdapter4399;
import com.lanvelor.fnsdk.tool.stat.AbsStatAdapter;
import com.lanvelor.fnsdk.tool.stat.FNHttpUtils;
import com.ssjjsy.net.Ssjjsy;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class FNToolAdapterTest {

    private static final String PRODUCT_INFO = "param_pay_productinfo";
    /**
     * One hour in milliseconds, used for timeDiff and the install time.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    private Activity act;
    private FNToolAdapter adapter;

    @Before
    public void setUp() throws Exception {
        // Empties FNEventManager's private listener map, so adapters from earlier tests do not
        // also receive this test's events.
        Field listeners = FNEventManager.class.getDeclaredField("mListeners");
        listeners.setAccessible(true);
        ((Map<?, ?>) listeners.get(FNEventManager.getInstance())).clear();
    }

    @After
    public void resetConfig() {
        FNToolConfig.isLogRegAuto = true;
        FNToolConfig.isLogLoginAuto = false;
        FNToolConfig.isLogPayAuto = false;
        FNToolConfig.isRegOnlyOnce = false;
        FNToolConfig.isLogPayJustFirstDay = false;
        FNToolConfig.isLogPayJustOneCount = false;
        FNToolConfig.useCreateRoleReplaceRegister = false;
        FNToolConfig.upRegByLevel = "";
        FNToolConfig.upLevelChangeYD = "";
        FNToolConfig.openPluginRate = "100";
        FNToolConfig.isReOpenActivePlugin = false;
        FNToolConfig.upPayByPrice = "0";
        FNToolConfig.upPayByHours = 0;
        FNToolConfig.logPayPriceRate = "1";
        FNToolConfig.isNeedUploadUid = false;
        FNHttpUtils.timeDiff = 0;
    }

    /** A game activity starts and the SDK inits this plug-in in it. */
    private void start() {
        act = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = new FNToolAdapter();
        adapter.init(act, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The "eventvalue" of each log2 record of this tool with that "eventname". */
    private static List<String> records(String eventName) throws Exception {
        List<String> values = new ArrayList<String>();
        // The JSON starts at the first '{' of the message; a record lacking eventname or
        // eventvalue makes getString throw.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("fnsdk")) {
            if (item.msg.startsWith("log2 [fn_tool_stat]")) {
                JSONObject record = new JSONObject(item.msg.substring(item.msg.indexOf('{')));
                if (eventName.equals(record.getString("eventname"))) {
                    values.add(record.getString("eventvalue"));
                }
            }
        }
        return values;
    }

    /** What reached the GDTAction stand-in, e.g. "logAction PURCHASE {...}". */
    private static List<String> gdt(String call) {
        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GDTAction")) {
            if (item.msg.startsWith(call)) {
                calls.add(item.msg);
            }
        }
        return calls;
    }

    private static SsjjFNParams productInfo(Object info) {
        SsjjFNParams params = new SsjjFNParams();
        // Strings go in with put and every other form with putObj, so one helper covers the JSON,
        // SsjjFNProduct, SsjjFNParams and FNParam forms.
        if (info instanceof String) {
            params.put(PRODUCT_INFO, (String) info);
        } else {
            params.putObj(PRODUCT_INFO, info);
        }
        return params;
    }

    private boolean pay(String price) {
        // No listener is passed, so the returned boolean and the log are the only outcome.
        return adapter.invoke(act, "func_logPayFinish",
                productInfo("{\"productId\":\"p1\",\"productName\":\"gem\",\"productCount\":\"1\",\"price\":\"" + price + "\"}"), null);
    }

    private static void notifyEvent(String eventName, String... keyValues) {
        SsjjFNParams params = new SsjjFNParams();
        params.put("eventName", eventName);
        params.put("eventState", "1");
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        // Every event is marked with eventState "1"; extra values come as key, value pairs.
        FNEventManager.getInstance().notifyAll(eventName, params);
    }

    @Test
    public void applicationStartsLog2TheConfigAndGdt() throws Exception {
        // Robolectric created FNToolApplication as the app. Its start logged one start record, an
        // open_rate of "100|1|first" under the default rate, and one GDTAction init.
        assertTrue(RuntimeEnvironment.getApplication() instanceof FNToolApplication);
        assertEquals(1, ShadowLog.getLogsForTag("fnsdk").stream().filter(l -> l.msg.startsWith("log2 [start]")).count());
        assertEquals(List.of("100|1|first"), records("open_rate"));
        assertEquals(List.of("init YOUR_GDT_ACTION_SET_ID"), gdt("init"));
        assertEquals(List.of("ret:succ|sp:gdt_action|build_time:not_found|rid:"), records("init"));
    }

    @Test
    public void adapterInitAndResumeSendStartAppAndNextDayRetentionOnce() throws Exception {
        // Moves the app's install time 30 hours back, so a second-day start is due.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).firstInstallTime = System.currentTimeMillis() - 30 * HOUR;
        start();
        adapter.onResume();

        // Init sends a plain START_APP and then the START_APP with length_of_stay 1. The resume
        // sends only a plain one, so length_of_stay goes out once.
        assertEquals(List.of("logAction START_APP", "logAction START_APP {\"length_of_stay\":1}", "logAction START_APP"),
                gdt("logAction START_APP"));
        assertEquals(List.of("ret:succ|sp:gdt_action|send_gdt:Adapter_int|rid:", "ret:succ|sp:gdt_action|send_gdt:onResume|rid:"),
                records("open"));
    }

    @Test
    public void offPluginOnlyRecordsItsInitThenReActivatesASavedPurchase() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clears the saved plug-in control state, so the open decision is made again as a first
        // one.
        app.getSharedPreferences("fn_plugin_control", 0).edit().clear().commit();
        FNToolConfig.openPluginRate = "0";
        FNToolConfig.isReOpenActivePlugin = true;
        // Re-running onCreate repeats the application start under the new rate. Its records follow
        // the one made at app launch, hence index 1.
        app.onCreate();
        start();
        // With the plug-in off, the purchase returns false, is recorded as sdk_not_open, and
        // nothing reaches GDTAction.
        assertFalse(pay("6"));

        assertEquals("0|0|first", records("open_rate").get(1));
        assertEquals("ret:cel|sp:gdt_action|build_time:not_found|rt:0|err:rt_cel|rid:", records("init").get(1));
        assertTrue(records("cz").get(0).endsWith("|sdk_not_open|rid:"));
        assertTrue(gdt("logAction").isEmpty());

        FNToolConfig.openPluginRate = "100";
        // Raising the rate and starting again re-opens the plug-in, logged as re_open; the login
        // then sends one REGISTER.
        app.onCreate();
        start();
        assertEquals("100|1|re_open", records("open_rate").get(2));
        adapter.logLoginFinish("u1");
        assertEquals(1, gdt("logAction REGISTER").size());

        // The test takes AbsStatAdapter's private mTimer and reaches into Timer's internal task
        // array, where index 1 holds the task due first. It cancels the timer so that task cannot
        // also fire, then runs it on this thread.
        Field timerField = AbsStatAdapter.class.getDeclaredField("mTimer");
        timerField.setAccessible(true);
        Timer timer = (Timer) timerField.get(adapter);
        Field queueField = Timer.class.getDeclaredField("queue");
        queueField.setAccessible(true);
        Object queue = queueField.get(timer);
        Field tasksField = queue.getClass().getDeclaredField("queue");
        tasksField.setAccessible(true);
        TimerTask rePost = ((TimerTask[]) tasksField.get(queue))[1];
        timer.cancel();
        rePost.run();

        // The purchase made while off reaches GDTAction with value 600 for price 6, and the saved
        // entry is cleared to an empty string.
        assertEquals(List.of("logAction PURCHASE {\"value\":600,\"name\":\"gem\",\"productId\":\"p1\"}"), gdt("logAction PURCHASE"));
        assertEquals("", app.getSharedPreferences("fn_plugin_control", 0).getString("save_need_repost_pay_log", null));
    }

    @Test
    public void purchaseInEachProductInfoFormReachesGdtInCents() throws Exception {
        // With a price rate of 2, price 6 reaches GDTAction as value 1200, that is 6 × 2 × 100, in
        // all four product-info forms.
        FNToolConfig.logPayPriceRate = "2";
        start();
        SsjjFNProduct product = new SsjjFNProduct();
        product.productId = "p1";
        product.productName = "gem";
        product.productCount = "1";
        product.price = "6";
        SsjjFNParams params = new SsjjFNParams();
        FNParam fnParam = new FNParam();
        for (String[] kv : new String[][]{{"productId", "p1"}, {"productName", "gem"}, {"productCount", "1"}, {"price", "6"}}) {
            params.put(kv[0], kv[1]);
            fnParam.put(kv[0], kv[1]);
        }

        assertTrue(adapter.invoke(act, "func_logPayFinish", productInfo(product), null));
        assertTrue(adapter.invoke(act, "func_logPayFinish", productInfo(params), null));
        assertTrue(adapter.invoke(act, "func_logPayFinish", productInfo(fnParam), null));
        assertTrue(pay("6"));

        String purchase = "logAction PURCHASE {\"value\":1200,\"name\":\"gem\",\"productId\":\"p1\"}";
        assertEquals(List.of(purchase, purchase, purchase, purchase), gdt("logAction PURCHASE"));
        // The fourth cz record keeps the price as given, pr:6, unscaled.
        assertEquals("ret:succ|pr:6|pn:gem|uid:0|sp:gdt_action|rid:", records("cz").get(3));
    }

    @Test
    public void purchaseFiltersOnPriceFirstDayCountAndHoursSinceFirstLogin() throws Exception {
        // Four scenarios run in one test, and the GDTAction purchase count grows by one per
        // scenario.
        FNToolConfig.isLogPayJustOneCount = true;
        start();
        adapter.logLoginFinish("u1");
        // Only one purchase may be sent; the second is recorded with config_no_post_pay_event.
        pay("6");
        pay("6");
        assertEquals(1, gdt("logAction PURCHASE").size());
        assertTrue(records("cz").get(1).endsWith("|config_no_post_pay_event|rid:"));
        resetConfig();

        FNToolConfig.upPayByPrice = "6";
        start();
        // The price must exceed the configured 6: price 6 is rejected and 7 passes.
        pay("6");
        pay("7");
        assertEquals(2, gdt("logAction PURCHASE").size());
        assertTrue(records("cz").get(2).startsWith("ret:fail|pr:6|") && records("cz").get(2).endsWith("|config_no_post_pay_event|rid:"));
        resetConfig();

        FNToolConfig.isLogPayJustFirstDay = true;
        start();
        adapter.logLoginFinish("u2");
        pay("6");
        // With first-day-only on, a purchase at login time passes and one moved 25 hours later is
        // dropped.
        FNHttpUtils.timeDiff = 25 * HOUR;
        pay("6");
        assertEquals(3, gdt("logAction PURCHASE").size());
        resetConfig();

        FNToolConfig.upPayByHours = 2;
        start();
        adapter.logLoginFinish("u3");
        // With a 2-hour limit after the first login, a purchase at 1.5 hours passes and one at
        // exactly 2 hours is dropped.
        FNHttpUtils.timeDiff = HOUR + HOUR / 2;
        pay("6");
        FNHttpUtils.timeDiff = 2 * HOUR;
        pay("6");
        assertEquals(4, gdt("logAction PURCHASE").size());

    }

    @Test
    public void purchaseErrorPathsRecordTheirReason() throws Exception {
        start();
        // null params and params without product info both make invoke return false.
        assertFalse(adapter.invoke(act, "func_logPayFinish", null, null));
        assertFalse(adapter.invoke(act, "func_logPayFinish", new SsjjFNParams(), null));
        // A price written "6.00" is accepted by invoke yet not sent, and is recorded as
        // price_or_count_err.
        assertTrue(pay("6.00"));

        assertTrue(gdt("logAction PURCHASE").isEmpty());
        List<String> reasons = new ArrayList<String>();
        for (String value : records("cz")) {
            // Cuts the trailing "|rid:" (5 characters) and takes the segment after the '|' before
            // it; for "...|params_is_null|rid:" that yields params_is_null.
            reasons.add(value.substring(value.lastIndexOf('|', value.length() - 6) + 1, value.length() - 5));
        }
        assertEquals(List.of("params_is_null", "productinfo_is_null", "price_or_count_err"), reasons);
    }

    @Test
    public void automaticEventsReachGdtAndLog2() throws Exception {
        FNToolConfig.isLogLoginAuto = true;
        FNToolConfig.isLogPayAuto = true;
        FNToolConfig.isNeedUploadUid = true;
        start();
        // The login event's uid is taken from eventData, u5, not from its own uid value 0.
        notifyEvent("login", "uid", "0", "eventData", "{\"uid\":\"u5\"}");
        // The pay event's price 30 reaches GDTAction as value 3000.
        notifyEvent("pay", "eventData", "{\"productId\":\"p2\",\"productName\":\"gold\",\"productCount\":\"1\",\"price\":\"30\"}");
        notifyEvent("create_order", "orderId", "o1");
        // With automatic pay logging on, a manual purchase returns false and is recorded as
        // isLogPayAuto_true, right after the record of the automatic one.
        assertFalse(pay("6"));

        assertEquals(List.of("setUserUniqueId u5"), gdt("setUserUniqueId"));
        assertEquals(List.of("logAction PURCHASE {\"value\":3000,\"name\":\"gold\",\"productId\":\"p2\"}"), gdt("logAction PURCHASE"));
        assertEquals(List.of("orderId:o1|uid:0|sp:gdt_action|rid:"), records("order"));
        assertTrue(records("cz").get(1).endsWith("|isLogPayAuto_true|rid:"));
    }

    @Test
    public void registrationByTheFourThreeNineNineListenerReachesGdt() throws Exception {
        start();
        // Binding the special API with this adapter as its tool lets a registration reported by
        // Ssjjsy reach GDTAction, and also a reg record that starts with uid 10001 and serTime.
        SsjjFNSpecial.getInstance().init(act, new FNSpecialAdapter4399(), adapter);
        Ssjjsy.getInstance().onUserRegistered("10001", "player");

        assertEquals(1, gdt("logAction REGISTER").size());
        assertTrue(records("reg").get(0).startsWith("ret:succ|uid:10001|serTime:"));
    }

    @Test
    public void registrationWhenManualByCreateRoleOnlyOnceAndByLevel() throws Exception {
        FNToolConfig.isLogRegAuto = false;
        start();
        SsjjFNParams params = new SsjjFNParams();
        params.put("uid", "u6");
        // With automatic registration off, func_logRegFinish sends the registration by hand.
        adapter.invoke(act, "func_logRegFinish", params, null);
        assertEquals(1, gdt("logAction REGISTER").size());
        resetConfig();

        FNToolConfig.useCreateRoleReplaceRegister = true;
        start();
        adapter.logLoginFinish("u7");
        // When role creation stands in for registration, the reg event sends nothing and
        // logCreateRole sends the REGISTER.
        notifyEvent("reg", "uid", "u7");
        adapter.logCreateRole("s1", "server", "r1", "role");
        assertEquals(2, gdt("logAction REGISTER").size());
        resetConfig();

        FNToolConfig.isRegOnlyOnce = true;
        // The fngdt_action preferences are cleared first, so nothing saved earlier can count; of
        // the two reg events only one is sent.
        RuntimeEnvironment.getApplication().getSharedPreferences("fngdt_action", 0).edit().clear().commit();
        start();
        notifyEvent("reg", "uid", "u8");
        notifyEvent("reg", "uid", "u9");
        assertEquals(3, gdt("logAction REGISTER").size());
        resetConfig();

        FNToolConfig.upRegByLevel = "t-10";
        start();
        adapter.logLoginFinish("u10");
        notifyEvent("reg", "uid", "u10");
        // With "t-10", the registration waits for the role level: level 9 sends nothing, and level
        // 12 sends it with uid u10.
        adapter.logRoleLevel("9", "r1");
        assertEquals(3, gdt("logAction REGISTER").size());
        adapter.logRoleLevel("12", "r1");
        assertEquals(4, gdt("logAction REGISTER").size());
        assertTrue(records("reg").get(3).startsWith("ret:succ|uid:u10|"));
        resetConfig();

        // A value without the "t-" prefix does not hold registration back, so the reg event sends
        // at once.
        FNToolConfig.upRegByLevel = "10";
        start();
        notifyEvent("reg", "uid", "u11");
        assertEquals(5, gdt("logAction REGISTER").size());
    }

    @Test
    public void levelRecordsAtEachConfiguredThresholdOnce() throws Exception {
        FNToolConfig.upLevelChangeYD = "t-10,20,30";
        start();
        // Each threshold is recorded once, at the first reported level that reaches it: 15 for 10,
        // 20 for 20 and 31 for 30. Levels 5, 18 and 27 cross none.
        for (String level : new String[]{"5", "15", "18", "20", "27", "31"}) {
            adapter.logRoleLevel(level, "r1");
        }
        assertEquals(List.of("t|15", "t|20", "t|31"), records("level"));

        // Thresholds may also be split by a full-width comma. The new adapter, after a login,
        // records again from threshold 10, at level 12.
        FNToolConfig.upLevelChangeYD = "t-10，20";
        start();
        adapter.logLoginFinish("u11");
        adapter.logRoleLevel("12", "r1");
        assertEquals("t|12", records("level").get(3));
    }

    @Test
    public void loginSavesItsFirstTimeAndSendsTheUserId() throws Exception {
        FNToolConfig.isNeedUploadUid = true;
        start();
        // With isNeedUploadUid, login sends the uid to GDTAction and stores a positive first-login
        // time under "flogin" in fngdt_action.
        adapter.logLoginFinish("u12");

        assertEquals(List.of("setUserUniqueId u12"), gdt("setUserUniqueId"));
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("fngdt_action", 0).getLong("flogin", -1) > 0);
    }
}
