/*
 * Extracts the Base64 image text from data.imageBase64 of the reply and keeps the image ID set by
 * the matching request.
 */
package com.pelvatix.sdk.android.rest;

import com.pelvatix.sdk.android.PelvatixSDK;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;

public class FetchImageResponse extends BackendResponse {

    static final Logger LOG = PelvatixSDK.getLogger(FetchImageResponse.class);
    static final String IMAGE_BASE_64 = "imageBase64";
    private long imageId;

    void setImageId(long imageId) {
        this.imageId = imageId;
    }

    long getImageId() {
        return imageId;
    }

    /**
     * @return the Base64 representation of the image, or an empty string if none could be read
     */
    public String getBase64EncodedImage() {
        // The null check below covers a parse failure, where no value is assigned; the result is
        // then an empty string, not null.
        String base64image = null;
        try {
            JSONObject data = getParsedBodyData();
            base64image = data.getString(IMAGE_BASE_64);
        } catch (JSONException e) {
            logJSONParsingError(e);
        }
        if (base64image == null) {
            base64image = "";
        }
        return base64image;
    }

}
