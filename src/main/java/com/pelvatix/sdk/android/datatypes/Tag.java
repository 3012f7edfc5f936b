/*
 * Models a tag received from the server, built either from JSON by fromJSONObject or from a name
 * alone through fromTagNames, and passed between components as a Parcelable. The numeric type id
 * from JSON is mapped to TagType. The parent id comes from whichever of several alternative JSON
 * keys first holds a non-zero value. Setters return the same instance so calls can be chained, and
 * serializing back to JSON throws.
 */
package com.pelvatix.sdk.android.datatypes;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tag implements JSONSerializable, Parcelable {

    public enum TagType {
        OWNER(1L),
        KEYWORD(2L),
        CATEGORY(1001);

        private final long typeId;

        TagType(long typeId) {
            this.typeId = typeId;
        }

        public long getId(){
            return typeId;
        }

        /**
         * Linear scan over the constants. Any id without a match, including the 0 produced for a
         * missing JSON field, yields null rather than an exception.
         */
        public static TagType fromTypeId(long typeId) {
            for (TagType type : values()) {
                if (type.getId() == typeId) {
                    return type;
                }
            }
            return null;
        }
    }

    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String TYPE_ID = "typeId";
    public static final String FOREIGN_ID = "foreignId";
    public static final String[] PARENT_ID_KEYS = {"parentId", "ParentId", "parentTagId"};

    private long id;
    private String name;
    private TagType type;
    private String foreignId;
    private long parentId;

    public Tag() {
    }

    public Tag(String name) {
        this();
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public Tag setId(long id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public Tag setName(String name) {
        this.name = name;
        return this;
    }

    public TagType getType() {
        return type;
    }

    public Tag setType(TagType type) {
        this.type = type;
        return this;
    }

    public String getForeignId() {
        return foreignId;
    }

    public Tag setForeignId(String foreignId) {
        this.foreignId = foreignId;
        return this;
    }

    public Tag setParentId(long parentId) {
        this.parentId = parentId;
        return this;
    }

    public long getParentId() {
        return parentId;
    }

    @Override
    public String toString() {
        return "Tag{" +
                "foreignId='" + foreignId + '\'' +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", parentId=" + parentId +
                ", type=" + type +
                '}';
    }

    /**
     * Each resulting tag carries only its name; id and parentId stay 0 and type stays null. A null
     * array throws NullPointerException when its length is read.
     */
    public static Tag[] fromTagNames(String[] tagNames) {
        Tag[] r = new Tag[tagNames.length];
        int index = 0;
        for (String name : tagNames) {
            r[index++] = new Tag(name);
        }
        return r;
    }

    @Override
    public void fromJSONObject(JSONObject tagJSON) throws JSONException {
        setId(tagJSON.optLong(ID));
        setName(tagJSON.optString(NAME));
        // optLong yields 0 when the key is absent or not convertible to a number, and
        // fromTypeId(0) returns null, so a tag without a recognised type ends up with a null type.
        setType(TagType.fromTypeId(tagJSON.optLong(TYPE_ID)));
        setForeignId(tagJSON.optString(FOREIGN_ID));
        // For example, with {"ParentId":7,"parentTagId":9} the first key gives 0 and the second
        // gives 7, which stops the loop, so parentId is 7. If every key is absent or 0, parentId
        // keeps its current value.
        for (String parentIdKey : PARENT_ID_KEYS) {
            long parentIdValue = tagJSON.optLong(parentIdKey);
            if (parentIdValue != 0) {
                setParentId(parentIdValue);
                break;
            }
        }
    }

    @Override
    public void toJSONObject(JSONObject outJson) throws JSONException {
        throw new UnsupportedOperationException();
    }

    public static Tag tagFromJSONObject(JSONObject tagJSON) throws JSONException {
        Tag r = new Tag();
        r.fromJSONObject(tagJSON);
        return r;
    }

    public static ArrayList<Tag> parseTagsFromJSONArray(JSONArray tagsJSON) throws JSONException {
        int cntReceivedTags = tagsJSON.length();
        // Capacity is preset to the array length. getJSONObject throws JSONException if an element
        // is not an object, which aborts the whole parse and returns no partial list.
        ArrayList<Tag> parsedTags = new ArrayList<Tag>(cntReceivedTags);
        for (int i = 0; i < cntReceivedTags; i++) {
            JSONObject eachTagJSON = tagsJSON.getJSONObject(i);
            parsedTags.add(tagFromJSONObject(eachTagJSON));
        }
        return parsedTags;
    }


    // PARCEABLE methods

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        // The enum is written as a Serializable so a null type survives the round trip; the Parcel
        // constructor reads the fields back in this same order.
        dest.writeSerializable(type);
        dest.writeString(foreignId);
        dest.writeLong(parentId);
    }

    private Tag(Parcel source){
        id = source.readLong();
        name = source.readString();
        type = (TagType) source.readSerializable();
        foreignId = source.readString();
        parentId = source.readLong();
    }

    public static final Creator<Tag> CREATOR = new Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel source) {
            return new Tag(source);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };
}
