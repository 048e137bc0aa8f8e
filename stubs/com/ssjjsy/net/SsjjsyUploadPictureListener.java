/* Stand-in for 4399's SDK (com.ssjjsy.net), a sign-in platform that is not rebuilt here. */
package com.ssjjsy.net;

public interface SsjjsyUploadPictureListener {
	void onSuccess(String msg);

	void onStart();

	void onLoading(long total, long current);

	void onFailure(String msg);

	void onCancelled();
}
