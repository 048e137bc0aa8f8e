/*
 * Routes named calls to the Ssjjsy SDK and turns each SDK outcome into an SsjjFNListener callback,
 * using the codes and keys in FNSpecialApi4399. init hooks one SDK register callback. Each
 * registration it reports is logged, posted as a "reg" event, and then passed to every listener
 * added through the SetRegisterListener call, so init must run before any registration can reach a
 * listener. invoke stores the caller's listener in the static fnListener field and dispatches by
 * name to one private method per feature. The support-list check polls
 * FNAdapter4399.getAssiFuncList through a static MyHandler, and each new check cancels the old
 * handler and replaces it.
 */
package com.lanvelor.fnsdk.platform;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.SsjjFNAdapter;
import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.SsjjFNSpecialAdapter;
import com.lanvelor.fnsdk.core.listener.FNEventManager;
import com.lanvelor.fnsdk.core.log2.FNLog2Manager;
import com.ssjjsy.net.DialogError;
import com.ssjjsy.net.Ssjjsy;
import com.ssjjsy.net.SsjjsyDialogListener;
import com.ssjjsy.net.SsjjsyException;
import com.ssjjsy.net.SsjjsyRealNameLister;
import com.ssjjsy.net.SsjjsyUploadPictureListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *
 * @description 4399平台特殊接口
 *
 */
public class FNSpecialAdapter4399 extends SsjjFNSpecialAdapter {
	
	private static final String TAG = "FNSpecialAdapter4399";
	
	/**
	 * Shared by all instances; checkAssiSupportFuncList cancels and clears the previous handler
	 * before creating another, so only the newest poll stays live.
	 */
	private static FNSpecialAdapter4399.MyHandler myHandler;
	/**
	 * Filled only by setRegisterListener, on the UI thread, and never pruned; a listener added
	 * twice is called twice for each registration.
	 */
	private List<SsjjFNListener> registerListeners = new ArrayList<SsjjFNListener>();
    
	@Override
	public void init(Activity act, SsjjFNAdapter adapter){
		// The base init runs first, then the SDK register callback is hooked.
		super.init(act, adapter);
		initRegisterListener(act);
	}

	/**
	 * Hands the SDK a dialog listener through invokeMethod under the name "setRegisterListener".
	 * Only onComplete acts; the error, exception and cancel paths do nothing.
	 */
	private void initRegisterListener(final Activity act){
		//注册回调，从此处获得并分发给已设置的注册监听器
		Ssjjsy.getInstance().invokeMethod(act, "setRegisterListener", new SsjjsyDialogListener() {
			
			@Override
			public void onSsjjsyException(SsjjsyException ssjjsyException) {}
			
			@Override
			public void onError(DialogError dialogError) {}
			
			@Override
			public void onComplete(Bundle values) {
				// Bundle.getString gives null for a missing key, and such values are passed on
				// unchanged to the log, the event and the listeners.
				String uid = values.getString("suid");
				String username = values.getString("username");
				LogUtil.i("register onComplete: " + uid);
				// Logging and the event post run before the listeners and both catch every
				// Throwable, so a failure in them cannot stop the listeners from being called.
				logForYD(uid, username);
				postFnRegEvent(uid, username);

				for (SsjjFNListener fnListener : registerListeners){
					if(fnListener != null){
						// Each listener gets a fresh result, so changes one listener makes to its
						// params do not reach the next one.
						SsjjFNParams result = new SsjjFNParams();
						result.put(FNSpecialApi4399.PARAM_KEY_REGISTER_UID, uid);
						result.put(FNSpecialApi4399.PARAM_KEY_REGISTER_USERNAME, username);

						fnListener.onCallback(FNSpecialApi4399.CODE_SUCCEED, "", result);
					}
				}
			}
			
			@Override
			public void onCancel() {}
		});
	}

	/**注册日志，仅在开启log2时记录*/
	private void logForYD(String uid, String username){
		try{
			// Any Throwable here, including one from FNLog2Manager itself, is swallowed without a
			// trace.
			if(FNLog2Manager.getInstance().isEnableLog2()){
				FNLog2Manager.getInstance().logRegister(uid, username);
			}
		}catch(Throwable t){
		}
	}

