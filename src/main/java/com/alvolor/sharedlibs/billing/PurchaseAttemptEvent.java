/*
 * Event raised when a purchase is attempted, identified by a string resource id.
 */
package com.alvolor.sharedlibs.billing;

import com.chino.znmod4.R;
import com.alvolor.sharedlibs.event.Event;

public class PurchaseAttemptEvent extends Event {

	@Override
	public int getId()
	{
		return R.string.event_purchase_attempt;
	}
}
