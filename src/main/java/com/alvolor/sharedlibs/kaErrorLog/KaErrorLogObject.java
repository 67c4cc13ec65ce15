package com.alvolor.sharedlibs.kaErrorLog;

/**
 * An object that can be attached to an error log in its text form, see
 * {@link KaErrorLog#logErrorWithObject(String, String, KaErrorLogObject)}.
 */
public interface KaErrorLogObject
{
	String objectStringify();
}
