package com.pelvatix.sdk.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.pelvatix.sdk.android.PelvatixService.Action;
import com.pelvatix.sdk.android.PelvatixService.Extra;
import com.pelvatix.sdk.android.datatypes.Bitplace;
import com.pelvatix.sdk.android.datatypes.PelvatixMessage;
import com.pelvatix.sdk.android.datatypes.PelvatixPushMessage;
import com.pelvatix.sdk.android.datatypes.InboxMessageCount;
import com.pelvatix.sdk.android.datatypes.Tag;

import java.util.ArrayList;

/**
 * Static class containing helper methods for invoking the PelvatixService.
 *
 * {@code PelvatixService} performs its operations when it receives an {@code Intent}
 * carrying the matching action and its parameters.
 *
 * The helper methods inside this class take the operation parameters as argument
 * and return the {@code Intent} that should be sent to the service to start the operation
 */
class PelvatixServiceHelper {

    /**
     * Empty private constructor to make the class non-instantiable
     */
    private PelvatixServiceHelper() {
        // Ignore
    }

    /**
     * Creates an intent for requesting the registration of this UA
     * @param ctx The Context inside which the intent is being built
     * @param resultReceiver The receiver for the request result
     * @return Newly forged intent
     */
    static Intent makeRegisterUAIntent(Context ctx, ResultReceiver resultReceiver) {
        // The receiver travels inside the intent, so the service replies through it rather than
        // through a return value; a null receiver is stored as is.
        return intentForServiceWithAction(ctx, Action.REGISTER_UA)
                .putExtra(Extra.RESULT_RECEIVER.fullName(), resultReceiver);
    }

    /**
     * Creates an intent for requesting the creation of a bitplace
     * @param ctx Context The Context inside which the intent is being built
     * @param bitplaceToCreate Bitplace to create on the Pelvatix Server
     * @param resultReceiver Receiver of the intent at the end of the request
     * @return Newly forged intent
     */
    static Intent makeCreateBitplaceIntent(Context ctx, Bitplace bitplaceToCreate, ResultReceiver resultReceiver) {
        // The bitplace is stored under the same BITPLACE key that the update intent uses, so the
        // action string alone tells the service whether to create or update.
        return intentForServiceWithAction(ctx, Action.CREATE_BITPLACE)
                .putExtra(Extra.BITPLACE.fullName(), bitplaceToCreate)
                .putExtra(Extra.RESULT_RECEIVER.fullName(), resultReceiver);
    }

    /**
     * Creates an intent for requesting the update of a Bitplace
     * @param ctx The Context inside which the intent is being built
     * @param bitplaceToUpdate Bitplace to update on the Pelvatix Server
     * @param resultReceiver Receiver for the request result
     * @return Newly forged intent
     */
    static Intent makeUpdateBitplaceIntent(Context ctx, Bitplace bitplaceToUpdate, ResultReceiver resultReceiver) {
        return intentForServiceWithAction(ctx, Action.UPDATE_BITPLACE)
                .putExtra(Extra.BITPLACE.fullName(), bitplaceToUpdate)
                .putExtra(Extra.RESULT_RECEIVER.fullName(), resultReceiver);
    }

    /**
     * Creates an intent for requesting the read of a Bitplace
     * @param ctx The Context inside which the intent is being built
     * @param bitplaceId Identifier of the bitplace to read
     * @param resultReceiver Receiver for the request result
     * @return Newly forged intent
     */
    static Intent makeReadBitplaceIntent(Context ctx, long bitplaceId, ResultReceiver resultReceiver) {
        // The identifier is put as a long extra, so the service has to read it back as a long;
        // reading it as an int would not find it.
        return intentForServiceWithAction(ctx, Action.FETCH_BITPLACE)
                .putExtra(Extra.BITPLACE_ID.fullName(), bitplaceId)
                .putExtra(Extra.RESULT_RECEIVER.fullName(), resultReceiver);
    }

    /**
     * Create an intent for requesting the fetch of an Image
     * @param ctx The Context inside which the intent is being built
     * @param imageId ID of the image to fetch
     * @param resultReceiver Receiver for the request result
     * @return Newly forged intent
     */
    static Intent makeReadImageIntent(Context ctx, long imageId, ResultReceiver resultReceiver) {
        // The image ID is stored as a long under IMAGE_ID, a separate key from BITPLACE_ID, so the
        // two kinds of ID are never mixed up.
        return intentForServiceWithAction(ctx, Action.FETCH_IMAGE)
                .putExtra(Extra.IMAGE_ID.fullName(), imageId)
                .putExtra(Extra.RESULT_RECEIVER.fullName(), resultReceiver);
    }