	private void postFnRegEvent(String uid, String username){
		//通知注册事件
		try{
			// Notifies FNEventManager under the name "reg" with eventState "1" plus uid and
			// username; a failure is printed and swallowed.
			SsjjFNParams params = new SsjjFNParams();
			params.put("eventName", "reg");
			params.put("eventState", "1");
			params.put("uid", uid);
			params.put("username", username);
			FNEventManager.getInstance().notifyAll("reg", params);
			LogUtil.i("postFnRegEvent: " + uid);
		}catch(Throwable t){
			t.printStackTrace();
		}
	}

    @Override
	public boolean isSurportApi(String name) {
		// Lists the same nine names that invoke has branches for; how isIn compares them is
		// defined in the base class.
		return isIn(name, FNSpecialApi4399.API_4399CheckAssiSupportFunc, FNSpecialApi4399.API_4399LoginByQRCodeFunc
				, FNSpecialApi4399.API_4399ConfirmQRCodeLoginFunc, FNSpecialApi4399.API_4399UploadPictureFunc
				, FNSpecialApi4399.API_4399Share
				,FNSpecialApi4399.API_4399AssiSupportFunc , FNSpecialApi4399.API_4399GiftcodeUpload
				, FNSpecialApi4399.API_4399SetRegisterListener, FNSpecialApi4399.API_4399SetRealNameListener);
	}

	@Override
	public void invoke(Activity act, String name, SsjjFNParams params, final SsjjFNListener fnListener) {
		// Every call overwrites this public static field with the newest listener, whatever the
		// name.
		FNSpecialAdapter4399.fnListener = fnListener;
		// The first six names are matched ignoring case and the last three exactly; a name that
		// matches none does nothing and makes no callback.
		if(FNSpecialApi4399.API_4399CheckAssiSupportFunc.equalsIgnoreCase(name)){
			checkAssiSupportFuncList(fnListener);
		}else if(FNSpecialApi4399.API_4399LoginByQRCodeFunc.equalsIgnoreCase(name)){
			loginByQRCode(act, params, fnListener);
		}else if(FNSpecialApi4399.API_4399ConfirmQRCodeLoginFunc.equalsIgnoreCase(name)){
			confirmQRCodeLogin(act, fnListener);
		}else if(FNSpecialApi4399.API_4399Share.equalsIgnoreCase(name)){
			share(act, params, fnListener);
		}else if(FNSpecialApi4399.API_4399UploadPictureFunc.equalsIgnoreCase(name)){
			uploadPicture(act, params, fnListener);
		}else if(FNSpecialApi4399.API_4399AssiSupportFunc.equalsIgnoreCase(name)){
			showSupportFunc(act, params, fnListener);
		}else if(FNSpecialApi4399.API_4399GiftcodeUpload.equals(name)){
            giftcodeUpload(act, params, fnListener);
        }else if(FNSpecialApi4399.API_4399SetRegisterListener.equals(name)){
            setRegisterListener(act, params, fnListener);
        }else if(name.equals(FNSpecialApi4399.API_4399SetRealNameListener)){
            setRealNameListener(act, params, fnListener);
        }
	}

    private void setRealNameListener(Activity act, SsjjFNParams params, final SsjjFNListener fnListener) {
			Ssjjsy.getInstance().setSsjjsyRealNameListener(new SsjjsyRealNameLister() {
				@Override
				public void onRealNameCallback(int code, String msg, Map map) {

					LogUtil.i("=实名制认证回调="+code);
					// Only code 1 reaches the caller, as CODE_SUCCEED with the SDK message and
					// empty params. Other codes are only logged, and the map is not forwarded.
					if(fnListener != null && code == 1){
						SsjjFNParams params = new SsjjFNParams();

						fnListener.onCallback(FNSpecialApi4399.CODE_SUCCEED, msg, params);
					}
				}
			});

    }


