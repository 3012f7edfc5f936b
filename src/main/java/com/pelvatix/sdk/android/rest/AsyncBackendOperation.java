/*
 * Runs one backend request on an AsyncTask worker thread by handing it to a blocking operation,
 * then reports the outcome to a listener from onPostExecute. The static factory sets the listener
 * before execute is called. getResponse and getLastError read whichever blocking operation is
 * current, so before the task finishes they see the placeholder made at construction.
 */
package com.pelvatix.sdk.android.rest;

import android.os.AsyncTask;

public class AsyncBackendOperation extends AsyncTask<BackendRequest,Void,BlockingBackendOperation> {

    private BackendOperationCompletionListener completionListener;
    /**
     * Placeholder until doInBackground replaces it, so the getters never dereference null before
     * the task runs; until then they return a null response and a null error.
     */
    private BlockingBackendOperation blockingOperation = new BlockingBackendOperation();

    public Exception getLastError() {
        return blockingOperation.getLastError();
    }

    public BackendResponse getResponse() {
        return blockingOperation.getResponse();
    }

    public interface BackendOperationCompletionListener {
        public void onBackendOperationSuccess(AsyncBackendOperation operation);
        public void onBackendOperationError(AsyncBackendOperation operation);
    }

    public void setCompletionListener(BackendOperationCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    @Override
    protected BlockingBackendOperation doInBackground(BackendRequest... params) {
        // Only the first request is used and extra arguments are ignored; calling execute with no
        // arguments throws here.
        BackendRequest request = params[0];
        blockingOperation = BlockingBackendOperation.executeWithRequest(request);
        return blockingOperation;
    }

    @Override
    protected void onPostExecute(BlockingBackendOperation blockingOp) {
        // A listener must be set before the task completes, since it is called without a null
        // check.
        if (blockingOp.isSuccessful()) {
            completionListener.onBackendOperationSuccess(this);
        } else {
            completionListener.onBackendOperationError(this);
        }
    }

    public static AsyncBackendOperation withCompletionListener(BackendOperationCompletionListener listener) {
        AsyncBackendOperation operation = new AsyncBackendOperation();
        operation.setCompletionListener(listener);
        return operation;
    }
}