    /**
     * Creates an intent for requesting the fetch of tags, filtered by tag type
     * @param ctx The Context inside which the intent is being built
     * @param tagType Filter tags by this tag type
     * @param resultReceiver Receiver for the request result
     * @return Newly forged intent
     */
    static Intent makeGetTagsByTagTypeIntent(Context ctx, Tag.TagType tagType, ResultReceiver resultReceiver) {
        // The enum goes in as a Serializable extra, so the service reads it back with
        // getSerializableExtra and casts it to Tag.TagType.
        return intentForServiceWithAction(ctx, Action.GET_TAGS_BY_TAG_TYPE)
                .putExtra(Extra.TAG_TYPE.fullName(), tagType) // Serializable
                .putExtra(Extra.RESULT_RECEIVER.fullName(), resultReceiver);
    }

    /**
     * Creates an intent for requesting the fetch of tag IDs related to a list of tags, filtered by tag type
     * @param ctx The Context inside which the intent is being built
     * @param tagNames List of tags names for which to perform this request
     * @param tagType Filter tags by this tag type
     * @param resultReceiver Receiver for the request result
     * @return Newly forged intent
     */
    static Intent makeGetTagIdsByTagsIntent(Context ctx, String[] tagNames, Tag.TagType tagType, ResultReceiver resultReceiver) {
        // Both filters travel in one intent, a String array and a Serializable tag type; an empty
        // names array is passed on to the service unchanged.
        return intentForServiceWithAction(ctx, Action.GET_TAG_IDS_BY_TAGS)
                .putExtra(Extra.TAG_NAMES.fullName(), tagNames)
                .putExtra(Extra.TAG_TYPE.fullName(), tagType) // Serializable
                .putExtra(Extra.RESULT_RECEIVER.fullName(), resultReceiver);
    }

    /**
     * Creates an intent for requesting the fetch of the list of tags related to a list of pelvatix
     * @param ctx The Context inside which the intent is being built
     * @param bitplaceIDs List of bitplace identifiers for which to perform this operation
     * @param resultReceiver Receiver for the request result
     * @return Newly forged intent
     */
    static Intent makeGetTagsByPelvatixIntent(Context ctx, long[] bitplaceIDs, ResultReceiver resultReceiver) {
        // The IDs are put as a long array, so the service has to read them with getLongArrayExtra
        // under BITPLACE_IDS.
        return intentForServiceWithAction(ctx, Action.GET_TAGS_BY_PELVATIX)
                .putExtra(Extra.BITPLACE_IDS.fullName(), bitplaceIDs)
                .putExtra(Extra.RESULT_RECEIVER.fullName(), resultReceiver);
    }

    /**
     * Creates an intent for requesting that location tracking be started
     * @param ctx The Context inside which the intent is being built
     * @return Newly forged intent
     */
    static Intent startLocationTrackingIntent(Context ctx) {
        // This intent carries no extras and no receiver, so the caller gets no result back for
        // this request.
        return intentForServiceWithAction(ctx, Action.START_LOCATION_TRACKING);
    }

    /**
     * Creates an intent for requesting that location tracking be stopped
     * @param ctx The Context inside which the intent is being built
     * @return Newly forged intent
     */
    static Intent stopLocationTrackingIntent(Context ctx) {
        // Like the start request, this sends no receiver, so stopping gives no feedback to the
        // caller.
        return intentForServiceWithAction(ctx, Action.STOP_LOCATION_TRACKING);
    }

    /**
     * Creates an intent for requesting that the Pelvatix tracking region must be invalidated
     * @param ctx The Context inside which the intent is being built
     * @return Newly forged intent
     */
    static Intent invalidateTrackingRegionIntent(Context ctx) {
        // Only the action is set; no coordinates are sent, unlike the update request.
        return intentForServiceWithAction(ctx, Action.INVALIDATE_TRACKING_REGION);
    }

    /**
     * Creates an intent for requesting that the tracking region used by Pelvatix must be refreshed
     * @param ctx The Context inside which the intent is being built
     * @param latitude Latitude of the region's center
     * @param longitude Longitude of the region's center
     * @param radius The region's radius
     * @return Newly forged intent
     */
    static Intent updateTrackingRegionIntent(Context ctx, double latitude, double longitude, double radius) {
        // All three values are doubles; no range check is done here, so the service gets whatever
        // latitude, longitude and radius are passed in.
        return intentForServiceWithAction(ctx, Action.UPDATE_TRACKING_REGION)
                .putExtra(Extra.LATITUDE.fullName(), latitude)
                .putExtra(Extra.LONGITUDE.fullName(), longitude)
                .putExtra(Extra.RADIUS.fullName(), radius);
    }

