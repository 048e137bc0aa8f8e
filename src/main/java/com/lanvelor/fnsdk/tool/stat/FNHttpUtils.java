/*
 * Keeps an estimate of server time as an offset from the device clock. The async overload fetches
 * the server's timestamp in seconds and stores the difference in the shared static timeDiff. The
 * no-argument getServerTime adds that offset to the local clock, so until a response succeeds
 * server time equals local time.
 */
package com.lanvelor.fnsdk.tool.stat;

import android.content.Context;
import android.text.TextUtils;

import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.http.FNHttp;
import com.lanvelor.fnsdk.core.http.FNHttpOnResponseListener;
import com.lanvelor.fnsdk.core.http.FNHttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述	    ：http工具类
 */
public class FNHttpUtils {
    /**
     * 服务器时间与本地时间的差值 毫秒
     */
    public static long timeDiff = 0;

    public static void getServerTime(final Context ctx, final TimeCallback listener) {
        String url = "https://time.sdk.example/sdk/api/init_info.php";
        FNHttp.create().url(url).method("GET").onResponse(new FNHttpOnResponseListener() {
            @Override
            public void onResponse(FNHttpResponse response) {
                // Starting from local time means the callback still fires with a value when the
                // body is empty or cannot be parsed; timeDiff then keeps its previous value.
                long serverTime = System.currentTimeMillis();
                if (!TextUtils.isEmpty(response.data)) {
                    try {
                        JSONObject object = new JSONObject(response.data);
                        long serverTimeSec = object.getLong("serverTime");
                        // The server gives seconds: serverTime 100 becomes 100000 ms, and a local
                        // clock reading 98000 makes timeDiff 2000.
                        serverTime = serverTimeSec * 1000;
                        timeDiff = serverTime - System.currentTimeMillis();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (listener != null) {
                    listener.onCallback(serverTime);
                }
                LogUtil.i(serverTime + "=========回传response=============" + timeDiff);
            }
        }).exec(ctx);
    }

    public static long getServerTime() {
        return System.currentTimeMillis() + timeDiff;
    }

    public static long getClientTime() {
        return System.currentTimeMillis();
    }

    public interface TimeCallback {
        void onCallback(long serverTime);
    }
}
