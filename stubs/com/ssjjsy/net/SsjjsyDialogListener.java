/* Stand-in for 4399's SDK (com.ssjjsy.net), a sign-in platform that is not rebuilt here. */
package com.ssjjsy.net;

import android.os.Bundle;

public interface SsjjsyDialogListener {
	void onSsjjsyException(SsjjsyException ssjjsyException);

	void onError(DialogError dialogError);

	void onComplete(Bundle values);

	void onCancel();
}
