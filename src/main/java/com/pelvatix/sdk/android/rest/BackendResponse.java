/*
 * Holds the HTTP status code and raw text of a backend reply and reads fields out of its JSON
 * lazily. The raw text is parsed once into a cached JSONObject, and setResponseString clears that
 * cache. Accessors catch JSON errors, log them and return empty values, so callers get an empty
 * string or an empty array rather than an exception. Success needs a 2xx status plus a status
 * field that is not the error marker, and the error list can flag the two codes treated as a
 * disabled UA instance.
 */
package com.pelvatix.sdk.android.rest;

import com.pelvatix.sdk.android.PelvatixSDK;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;

public class BackendResponse {
    private static final Logger LOG = PelvatixSDK.getLogger(BackendResponse.class);

    private static final String STATUS_KEY = "status";
    private static final String RESPONSE_STATUS_KEY = "ResponseStatus";
    private static final String RESPONSE_STATUS_VALUE_OK = "ResponseOk";
    private static final String RESPONSE_STATUS_VALUE_ERROR = "ResponseError";
    private static final String RESPONSE_ERROR_MESSAGE_STRUCTURE_KEY = "ResponseErrorMessage";

    private int httpStatusCode;
    private String responseString;
    private JSONObject parsedBody;

    protected int getHttpStatusCode() {
        return httpStatusCode;
    }

    public void setHttpStatusCode(int httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }

    protected String getResponseString() {
        // A missing response is treated as empty text, which fails to parse as JSON and so leads
        // to the logged fallbacks below.
        String responseString = this.responseString != null ? this.responseString : "";
        return responseString;
    }

    public void setResponseString(String responseString) {
        this.responseString = responseString;
        this.parsedBody = null; // Erase any cache of parsed response body
    }

    /**
     * Synchronized so concurrent readers parse only once; a failed parse is not cached, so each
     * later call parses and throws again.
     */
    protected synchronized JSONObject getParsedBody() throws JSONException {

        if (parsedBody == null) {
            parsedBody = new JSONObject(getResponseString());
        }
        return parsedBody;
    }

    protected JSONObject getParsedBodyData() throws JSONException {
        // The payload sits under the same data key that requests use; this throws if that key is
        // missing or is not an object.
        return getParsedBody().getJSONObject(BackendRequest.BODY_DATA_KEY);
    }

    /**
     * Top-level status string, or an empty string when the body does not parse or has no status.
     */
    protected String getStatus() {

        String status = "";
        try {
            status = getParsedBody().getString(STATUS_KEY);
        } catch (JSONException e) {
            logJSONParsingError(e);
        }
        return status;
    }

    public String getSessionAccessToken() {

        String sessionAccessToken = "";
        try {
            sessionAccessToken = getParsedBodyData().getString(BackendRequest.SESSION_ACCESS_TOKEN_KEY);
        } catch (JSONException e) {
            logJSONParsingError(e);
        }
        return sessionAccessToken;
    }

    /**
     * Example: code 200 with top-level status ResponseOk gives true; code 200 with no status and
     * data.ResponseStatus of ResponseError gives false; code 404 gives false without parsing the
     * body.
     */
    public boolean isResponseSuccessful() {
        boolean isHTTPResponseSuccessful = (httpStatusCode >= 200 && httpStatusCode < 300);
        if (!isHTTPResponseSuccessful) {
            return false;
        }
        String responseStatus = getStatus();
        // An empty top-level status, whether absent or unparsable, falls back to ResponseStatus
        // inside data.
        if ("".equals(responseStatus)) {
            responseStatus = getResponseStatus();
        }
        if (responseStatus == null) {
            return false;
        } else if (RESPONSE_STATUS_VALUE_ERROR.equals(responseStatus)) {
            return false;
        } else if (RESPONSE_STATUS_VALUE_OK.equals(responseStatus)) {
            return true;
        } else {
            // Any other value, including an empty string when neither status field is readable,
            // counts as success once the HTTP code is 2xx.
            return true;
        }
    }

    protected String getResponseStatus() {
        String responseStatus = "";
        try {
            responseStatus = getParsedBodyData().getString(RESPONSE_STATUS_KEY);
        } catch (JSONException e) {
            logJSONParsingError(e);
        }
        return responseStatus;
    }

    protected void logJSONParsingError(JSONException e) {
        LOG.error("JSONException when parsing response", e);
    }

    /**
     * Builds one ResponseError per entry of data.ResponseErrorMessage; any parse failure, even on
     * a later entry, discards the partial result and returns an empty array, never null.
     */
    public ResponseError[] getErrors() {
        ResponseError[] errors;
        try {
            JSONObject data = getParsedBodyData();
            JSONArray jsonErrors = data.getJSONArray(RESPONSE_ERROR_MESSAGE_STRUCTURE_KEY);
            int cntErrors = jsonErrors.length();
            errors = new ResponseError[cntErrors];
            for (int i = 0; i < cntErrors; i++) {
                JSONObject jsonError = jsonErrors.getJSONObject(i);
                ResponseError error = new ResponseError(jsonError);
                errors[i] = error;
            }
        } catch (JSONException e) {
            logJSONParsingError(e);
            errors = new ResponseError[] {};
        }
        return errors;
    }

    /**
     * True only for a failed response whose error list holds a code from the disabled-instance
     * set; a successful response returns false without reading errors.
     */
    public boolean hasUAInstanceError() {
        if (isResponseSuccessful()) {
            return false;
        }

        boolean hasError = false;
        ResponseError[] returnedErrors = getErrors();
        for (ResponseError error : returnedErrors) {
            // The |= keeps scanning every error, and the result is true if any one of them
            // matches.
            hasError |= error.isUAInstanceDisabledError();
        }
        return hasError;
    }

    public static class ResponseError {

        private static final String RESPONSE_ERROR_TYPE_KEY = "type";
        private static final String RESPONSE_ERROR_MESSAGE_KEY = "message";
        private static final String RESPONSE_ERROR_MESSAGE_CODE_KEY = "code";
        private int code;
        private String message;
        private String type;

        /**
         * The only codes that isUAInstanceDisabledError accepts.
         */
        private static final Set<Integer> UA_INSTANCE_ERROR_CODES;
        static {
            HashSet<Integer> errorCodes = new HashSet<Integer>();
            errorCodes.add(10010);
            errorCodes.add(10011);
            UA_INSTANCE_ERROR_CODES = errorCodes;
        }

        /**
         * The opt getters never throw: a missing code becomes 0, and a missing message or type
         * becomes an empty string.
         */
        public ResponseError(JSONObject json) {
            this.code = json.optInt(RESPONSE_ERROR_MESSAGE_CODE_KEY);
            this.message = json.optString(RESPONSE_ERROR_MESSAGE_KEY);
            this.type = json.optString(RESPONSE_ERROR_TYPE_KEY);
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public String getType() {
            return type;
        }

        public boolean isUAInstanceDisabledError() {
            Integer boxedCode = Integer.valueOf(getCode());
            boolean isErrorApplicable = UA_INSTANCE_ERROR_CODES.contains(boxedCode);
            return isErrorApplicable;
        }

        @Override
        public String toString() {
            return String.format("ResponseError [code=%s, message=%s, type=%s]",
                    code,
                    message,
                    type);
        }
        
    }

    @Override
    public String toString() {
        return "BackendResponse{" +
                "httpStatusCode=" + httpStatusCode +
                ", responseString='" + responseString + '\'' +
                '}';
    }
}
