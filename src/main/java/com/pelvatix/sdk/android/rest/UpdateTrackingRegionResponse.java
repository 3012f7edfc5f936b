/*
 * Reads a tracking-region reply, which carries a list of entries under "pelvatixDtoList" and a
 * radius under "trackedRadius". Each getter fetches the parsed body itself and falls back to an
 * empty value on a parsing error, so the two can be called in any order.
 */
package com.pelvatix.sdk.android.rest;

import com.pelvatix.sdk.android.datatypes.UpdateRegionBitplace;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateTrackingRegionResponse extends BackendResponse {
    private static final String PELVATIX_LIST = "pelvatixDtoList";
    private static final String TRACKED_RADIUS = "trackedRadius";

    public ArrayList<UpdateRegionBitplace> getReturnedPelvatix() {
        ArrayList<UpdateRegionBitplace> list;
        try {
            JSONObject jsonObject = getParsedBodyData();
            JSONArray pelvatixJsonArray = jsonObject.getJSONArray(PELVATIX_LIST);
            int cntPelvatix = pelvatixJsonArray.length();

            list = new ArrayList<UpdateRegionBitplace>(cntPelvatix);

            // Each element is built by UpdateRegionBitplace.instanceFromJSONObject, and one bad
            // element empties the whole result.
            for (int i = 0; i < cntPelvatix; i++) {
                JSONObject eachBpJson = pelvatixJsonArray.getJSONObject(i);
                list.add(UpdateRegionBitplace.instanceFromJSONObject(eachBpJson));
            }
        } catch (JSONException e) {
            logJSONParsingError(e);
            list = new ArrayList<UpdateRegionBitplace>(0);
        }

        return list;
    }

    public long getReturnedTrackedRadius() {
        long trackedRadius;
        try {
            JSONObject jsonObject = getParsedBodyData();
            trackedRadius = jsonObject.getLong(TRACKED_RADIUS);
        } catch (JSONException e) {
            // A missing or non-numeric radius returns 0, which callers cannot tell apart from a
            // real radius of 0.
            logJSONParsingError(e);
            trackedRadius = 0;
        }
        return trackedRadius;
    }
}
