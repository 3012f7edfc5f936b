package com.pelvatix.sdk.android.datatypes;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvatix.sdk.android.PelvatixSDK;
import com.pelvatix.sdk.android.datatypes.BitplaceEvent.EventType;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;

/**
 * The representation of a message delivered to the mobile device using the <i>Pelvatix</i> platform services.
 */
public class PelvatixMessage implements JSONSerializable, Parcelable {

    /**
     * Shared by every PelvatixMessage; used to report server event types this SDK does not know.
     */
    private final static Logger LOG = PelvatixSDK.getLogger(PelvatixMessage.class);

    /**
     * JSON keys read by fromJSONObject; the type key is spelled "mesType", so renaming it changes
     * which field is read.
     */
    public static final String ID = "messageId";
    public static final String STATUS = "messageStatus";
    public static final String TYPE = "mesType";
    public static final String CREATION_DATE = "messageCreationDate";
    public static final String CONTENT = "messageContent";
    public static final String TITLE = "messageTitle";
    public static final String BODY = "messageBody";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String FOREIGN_ID = "foreignId";
    public static final String EVENT_TYPE = "messageEventType";
    public static final String IMAGE_ID = "imageId";
    public static final String BITPLACE_ID = "bitplaceId";

    private long id;
    private double latitude;
    private double longitude;
    private Date creationDate;
    private String status;
    private String type;
    private String content;
    private String title;
    private String body;
    private EventType eventType;
    private String foreignId;
    private long imageId;
    private long bitplaceId;
    /**
     * All possible statuses of the messages.
     */
    public enum MessageStatus {
        /**
         * This message has not been read yet.
         */
        Unread("unread"),
        /**
         * This message has been read already.
         */
        Read("read"),
        /**
         * This message was deleted
         */
        Deleted("delete");

        /**
         * Reverse lookup from the wire string to the constant; filled once when the enum class
         * loads.
         */
        private final static Map<String,MessageStatus> stringToEnum = new HashMap<String,MessageStatus>(values().length);

        static {
            for (MessageStatus enumConstant : values()) {
                stringToEnum.put(enumConstant.jsonValue, enumConstant);
            }
        }

        /**
         * The wire string can differ from the constant name: Deleted maps to "delete", not
         * "deleted".
         */
        final String jsonValue;

        private MessageStatus(String jsonValue) {
            this.jsonValue = jsonValue;
        }

        /**
         * Gets the string version of MessageStatus object, as it appears in JSON object.
         *
         * @return JSON representation of MessageStatus object
         */
        public String getJsonValue() {
            return jsonValue;
        }

        /**
         * Creates MessageStatus from its JSON representation.
         *
         * @param jsonValue JSON representation of MessageStatus object
         * @return MessageStatus
         */
        public static MessageStatus fromJsonValue(String jsonValue) {
            // Returns null for any string not in the table, including null and different letter
            // case.
            return stringToEnum.get(jsonValue);
        }
    }

    public PelvatixMessage() {}

    /**
     * Gets the ID of the <i>Pelvatix</i> message.
     *
     * @return the id of the message
     */
    public long getId() {
        return id;
    }

    /**
     * Gets the foreign ID of the <i>Pelvatix</i> message.
     *
     * @return the foreign id of the message
     */
    public String getForeignId() {
        return foreignId;
    }

    /**
     * Gets the latitude of the specific bitplace.
     *
     * @return the latitude
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * Gets the longitude of the specific bitplace.
     *
     * @return the longitude
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * Gets the date the message was created.
     *
     * @return the date the message was created
     */
    public Date getCreationDate() {
        return creationDate;
    }

    /**
     * Gets the status of the <i>Pelvatix</i> message.
     *
     * @return the status of the message
     */
    public String getStatus() {
        return status;
    }

    /**
     * Gets the type of the <i>Pelvatix</i> message.
     *
     * @return the type of the message
     */
    public String getType() {
        return type;
    }

    /**
     * Gets the content of the <i>Pelvatix</i> message.
     *
     * @return the content of the message
     */
    public String getContent() {
        return content;
    }

    /**
     * Gets the title of the <i>Pelvatix</i> message.
     * @return the title of the message
     */
    public String getTitle() {
        return title;
    }

    /**
     * Returns the title of the <i>Pelvatix</i> message; it does not change it.
     * @return the title of the message
     */
    public  String setTitle(){
        // Despite its name this takes no argument and returns the title unchanged;
        // setTitle(String) is the real setter.
        return title;
    }

    /**
     * Gets the body of the <i>Pelvatix</i> message.
     * @return the body of the message
     */
    public String getBody() {
        return body;
    }

