/*
 * Base for every backend call: subclasses supply the endpoint path, the HTTP method, the JSON
 * payload and the response object to fill. This class builds the full URL from a shared base and
 * wraps the payload under a data key. The body is generated lazily and cached, and each setter
 * that changes request data clears that cache so the next getBody rebuilds it. getBody is
 * synchronized, so two callers cannot both fill the cache at once.
 */
package com.pelvatix.sdk.android.rest;

import com.pelvatix.sdk.android.PelvatixSDK;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;

public abstract class BackendRequest {
    private static final Logger LOG = PelvatixSDK.getLogger(BackendRequest.class);

    // Only the POST method is used
    public enum Method {
        GET, POST
    }

    // The JSON key names used in requests
    protected static final String BODY_DATA_KEY = "data";
    protected static final String SESSION_ACCESS_TOKEN_KEY = "sessionAccessToken";
    protected static final String SDK_CUSTOMER_ID_KEY = "customerID";
    protected static final String SDK_CUSTOMER_SECRET_KEY = "customerSecret";
    protected static final String UA_INSTANCE_ID_KEY = "uaInstanceID";
    protected static final String UA_RELEASE_ID_KEY = "uaReleaseID";
    protected static final String GCM_REGISTRATION_ID_KEY = "deviceToken";

    /**
     * Static and shared by all requests, and read each time a URL is built, so a change affects
     * every request sent afterwards, including ones created earlier.
     */
    private static String baseURL = "https://api.backend.example/";

    private String uaInstanceId;
    private String uaReleaseId;
    private String sdkReleaseId;
    private String sessionAccessToken;
    private String cachedBody;

    protected String getBaseURL() {
        return baseURL;
    }

    /**
     * Points every later request at another backend; null or an empty URL keeps the current one.
     */
    public static void setBaseURL(String url) {
        if (url != null && url.length() > 0) {
            baseURL = url;
        }
    }

    /**
     * Joins base URL and endpoint path with no separator added, so the base must end with a slash;
     * with the default base and tm/bitplaceEvent the path follows the base directly. On a
     * malformed string the error is logged and null is returned.
     */
    public URL getURL() {

        URL requestURL = null;
        try {
            requestURL = new URL(getURLString());
        } catch (MalformedURLException e) {
            LOG.error("MalformedURLException when generating URL", e);
        }
        return requestURL;
    }

    private String getURLString() {
        return getBaseURL() + getEndPointPath();
    }

    protected abstract String getEndPointPath();
    public abstract Method getMethod();
    public abstract BackendResponse getCorrespondingResponseInstance();

    /**
     * POST requests carry a body; GET requests do not.
     */
    protected boolean hasBody() {
        return getMethod() == Method.POST;
    }

    public synchronized String getBody() {
        if (cachedBody == null) {
            cachedBody = generateBody();
        }
        return cachedBody;
    }

    /**
     * Produces {"data": {...}} from the subclass payload; if building the payload throws, the
     * error is logged and the body is the text of an empty JSON object, not null.
     */
    private String generateBody() {

        JSONObject body = new JSONObject();
        try {
            JSONObject requestData = generateRequestData();
            body.put(BODY_DATA_KEY, requestData);
        } catch (JSONException e) {
            LOG.error("JSONException when generating body", e);
        }

        return body.toString();
    }

    protected abstract JSONObject generateRequestData() throws JSONException;

    /**
     * putOpt skips null values, so without a session token the key is omitted rather than sent as
     * null.
     */
    protected JSONObject requestDataWithSessionAccessToken() throws JSONException {
        JSONObject requestData = new JSONObject();
        requestData.putOpt(SESSION_ACCESS_TOKEN_KEY, getSessionAccessToken());
        return requestData;
    }

    /**
     * Length in Java chars, which differs from the UTF-8 byte count when the body has non-ASCII
     * text.
     */
    protected int getBodyLength() {
        String body = getBody();
        return body.length();
    }
    
    public String getContentType() {
        return "application/json;charset=UTF-8";
    }

    protected String getUAInstanceId() {
        return uaInstanceId;
    }

    protected void setUAInstanceId(String id) {
        this.uaInstanceId = id;
        onRequestDataChanged();
    }

    protected String getUAReleaseId() {
        return uaReleaseId;
    }

    protected void setUAReleaseId(String uaReleaseId) {
        this.uaReleaseId = uaReleaseId;
        onRequestDataChanged();
    }

    protected String getSDKReleaseId() {
        return sdkReleaseId;
    }

    protected void setSDKReleaseId(String sdkReleaseId) {
        this.sdkReleaseId = sdkReleaseId;
        onRequestDataChanged();
    }

    protected String getSessionAccessToken() {
        return sessionAccessToken;
    }

    public final void setSessionAccessToken(String sessionAccessToken) {
        this.sessionAccessToken = sessionAccessToken;
        onRequestDataChanged();
    }

    /**
     * Should be called whenever request data changes so that cached
     * values are updated
     */
    protected void onRequestDataChanged() {
        // Subclass fields read by generateRequestData are not tracked here; only a call to this
        // method drops a body that was already built.
        cachedBody = null;
    }

    @Override
    public String toString() {
        // Shows the cached body only, so it prints null when getBody has not run since the last
        // change.
        return "BackendRequest{" +
                "URL='" + getURLString() +
                ", body='" + cachedBody +
                "'}";
    }
}
