/*
 * Builds a cancelable test dialog whose three buttons each call one special API through
 * FNSpecialApi4399, after first asking SsjjFNSpecial whether that API is supported. The
 * support-list button fills an inner container with one button per returned function id, and each
 * of those buttons is wired to the click listener that came with its id. The scan button starts a
 * login for the fixed qrcUrl; on success it opens a confirm dialog whose positive button completes
 * the login. The upload button flips isShrink on every press and uploads uploadPic, logging each
 * callback state. User messages go through one shared Toast that is replaced on each call.
 */
package com.lanvelor.fnsdk.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.SsjjFNSpecial;

/**
 * Implements View.OnClickListener itself, so the three top-level buttons share one onClick that
 * picks a branch by comparing the clicked view with each button field.
 */
public class FNTestDialog4399 extends Dialog implements android.view.View.OnClickListener {

    private static final String TAG = "FNTestDialog4399";

    private Button mBtnAssiSupport;
    private Button mBtnUpload;
    /**
     * Set from the constructor's context and used for the API calls, the confirm dialog, toasts
     * and the generated buttons.
     */
    private Activity mActivity;
    /**
     * Passed unchanged to loginByQRCode as the scan target on every scan press.
     */
    private String qrcUrl = "http://www.4399.cn/app-wap-qd-login4399.html?p=24f7b8a7-65e7-4c64-807e-b7a13fa778d5_1444815695415_737eb21d";
    /**
     * File path handed unchanged to uploadPicture on every upload press.
     */
    private String uploadPic = "/mnt/sdcard/upload4399.png";
    private Button mBtnQRCScan;
    /**
     * Last toast shown. It is kept so that toast() can cancel it before showing the next one,
     * which makes quick messages replace each other instead of queueing.
     */
    private Toast mToast;
    /**
     * Holds only the buttons built by createBtnByList and is emptied at the start of each rebuild.
     */
    private LinearLayout mLlContainer;
    /**
     * Wrap-content, horizontally centered params shared by every child, including buttons that
     * createBtnByList adds later. initDialog must therefore set it before any list result arrives.
     */
    private LinearLayout.LayoutParams lpLl;

    public FNTestDialog4399(Context context) {
        super(context);

        // The context must be an Activity; any other context makes this cast throw
        // ClassCastException before any view is built.
        mActivity = (Activity) context;

        initDialog(context);
    }

