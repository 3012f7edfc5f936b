/*
 * Holds the server's mapping from bitplace id to that bitplace's tags, kept in a Bundle keyed by
 * the id's text with an ArrayList of Tag as each value. fromJSONObject fills the Bundle from a
 * JSON object whose member names are ids and whose values are tag arrays. getBitplaceIds and
 * getTagsForBitplaceId read the Bundle back, and the whole Bundle is parcelled as one unit.
 */
package com.pelvatix.sdk.android.datatypes;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagsByPelvatix implements JSONSerializable, Parcelable {

    final Bundle bitplaceToTagsMap;

    public TagsByPelvatix() {
        bitplaceToTagsMap = new Bundle();
    }

    @Override
    public void fromJSONObject(JSONObject bitplaceToTagsJsonMap) throws JSONException {
        JSONArray bitplaceIds = bitplaceToTagsJsonMap.names();
        // names() returns null for an object with no members, so the count falls back to 0 and
        // nothing is added.
        int cntIds = bitplaceIds != null ? bitplaceIds.length() : 0;
        for (int i = 0; i < cntIds; i++) {
            String bitplaceId = bitplaceIds.getString(i);
            // Throws JSONException if a value is not an array. Entries go into the existing
            // Bundle, so parsing again overwrites the same ids and keeps the others.
            JSONArray tagsJson = bitplaceToTagsJsonMap.getJSONArray(bitplaceId);
            ArrayList<Tag> tags = Tag.parseTagsFromJSONArray(tagsJson);
            bitplaceToTagsMap.putParcelableArrayList(bitplaceId, tags);
        }
    }

    public static TagsByPelvatix responseFromJSONObject(JSONObject bitplaceToTagsJsonMap) throws JSONException {
        TagsByPelvatix r = new TagsByPelvatix();
        r.fromJSONObject(bitplaceToTagsJsonMap);
        return r;
    }

    @Override
    public void toJSONObject(JSONObject outJson) throws JSONException {
        throw new UnsupportedOperationException();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(bitplaceToTagsMap);
    }

    private TagsByPelvatix(Parcel source) {
        // The class loader lets the Bundle find the Tag class when it later unparcels the lists.
        bitplaceToTagsMap = source.readBundle(TagsByPelvatix.class.getClassLoader());
    }

    public static final Creator<TagsByPelvatix> CREATOR = new Creator<TagsByPelvatix>() {
        @Override
        public TagsByPelvatix createFromParcel(Parcel source) {
            return new TagsByPelvatix(source);
        }

        @Override
        public TagsByPelvatix[] newArray(int size) {
            return new TagsByPelvatix[size];
        }
    };

    public Set<Long> getBitplaceIds() {
        Set<Long> bitplaceIds = new HashSet<Long>(bitplaceToTagsMap.keySet().size());
        for (String key : bitplaceToTagsMap.keySet()) {
            Long bitplaceId;
            try{
                bitplaceId = Long.valueOf(key);
            } catch (NumberFormatException e) {
                // non-numeric keys are mapped to 0
                bitplaceId = 0L;
            }
            // Because a set is built, several non-numeric keys collapse into a single 0 entry.
            bitplaceIds.add(bitplaceId);
        }
        return bitplaceIds;
    }

    public List<Tag> getTagsForBitplaceId(long bitplaceId) {
        // The key is String.valueOf(bitplaceId), so only a stored key in exactly that decimal form
        // is found. Otherwise an immutable empty list is returned instead of null.
        List tags = bitplaceToTagsMap.getParcelableArrayList(String.valueOf(bitplaceId));
        return  tags != null? tags : Collections.<Tag>emptyList();
    }
}
