package com.pelvatix.sdk.android.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Generic receiver for Pelvatix Service broadcasts.
 *
 * By default there is nothing interesting in broadcast metadata as {@link Context} or {@link Intent}.
 *
 * Thus, there is a simple callback interface {@link PelvatixBroadcastHandler}
 * which is supposed to be used to abstract the actual returned data
 * from the transferring mechanism ( {@link BroadcastReceiver} + {@link Intent}).
 *
 * This is how API user may reduce boilerplate developement
 * when leveraging SDK's broadcasting facilities.
 *
 *
 * Thread-safety:
 * ===============
 * This class was neither designed to be nor it is thread-safe.
 */
abstract class ServiceBroadcastReceiver<T> extends BroadcastReceiver {

    // Application callback helps to abstract specific impl. of starting service and avoid boilerplate
    // by providing unified method for receiving the data from the service.
    private PelvatixBroadcastHandler<T> broadcastHandler;

    /**
     * Creates and registers new BroadcastReceiver
     */
    protected ServiceBroadcastReceiver(final Context context, String action, PelvatixBroadcastHandler<T> broadcastHandler) {
        // The handler is assigned before registration so that a broadcast arriving right after
        // registering finds it set.
        this.broadcastHandler = broadcastHandler;
        registerSelfForAction(context, action);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // getExtras can return null for an intent without extras, and subclasses call methods on
        // extras without a check.
        T returnedData = extractReturnedData(intent.getExtras());
        invokeCallback(returnedData);
    }

    private void invokeCallback(T returnedData) {
        // After unregister the handler is null, so a broadcast already queued is dropped quietly
        // instead of failing.
        if (broadcastHandler != null) {
            broadcastHandler.onReceivedBroadcast(returnedData);
        }
    }

    /**
     * Returns instance which was passed to extract returned data.
     * Parameters are the Intent's extras provided in onReceive method.
     *
     * @param extras Extras of intent provided in onReceive.
     * @return Instance just like that.
     */
    protected abstract T extractReturnedData(Bundle extras);

    /**
     * Helper to register self for provided action.
     *
     * @param context Context to be used for registering self withing this receiver.
     * @param action  Action this receiver should expect to receive.
     */
    private void registerSelfForAction(final Context context, String action) {
        // Registering only with the local manager means broadcasts sent through
        // Context.sendBroadcast never reach this receiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(action));
    }

    /**
     * Unregisters this receiver and removes broadcast handler reference.
     *
     * @param context Context to be used for unregistering self from LocalBroadcastManager.
     */
    public void unregister(final Context context) {
        // Unregister first, then drop the handler, so no further delivery can reach the old
        // callback.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        this.broadcastHandler = null;
    }
}
