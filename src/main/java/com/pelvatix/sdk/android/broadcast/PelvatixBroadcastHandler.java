package com.pelvatix.sdk.android.broadcast;

/**
 * A simple callback for receiving and handling of broadcast data.
 *
 * Used in the context of provided {@link ServiceBroadcastReceiver} classes.
 */
public interface PelvatixBroadcastHandler<T> {

    /**
     * Runs on whatever thread LocalBroadcastManager delivers on; returnedData may be null when the
     * expected extra is missing.
     */
    public void onReceivedBroadcast(T returnedData);
}