    /**
     * Creates and returns an Intent carrying a request for confirming a GCM notification
     * @param ctx Context that will be used to build the intent
     * @param registrationId GCM registration ID to confirm
     * @return An intent the service can use to perform above task
     */
    static Intent confirmGcmNotificationIntent(Context ctx, String registrationId) {
        // This request has no result receiver, so a failed confirmation is not reported back
        // through this intent.
        return intentForServiceWithAction(ctx, Action.CONFIRM_GCM_NOTIFICATION)
                .putExtra(Extra.GCM_REGISTRATION_ID.fullName(), registrationId);
    }

    /**
     * Creates an intent for handling a received GCM push message
     * @param ctx Context that will be used to build the intent
     * @param pushMessage Object representation of a Pelvatix message for push notifications
     * @return An intent the service can use to handle the content of the received push message
     */
    static Intent gcmMessageReceivedIntent(Context ctx, PelvatixPushMessage pushMessage) {
        // The push message is put as a single extra with no receiver, so handling it is
        // fire-and-forget.
        return intentForServiceWithAction(ctx, Action.GCM_MESSAGE_AVAILABLE)
                .putExtra(Extra.PUSH_MESSAGE.fullName(), pushMessage);
    }

    /**
     * Returns an intent that asks the service to restore its state
     * @param ctx The local Context that will be used to create the intent
     * @return Newly forged intent
     */
    static Intent restoreServiceIntent(Context ctx) {
        // This is the same intent that the boot receiver sends after the device starts up.
        return intentForServiceWithAction(ctx, Action.RESTORE);
    }

    /**
     * Builds a new intent for fetching a set of inbox messages
     * @param ctx Context the current Context
     * @param pageOrigin Origin in the collection of messages where to start fetching messages from
     * @param pageSize Amount of messages to fetch
     * @param sortType Sorting type to apply on the message list
     * @param resultHandler The handler which will get called with the list of messages or any error that might occur
     * @return Newly forged intent
     */
    static Intent getInboxMessagesIntent(Context ctx, int pageOrigin, int pageSize, MessageSortType sortType,
                                         PelvatixOperationCompletionHandler<ArrayList<PelvatixMessage>> resultHandler) {

        // The handler cannot travel in an intent, so it is wrapped in a ResultReceiver that reads
        // the MESSAGES list back out as a parcelable ArrayList.
        return intentForServiceWithAction(ctx, Action.GET_INBOX_MESSAGES)
                .putExtra(Extra.PAGE_ORIGIN.fullName(), pageOrigin) // int
                .putExtra(Extra.PAGE_SIZE.fullName(), pageSize) // int
                .putExtra(Extra.SORT_TYPE.fullName(), sortType) // Serializable
                .putExtra(Extra.RESULT_RECEIVER.fullName(), new ResultReceiverToCompletionHandler<ArrayList<PelvatixMessage>>(resultHandler, Extra.MESSAGES) {
                    // The result is a list rather than a single object, so the single-Parcelable
                    // subclass cannot be used here.
                    @Override
                    ArrayList<PelvatixMessage> extractParametrizedData(Bundle resultData, Extra resultExtraKey) {
                        // This returns null when the key is missing, and null is passed straight
                        // to the handler with the original result code.
                        return resultData.getParcelableArrayList(resultExtraKey.fullName());
                    }
                });
    }

    /**
     * Builds a new intent for fetching a message with a particular ID
     * @param ctx Context the current Context
     * @param messageId Identifier of the message which should be fetched
     * @param resultHandler The handler which will get called with the message or any error that might occur
     * @return Newly forged intent
     */
    static Intent getMessageByIdIntent(Context ctx, long messageId, PelvatixOperationCompletionHandler<PelvatixMessage> resultHandler) {

        // A single message comes back as one Parcelable under MESSAGE, so the generic parcelable
        // wrapper is enough.
        return intentForServiceWithAction(ctx, Action.GET_MESSAGE)
                .putExtra(Extra.MESSAGE_ID.fullName(), messageId) // long
                .putExtra(Extra.RESULT_RECEIVER.fullName(), new ParcelableResultReceiverToCompletionHandler<PelvatixMessage>(resultHandler, Extra.MESSAGE));
    }

