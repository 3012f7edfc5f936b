/*
 * Stores inbox messages as one JSON file per event, in the directory MultiEventsApplication gives
 * for that event. Each file holds an object whose messages array has one entry per message. Writes
 * are read-modify-write: addMessage and deleteMessage read the file, rebuild the array keyed by
 * UUID and overwrite the whole file. Reads always come from the current event's file and refill
 * one list instance. getMessagesList, the sorted view and the size count all share that list. A
 * single lazily created instance serves every caller.
 */
package com.meldavo.message;

import android.content.Context;
import android.text.TextUtils;

import com.meldavo.MultiEventsApplication;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.utils.Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class MegMessageManager {

    /**
     * Reused by every read: getMessagesList clears and refills this same object, so a list
     * returned earlier changes on the next read.
     */
    private ArrayList<MegMessage> messagesList = new ArrayList<MegMessage>();
    private Context context;
    static MegMessageManager instance;

    private MegMessageManager(Context context) {
        this.context = context;
    }

    /**
     * The Context of the first call is kept; contexts passed on later calls are ignored.
     */
    public static MegMessageManager getInstance(Context context) {
        if (instance == null) {
            instance = new MegMessageManager(context);
        }
        return instance;
    }

    public void addMessage(MegMessage message) {
        // The directory and file are created first so the following read and overwrite target an
        // existing path. The event logged to analytics is resolved from the link, not taken from
        // the message's own event.
        createEventMessagesJsonFile(message.getEvent());
        String link = message.getLink();
        Event event = EventsManager.getInstance().getEventFromMeglink(link);
        LoggingUtils.logInAnalytics(context.getApplicationContext(), "received_message|" + message.getUUID(), event.getIdentifier());
        addMessageToJsonFile(message);
    }

    public void deleteMessage(MegMessage message) {
        removeMessageFromJsonFile(message);
    }

    public ArrayList<MegMessage> getMessagesList() {
        messagesList.clear();
        try {
            // Any failure to read or parse the file as a whole is caught below and leaves the list
            // empty.
            String messagesJson = Utils.getStringFromJSONFile(new File(getEventMessagesJsonFilePath(EventsManager.getInstance().getCurrentEvent())));
            if (!TextUtils.isEmpty(messagesJson)) {
                JSONObject oldMessages = new JSONObject(messagesJson);
                JSONArray oldMessagesArray = oldMessages.getJSONArray("messages");
                for (int i = 0; i < oldMessagesArray.length(); i++) {
                    try {
                        // Each entry is parsed in its own try, so one malformed entry is skipped
                        // and the rest still load. getString accepts the numeric date written by
                        // addMessageToJsonFile, and Long.parseLong turns it back into a long.
                        JSONObject jsonObject = oldMessagesArray.getJSONObject(i);
                        String messageUUID = jsonObject.getString(MegMessage.MEG_MESSAGE_UUID);
                        String messageTYPE = jsonObject.getString(MegMessage.MEG_MESSAGE_TYPE);
                        String messageDATE = jsonObject.getString(MegMessage.MEG_MESSAGE_DATE);
                        String messageTITLE = jsonObject.getString(MegMessage.MEG_MESSAGE_TITLE);
                        String messageCONTENT = jsonObject.getString(MegMessage.MEG_MESSAGE_CONTENT);
                        String messageLINK = jsonObject.getString(MegMessage.MEG_MESSAGE_LINK);
                        boolean messageIS_READ = jsonObject.getBoolean(MegMessage.MEG_MESSAGE_IS_READ);
                        String messageEVENT = jsonObject.getString(MegMessage.MEG_MESSAGE_EVENT);

                        Event event = EventsManager.getInstance().getEventWithIdentifier(messageEVENT);

                        MegMessage message = new MegMessage(messageUUID, MegMessage.resolveToMessageType(messageTYPE),
                                Long.parseLong(messageDATE), messageTITLE, messageCONTENT, messageLINK, messageIS_READ, event, context);
                        messagesList.add(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return messagesList;
    }

    public class MegMessagesComparator implements Comparator<MegMessage> {
        @Override
        public int compare(MegMessage megMessage1, MegMessage megMessage2) {
            Long timeReceived1 = megMessage1.getLastSeenDate();
            Long timeReceived2 = megMessage2.getLastSeenDate();
            return timeReceived2.compareTo(timeReceived1);
        }
    }

    public ArrayList<MegMessage> getMessagesListSorted() {
        ArrayList<MegMessage> sortedList = getMessagesList();
        // Sorts the shared list in place, so a list obtained from getMessagesList is reordered
        // too.
        Collections.sort(sortedList, new MegMessagesComparator());
        return sortedList;
    }

    public int getMessagesListSize() {
        // Counting reads, parses and sorts the whole current-event file on every call.
        return getMessagesListSorted().size();
    }

    private void createEventMessagesJsonFile(Event event) {
        try {
            File dir = new File(MultiEventsApplication.getInstance().getExternalEventMessagesStoragePath(event.getIdentifier()));
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The name is the event identifier plus _messages.json, the same path
            // getEventMessagesJsonFilePath builds.
            File file = new File(dir, event.getIdentifier() + "_messages.json");
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String getEventMessagesJsonFilePath(Event event){
        return MultiEventsApplication.getInstance().getExternalEventMessagesStoragePath(event.getIdentifier()) + "/" + event.getIdentifier() + "_messages.json";
    }

    private void addMessageToJsonFile(MegMessage megMessage) {
        try {
            // The new message goes first, then every stored entry with a different UUID. Re-adding
            // an existing UUID therefore replaces it and moves it to the front, e.g. stored [A, B]
            // plus a new B gives [B, A].
            JSONObject messagesRoot = new JSONObject();
            JSONArray messagesArray = new JSONArray();
            JSONObject message = new JSONObject();
            message.put(MegMessage.MEG_MESSAGE_UUID, megMessage.getUUID());
            message.put(MegMessage.MEG_MESSAGE_TYPE, megMessage.getType());
            message.put(MegMessage.MEG_MESSAGE_DATE, megMessage.getLastSeenDate());
            message.put(MegMessage.MEG_MESSAGE_TITLE, megMessage.getTitle());
            message.put(MegMessage.MEG_MESSAGE_CONTENT, megMessage.getContent());
            message.put(MegMessage.MEG_MESSAGE_LINK, megMessage.getLink());
            message.put(MegMessage.MEG_MESSAGE_IS_READ, megMessage.isRead());
            message.put(MegMessage.MEG_MESSAGE_EVENT, megMessage.getEvent().getIdentifier());
            messagesArray.put(message);

            // If the existing content cannot be parsed, the exception skips the write and the file
            // stays as it was.
            String oldMessagesJson = Utils.getStringFromJSONFile(new File(getEventMessagesJsonFilePath(megMessage.getEvent())));
            if (!TextUtils.isEmpty(oldMessagesJson)) {
                JSONArray oldMessagesArray = new JSONObject(oldMessagesJson).getJSONArray("messages");
                for (int i = 0; i < oldMessagesArray.length(); i++) {
                    JSONObject jsonObject = oldMessagesArray.getJSONObject(i);
                    String messageUUID = jsonObject.getString(MegMessage.MEG_MESSAGE_UUID);
                    if (!messageUUID.equals(megMessage.getUUID()))
                        messagesArray.put(jsonObject);
                }
            }

            messagesRoot.put("messages", messagesArray);

            /* Writing in file */
            FileWriter file = new FileWriter(getEventMessagesJsonFilePath(megMessage.getEvent()));
            file.write(messagesRoot.toString());
            System.out.println("Successfully Copied JSON Object to File...");
            System.out.println("\nJSON Object: " + messagesRoot.toString());
            file.flush();
            file.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeMessageFromJsonFile(MegMessage megMessage) {
        try {
            JSONObject messagesRoot = new JSONObject();
            JSONArray messagesArray = new JSONArray();

            // Keeps every stored entry except the one with this UUID. An unknown UUID rewrites the
            // same entries, and when the read yields no text the file becomes an object with an
            // empty messages array.
            String oldMessagesJson = Utils.getStringFromJSONFile(new File(getEventMessagesJsonFilePath(megMessage.getEvent())));
            if (!TextUtils.isEmpty(oldMessagesJson)) {
                JSONArray oldMessagesArray = new JSONObject(oldMessagesJson).getJSONArray("messages");
                for (int i = 0; i < oldMessagesArray.length(); i++) {
                    JSONObject jsonObject = oldMessagesArray.getJSONObject(i);
                    String messageUUID = jsonObject.getString(MegMessage.MEG_MESSAGE_UUID);
                    if (!messageUUID.equals(megMessage.getUUID()))
                        messagesArray.put(jsonObject);
                }
            }

            messagesRoot.put("messages", messagesArray);

            /* Writing in file */
            FileWriter file = new FileWriter(getEventMessagesJsonFilePath(megMessage.getEvent()));
            file.write(messagesRoot.toString());
            System.out.println("Successfully Copied JSON Object to File...");
            System.out.println("\nJSON Object: " + messagesRoot.toString());
            file.flush();
            file.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
