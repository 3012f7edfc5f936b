/*
 * Reads the "tagList" array of a parsed reply and leaves the parsing of each element to
 * Tag.parseTagsFromJSONArray.
 */
package com.pelvatix.sdk.android.rest;

import com.pelvatix.sdk.android.datatypes.Tag;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GetTagsByTagTypeResponse extends BackendResponse {
    private static final String TAG_LIST = "tagList";

    public ArrayList<Tag> getReturnedTags() {
        ArrayList<Tag> tagsList;

        try {
            JSONArray jsonArray = getParsedBodyData().getJSONArray(TAG_LIST);
            tagsList = Tag.parseTagsFromJSONArray(jsonArray);
        } catch (JSONException e) {
            logJSONParsingError(e);
            tagsList = new ArrayList<Tag>(0);
        }

        return tagsList;
    }
}
