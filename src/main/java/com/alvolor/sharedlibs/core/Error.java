/*
 * Throwable that carries a numeric error code with its message; toString renders both as "Error
 * <code>: <message>", using a fixed English locale for the number.
 */
package com.alvolor.sharedlibs.core;

import java.util.Locale;

public class Error extends Throwable {
	
	public int getErrorCode() {
		return mErrorCode;
	}

	private int mErrorCode;
	
	public Error(int code, String reason) {
		super(reason);
		
		mErrorCode = code;
	}

	/*=========================================================
	* Overrides
	========================================================= */
	@Override
	public String toString() {
		return String.format(Locale.ENGLISH, "Error %d: %s", getErrorCode(), getMessage());
	}
}
