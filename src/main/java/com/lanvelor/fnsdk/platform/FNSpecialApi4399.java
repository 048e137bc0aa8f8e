/*
 * Defines the call names, result codes and parameter keys shared by callers and
 * FNSpecialAdapter4399, and adds static helpers that pack arguments into SsjjFNParams and route
 * them through SsjjFNSpecial.getInstance().invoke. Each helper writes values under the PARAM_KEY_
 * constants that the adapter reads back for the same call name. Results come back to the listener
 * with the CODE_ constants and, for progress and the support list, with the KEY_ constants below.
 */
package com.lanvelor.fnsdk.platform;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;

import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.SsjjFNSpecial;

/**
 *
 * 4399特殊接口类
 *
 */
public class FNSpecialApi4399 {

    public static final String Ssjj_SDK_API_VERSION = "3.7.14.0";
    public static final String Ssjj_ASSI_API_VERSION = "3.7.6.0";
    /**
     * The adapter matches this name ignoring case, so callers should pass the constant and not
     * retype its text.
     */
    public static final String API_4399CheckAssiSupportFunc = "4399CheckAssiFupportFunc";//检查客户端支持的功能列表(参考AssiFunc)
    public static final String API_4399LoginByQRCodeFunc = "4399LoginByQRCodeFunc";//QRC码登录:传入URL
    public static final String API_4399ConfirmQRCodeLoginFunc = "4399ConfirmQRCodeLoginFunc";//二维码授权登录的再次确认
    public static final String API_4399Share = "4399Share";//分享
    public static final String API_4399UploadPictureFunc = "4399UploadPictureFunc";//上传图片
    public static final String API_4399AssiSupportFunc = "4399AssiSupportFunc";//显示支持的功能,参考AssiFunc

    public static final String API_4399SenselessAccountSetFunc = "4399SenselessAccountSetFunc";//免登陆，设置免登陆账户
    public static final String API_4399SenselessGetBindInfo = "4399SenselessGetBindInfo";//免登陆，获取绑定信息
    public static final String API_4399SenselessIsSupportPay = "4399SenselessIsSupportPay";//免登陆，是否支持支付接口。

    /**
     * The adapter compares these three names exactly, case included.
     */
    public static final String API_4399GiftcodeUpload = "4399GiftcodeUpload";//礼包上传
    public static final String API_4399SetRegisterListener = "4399SetRegisterListener";//设置注册监听器
    public static final String API_4399SetRealNameListener = "4399SetRealNameListener";//实名制认证回调

    //checkAssiSupportFunc返回码
    public static final int CODE_4399_GET_ASSI_SUPPORT_LIST_FAILED = 0;
    /**
     * Reported by the adapter's polling handler: 1 comes with the SparseArray under
     * KEY_ASSI_FUNCS, and 0 comes once about 29.5 s of retries have passed.
     */
    public static final int CODE_4399_GET_ASSI_SUPPORT_LIST_SUCCEED = 1;

    //callback的返回码
    public static final int CODE_SUCCEED = 1;
    /**
     * These values equal the support-list codes above, 1 for success and 0 for failure, so a
     * listener reads them the same way on every call.
     */
    public static final int CODE_FAILED = 0;
    public static final int CODE_CANCLE = 2;
    /**
     * Sent while an upload is in progress.
     */
    public static final int CODE_LOADING = 3;
    public static final int CODE_SUCCESS_SENSELESS_UNBIND = 4;
    public static final int CODE_SUCCESS_SENSELESS_BINDED= 5;


    //API_4399SenselessIsSupportPay
    public static final int CODE_PAY_SUPPORT= 1;
    public static final int CODE_PAY_NOT_SUPPORT= 2;


    /**
     * Read by the adapter's loginByQRCode and passed as the URL argument to the SDK.
     */
    public static final String PARAM_KEY_QRC_URL = "4399_param_qrc_url"; //登录二维码的URL

    public static final String PARAM_KEY_SHARE_ITEM_TITLE = "4399_param_share_item_title"; //分享标题
    public static final String PARAM_KEY_SHARE_ITEM_DESC = "4399_param_share_item_desc"; //分享的描述
    public static final String PARAM_KEY_SHARE_ITEM_LINK = "4399_param_share_item_link"; //分享的地址
    public static final String PARAM_KEY_SHARE_TYPE = "4399_param_share_type"; //分享类型
    public static final String PARAM_KEY_SHARE_ITEM_IMAGE_PATH = "4399_param_share_item_image_path"; //分享的图片
    /**
     * The adapter sets isAddParams only when this value is "true" in any case; the share helper
     * below always passes "", which gives false.
     */
    public static final String PARAM_KEY_SHARE_ITEM_IS_ADD_PARMS = "4399_param_share_item_is_add_params"; //配置的URL是否要拼接成分享数据URL

