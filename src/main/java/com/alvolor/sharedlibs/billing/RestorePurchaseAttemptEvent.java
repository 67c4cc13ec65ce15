/*
 * Event reporting a restore-purchases attempt, with a Boolean success payload and an ExtraDetails
 * object exposed as a public field.
 */
package com.alvolor.sharedlibs.billing;

import com.chino.znmod4.R;
import com.alvolor.sharedlibs.event.Event;

public class RestorePurchaseAttemptEvent extends Event<Object, Boolean>{
	
	public ExtraDetails details;

	public RestorePurchaseAttemptEvent(Object source, boolean success, ExtraDetails details) {
		super(source, success);
		this.details = details;
	}


	@Override
	public int getId() {
		return R.string.event_restore_purchase_attempt;
	}

}
