/*
 * Directs GCM broadcasts to PelvatixGCMIntentService; the returned name must match that service's
 * fully qualified class name.
 */
package com.pelvatix.sdk.android;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class PelvatixGCMBroadcastReceiver extends GCMBroadcastReceiver{
    
    @Override
    protected String getGCMIntentServiceClassName(Context context){
        return "com.pelvatix.sdk.android.PelvatixGCMIntentService";
    }

}