    /**
     * The adapter picks the SDK overload by runtime type, and any other type gets CODE_FAILED.
     */
    public static final String PARAM_KEY_UPLOAD_PICTURE = "4399_param_upload_picture"; //上传的图片，支持Uri、String、byte[]
    /**
     * Must hold a Boolean because the adapter casts and unboxes it; true maps to mode "2" and
     * false to "1".
     */
    public static final String PARAM_KEY_UPLOAD_IS_SHRINK = "4399_param_upload_is_shrink"; //Boolean，是否压缩图片。

    public static final String PARAM_KEY_SENSELESS_GET_BINDINFO = "4399_param_get_bindinfo";

    /**
     * Read by the adapter's giftcodeUpload and passed to the SDK in the order value, role name,
     * server id.
     */
    public static final String PARAM_KEY_GIFTCODE_VALUE = "4399_param_giftcode_value";
    public static final String PARAM_KEY_GIFTCODE_ROLENAME = "4399_param_giftcode_roleName";
    public static final String PARAM_KEY_GIFTCODE_SERVERID = "4399_param_giftcode_serverId";

    /**
     * Keys in the result each register listener receives together with CODE_SUCCEED.
     */
    public static final String PARAM_KEY_REGISTER_UID = "4399_param_register_uid";
    public static final String PARAM_KEY_REGISTER_USERNAME = "4399_param_register_username";

    /**
     * Holds the share fields; share copies each one under its PARAM_KEY_SHARE_ key, and unset
     * fields stay null.
     */
    public static class ShareItem{

        static final String TYPE_WX_FRIEND = "wechat_friend"; //微信分享平台-好友
        static final String TYPE_WX_TIME_LINE = "wechat_time_line"; //微信分享平台- 朋友圈

        public ShareItem(){}
        public ShareItem(String title, String desc, String link, String imgUrl){
            this.title = title;
            this.desc = desc;
            this.link = link;
            this.imgUrl = imgUrl;
        }

        public String title; //分享的标题
        public String desc;//分享的描述
        public String link;//跳转的地址
        public String imgUrl;//分享的图片地址
    }

    /**
     * Function ids: showSupportItem receives one of them through KEY_ASSI_FUNCS, and the
     * support-list SparseArray is indexed by them.
     */
    public static class AssiFunc{
        public static final int SHARE_GAME = 1001; //分享游戏
        public static final int SHARE_IMG = 1002; //分享图片
        public static final int NOTICE = 2001; //通告
        public static final int SHOW_PIC = 2002; //图片预览
        public static final int SHOW_OCS = 2003; //客服
        public static final int WEB_USER = 3001; //个人中心
        public static final int WEB_BBS = 3002; //论坛
        public static final int WEB_CHARGE = 3003; //充值
        public static final int WEB_HOME = 3004; //官网首页
        public static final int WEB_ACTIVITY = 3005; //活动页
        public static final int WEB_GIFT = 3006; //礼包
        public static final int MENU_HIDE = 4001; //隐藏菜单
        public static final int SHOW_SOCIETY = 5001; //圈子

        /**
         * Maps an id to its display label, for example 3003 to "充值"; any id not listed returns the
         * fallback label set first.
         */
        public static String getNameById(int functionNo) {
            String name = "新东西?";

            switch (functionNo){
                case FNSpecialApi4399.AssiFunc.SHARE_GAME: { name = "分享游戏"; break; }
                case FNSpecialApi4399.AssiFunc.SHARE_IMG: { name = "分享图片"; break; }
                case FNSpecialApi4399.AssiFunc.NOTICE: { name = "通知"; break; }
                case FNSpecialApi4399.AssiFunc.SHOW_PIC: { name = "图片"; break; }
                case FNSpecialApi4399.AssiFunc.SHOW_OCS: { name = "客服"; break; }
                case FNSpecialApi4399.AssiFunc.WEB_USER: { name = "个人中心"; break; }
                case FNSpecialApi4399.AssiFunc.WEB_BBS: { name = "论坛"; break; }
                case FNSpecialApi4399.AssiFunc.WEB_CHARGE: { name = "充值"; break; }
                case FNSpecialApi4399.AssiFunc.WEB_HOME: { name = "官网"; break; }
                case FNSpecialApi4399.AssiFunc.WEB_ACTIVITY: { name = "活动"; break; }
                case FNSpecialApi4399.AssiFunc.WEB_GIFT: { name = "礼包"; break; }
                case FNSpecialApi4399.AssiFunc.MENU_HIDE: { name = "隐藏"; break; }
                case FNSpecialApi4399.AssiFunc.SHOW_SOCIETY: { name = "圈子"; break; }
            }
            return name;
        }
    }