    /**
     * Gets the type of event used for triggering the delivery of this message.
     *
     * @return The event type that triggered the delivery of this message
     */
    public EventType getEventType() {
        return eventType;
    }

    public long getBitplaceId() {
        return bitplaceId;
    }

    public long getImageId() {
        return imageId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public void setForeignId(String foreignId) {
        this.foreignId = foreignId;
    }

    public void setBitplaceId(long bitplaceId) {
        this.bitplaceId = bitplaceId;
    }

    public void setImageId(long imageId) {
        this.imageId = imageId;
    }

    @Override
    public String toString() {
        return "PelvatixMessage{" +
                "bitplaceId=" + bitplaceId +
                ", id=" + id +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", creationDate=" + creationDate +
                ", status='" + status + '\'' +
                ", type='" + type + '\'' +
                ", content='" + content + '\'' +
                ", title='" + title + '\'' +
                ", body='" + body + '\'' +
                ", foreignId='" + foreignId + '\'' +
                ", eventType=" + eventType +
                ", imageId=" + imageId +
                '}';
    }

    @Override
    public void fromJSONObject(JSONObject messageJson) throws JSONException {
        // optLong/optDouble/optString never throw on a missing key: absent ids become 0,
        // coordinates NaN, strings "".
        setId(messageJson.optLong(ID));
        setForeignId(messageJson.optString(FOREIGN_ID));
        setLatitude(messageJson.optDouble(LATITUDE));
        setLongitude(messageJson.optDouble(LONGITUDE));
        // Read as milliseconds since the epoch; a missing key gives 0, so the date becomes the
        // epoch, never null.
        long reportedCreationDate = messageJson.optLong(CREATION_DATE);
        setCreationDate(new Date(reportedCreationDate));
        setStatus(messageJson.optString(STATUS));
        setContent(messageJson.optString(CONTENT));
        setType(messageJson.optString(TYPE));
        setBody(messageJson.optString(BODY));
        setTitle(messageJson.optString(TITLE));
        // A missing key yields "", which valueOf rejects, so the catch below also covers an absent
        // event type.
        String eventType = messageJson.optString(EVENT_TYPE);
        // On failure eventType keeps its earlier value (null on a new object) and parsing
        // continues with the remaining fields.
        try {
            setEventType(EventType.valueOf(eventType));
        } catch (IllegalArgumentException e) {
            // Can happen if the event type in the server version is not supported by the SDK version.
            LOG.error("Ignoring message event type. The event type returned by the server ("+eventType
                    +") is not supported by this SDK version", e);
        }
        setImageId(messageJson.optLong(IMAGE_ID));
        setBitplaceId(messageJson.optLong(BITPLACE_ID));
    }

    @Override
    public void toJSONObject(JSONObject outJson) throws JSONException {
        // Messages are only read from JSON; serializing one always throws.
        throw new UnsupportedOperationException();
    }

    /**
     * Builds a new message and fills it from the given JSON; JSONException passes through to the
     * caller.
     */
    public static PelvatixMessage messageFromJSONObject(JSONObject messageJson) throws JSONException {
        PelvatixMessage r = new PelvatixMessage();
        r.fromJSONObject(messageJson);
        return r;
    }

    // PARCELABLE methods

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly; adding a field means
        // changing both places.
        dest.writeLong(id);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        // Serializable writes accept null, so creationDate and eventType may be null and still
        // round-trip.
        dest.writeSerializable(creationDate);
        dest.writeString(status);
        dest.writeString(type);
        dest.writeString(content);
        dest.writeString(title);
        dest.writeString(body);
        dest.writeSerializable(eventType);
        dest.writeString(foreignId);
        dest.writeLong(imageId);
        dest.writeLong(bitplaceId);
    }

    /**
     * Reads fields in the same order writeToParcel writes them.
     */
    private PelvatixMessage(Parcel source){
        id = source.readLong();
        latitude = source.readDouble();
        longitude = source.readDouble();
        creationDate = (Date) source.readSerializable();
        status = source.readString();
        type = source.readString();
        content = source.readString();
        title = source.readString();
        body = source.readString();
        eventType = (EventType) source.readSerializable();
        foreignId = source.readString();
        imageId = source.readLong();
        bitplaceId = source.readLong();
    }

    public static final Creator<PelvatixMessage> CREATOR = new Creator<PelvatixMessage>() {
        @Override
        public PelvatixMessage createFromParcel(Parcel source) {
            return new PelvatixMessage(source);
        }

        @Override
        public PelvatixMessage[] newArray(int size) {
            return new PelvatixMessage[size];
        }
    };
}
