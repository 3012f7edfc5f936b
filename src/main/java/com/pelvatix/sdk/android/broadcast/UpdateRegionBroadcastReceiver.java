package com.pelvatix.sdk.android.broadcast;

import android.content.Context;
import android.os.Bundle;

import com.pelvatix.sdk.android.PelvatixService;
import com.pelvatix.sdk.android.datatypes.UpdateRegionBitplace;

import java.util.ArrayList;

/**
 * Delivers the TRACKING_REGION_UPDATED list of region pelvatix; the class is package-private, so
 * only this package can use registerWithHandler.
 */
class UpdateRegionBroadcastReceiver extends ServiceBroadcastReceiver<ArrayList<UpdateRegionBitplace>> {

    protected UpdateRegionBroadcastReceiver(final Context context, String action, PelvatixBroadcastHandler<ArrayList<UpdateRegionBitplace>> callbackHandler) {
        super(context, action, callbackHandler);
    }

    @Override
    protected ArrayList<UpdateRegionBitplace> extractReturnedData(Bundle extras) {
        // Null when the REGION_PELVATIX extra is missing; an empty list passes through unchanged.
        return extras.getParcelableArrayList(PelvatixService.Extra.REGION_PELVATIX.fullName());
    }

    /**
     * Helper to instantiate and register this broadcast receiver with provided handler.
     *
     * @param context Context to be used for receiver registration.
     * @param handler Handler template for handling the received broadcasts.
     * @return Instance of this receiver.
     */
    public static UpdateRegionBroadcastReceiver registerWithHandler(final Context context,
                                                                    PelvatixBroadcastHandler<ArrayList<UpdateRegionBitplace>> handler) {
        // The action is fixed to TRACKING_REGION_UPDATED, and the constructor registers as a side
        // effect.
        return new UpdateRegionBroadcastReceiver(context,
                PelvatixService.BroadcastAction.TRACKING_REGION_UPDATED.fullName(), handler);
    }
}