    /**
     * Passes null params, which the adapter does not read for this name. The result comes later
     * with the support-list codes, possibly only after about 29.5 s.
     */
    public static void getAssiSupportFuncs(Activity act, final SsjjFNListener listener){
        SsjjFNSpecial.getInstance().invoke(act, API_4399CheckAssiSupportFunc, null , listener);
    }

    /**
     * isShrink is autoboxed to a Boolean, which the adapter requires; img should be a Uri, String
     * or byte[].
     */
    public static void uploadPicture(Activity act, Object img, boolean isShrink, SsjjFNListener listener){
        SsjjFNParams params = new SsjjFNParams();
        params.addObj(FNSpecialApi4399.PARAM_KEY_UPLOAD_PICTURE, img);
        params.addObj(FNSpecialApi4399.PARAM_KEY_UPLOAD_IS_SHRINK, isShrink);
        SsjjFNSpecial.getInstance().invoke(act,
                FNSpecialApi4399.API_4399UploadPictureFunc, params, listener);
    }
    /**
     * Keys of the CODE_LOADING result, each holding a decimal string built from the SDK's long
     * counters.
     */
    public static final String KEY_UPLOAD_LOADING_TOTAL_FUNCS = "4399_api_upload_loading_total_funcs";
    public static final String KEY_UPLOAD_LOADING_CURRENT_FUNCS = "4399_api_upload_loading_current_funcs";
    /**
     * Used both ways: as input to 4399AssiSupportFunc it holds the item id as an Integer or a
     * numeric string, and in the support-list result it holds the SparseArray.
     */
    public static final String KEY_ASSI_FUNCS = "4399_api_assi_funcs";

    public static void share(Activity act, ShareItem shareItem, String type, SsjjFNListener listener){
        SsjjFNParams params = new SsjjFNParams();
        // A null shareItem becomes an empty one, so every share field is sent as null and not
        // skipped.
        if(shareItem == null){
            shareItem = new ShareItem();
        }

        params.add(FNSpecialApi4399.PARAM_KEY_SHARE_ITEM_TITLE, shareItem.title);
        params.add(FNSpecialApi4399.PARAM_KEY_SHARE_ITEM_DESC, shareItem.desc);
        params.add(FNSpecialApi4399.PARAM_KEY_SHARE_ITEM_LINK, shareItem.link);
        params.add(FNSpecialApi4399.PARAM_KEY_SHARE_ITEM_IMAGE_PATH, shareItem.imgUrl);
        params.add(FNSpecialApi4399.PARAM_KEY_SHARE_TYPE, type);
        params.add(FNSpecialApi4399.PARAM_KEY_SHARE_ITEM_IS_ADD_PARMS, "");
        SsjjFNSpecial.getInstance().invoke(act, API_4399Share, params, listener);
    }

    public static void loginByQRCode(Activity act, String qrcUrl, SsjjFNListener listener){
        SsjjFNParams params = new SsjjFNParams();
        // The adapter returns without calling the SDK when the listener is null.
        params.add(FNSpecialApi4399.PARAM_KEY_QRC_URL, qrcUrl);
        SsjjFNSpecial.getInstance().invoke(act, API_4399LoginByQRCodeFunc, params, listener);
    }

    public static void confirmQRCodeLogin(Activity act, SsjjFNListener listener){
        // Needs no parameters; a cancel in the SDK dialog gives the listener no callback.
        SsjjFNSpecial.getInstance().invoke(act, API_4399ConfirmQRCodeLoginFunc
                , null, listener);
    }

    public static void showSenselessAccountSet(Activity act){
        // Sends null for both params and listener, so no result can come back from this call.
        SsjjFNSpecial.getInstance().invoke(act, API_4399SenselessAccountSetFunc
                , null, null);
    }

    public static void getSenselessBindInfo(Activity act, final SsjjFNListener listener){
        SsjjFNSpecial.getInstance().invoke(act, API_4399SenselessGetBindInfo
                , null, listener);
    }

    //从功能列表中取出对应的点击回调
    private void doForFuncList(Object funcList){
        SparseArray<View.OnClickListener> list = null;
        if(funcList instanceof SparseArray){
            list = (SparseArray<View.OnClickListener>)funcList;
        }

        if(list != null && list.size() > 0){
            View.OnClickListener shareCallback = list.get(FNSpecialApi4399.AssiFunc.SHARE_GAME);//分享游戏
        }
    }
}