	private void uploadPicture(final Activity act, final SsjjFNParams params, final SsjjFNListener fnListener){
		// Null params returns without any callback.
		if(params == null){
			Log.i("uploadPicture", "params is null");
			return;
		}
		SsjjsyUploadPictureListener uploadListener = new SsjjsyUploadPictureListener() {


			// Reused across progress events: each onLoading clears and refills this same object,
			// so a listener that keeps a reference to it sees later values.
			private SsjjFNParams mResult;

			@Override
			public void onSuccess(String msg) {
				if(fnListener != null){
					fnListener.onCallback(FNSpecialApi4399.CODE_SUCCEED, msg, null);
				}
			}

			@Override
			public void onStart() {}

			@Override
			public void onLoading(long count, long current) {
				if (fnListener != null) {
					if (mResult == null) {
						mResult = new SsjjFNParams();
					}
					mResult.clear();
					mResult.add(FNSpecialApi4399.KEY_UPLOAD_LOADING_TOTAL_FUNCS,"" + count);
					mResult.add(FNSpecialApi4399.KEY_UPLOAD_LOADING_CURRENT_FUNCS,"" + current);
					// The first value is the total count and the second the current one, for example
					// 1048576 and 524288 at half way.
					fnListener.onCallback(FNSpecialApi4399.CODE_LOADING, "图片上传中",mResult);
				}
			}

			@Override
			public void onFailure(String msg) {
				if(fnListener != null){
					fnListener.onCallback(FNSpecialApi4399.CODE_FAILED, "图片上传失败", null);
				}
				Log.e(TAG, "" + msg);
			}

			@Override
			public void onCancelled() {
				if (fnListener != null) {
					fnListener.onCallback(FNSpecialApi4399.CODE_CANCLE, "上传图片取消",null);
				}
			}
		};

		Object picture = params.getObj(FNSpecialApi4399.PARAM_KEY_UPLOAD_PICTURE);
		// The flag must be stored as a Boolean object; true selects zip mode "2" and false selects
		// "1".
		boolean isZip = (Boolean) params.getObj(FNSpecialApi4399.PARAM_KEY_UPLOAD_IS_SHRINK);
		String zip = "1";
		if(isZip){
			zip = "2";
		}

		// The SDK overload is chosen by runtime type: Uri, String or byte[]. Any other type,
		// including null, gets CODE_FAILED at once.
		if(picture instanceof Uri){
			Ssjjsy.getInstance().uploadPicture(act, (Uri)picture, zip, uploadListener);
		}else if(picture instanceof String){
			Ssjjsy.getInstance().uploadPicture(act, (String)picture, zip, uploadListener);
		}else if(picture instanceof byte[]){
			Ssjjsy.getInstance().uploadPicture(act, (byte[])picture, zip, uploadListener);
		}else{
			if(fnListener != null){
				fnListener.onCallback(FNSpecialApi4399.CODE_FAILED , "请传入正确的图片参数", null);
			}
			Log.e("sdk", "图片参数只支持Uri、String、byte[]这三种");
		}
	}

