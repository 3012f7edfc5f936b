/*
 * Callback that receives an operation's integer status code and typed result.
 */
package com.pelvatix.sdk.android;

public interface PelvatixOperationCompletionHandler<T> {

    public void onOperationComplete(int statusCode, T result);
}
