package com.pelvatix.sdk.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This custom receiver asks the Pelvatix service to restore itself once the device has booted
 */
public class BootCompletedReceiver extends BroadcastReceiver {

    /**
     * The intent's own action is not checked, so any broadcast sent to this receiver triggers a
     * restore.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The service is started with the RESTORE action so it can rebuild its state after the
        // boot.
        context.startService(PelvatixServiceHelper.restoreServiceIntent(context));
    }
}