    /**
     * The container is added after the three buttons, so generated buttons always appear below
     * them inside the scrolling column.
     */
    private void initDialog(Context context) {

        final ScrollView scrollRoot = new ScrollView(context);
        scrollRoot.setBackgroundColor(Color.GRAY);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // The column gets a fixed 200 by 200 dp size inside the scroll view; at density 2.0 that
        // is 400 by 400 px.
        ViewGroup.LayoutParams lpSv = new ViewGroup.LayoutParams(dip2px(200), dip2px(200));
        lpLl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpLl.gravity = Gravity.CENTER_HORIZONTAL;

        mBtnAssiSupport = new Button(context);
        mBtnAssiSupport.setText("获取小助手功能支持列表");
        mBtnAssiSupport.setOnClickListener(this);
        root.addView(mBtnAssiSupport, lpLl);

        mBtnUpload = new Button(context);
        mBtnUpload.setText("图片上传");
        mBtnUpload.setOnClickListener(this);
        root.addView(mBtnUpload, lpLl);

        mBtnQRCScan = new Button(context);
        mBtnQRCScan.setText("扫码登录");
        mBtnQRCScan.setOnClickListener(this);
        root.addView(mBtnQRCScan, lpLl);

        mLlContainer = new LinearLayout(context);
        mLlContainer.setOrientation(LinearLayout.VERTICAL);
        root.addView(mLlContainer, lpLl);

        scrollRoot.addView(root, lpSv);
        setContentView(scrollRoot);

        // Both the back key and a touch outside the dialog dismiss it.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Adds 0.5 before the int cast so the result rounds to the nearest pixel: 15 dp at density 1.5
     * is 22.5, plus 0.5 is 23.0, which gives 23.
     */
    public int dip2px(int dp) {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        return (int) (dp * dm.density + 0.5f);
    }

    /**
     * Inverse of dip2px with the same rounding: 23 px at density 1.5 is about 15.33, plus 0.5 is
     * 15.83, which truncates to 15.
     */
    public int px2dip(int px) {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        return (int) (px / dm.density + 0.5f);
    }

    /**
     * Starts false and is toggled on every upload press, so successive presses send true, false,
     * true and so on.
     */
    private boolean isShrink;

    @Override
    public void onClick(View view) {
        if (mBtnAssiSupport == view) {
            // Each branch returns silently when its API is unsupported, with no toast and no log.
            if (!SsjjFNSpecial.getInstance().isSurportApi(FNSpecialApi4399.API_4399CheckAssiSupportFunc)) {
                return;
            }
            FNSpecialApi4399.getAssiSupportFuncs(mActivity, new SsjjFNListener() {
                @Override
                public void onCallback(int code, String msg, SsjjFNParams params) {
                    switch (code) {
                        case FNSpecialApi4399.CODE_4399_GET_ASSI_SUPPORT_LIST_SUCCEED:
                            toast(msg);
                            // On success the function list is read from params under
                            // KEY_ASSI_FUNCS and rebuilt as buttons in mLlContainer.
                            createBtnByList(params.getObj(FNSpecialApi4399.KEY_ASSI_FUNCS));
                            break;
                        case FNSpecialApi4399.CODE_4399_GET_ASSI_SUPPORT_LIST_FAILED:
                            toast(msg);
                            break;
                        default:
                            break;
                    }
                }
            });

        } else if (mBtnQRCScan == view) {
            if (!SsjjFNSpecial.getInstance().isSurportApi(FNSpecialApi4399.API_4399LoginByQRCodeFunc)) {
                return;
            }
            FNSpecialApi4399.loginByQRCode(mActivity, qrcUrl, new SsjjFNListener() {
                @Override
                public void onCallback(int code, String msg, SsjjFNParams params) {
                    switch (code) {
                        case FNSpecialApi4399.CODE_SUCCEED:
                            // Success only opens the confirm dialog; confirmQRCodeLogin is called
                            // there, after the user accepts.
                            showConfirmDialog();
                            break;
                        case FNSpecialApi4399.CODE_FAILED:
                            toast(msg);
                            break;
                        default:
                            break;
                    }
                }
            });
        } else if (mBtnUpload == view) {
            // Flipped before the support check, so an unsupported press still changes the value
            // that the next supported press sends.
            isShrink = !isShrink;
            if (!SsjjFNSpecial.getInstance().isSurportApi(FNSpecialApi4399.API_4399UploadPictureFunc)) {
                return;
            }
            FNSpecialApi4399.uploadPicture(mActivity, uploadPic, isShrink, new SsjjFNListener() {

                @Override
                public void onCallback(int code, String msg, SsjjFNParams params) {

                    switch (code) {
                        case FNSpecialApi4399.CODE_SUCCEED:
                            // Upload results are only logged; the dialog shows nothing to the user
                            // for any of these states.
                            Log.i(TAG, "succeed: " + msg);
                            break;
                        case FNSpecialApi4399.CODE_FAILED:
                            Log.i(TAG, "failed: " + msg);
                            break;
                        case FNSpecialApi4399.CODE_CANCLE:
                            Log.i(TAG, "cancel: " + msg);
                            break;
                        case FNSpecialApi4399.CODE_LOADING:
                            // Progress reads the current and total counts from params and logs
                            // them as "current/total". params is not null-checked here.
                            String totalFuncs = params.get(FNSpecialApi4399.KEY_UPLOAD_LOADING_TOTAL_FUNCS);
                            String currentFuncs = params.get(FNSpecialApi4399.KEY_UPLOAD_LOADING_CURRENT_FUNCS);
                            Log.i(TAG, "loading: " + msg + currentFuncs + "/" + totalFuncs);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Returns without showing anything when the confirm API is unsupported. Otherwise it shows an
     * AlertDialog on mActivity in which the positive button calls confirmQRCodeLogin and toasts
     * its outcome, and the negative button only dismisses.
     */
    protected void showConfirmDialog() {
        if (!SsjjFNSpecial.getInstance().isSurportApi(FNSpecialApi4399.API_4399ConfirmQRCodeLoginFunc)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setPositiveButton("确认登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FNSpecialApi4399.confirmQRCodeLogin(mActivity, new SsjjFNListener() {
                    @Override
                    public void onCallback(int code, String msg, SsjjFNParams params) {
                        switch (code) {
                            case FNSpecialApi4399.CODE_SUCCEED:
                                toast("扫码登录成功");
                                break;
                            case FNSpecialApi4399.CODE_FAILED:
                                toast(msg);
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Cancels the previous toast first, so only the newest message stays on screen.
     */
    private void toast(String msg) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT);
        mToast.show();
    }

    @SuppressWarnings("unchecked")
    protected void createBtnByList(Object assiFuncs) {
        mLlContainer.removeAllViews();

        SparseArray<View.OnClickListener> array = null;
        if (assiFuncs instanceof SparseArray<?>) {
            // The cast is unchecked, so a stored value that is not a View.OnClickListener fails
            // with ClassCastException only when valueAt is passed to setOnClickListener.
            array = (SparseArray<View.OnClickListener>) assiFuncs;
        }
        if (array == null || array.size() == 0) {
            toast("support 0");
            return;
        }
        int size = array.size();
        for (int i = 0; i < size; i++) {
            int id = array.keyAt(i);
            String assiFunc = FNSpecialApi4399.AssiFunc.getNameById(id);
            Button b = new Button(mActivity);
            // Concatenating with an empty string turns a null name into the label text null
            // instead of throwing.
            b.setText("" + assiFunc);
            b.setOnClickListener(array.valueAt(i));
            mLlContainer.addView(b, lpLl);

        }
    }

    @SuppressWarnings("unchecked")
    private void doForFuncList(Object assiFuncs) {
        SparseArray<View.OnClickListener> array = null;
        if (assiFuncs instanceof SparseArray<?>) {
            array = (SparseArray<View.OnClickListener>) assiFuncs;
        }
        if (array == null || array.size() <= 0) {
            return;
        }
        View.OnClickListener shareListener = array.get(FNSpecialApi4399.AssiFunc.SHARE_GAME);

    }

}
