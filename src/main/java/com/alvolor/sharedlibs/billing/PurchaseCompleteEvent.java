/*
 * Event for a finished purchase that carries its source and a String info payload, plus a flag
 * saying whether the item was already owned.
 */
package com.alvolor.sharedlibs.billing;

import com.chino.znmod4.R;
import com.alvolor.sharedlibs.event.Event;

public class PurchaseCompleteEvent extends Event<Object, String> {
	
	private boolean mIsAlreadyOwned = false;

	public PurchaseCompleteEvent(Object source, String info, boolean isAlreadyOwned) {
		super(source, info);
		mIsAlreadyOwned = isAlreadyOwned;
	}

	public boolean isAlreadyOwned()
	{
		return mIsAlreadyOwned;
	}

	@Override
	public int getId()
	{
		return R.string.event_purchase_complete;
	}
}
