/*
 * Reads the "tagIdsList" array of a parsed reply into a long array, in the order of the reply.
 */
package com.pelvatix.sdk.android.rest;

import org.json.JSONArray;
import org.json.JSONException;

public class GetTagIdsByTagsResponse extends BackendResponse {
    private static final String TAG_ID_LIST = "tagIdsList";

    public long[] getReturnedTagIds() {
        long[] tagIds;

        try {
            JSONArray tagIdsArray = getParsedBodyData().getJSONArray(TAG_ID_LIST);
            int cntTags = tagIdsArray.length();
            tagIds = new long[cntTags];
            for (int i = 0; i < cntTags; i++) {
                tagIds[i] = tagIdsArray.getLong(i);
            }
        } catch (JSONException e) {
            logJSONParsingError(e);
            tagIds = new long[0];
        }

        return tagIds;
    }
}
