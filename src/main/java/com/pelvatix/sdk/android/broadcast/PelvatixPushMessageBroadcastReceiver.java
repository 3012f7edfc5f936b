package com.pelvatix.sdk.android.broadcast;

import android.content.Context;
import android.os.Bundle;

import com.pelvatix.sdk.android.PelvatixService;
import com.pelvatix.sdk.android.datatypes.PelvatixPushMessage;

/**
 * Unpacks PelvatixPushMessage from PUSH_MESSAGE_RECEIVED broadcasts; the constructor registers
 * the receiver as a side effect.
 */
public class PelvatixPushMessageBroadcastReceiver extends ServiceBroadcastReceiver<PelvatixPushMessage> {

    protected PelvatixPushMessageBroadcastReceiver(final Context context, String action, PelvatixBroadcastHandler<PelvatixPushMessage> callbackHandler) {
        super(context, action, callbackHandler);
    }

    @Override
    protected PelvatixPushMessage extractReturnedData(Bundle extras) {
        // Null if the broadcast lacks the PUSH_MESSAGE extra.
        return extras.getParcelable(PelvatixService.Extra.PUSH_MESSAGE.fullName());
    }

    /**
     * Helper to instantiate and register this broadcast receiver with provided handler.
     *
     * @param context Context to be used for receiver registration.
     * @param handler Handler template for handling the received broadcasts.
     * @return Instance of this receiver.
     */
    public static PelvatixPushMessageBroadcastReceiver registerWithHandler(final Context context,
                                                                            PelvatixBroadcastHandler<PelvatixPushMessage> handler) {
        // Returns an already registered receiver; the caller owns it and must call unregister with
        // a context.
        return new PelvatixPushMessageBroadcastReceiver(context,
                PelvatixService.BroadcastAction.PUSH_MESSAGE_RECEIVED.fullName(), handler);
    }
}
