/*
 * Failed-purchase event that carries the Exception as its payload and keeps the SKU of the failed
 * item beside it.
 */
package com.alvolor.sharedlibs.billing;

import com.chino.znmod4.R;
import com.alvolor.sharedlibs.event.Event;

public class PurchaseFailedEvent extends Event<Object, Exception> {

	private String mSku;

	public PurchaseFailedEvent(Object source, Exception ex, String sku) {
		super(source, ex);
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}

	@Override
	public int getId()
	{
		return R.string.event_purchase_failed;
	}
}
