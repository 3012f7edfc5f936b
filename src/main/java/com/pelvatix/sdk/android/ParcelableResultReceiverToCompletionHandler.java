package com.pelvatix.sdk.android;

import android.os.Bundle;
import android.os.Parcelable;

import com.pelvatix.sdk.android.PelvatixService.Extra;

/**
 * Implementation of {@link com.pelvatix.sdk.android.ResultReceiverToCompletionHandler}
 * for carrying parcelable data and forwarding using {@link android.os.Bundle}
 */
class ParcelableResultReceiverToCompletionHandler<T extends Parcelable>
        extends ResultReceiverToCompletionHandler<T> {

    /**
     * Constructor of {@code ParcelableResultReceiverToCompletionHandler}. See parent constructor for details
     */
    ParcelableResultReceiverToCompletionHandler(
            PelvatixOperationCompletionHandler<T> completionHandler,
            Extra resultExtraKey) {
        // The key says which extra holds the Parcelable result in the reply bundle.
        super(completionHandler, resultExtraKey);
    }

    @Override
    T extractParametrizedData(Bundle resultData, Extra resultExtraKey) {
        // A missing key gives null, which is passed to the handler without flagging an error.
        return resultData.getParcelable(resultExtraKey.fullName());
    }
}
