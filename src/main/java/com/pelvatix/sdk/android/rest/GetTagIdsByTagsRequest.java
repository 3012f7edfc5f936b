/*
 * Builds the POST body for "bm/getTagsIdsByTags", which looks up ids for a set of tag names,
 * optionally limited to one tag type. The names come from Tag objects or plain strings and are
 * gathered into a set, and generateRequestData joins them into a single string field.
 */
package com.pelvatix.sdk.android.rest;

import com.pelvatix.sdk.android.datatypes.Tag;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTagIdsByTagsRequest extends BackendRequest {
    protected GetTagIdsByTagsResponse correspondingResponse;

    private static final String BITPLACE_TAGS = "bitplaceTags";
    private static final String BITPLACE_TAG_TYPE_ID = "bitplaceTagTypeId";

    /**
     * Because this is a set, a repeated name is sent once, and the order of names in the joined
     * field is not fixed.
     */
    private Set<String> tagNames = new HashSet<String>();
    private Tag.TagType tagType;

    public GetTagIdsByTagsRequest(Tag[] tags) {
        setTags(tags);
        correspondingResponse = new GetTagIdsByTagsResponse();
    }

    public GetTagIdsByTagsRequest(Tag[] tags, Tag.TagType tagType) {
        this(tags);
        this.tagType = tagType;
    }

    @Override
    public Method getMethod() {
        return Method.POST;
    }

    @Override
    protected String getEndPointPath() {
        return "bm/getTagsIdsByTags";
    }

    @Override
    protected JSONObject generateRequestData() throws JSONException {
        JSONObject json = requestDataWithSessionAccessToken();

        if (tagType != null) {
            json.put(BITPLACE_TAG_TYPE_ID, String.valueOf(tagType.getId()));
        }

        // The countdown puts "; " only between names and never after the last one. Names a and b
        // give "a; b" or "b; a", and an empty set gives "".
        int remainingTagNames = tagNames.size();
        StringBuilder tagNamesFieldBuilder = new StringBuilder();
        for (String tagName : tagNames) {
            tagNamesFieldBuilder.append(tagName);
            if (--remainingTagNames > 0) {
                tagNamesFieldBuilder.append("; ");
            }
        }
        json.put(BITPLACE_TAGS, tagNamesFieldBuilder.toString());

        return json;
    }

    @Override
    public GetTagIdsByTagsResponse getCorrespondingResponseInstance() {
        return correspondingResponse;
    }

    public void setTagType(Tag.TagType tagType) {
        this.tagType = tagType;
    }

    /**
     * The method is final, so the constructor's call cannot reach a subclass override. tags must
     * be non-null, because the loop iterates over it directly.
     */
    public final void setTags(Tag[] tags) {
        tagNames.clear();
        for (Tag tag : tags) {
            tagNames.add(tag.getName());
        }
    }

    public void setTagNames(String[] tagNames) {
        this.tagNames.clear();
        // Unlike setTags, a null array here simply leaves the set empty.
        if (tagNames != null) {
            for (String tagName : tagNames) {
                this.tagNames.add(tagName);
            }
        }
    }
}
