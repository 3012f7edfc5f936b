/*
 * Holds one inbox message: identifier, type, timestamp, title, content, link, read flag and owning
 * event, plus a Context used only to format the timestamp. The static string keys name the JSON
 * fields that MegMessageManager writes and reads back, and resolveToMessageType turns a stored
 * type name into the enum.
 */
package com.meldavo.message;

import android.content.Context;

import com.meldavo.eventsmanager.Event;
import com.meldavo.utils.Utils;

public class MegMessage {
    private String uuid;
    private MessageType type;
    private long lastSeenDate;
    private String title;
    private String content;
    private String link;
    private boolean isRead;
    private Event event;
    /**
     * The same keys are used for writing and for parsing the per-event JSON file, so renaming one
     * makes previously stored messages fail to parse.
     */
    public static String MEG_MESSAGE_UUID = "uuid";
    public static String MEG_MESSAGE_TYPE = "type";
    public static String MEG_MESSAGE_DATE = "date";
    public static String MEG_MESSAGE_TITLE = "title";
    public static String MEG_MESSAGE_CONTENT = "content";
    public static String MEG_MESSAGE_LINK = "link";
    public static String MEG_MESSAGE_IS_READ = "isRead";
    public static String MEG_MESSAGE_EVENT = "event";
    private Context context;

    /**
     * The date argument becomes lastSeenDate, which MegMessageManager sorts on, newest first.
     */
    public MegMessage(String uuid, MessageType type, long date, String title, String content, String link, boolean isRead, Event event, Context context) {
        this.uuid = uuid;
        this.type = type;
        this.lastSeenDate = date;
        this.title = title;
        this.content = content;
        this.link = link;
        this.isRead = isRead;
        this.event = event;
        this.context = context;
    }

    public enum MessageType{
            DALRONOR,
            PELVATIX,
            URBANAIRSHIP,
            SESSION_REMINDER
    }

    public String getUUID(){
        return uuid;
    }

    public MessageType getType() {
        return type;
    }

    public long getLastSeenDate() {
        return lastSeenDate;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getLink() {
        return link;
    }

    public boolean isRead() {
        return isRead;
    }

    /**
     * Joins Utils' formatted date and formatted time of lastSeenDate with a comma and a space,
     * giving "date, time".
     */
    public String getFullDateTime(){
        return Utils.getFormattedDate(context, lastSeenDate).concat(", ").concat(Utils.getFormattedTime(context, lastSeenDate));
    }

    public Event getEvent() {
        return event;
    }

    /**
     * Match is case-insensitive, so "dalronor" gives DALRONOR; any other string returns null.
     */
    public static MessageType resolveToMessageType(String messageType){
        // A null argument throws NullPointerException because equalsIgnoreCase is called on it.
        MessageType type = null;
        if (messageType.equalsIgnoreCase("DALRONOR")){
            type = MessageType.DALRONOR;
        } else if (messageType.equalsIgnoreCase("PELVATIX")){
            type = MessageType.PELVATIX;
        } else if (messageType.equalsIgnoreCase("SESSION_REMINDER")){
            type = MessageType.SESSION_REMINDER;
        } else if (messageType.equalsIgnoreCase("URBANAIRSHIP")){
            type = MessageType.URBANAIRSHIP;
        }
        return type;
    }
}