    /**
     * Builds a new intent for fetching the inbox message count
     * @param ctx Context the current Context
     * @param resultHandler The handler which will get called with the message count or any error that might occur
     * @return Newly forged intent
     */
    public static Intent getInboxMessageCountIntent(Context ctx, PelvatixOperationCompletionHandler<InboxMessageCount> resultHandler) {

        // The count is read as one Parcelable under INBOX_MESSAGE_COUNT.
        return intentForServiceWithAction(ctx, Action.GET_INBOX_MESSAGE_COUNT)
                .putExtra(Extra.RESULT_RECEIVER.fullName(), new ParcelableResultReceiverToCompletionHandler<InboxMessageCount>(resultHandler, Extra.INBOX_MESSAGE_COUNT));
    }


    /**
     * Creates an intent for setting the status of an inbox message
     * @param ctx Current Context
     * @param messageId Message ID of the message to mark
     * @param newStatus New status for the message
     * @param completionHandler Completion handler called when the server supplies a result to this operation
     * @return Newly forged intent
     */
    public static Intent getSetInboxMessageStatusIntent(Context ctx, long messageId, final PelvatixMessage.MessageStatus newStatus,
                                                        PelvatixOperationCompletionHandler<Long> completionHandler) {
        // The result is read from MESSAGE_ID, the same key used for the request's own message ID.
        return intentForServiceWithAction(ctx, Action.SET_INBOX_MESSAGE_STATUS)
                .putExtra(Extra.RESULT_RECEIVER.fullName(), new ResultReceiverToCompletionHandler<Long>(completionHandler, Extra.MESSAGE_ID) {
                    // The result is a primitive long, so this reads it with getLong instead of a
                    // parcelable getter.
                    @Override
                    Long extractParametrizedData(Bundle resultData, Extra resultExtraKey) {
                        // getLong returns 0 when the key is absent, so a missing ID shows up as 0,
                        // not null.
                        return resultData.getLong(resultExtraKey.fullName());
                    }
                })
                .putExtra(Extra.MESSAGE_ID.fullName(), messageId)
                .putExtra(Extra.MESSAGE_STATUS.fullName(), newStatus);
    }

    /**
     * Creates the intent that will clear the app's inbox
     * @param ctx Current Context
     * @param completionHandler Completion handler called when the server supplies a result to this operation
     * @return Newly forged intent
     */
    public static Intent getClearInboxIntent(Context ctx, PelvatixOperationCompletionHandler<Void> completionHandler) {
        // There is no payload, so the extra key passed is null and the handler only gets the
        // result code.
        return intentForServiceWithAction(ctx, Action.CLEAR_INBOX)
                .putExtra(Extra.RESULT_RECEIVER.fullName(), new ResultReceiverToCompletionHandler<Void>(completionHandler, null) {
                    // The key is null here, so this must not read from the bundle.
                    @Override
                    Void extractParametrizedData(Bundle resultData, Extra resultExtraKey) {
                        return null;
                    }
                });
    }

    /**
     * Creates an intent for marking all inbox messages as read
     * @param ctx Current Context
     * @param completionHandler Completion handler called when the server supplies a result to this operation
     * @return Newly forged intent
     */
    public static Intent getMarkAllMessagesReadIntent(Context ctx, PelvatixOperationCompletionHandler<Void> completionHandler) {
        // Like clearing the inbox, only the result code matters for this request.
        return intentForServiceWithAction(ctx, Action.MARK_ALL_MESSAGES_READ)
                .putExtra(Extra.RESULT_RECEIVER.fullName(), new ResultReceiverToCompletionHandler<Void>(completionHandler, null) {
                    // Always returns null, because this operation has no data to hand back.
                    @Override
                    Void extractParametrizedData(Bundle resultData, Extra resultExtraKey) {
                        return null;
                    }
                });
    }

    /**
     * Adds an action and an explicit target class to intent
     * @param context The current Context
     * @param action Action to store in the returned intent
     * @return {@link android.content.Intent} with an action and a target class component.
     */
    static Intent intentForServiceWithAction(Context context, Action action) {
        // The action string tells the service which operation to run.
        Intent intent = new Intent(action.fullName());
        // The explicit class makes the intent go only to PelvatixService, whatever the action
        // string is.
        intent.setClass(context, PelvatixService.class);
        return intent;
    }
}
