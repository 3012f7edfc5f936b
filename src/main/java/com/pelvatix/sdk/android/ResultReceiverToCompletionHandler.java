package com.pelvatix.sdk.android;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.pelvatix.sdk.android.PelvatixService.Extra;

/**
 * Base {@link android.os.ResultReceiver} that forwards a received result to a
 * {@code PelvatixOperationCompletionHandler}.
 *
 * Subclasses define how the typed result is extracted from the result {@code Bundle}
 * through {@link #extractParametrizedData(android.os.Bundle, com.pelvatix.sdk.android.PelvatixService.Extra)},
 * for example plain values with the {@code Bundle#get*} methods or parcelable data with the
 * {@code Bundle#get*Parcelable*} methods.
 *
 * @param <T> Type of the data that will be extracted from the return Bundle of
 *            {@link #onReceiveResult(int, Bundle)}
 *
 */
abstract class ResultReceiverToCompletionHandler<T> extends ResultReceiver {

    /** Completion handler to which result/error data will be sent */
    private final PelvatixOperationCompletionHandler<T> completionHandler;

    /** Name of the extra to fetch */
    private final Extra resultExtraKey;

    /** Tells if an error was detected while extracting the data from the sent {@code Bundle} */
    private boolean errorThrownWhileExtractingData = false;

    /**
     * Constructor of {@code ResultReceiverToCompletionHandler}
     * @param completionHandler Completion handler to which result/error data will be sent
     * @param resultExtraKey Name of the extra to fetch
     */
    ResultReceiverToCompletionHandler(PelvatixOperationCompletionHandler<T> completionHandler, Extra resultExtraKey) {
        // A null handler means the result is delivered on whatever thread sends it, not on the
        // caller's thread.
        super(null);
        this.completionHandler = completionHandler;
        this.resultExtraKey = resultExtraKey;
    }

    /**
     * Extracts the result data from the received Bundle and passes it with the result code to the completion handler
     * @param resultCode Result code for the operation
     * @param resultData Result Bundle for the operation
     */
    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // The flag is reset on each call, so an error from an earlier result does not affect this
        // one.
        super.onReceiveResult(resultCode, resultData);
        errorThrownWhileExtractingData = false;
        T returnedData = extractParametrizedData(resultData, resultExtraKey);

        // The extractParametrizedData may have failed and forward an error
        int finalResultCode = errorThrownWhileExtractingData
                ? PelvatixSDK.ResultCode.RESULT_FAILURE.code()
                : resultCode;

        // The handler is always called, even when the extracted data is null.
        completionHandler.onOperationComplete(
                finalResultCode,
                returnedData
        );
    }

    /**
     * Marks the current receiver as having stumbled upon an error while trying to extract data from
     * the bundle, for example if the expected value couldn't be extracted
     */
    protected void signalErrorThrownWhileExtractingData() {
        // Subclasses call this from inside extractParametrizedData; set later than that, the flag
        // only affects the next result.
        errorThrownWhileExtractingData = true;
    }

    /**
     * Returns the parametrized data, extracted from the supplied {@code Bundle}
     * @param bundleToParse Bundle currently being parsed
     * @param resultExtraKey Key to use to fetch the requested extra from {@code bundleToParse}
     * @return The requested data
     */
    abstract T extractParametrizedData(Bundle bundleToParse, Extra resultExtraKey);
}
