/*
 * Callback contract for an operation's result; onComplete may throw.
 */
package com.alvolor.sharedlibs;

public interface CompletionListener<T> {
    void onComplete(T data) throws Throwable;
    void onFail(Throwable throwable, T data);
}
