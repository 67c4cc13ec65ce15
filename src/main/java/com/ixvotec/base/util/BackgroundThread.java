package com.ixvotec.base.util;

/**
 * The same worker as {@link com.ixvotec.util.concurrent.BackgroundThread}, under the name some
 * callers use.
 */
public class BackgroundThread extends com.ixvotec.util.concurrent.BackgroundThread {
}
