/*
 * Sends one backend request synchronously over a new AndroidHttpClient and fills the request's own
 * response object with the status code and body. execute resets the stored error, builds a POST
 * carrying the cached JSON body, runs it, and closes the client whether or not it threw. Success
 * needs no IOException and a response that reports itself successful, and failures are logged with
 * the exception or the first parsed backend error. The call blocks until the reply is read;
 * executeWithRequest wraps construction and execution in one step.
 */
package com.pelvatix.sdk.android.rest;

import android.net.http.AndroidHttpClient;

import com.pelvatix.sdk.android.PelvatixSDK;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.slf4j.Logger;

public class BlockingBackendOperation {
    private static final Logger LOG = PelvatixSDK.getLogger(BlockingBackendOperation.class);
    /**
     * A double, so dividing nanoseconds gives fractional milliseconds: 1500000 ns gives 1.50 ms.
     */
    private static final double NANOSECONDS_IN_MILLISECOND = 1000000;

    private IOException thrownIOException;
    private BackendResponse response;

    public Exception getLastError() {
        return thrownIOException;
    }

    public BackendResponse getResponse() {
        return response;
    }

    public BackendResponse execute(BackendRequest request) {

        // Cleared so a reused instance does not report an earlier failure.
        thrownIOException = null;

        // Create corresponding response instance
        response = request.getCorrespondingResponseInstance();

        // The response is already the request's own instance, set before sending so that
        // isSuccessful has one to query even when the call throws; repeated runs of one request
        // refill that same object.
        HttpUriRequest httpRequest = makeHttpRequest(request);
        AndroidHttpClient httpClient = getHttpClient();
        // Timing is taken only with trace logging on; otherwise both values stay 0.
        long tic = 0;
        long tac = 0;
        if (LOG.isTraceEnabled()) {
            LOG.trace("Executing request: " + request.toString());
        }
        if (LOG.isTraceEnabled()) {
            tic = System.nanoTime();
        }
        HttpResponse httpResponse = null;
        try {
            httpResponse = httpClient.execute(httpRequest);
            if (LOG.isTraceEnabled()) {
                tac = System.nanoTime();
            }
            // Reading the body can also throw IOException, which is caught by the same handler.
            response = parseHttpResponse(httpResponse, response);
            if (LOG.isTraceEnabled()) {
                long elapsedNanoseconds = tac - tic;
                LOG.trace(String.format("Request completed in %.2f ms. Response: %s",
                        elapsedNanoseconds / NANOSECONDS_IN_MILLISECOND, response.toString()));
            }
        } catch (IOException e) {
            thrownIOException = e;
        } finally {
            // Each execute creates and closes its own client, so no connection is shared between
            // calls.
            httpClient.close();
        }

        // After an IOException the stored exception alone makes this false, without consulting the
        // response.
        if (!isSuccessful()) {
            logError();
        }
        return response;
    }

    private HttpUriRequest makeHttpRequest(BackendRequest request) {
        HttpUriRequest httpRequest = null;
        BackendRequest.Method method = request.getMethod();
        if (method == BackendRequest.Method.POST) {
            httpRequest = makeHttpPostRequest(request);
        }
        return httpRequest;
    }

    private HttpPost makeHttpPostRequest(BackendRequest request) {
        HttpPost postRequest = new HttpPost(request.getURL().toString());
        postRequest.addHeader("content-type", request.getContentType());
        HttpEntity postEntity = makeHttpEntity(request);
        postRequest.setEntity(postEntity);
        return postRequest;
    }

    private HttpEntity makeHttpEntity(BackendRequest request) {
        StringEntity entity = null;
        try {
            // Encodes the cached body as UTF-8, matching the charset named in the content type
            // header.
            entity = new StringEntity(request.getBody(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LOG.error("makeHttpEntity throws UnsupportedEncodingException", e);
        }
        return entity;
    }

    private BackendResponse parseHttpResponse(HttpResponse httpResponse,
            BackendResponse backendResponse) throws IOException {

        // Get status code
        int httpStatusCode = httpResponse.getStatusLine().getStatusCode();
        backendResponse.setHttpStatusCode(httpStatusCode);

        // Get body
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        HttpEntity httpEntity = httpResponse.getEntity();
        // Copies the whole body into memory before converting it to text.
        httpEntity.writeTo(byteStream);
        // Decoded with the platform default charset.
        String httpResponseString = byteStream.toString();
        // Also drops any parsed-body cache left from an earlier run.
        backendResponse.setResponseString(httpResponseString);

        return backendResponse;
    }

    private synchronized AndroidHttpClient getHttpClient() {
        return AndroidHttpClient.newInstance("Example Android SDK");
    }

    public boolean isSuccessful() {
        // Order matters: a stored exception short-circuits before the response is asked to parse
        // its body.
        boolean didErrorHappen = getLastError() != null
                || !getResponse().isResponseSuccessful();
        return !didErrorHappen;
    }

    private void logError() {
        Exception thrownException = getLastError();
        Object errorDescription = null;
        if (thrownException != null) {
            errorDescription = thrownException;
        } else {
            // Only the first backend error is logged; when none is parsed, a fixed placeholder
            // text is logged instead.
            BackendResponse.ResponseError[] errors = getResponse().getErrors();
            if (errors != null && errors.length > 0) {
                errorDescription = errors[0];
            } else {
                errorDescription = "[no parsed errors]";
            }
        }
        LOG.error("Backend Operation Error: " + errorDescription);
    }

    /**
     * Returns the operation rather than the response, so callers can read both the response and
     * the error.
     */
    public static BlockingBackendOperation executeWithRequest(BackendRequest request) {
        BlockingBackendOperation instance = new BlockingBackendOperation();
        instance.execute(request);
        return instance;
    }
}
