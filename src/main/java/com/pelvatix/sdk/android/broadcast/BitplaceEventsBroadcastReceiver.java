package com.pelvatix.sdk.android.broadcast;

import android.content.Context;
import android.os.Bundle;

import com.pelvatix.sdk.android.PelvatixService;
import com.pelvatix.sdk.android.datatypes.BitplaceEvent;

/**
 * Helper implementation to simplify unpacking of data from
 * broadcasts of {@link com.pelvatix.sdk.android.PelvatixService.BroadcastAction#BITPLACE_EVENT_NOTIFICATION}.
 */
public class BitplaceEventsBroadcastReceiver extends ServiceBroadcastReceiver<BitplaceEvent> {

    /**
     * The constructor registers the receiver with LocalBroadcastManager as a side effect, so every
     * instance must later be passed to unregister.
     */
    protected BitplaceEventsBroadcastReceiver(final Context context, String action, PelvatixBroadcastHandler<BitplaceEvent> callbackHandler) {
        super(context, action, callbackHandler);
    }

    @Override
    protected BitplaceEvent extractReturnedData(Bundle extras) {
        // Returns null when the extra is absent; the handler receives that null as is.
        return extras.getParcelable(PelvatixService.Extra.BITPLACE_EVENT.fullName());
    }

    /**
     * Helper to instantiate and register this broadcast receiver with provided handler.
     *
     * @param context Context to be used for receiver registration.
     * @param handler Handler template for handling the received broadcasts.
     * @return Instance of this receiver.
     */
    public static BitplaceEventsBroadcastReceiver registerWithHandler(final Context context,
                                                                      PelvatixBroadcastHandler<BitplaceEvent> handler) {
        // The action is fixed here, so only BITPLACE_EVENT_NOTIFICATION broadcasts reach the
        // handler.
        return new BitplaceEventsBroadcastReceiver(context,
                PelvatixService.BroadcastAction.BITPLACE_EVENT_NOTIFICATION.fullName(), handler);
    }
}
