package com.lanvelor.fnsdk.platform;

import android.util.SparseArray;
import android.view.View;

import com.ssjjsy.net.Ssjjsy;

/**
 * The 4399 channel's side that its special adapter reads.
 */
public class FNAdapter4399 {

	/**
	 * The functions that 4399's assistant offers now, as its SDK reports them; null or empty until
	 * then.
	 */
	public static SparseArray<View.OnClickListener> getAssiFuncList() {
		// Asked afresh on every call, so the list follows the channel SDK's current state.
		return Ssjjsy.getInstance().getAssiSupportItems();
	}
}
