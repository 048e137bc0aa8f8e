/*
 * Exercises FNSpecialApi4399 and FNTestDialog4399 under Robolectric. Each test binds a fresh
 * activity to SsjjFNSpecial with a new FNSpecialAdapter4399, then either calls the static API
 * methods directly or goes through SsjjFNSpecial.invoke. Outcomes are read three ways: the Results
 * list of "code:msg" strings, messages captured by ShadowLog, and dialogs or toasts recorded by
 * Robolectric. Asynchronous answers are flushed by running the main looper, and idleFor advances
 * its clock for polling retries and upload progress.
 */
package com.lanvelor.fnsdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.SsjjFNSDK;
import com.lanvelor.fnsdk.core.SsjjFNSpecial;
import com.ssjjsy.net.Ssjjsy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FNSpecialApi4399Test {

    /** Every callback a listener got, as "code:msg". */
    static class Results implements SsjjFNListener {
        final List<String> calls = new ArrayList<String>();
        SsjjFNParams last;

        @Override
        public void onCallback(int code, String msg, SsjjFNParams params) {
            // For CODE_LOADING callbacks, the current and total counts from params are appended
            // after a space, giving for example "3:... 250/1000". Other codes add nothing, so
            // their params are never read here.
            calls.add(code + ":" + msg + (code == FNSpecialApi4399.CODE_LOADING
                    ? " " + params.get(FNSpecialApi4399.KEY_UPLOAD_LOADING_CURRENT_FUNCS)
                    + "/" + params.get(FNSpecialApi4399.KEY_UPLOAD_LOADING_TOTAL_FUNCS) : ""));
            // Only the latest params are kept; each callback overwrites the previous ones.
            last = params;
        }
    }

    private Activity act;
    private final Results results = new Results();

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(Activity.class).setup().get();
        // Re-initialised before every test with the new activity, a new adapter and no tool.
        SsjjFNSpecial.getInstance().init(act, new FNSpecialAdapter4399(), null);
        // Called with no functions, this leaves an empty assistant list, which the polling tests
        // rely on to see nothing at first.
        Ssjjsy.getInstance().onAssiFuncsArrived();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * True when any captured message, under any tag, contains text; ShadowLog holds every line
     * logged during the current test.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes size zero bytes to one fixed cache file, replacing its earlier contents, so each call
     * yields a picture of exactly that length.
     */
    private File picture(int size) throws Exception {
        File file = new File(act.getCacheDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    @Test
    public void assistantFunctionListArrivesWhileItIsPolled() {
        FNSpecialApi4399.getAssiSupportFuncs(act, results);
        // One idle runs only the tasks due now, and nothing answers while the list is still empty.
        idle();
        assertTrue(results.calls.isEmpty());

        Ssjjsy.getInstance().onAssiFuncsArrived(FNSpecialApi4399.AssiFunc.SHARE_GAME, FNSpecialApi4399.AssiFunc.SHOW_OCS);
        // Advancing the looper clock lets the next poll see the two functions that have just
        // arrived.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(List.of("1:获取支持菜单列表成功"), results.calls);
        // The success params carry the functions as a SparseArray under KEY_ASSI_FUNCS, one entry
        // per function.
        SparseArray<?> funcs = (SparseArray<?>) results.last.getObj(FNSpecialApi4399.KEY_ASSI_FUNCS);
        assertEquals(2, funcs.size());
    }

    @Test
    public void assistantFunctionListFailsOnceItsRetriesRunOut() {
        FNSpecialApi4399.getAssiSupportFuncs(act, results);
        // Polling gives up between 29 and 30 seconds of looper time: there is nothing at 29 s, and
        // exactly one failure once the clock reaches 30 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertTrue(results.calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("0:获取支持菜单列表失败"), results.calls);
    }

    @Test
    public void showsOneAssistantFunctionByIntegerOrStringId() {
        Ssjjsy.getInstance().onAssiFuncsArrived(FNSpecialApi4399.AssiFunc.SHOW_OCS, FNSpecialApi4399.AssiFunc.WEB_GIFT);
        SsjjFNParams params = new SsjjFNParams();
        // The same key is given first as an object holding the constant and then as its decimal
        // string; both forms must select the item.
        params.addObj(FNSpecialApi4399.KEY_ASSI_FUNCS, FNSpecialApi4399.AssiFunc.SHOW_OCS);
        SsjjFNSpecial.getInstance().invoke(act, FNSpecialApi4399.API_4399AssiSupportFunc, params, results);
        params = new SsjjFNParams();
        params.add(FNSpecialApi4399.KEY_ASSI_FUNCS, "" + FNSpecialApi4399.AssiFunc.WEB_GIFT);
        SsjjFNSpecial.getInstance().invoke(act, FNSpecialApi4399.API_4399AssiSupportFunc, params, results);

        assertTrue(logged("show support item 2003"));
        assertTrue(logged("show support item 3006"));
    }

    @Test
    public void qrCodeLoginThenItsConfirmation() {
        // Confirming before any scan fails, and so does scanning an empty address. A non-empty
        // address succeeds, after which confirmation succeeds too.
        FNSpecialApi4399.confirmQRCodeLogin(act, results);
        FNSpecialApi4399.loginByQRCode(act, "", results);
        FNSpecialApi4399.loginByQRCode(act, "http://qr.example/login?p=1", results);
        FNSpecialApi4399.confirmQRCodeLogin(act, results);

        assertEquals(List.of("0:no QR code scanned", "0:QR code address is empty", "1:", "1:"), results.calls);
    }

    @Test
    public void shareSucceedsIsCancelledOrFails() {
        FNSpecialApi4399.ShareItem item = new FNSpecialApi4399.ShareItem("title", "desc", "http://game.example", null);
        FNSpecialApi4399.share(act, item, "wechat_friend", results);
        // Each share opens an AlertDialog: its positive button reports success and its negative
        // button reports cancellation. A null item fails at once, with no button clicked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        FNSpecialApi4399.share(act, item, "wechat_time_line", results);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        FNSpecialApi4399.share(act, null, "wechat_friend", results);

        assertEquals(List.of("1:分享成功", "2:分享取消", "0:分享失败"), results.calls);
    }

    @Test
    public void uploadsAPictureByPathUriOrBytesWithProgress() throws Exception {
        File file = picture(1000);
        FNSpecialApi4399.uploadPicture(act, file.getAbsolutePath(), true, results);
        // One second of looper time covers the whole upload. With true, a 1000-byte file reports
        // progress in steps of 250 and then a result saying "zip 2"; with false, the result says
        // "zip 1".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("3:图片上传中 250/1000", "3:图片上传中 500/1000", "3:图片上传中 750/1000",
                "3:图片上传中 1000/1000", "1:uploaded 1000 bytes, zip 2"), results.calls);

        results.calls.clear();
        // A Uri and a raw byte array are both accepted. Their results are checked only for
        // presence, because both uploads run on the same clock.
        FNSpecialApi4399.uploadPicture(act, Uri.fromFile(file), false, results);
        FNSpecialApi4399.uploadPicture(act, new byte[8], false, results);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(results.calls.contains("1:uploaded 1000 bytes, zip 1"));
        assertTrue(results.calls.contains("1:uploaded 8 bytes, zip 1"));
    }

    @Test
    public void uploadFailsForAMissingFileOrAnotherTypeAndCanBeCancelled() throws Exception {
        // A missing path fails and an Integer is rejected as the wrong type. A real file uploaded
        // just before cancelUpload reports cancellation instead of success.
        FNSpecialApi4399.uploadPicture(act, "/no/such/picture.png", false, results);
        FNSpecialApi4399.uploadPicture(act, 42, false, results);
        FNSpecialApi4399.uploadPicture(act, picture(100).getAbsolutePath(), false, results);
        Ssjjsy.getInstance().cancelUpload();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(List.of("0:图片上传失败", "0:请传入正确的图片参数", "2:上传图片取消"), results.calls);
    }

    @Test
    public void uploadsAGiftCode() {
        SsjjFNParams params = new SsjjFNParams();
        params.add(FNSpecialApi4399.PARAM_KEY_GIFTCODE_VALUE, "GIFT-2026");
        params.add(FNSpecialApi4399.PARAM_KEY_GIFTCODE_ROLENAME, "hero");
        params.add(FNSpecialApi4399.PARAM_KEY_GIFTCODE_SERVERID, "s1");
        SsjjFNSpecial.getInstance().invoke(act, FNSpecialApi4399.API_4399GiftcodeUpload, params, results);
        // An empty params object fails, while the full one succeeds and its code value appears in
        // the log.
        SsjjFNSpecial.getInstance().invoke(act, FNSpecialApi4399.API_4399GiftcodeUpload, new SsjjFNParams(), results);

        assertEquals(List.of("1:上传成功", "0:上传失败"), results.calls);
        assertTrue(logged("GIFT-2026"));
    }

    @Test
    public void registrationReachesLog2TheRegEventAndEveryListener() {
        Results second = new Results();
        Results events = new Results();
        SsjjFNParams eventNames = new SsjjFNParams();
        eventNames.put("eventName", "reg");
        // Registers for the "reg" event through the general SDK, alongside two register listeners
        // set through the special API.
        SsjjFNSDK.getInstance().invoke(act, "addFNEventListener", eventNames, events);
        SsjjFNSpecial.getInstance().invoke(act, FNSpecialApi4399.API_4399SetRegisterListener, null, results);
        SsjjFNSpecial.getInstance().invoke(act, FNSpecialApi4399.API_4399SetRegisterListener, null, second);

        // One simulated registration must log a register record and reach the event listener and
        // both register listeners.
        Ssjjsy.getInstance().onUserRegistered("10086", "player1");

        assertTrue(logged("log2 [register]") && logged("uid:10086|username:player1"));
        assertEquals("10086", events.last.get("uid"));
        assertEquals("1", events.last.get("eventState"));
        // The first listener gets code 1 with an empty message; the second shows the username and
        // uid keys its params carry.
        assertEquals(List.of("1:"), results.calls);
        assertEquals("player1", second.last.get(FNSpecialApi4399.PARAM_KEY_REGISTER_USERNAME));
        assertEquals("10086", second.last.get(FNSpecialApi4399.PARAM_KEY_REGISTER_UID));
    }

    @Test
    public void realNameListenerHearsOnlyAPassedCheck() {
        SsjjFNSpecial.getInstance().invoke(act, FNSpecialApi4399.API_4399SetRealNameListener, null, results);
        // Only the check with status 1 reaches the listener; status 0 is dropped.
        Ssjjsy.getInstance().onRealNameChecked(0, "not yet");
        Ssjjsy.getInstance().onRealNameChecked(1, "passed");

        assertEquals(List.of("1:passed"), results.calls);
    }

    @Test
    public void supportsTheApisThatInvokeHandles() {
        SsjjFNSpecial special = SsjjFNSpecial.getInstance();
        assertTrue(special.isSurportApi(FNSpecialApi4399.API_4399Share));
        // Here the API is named by a literal string rather than a constant. A null name is
        // answered with false rather than an exception.
        assertTrue(special.isSurportApi("4399checkassifupportfunc"));
        assertTrue(special.isSurportApi(FNSpecialApi4399.API_4399SetRealNameListener));
        assertFalse(special.isSurportApi(FNSpecialApi4399.API_4399SenselessGetBindInfo));
        assertFalse(special.isSurportApi(null));
    }

    /**
     * Depth-first search for the first button whose text equals text exactly; it returns null if
     * none matches, and text must not be null.
     */
    private static Button button(View root, String text) {
        if (root instanceof Button && text.equals(((Button) root).getText().toString())) {
            return (Button) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = button(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void testDialogRunsTheAssistantUploadAndQRCodeLogin() {
        FNTestDialog4399 dialog = new FNTestDialog4399(act);
        dialog.show();
        View root = dialog.getWindow().getDecorView();
        // The function must be present before the list button is pressed, so that the support
        // button can find it.
        Ssjjsy.getInstance().onAssiFuncsArrived(FNSpecialApi4399.AssiFunc.SHOW_OCS);

        button(root, "获取小助手功能支持列表").performClick();
        idle();
        button(root, "客服").performClick();
        assertTrue(logged("show support item 2003"));

        button(root, "图片上传").performClick();
        // The dialog's upload button ends in a logged failure here, and only the log is checked.
        assertTrue(logged("failed: 图片上传失败"));

        button(root, "扫码登录").performClick();
        // The QR-code button opens a confirmation AlertDialog; accepting it and idling ends with a
        // success toast.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(confirm);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("扫码登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customEventReachesLog2ByReflection() {
        // logCustomEvent must produce a log2 line named after the event, whose JSON carries the
        // value under "eventvalue".
        YDLogManager.getInstance().logCustomEvent("fn_event", "level", "lv:10");
        assertTrue(logged("log2 [fn_event]") && logged("\"eventvalue\":\"lv:10\""));
    }
}
