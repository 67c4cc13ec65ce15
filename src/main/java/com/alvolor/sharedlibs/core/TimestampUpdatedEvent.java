/*
 * Event dispatched after a server time base is stored, identified by a string resource id.
 */
package com.alvolor.sharedlibs.core;

import com.chino.znmod4.R;
import com.alvolor.sharedlibs.event.Event;

public class TimestampUpdatedEvent extends Event {
	
	@Override
	public int getId() {
		return R.string.event_timestamp_updated;
	}
}
