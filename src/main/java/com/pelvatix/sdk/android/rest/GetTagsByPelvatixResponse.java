/*
 * Reads the "bitplaceToTagListMap" object of a parsed reply and passes it to
 * TagsByPelvatix.responseFromJSONObject.
 */
package com.pelvatix.sdk.android.rest;

import com.pelvatix.sdk.android.datatypes.TagsByPelvatix;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTagsByPelvatixResponse extends BackendResponse {
    public static final String BITPLACE_TO_TAGS_MAP = "bitplaceToTagListMap";

    public TagsByPelvatix getReturnedTagsByPelvatix() {
        TagsByPelvatix tagsByPelvatix;

        try {
            JSONObject responseJsonObject
                    = getParsedBodyData().getJSONObject(BITPLACE_TO_TAGS_MAP);
            tagsByPelvatix = TagsByPelvatix.responseFromJSONObject(responseJsonObject);
        } catch (JSONException e) {
            tagsByPelvatix = new TagsByPelvatix();
        }

        return tagsByPelvatix;
    }
}