	/**
	 * 分享功能
	 * @param act
	 * @param params
	 * @param fnListener
	 */
	@SuppressWarnings("unchecked")
	private void share(final Activity act, final SsjjFNParams params, final SsjjFNListener fnListener){
		// Null params returns without any callback.
		if(params == null){
			Log.i("share", "params is null");
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("title",  params.get(FNSpecialApi4399.PARAM_KEY_SHARE_ITEM_TITLE));
		bundle.putString("description",  params.get(FNSpecialApi4399.PARAM_KEY_SHARE_ITEM_DESC));
		bundle.putString("url",  params.get(FNSpecialApi4399.PARAM_KEY_SHARE_ITEM_LINK));
		bundle.putString("imageurl",  params.get(FNSpecialApi4399.PARAM_KEY_SHARE_ITEM_IMAGE_PATH));
		bundle.putString("type",  params.get(FNSpecialApi4399.PARAM_KEY_SHARE_TYPE));
		// Only the text "true", in any case, sets this flag; a missing value gives false.
		bundle.putBoolean("isAddParams",
				"true".equalsIgnoreCase(params.get(FNSpecialApi4399.PARAM_KEY_SHARE_ITEM_IS_ADD_PARMS)));

		// The SDK reports the outcome through the message's what field: 0 is failure, 1 success
		// and 2 cancel. Other values make no callback, and returning true marks the message as
		// handled.
		Handler.Callback fncallback = new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if(fnListener == null){
					return true;
				}
				switch (msg.what){
					case 0:{
						fnListener.onCallback(FNSpecialApi4399.CODE_FAILED, "分享失败", null);
						break;
					}
					case 1:{
						fnListener.onCallback(FNSpecialApi4399.CODE_SUCCEED, "分享成功", null);
						break;
					}
					case 2:{
						fnListener.onCallback(FNSpecialApi4399.CODE_CANCLE, "分享取消", null);
						break;
					}
				}
				return true;
			}
		};
		int shareCallBack = 1;
		// The bundle comes first and the callback second in the list that invokePlugin receives,
		// together with this number and the plugin name "shareGame".
		ArrayList list = new ArrayList(2);
		list.add(bundle);
		list.add(fncallback);
		Ssjjsy.getInstance().invokePlugin(act, shareCallBack, "shareGame", list);

	}

	/**
	 * 授权登录二维码，再次确认登录
	 * @param act
	 * @param fnListener
	 */
	private void confirmQRCodeLogin(final Activity act, final SsjjFNListener fnListener) {
		// Without a listener the SDK is not called at all.
		if(fnListener == null){
			return;
		}
		Ssjjsy.getInstance().confirmQRCodeLogin(act, new SsjjsyDialogListener() {
			@Override
			public void onSsjjsyException(SsjjsyException ssjjsyException) {
				String message = "";
				// A null exception gives an empty message.
				if(ssjjsyException != null){
					message = ssjjsyException.getMessage();
				}
				fnListener.onCallback(FNSpecialApi4399.CODE_FAILED, message, null);
			}

			// onCancel gives the caller no callback, so then it hears nothing.
			@Override
			public void onError(DialogError dialogError) {
				fnListener.onCallback(FNSpecialApi4399.CODE_FAILED, "", null);
			}

			@Override
			public void onComplete(Bundle values) {
				fnListener.onCallback(FNSpecialApi4399.CODE_SUCCEED, "", null);
			}

			@Override
			public void onCancel() {

			}
		});
	}

	/**
	 * 授权登录二维码，输入二维码地址
	 * @param act
	 * @param params
	 * @param fnListener
	 */
	private void loginByQRCode(final Activity act, final SsjjFNParams params, final SsjjFNListener fnListener) {
		if(fnListener == null){
			return;
		}
		// params must be non-null here; the URL is read under PARAM_KEY_QRC_URL, and a missing key
		// passes null to the SDK.
		Ssjjsy.getInstance().loginByQRCode(act, params.get(FNSpecialApi4399.PARAM_KEY_QRC_URL), new SsjjsyDialogListener() {
			@Override
			public void onSsjjsyException(SsjjsyException ssjjsyException) {
				String message = "";
				if(ssjjsyException != null){
					message = ssjjsyException.getMessage();
				}
				fnListener.onCallback(FNSpecialApi4399.CODE_FAILED, message, null);
			}

			@Override
			public void onError(DialogError dialogError) {
				fnListener.onCallback(FNSpecialApi4399.CODE_FAILED, "", null);
			}

			@Override
			public void onComplete(Bundle values) {
				fnListener.onCallback(FNSpecialApi4399.CODE_SUCCEED, "", null);
			}

			@Override
			public void onCancel() {

			}
		});
	}
	
	/**
	 * 检查客户端的支持功能列表
	 */
	private void checkAssiSupportFuncList(final SsjjFNListener fnListener){
		// Clearing the queued messages and setting the cancel flag stop the old poll before the
		// new one starts, so only the latest caller gets a result.
		if(myHandler != null){
			myHandler.removeCallbacksAndMessages(null);
			myHandler.cancel();
		}
		// new Handler() binds to the calling thread's Looper, so this must run on a thread that
		// has one; the first poll runs on that thread's next turn.
		myHandler = new MyHandler(fnListener);
		myHandler.sendEmptyMessage(1);
	}
	
	private void showSupportFunc(final Activity act, final SsjjFNParams params, final SsjjFNListener fnListener){

		
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The check runs on the UI thread. With null params a listener gets CODE_FAILED,
				// and without one nothing happens.
				if(params == null){
					if(fnListener != null){
						LogUtil.e("checkSupportFunc, params is null");
						fnListener.onCallback(FNSpecialApi4399.CODE_FAILED, "params is null", null);
					}
					return;
				}
				int itemId = 0;
				// The id may arrive as an Integer object or as a numeric string under the same
				// key; for example "2003" parses to 2003. A missing or unparsable string leaves
				// itemId at 0, which is still passed to showSupportItem.
				Integer id = (Integer) params.getObj(FNSpecialApi4399.KEY_ASSI_FUNCS);
				if(id != null){
					itemId = id;
				}else {
					String idS = params.get(FNSpecialApi4399.KEY_ASSI_FUNCS);
					try {
						itemId = Integer.valueOf(idS);
					}catch (Exception e){}
				}
				LogUtil.i("调用4399特殊接口，itemId: " + itemId);
				Ssjjsy.getInstance().showSupportItem(act, itemId);
			}
		});
	}

    private void giftcodeUpload(final Activity act, final SsjjFNParams params, final SsjjFNListener fnListener) {
		LogUtil.i("giftcodeUpload");
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Read on the UI thread and passed after the listener, in the order value,
				// rolename, serverId. Success maps to CODE_SUCCEED, both error paths to
				// CODE_FAILED, and cancel gives nothing.
				String value = params.get(FNSpecialApi4399.PARAM_KEY_GIFTCODE_VALUE);
				String rolename = params.get(FNSpecialApi4399.PARAM_KEY_GIFTCODE_ROLENAME);
				String serverId = params.get(FNSpecialApi4399.PARAM_KEY_GIFTCODE_SERVERID);
				Ssjjsy.getInstance().invokeMethod(act, "giftcodeUpload", new SsjjsyDialogListener() {
					@Override
					public void onSsjjsyException(SsjjsyException ssjjsyException) {
						LogUtil.i("giftcodeUpload, 上传失败： " + ssjjsyException.getMessage());
						if(fnListener != null){
							fnListener.onCallback(FNSpecialApi4399.CODE_FAILED, "上传失败", null);
						}
					}

					@Override
					public void onError(DialogError dialogError) {
						if(fnListener != null){
							fnListener.onCallback(FNSpecialApi4399.CODE_FAILED, "上传失败", null);
						}
					}

					@Override
					public void onComplete(Bundle values) {
						LogUtil.i("giftcodeUpload, 上传成功");
						if(fnListener != null){
							fnListener.onCallback(FNSpecialApi4399.CODE_SUCCEED, "上传成功", null);
						}
					}

					@Override
					public void onCancel() {

					}
				}, value, rolename, serverId);
			}
		});
    }

    private void setRegisterListener(final Activity act, final SsjjFNParams params, final SsjjFNListener fnListener) {
		LogUtil.i("setRegisterListener");
		// The listener is added later, on the UI thread, so it may not be in the list yet when
		// this method returns.
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				registerListeners.add(fnListener);
			}
		});

}

	/**
	 * Polls the assistant function list every 500 ms until it is non-empty or the retries run out,
	 * then reports once through the weakly held listener.
	 */
	private static class MyHandler extends Handler{

		/**
		 * Counts down once per message. Starting from 60, messages 1 to 59 check the list and
		 * message 60 reports failure, which is 59 delays of 500 ms, about 29.5 s, after the first
		 * message.
		 */
		private int retryTime = 60;
		/**
		 * Held weakly so the handler does not keep the listener alive; if the listener has been
		 * collected, no result is delivered.
		 */
		private final WeakReference<SsjjFNListener> mListener;
		/**
		 * Volatile so that a cancel from another thread is seen; it is checked just before each
		 * callback.
		 */
		private volatile  boolean hasCancel;
		public MyHandler(SsjjFNListener fnListener){
			mListener = new WeakReference<SsjjFNListener>(fnListener);
			hasCancel = false;
		}

		public void cancel(){
			this.hasCancel = true;
		}
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				// Drops any other queued poll so that at most one is pending.
				this.removeMessages(1);
				retryTime--;
				if(retryTime <= 0){
					if(mListener.get() != null){
						if(hasCancel){
							return;
						}
						mListener.get().onCallback(FNSpecialApi4399.CODE_4399_GET_ASSI_SUPPORT_LIST_FAILED, "获取支持菜单列表失败", null);
					}
				}else{
					// Success needs a non-null, non-empty SparseArray; otherwise another poll is
					// queued 500 ms later.
					SparseArray<View.OnClickListener> list = FNAdapter4399.getAssiFuncList();
					if(list != null && list.size() != 0){
						this.removeMessages(1);
						if(mListener.get() != null){
							SsjjFNParams result = new SsjjFNParams();
							result.addObj(FNSpecialApi4399.KEY_ASSI_FUNCS, list);
							if(hasCancel){
								return;
							}
							mListener.get().onCallback(FNSpecialApi4399.CODE_4399_GET_ASSI_SUPPORT_LIST_SUCCEED, "获取支持菜单列表成功"
									, result);
						}
					}else{
						this.sendEmptyMessageDelayed(1, 500);
					}
				}
			}
		}
	}

	/**
	 * Static, so it holds the last listener passed to invoke by any instance.
	 */
	public static SsjjFNListener fnListener;
}
