/*
 * Handles GCM callbacks for the SDK. Registration and unregistration pass the registration id, or
 * an empty one, to a service intent built by PelvatixServiceHelper. Incoming messages from the
 * configured sender are unpacked into a PelvatixPushMessage and passed on in the same way, while
 * messages from other senders are only logged. Bundle values are read through two helpers: the
 * string helper turns a missing entry into null, and the long helper turns a missing or malformed
 * entry into 0.
 */
package com.pelvatix.sdk.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelvatix.sdk.android.datatypes.PelvatixPushMessage;
import com.google.android.gcm.GCMBaseIntentService;

import java.util.Set;

import org.slf4j.Logger;

public class PelvatixGCMIntentService extends GCMBaseIntentService{
    
    private static final Logger LOG = PelvatixSDK.getLogger(PelvatixGCMIntentService.class);
    
    /**
     * Extra keys read from the message bundle; EXTRA_SENDER_ID is used in onMessage to filter by
     * sender.
     */
    private static final String EXTRA_BITPLACE_ID = "BitplaceID";
    private static final String EXTRA_BITPLACE_FOREIGN_ID = "BitplaceForeignID";
    private static final String EXTRA_MESSAGE_ID = "MessageID";
    private static final String EXTRA_MESSAGE_FOREIGN_ID = "MessageForeignID";
    private static final String EXTRA_CONTENT = "content";
    private static final String EXTRA_SENDER_ID = "from";

    @Override
    protected void onRegistered(Context context, String regId) {
        // send the registration ID to Pelvatix 
        context.startService(PelvatixServiceHelper.confirmGcmNotificationIntent(context, regId));
    }

    @Override
    protected void onUnregistered(Context context, String regId) {
        // send empty registration ID to Pelvatix in order to delete
        // the current registration ID
        context.startService(PelvatixServiceHelper.confirmGcmNotificationIntent(context, "")); 
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
    	String messageSenderId = intent.getStringExtra(EXTRA_SENDER_ID);
        // An unmatched sender ends handling after one log line, and no service is started.
        if(!messageSenderId.equals("YOUR_GCM_SENDER_ID")){
            LOG.info("Received GCM message not meant to be processed by the Pelvatix SDK. " + messageSenderId);
        }
        else{
            Bundle extras = intent.getExtras();
            
            // Key names are logged at info level, and each key's value only at trace level.
            if(LOG.isInfoEnabled()){
                Set<String> keys = extras.keySet();
                LOG.info("Received GCM message intent with extras: " + keys);
                for(String key : keys)
                    LOG.trace(key + "=" +  extras.get(key));
            }
            
            // Missing or unparsable numeric ids become 0, and missing string fields become null.
            long messageId = extractLongFromBundle(extras, EXTRA_MESSAGE_ID);
            String messageForeignId = extractStringFromBundle(extras, EXTRA_MESSAGE_FOREIGN_ID);
            long bitplaceId = extractLongFromBundle(extras, EXTRA_BITPLACE_ID);
            String bitplaceForeignId = extractStringFromBundle(extras, EXTRA_BITPLACE_FOREIGN_ID);
            String content = extractStringFromBundle(extras, EXTRA_CONTENT);
            
            PelvatixPushMessage message  = new PelvatixPushMessage(messageId,
                                                                     messageForeignId,
                                                                     bitplaceId,
                                                                     bitplaceForeignId,
                                                                     content);
            
            // Further handling happens in the service started from the helper's intent, outside
            // this callback.
            context.startService(PelvatixServiceHelper.gcmMessageReceivedIntent(context, message));
        }
    }
    
    /**
     * A missing key yields a Java null rather than the text "null", so callers can tell a missing
     * value from the literal string.
     */
    private static String extractStringFromBundle(Bundle extras, String key){
        Object raw = extras.get(key);
        return raw == null ? null : String.valueOf(raw);
    }
    
    /**
     * Reads the value through String.valueOf, so both numbers and numeric strings parse. Example:
     * "42" or 42 gives 42. "abc" throws inside the try, is logged and yields 0. A missing key
     * becomes the text "null", which fails to parse and also yields 0.
     */
    private static long extractLongFromBundle(Bundle extras, String key){
        long value = 0;
        try{
            String stringValue = String.valueOf(extras.get(key));
            if(stringValue == null || stringValue.equals(""))
            	LOG.error("Empty or null value with key {" + key + "} in GCM message");
            value = Long.valueOf(stringValue);
        }catch(Exception e){
            LOG.error("Cannot parse long with key {" + key + "} from GCM message");
        }
        return value;
    }

    @Override
    protected void onError(Context context, String errorId) {
        //NON-RECOVERABLE error
        LOG.error("GCM reported a non-recoverable error with ID: " + errorId);
    }
    
    /**
     * GCM registration uses these sender ids; onMessage compares the incoming sender with the same
     * literal, so the two must stay identical.
     */
    @Override
    protected String[] getSenderIds(Context context){
        return new String[]{"YOUR_GCM_SENDER_ID"};
    }

}
