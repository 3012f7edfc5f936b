package com.pelvatix.sdk.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelvatix.sdk.android.datatypes.Bitplace;
import com.pelvatix.sdk.android.datatypes.PelvatixImage;
import com.pelvatix.sdk.android.datatypes.PelvatixMessage;
import com.pelvatix.sdk.android.datatypes.InboxMessageCount;
import com.pelvatix.sdk.android.datatypes.Tag;
import com.pelvatix.sdk.android.datatypes.TagsByPelvatix;
import com.pelvatix.sdk.android.datatypes.UpdateRegionBitplace;
import com.pelvatix.sdk.android.log.ProductionLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Singleton class that mediates between the client application and the pelvatix SDK service.
 * This class is responsible for converting client calls to service intents, and for converting the service responses back into
 * completion handler calls for the client app.
 * 
 */
public class PelvatixSDK
{
	private static final Logger LOG = getLogger(PelvatixSDK.class);

	/**
	 * The sdk singleton instance
	 */
	private static final PelvatixSDK INSTANCE = new PelvatixSDK();

	/**
	 * Weak reference to the application context.
	 */
	private WeakReference<Context> appContextReference;

	/**
	 * The customer credentials provided on start
	 */
	private CustomerCredentials customerCredentials;

	/**
	 * Identifies whether the SDK has been initialized or not - it needs to be inited before being fully used by the client application.
	 */
	private boolean isInitialized = false;

	/**
	 * The SDK parameters persistent storage accessor
	 */
	private PelvatixSDKParameters sdkParams;

	static final boolean TEST_MODE_ENABLED = false;

	/**
	 * Builds the number by concatenating four two-digit fields, so the arguments 13, 9, 26, 1 give
	 * "13092601" and the result 13092601. Each field must stay below 100 or the digits of
	 * neighbouring fields run together.
	 */
	public static final long getBuildNumber()
	{
		final String buildNumberString = String.format("%02d%02d%02d%02d",
				Integer.valueOf(13),
				Integer.valueOf(9),
				Integer.valueOf(26),
				Integer.valueOf(1));
		return Long.valueOf(buildNumberString);
	}

	/**
	 * Fetches the SDK singleton instance.
	 * The SDK must have been properly inited before calling this function.
	 * @return The SDK singleton.
	 * @throws IllegalStateException if the SDK has not been inited yet
	 */
	public static PelvatixSDK getInstance()
	{
		// Unlike start(), this never initializes the singleton, so any call made before start()
		// fails fast here instead of hitting a null sdkParams later.
		if (!INSTANCE.isInitialized())
		{
			throw new IllegalStateException(
					"Pelvatix SDK has not been initialized yet.  Please call PelvatixSDK.start() before accessing its instance.");
		}
		return INSTANCE;
	}

	/**
	 * Starts the PlacesSDK service.
	 * Registers the UA API if required and (re)starts the service.
	 * @param context the application context.
	 * @param customerId the customerId for your application, provided by pelvatix.
	 * @param customerSecret the customerSecret for your application, provided by pelvatix.
	 * @param uaReleaseId the UA registered release id of the application
	 * @return the now initialized PlacesSDK main interface.
	 */
	public static PelvatixSDK start(Context context, String customerId, String customerSecret, String uaReleaseId)
	{
		// Passes a no-op handler so the full overload can call the handler without null checks on
		// either the register or the already-registered path.
		return start(context, customerId, customerSecret, uaReleaseId, new PelvatixOperationCompletionHandler<Void>()
		{
			@Override
			public void onOperationComplete(int resultCode, Void result)
			{
			}
		});
	}

	/**
	 * Starts the PlacesSDK service.
	 * Registers the UA API if required and (re)starts the service.
	 * @param context the application context
	 * @param customerId the customerId for your application, provided by pelvatix.
	 * @param customerSecret the customerSecret for your application, provided by pelvatix.
	 * @param uaReleaseId the UA registered release id of the application
	 * @param resultHandler the callback interface to retrieve the success or failure of the operation (no parametrized data is present).
	 * @return The now initialized PlacesSDK main interface for client usage.
	 */
	public static PelvatixSDK start(Context context, String customerId, String customerSecret, String uaReleaseId,
			final PelvatixOperationCompletionHandler<Void> resultHandler)
	{
		// Null arguments are turned into empty strings before persisting, so the stored provided
		// values are never null and equals() comparisons in needsToRegisterUA cannot throw.
		if (customerId == null)
		{
			customerId = "";
		}
		if (customerSecret == null)
		{
			customerSecret = "";
		}
		if (uaReleaseId == null)
		{
			uaReleaseId = "";
		}
		// Initialization must come first: it persists the provided values that needsToRegisterUA
		// compares against, and it sets the context that registerUA and startService read.
		initializeInstance(context, new CustomerCredentials(customerId, customerSecret), uaReleaseId);
		// Registration is only requested when the stored registered customer id or release id is
		// empty or differs from what was just provided; otherwise the handler is told success at
		// once, synchronously on the caller's thread.
		if (INSTANCE.needsToRegisterUA())
		{
			INSTANCE.registerUA(resultHandler);
		}
		else
		{
			/* Simply confirm the handler that the operation was successful without registering the UA API.  The user already have a registered session */
			resultHandler.onOperationComplete(ResultCode.RESULT_SUCCESS.code(), null);
		}
		// The service is (re)started on every start() call, whether or not registration was
		// requested, and after the result handler may already have been invoked.
		final Intent lifecycleIntent = PelvatixServiceHelper.restoreServiceIntent(context);
		context.startService(lifecycleIntent);
		return INSTANCE;
	}

	/**
	 * Inits the PlacesSDK instance.
	 * The parameters of the application and the customer are stored in persistent storage to detect future application changes.
	 * @param context the application context
	 * @param credentials the customerId and customerSecret for this application
	 * @param uaReleaseId the UA registered release id of the application
	 */
	private static void initializeInstance(Context context, CustomerCredentials credentials, String uaReleaseId)
	{
		// Only the application context is kept, so an Activity passed by the caller is not held by
		// the singleton.
		Context appContext = context.getApplicationContext();
		// A new parameters accessor replaces any earlier one on each start(); it keeps a static
		// weak reference to the same application context.
		INSTANCE.sdkParams = new PelvatixSDKParameters(appContext);

		/* Keep track of the provided credentials, to detect future changes that require UA re-registration */
		INSTANCE.sdkParams.persistProvidedInitializationData(credentials, uaReleaseId);

		INSTANCE.customerCredentials = credentials;
		INSTANCE.appContextReference = new WeakReference<Context>(appContext);
		// Set last, so getInstance() only succeeds once credentials, params and the context
		// reference are all assigned.
		INSTANCE.isInitialized = true;
	}

	/**
	 * Checks whether the SDK has been initialized or not
	 * @return a boolean to indicate whether the SDK has been initialized
	 */
	private boolean isInitialized()
	{
		return this.isInitialized;
	}

	private boolean needsToRegisterUA()
	{
		return this.sdkParams.needsToRegisterUA();
	}

	/**
	 * Validates the credentials and asks the service to register the UA
	 * @param resultHandler the completion handler to call on completion
	 */
	private void registerUA(PelvatixOperationCompletionHandler<Void> resultHandler)
	{
		// Every service call is skipped silently when the weak context has been cleared; the
		// result handler is then never called.
		if (checkContext())
		{
			// Runs before the intent is built, so invalid credentials stop registration here by
			// throwing instead of reaching the service.
			this.customerCredentials.validateOrThrow();
			final Intent registerUAIntent = PelvatixServiceHelper.makeRegisterUAIntent(getContext(), new ResultReceiverToCompletionHandler<Void>(
					resultHandler, null)
			{
				@Override
				Void extractParametrizedData(Bundle extra, PelvatixService.Extra resultDataKey)
				{
					// Registration returns no payload; the handler only receives the result code.
					return null;
				}
			});
			this.startService(registerUAIntent);
		}
	}

	/**
	 * Creates a bitplace service side
	 * @param bitplace The contents of the bitplace
	 * @param resultHandler Result handler
	 */
	public void createBitplace(Bitplace bitplace, PelvatixOperationCompletionHandler<Bitplace> resultHandler)
	{
		if (checkContext())
		{
			final Intent createBitplaceIntent = PelvatixServiceHelper.makeCreateBitplaceIntent(getContext(),
					bitplace,
					new ParcelableResultReceiverToCompletionHandler<Bitplace>(resultHandler, PelvatixService.Extra.BITPLACE));
			this.startService(createBitplaceIntent);
		}
	}

	/**
	 * Updates a bitplace service side
	 * @param bitplace The contents of the bitplace
	 * @param resultHandler Result handler
	 */
	public void updateBitplace(Bitplace bitplace, PelvatixOperationCompletionHandler<Bitplace> resultHandler)
	{
		if (checkContext())
		{
			final Intent updateBitplaceIntent = PelvatixServiceHelper.makeUpdateBitplaceIntent(getContext(),
					bitplace,
					new ParcelableResultReceiverToCompletionHandler<Bitplace>(resultHandler, PelvatixService.Extra.BITPLACE));
			this.startService(updateBitplaceIntent);
		}
	}

	/**
	 * Attempts to retrieve a Bitplace from the backend, using the bitplace id
	 * @param bitplaceId The id for the bitplace to fetch
	 * @param resultHandler Result handler
	 */
	public void fetchBitplace(long bitplaceId, PelvatixOperationCompletionHandler<Bitplace> resultHandler)
	{
		if (checkContext())
		{
			final Intent readBitplaceIntent = PelvatixServiceHelper.makeReadBitplaceIntent(getContext(),
					bitplaceId,
					new ParcelableResultReceiverToCompletionHandler<Bitplace>(resultHandler, PelvatixService.Extra.BITPLACE));
			this.startService(readBitplaceIntent);
		}
	}

	/**
	 * Performs a request to fetch the PelvatixImage from the backend, using its id.
	 * If the Image is already present in the cache file it is used.
	 * @param imageId The id of the image to fetch
	 * @param resultHandler Result handler
	 */
	public void fetchImage(long imageId, PelvatixOperationCompletionHandler<PelvatixImage> resultHandler)
	{
		if (checkContext())
		{
			// A cache hit completes synchronously on the caller's thread; a miss completes later
			// through the service result receiver.
			if (this.isImageCached(imageId))
			{
				resultHandler.onOperationComplete(ResultCode.RESULT_SUCCESS.code(), this.getCachedImage(imageId));
			}
			else
			{
				final Intent readImageIntent = PelvatixServiceHelper.makeReadImageIntent(getContext(),
						imageId,
						new ParcelableResultReceiverToCompletionHandler<PelvatixImage>(resultHandler, PelvatixService.Extra.IMAGE));
				this.startService(readImageIntent);
			}
		}
	}

	/**
	 * Checks the local cache for the Image file for the specified imageId.
	 * @param imageId The id of the image to check.
	 * @return true The image is available locally in the cache directory.
	 */
	public boolean isImageCached(long imageId)
	{
		// Only checks whether the cached file exists; it does not read the image.
		final PelvatixImage image = new PelvatixImage(getContext(), imageId);
		return image.fileExists();
	}

	/**
	 * Retrieves the cached PelvatixImage from the local cache
	 * @param imageId The id of the image to fetch
	 * @return The Cached image. null if not available
	 */
	public PelvatixImage getCachedImage(long imageId)
	{
		final PelvatixImage image = new PelvatixImage(getContext(), imageId);
		// Builds a new image object for each call and returns null when the file is missing, so
		// callers of this public method must handle null.
		return image.fileExists() ? image : null;
	}

	/**
	 * Fetches a set of Tags, identified by the Tag Type parameter
	 * @param tagType The tag type to retrieve
	 * @param resultHandler The callback wrapper to call when the tags content has been fetched from the service
	 */
	public void getTagsByTagType(Tag.TagType tagType, PelvatixOperationCompletionHandler<ArrayList<Tag>> resultHandler)
	{
		if (checkContext())
		{
			final Intent getTagsByTagTypeIntent = PelvatixServiceHelper.makeGetTagsByTagTypeIntent(getContext(),
					tagType,
					new ResultReceiverToCompletionHandler<ArrayList<Tag>>(resultHandler, PelvatixService.Extra.TAGS)
					{
						@Override
						ArrayList<Tag> extractParametrizedData(Bundle extra, PelvatixService.Extra resultDataKey)
						{
							return extra.getParcelableArrayList(resultDataKey.fullName());
						}
					});
			this.startService(getTagsByTagTypeIntent);
		}
	}

	/**
	 * Fetches a set of Tag identifier numbers.
	 * @param tagNames The set of strings identifying the tag's names.
	 * @param tagType The Tag type to which tags with these names belong.
	 * @param resultHandler The completion handler callback.
	 */
	public void getTagIdsByTags(String[] tagNames, Tag.TagType tagType, PelvatixOperationCompletionHandler<long[]> resultHandler)
	{
		if (checkContext())
		{
			final Intent getTagIdsByTagsIntent = PelvatixServiceHelper.makeGetTagIdsByTagsIntent(getContext(),
					tagNames,
					tagType,
					new ResultReceiverToCompletionHandler<long[]>(resultHandler, PelvatixService.Extra.TAG_IDS)
					{
						@Override
						long[] extractParametrizedData(Bundle extra, PelvatixService.Extra resultDataKey)
						{
							return extra.getLongArray(resultDataKey.fullName());
						}
					});
			this.startService(getTagIdsByTagsIntent);
		}
	}

	/**
	 * Fetches the tags related to the provided set of pelvatix
	 * @param pelvatixIds The set of pelvatix ids to retrieve the tags from.
	 * @param resultHandler The completion handler callback
	 */
	public void getTagsByPelvatix(long[] pelvatixIds, PelvatixOperationCompletionHandler<TagsByPelvatix> resultHandler)
	{
		if (checkContext())
		{
			final Intent getTagsByBpIntent = PelvatixServiceHelper.makeGetTagsByPelvatixIntent(
					getContext(),
					pelvatixIds,
					new ParcelableResultReceiverToCompletionHandler<TagsByPelvatix>(resultHandler, PelvatixService.Extra.TAGS_BY_PELVATIX));
			this.startService(getTagsByBpIntent);
		}
	}

	/**
	 * Fetches inbox messages with page origin and page size 0, sorted by date.
	 * @param resultHandler The completion handler to call with the resulting list
	 */
	public void getInboxMessages(PelvatixOperationCompletionHandler<ArrayList<PelvatixMessage>> resultHandler)
	{
		// Page origin 0 and element count 0 are passed unchanged; how a zero count is treated is
		// decided by the service.
		getInboxMessages(0, 0, MessageSortType.DATE, resultHandler);
	}

	/**
	 * Fetches inbox messages, using the provided paging settings and sort type.
	 * @param pageOriginPosition The offset of the message element to start the page at.
	 * @param pageElementCount The size of the fetched page (the number of elements to fetch from the message set)
	 * @param sortType The type of sorting to apply
	 * @param resultHandler The completion handler to call with the resulting list
	 */
	public void getInboxMessages(int pageOriginPosition, int pageElementCount, MessageSortType sortType,
			PelvatixOperationCompletionHandler<ArrayList<PelvatixMessage>> resultHandler)
	{
		if (checkContext())
		{
			final Intent getInboxMessagesIntent = PelvatixServiceHelper.getInboxMessagesIntent(getContext(),
					pageOriginPosition,
					pageElementCount,
					sortType,
					resultHandler);
			this.startService(getInboxMessagesIntent);
		}
	}

	/**
	 * Fetches the Pelvatix message identified by the messageId.
	 * @param messageId The unique id of the message to fetch
	 * @param resultHandler The completion handler to call with the result
	 */
	public void getMessageById(long messageId, PelvatixOperationCompletionHandler<PelvatixMessage> resultHandler)
	{
		if (checkContext())
		{
			final Intent getMessageByIdIntent = PelvatixServiceHelper.getMessageByIdIntent(getContext(), messageId, resultHandler);
			this.startService(getMessageByIdIntent);
		}
	}

	/**
	 * Fetches the user's current number of inbox messages.
	 * @param resultHandler The completion handler to call with the InboxMessageCount object to process.
	 */
	public void getInboxMessageCount(PelvatixOperationCompletionHandler<InboxMessageCount> resultHandler)
	{
		if (checkContext())
		{
			final Intent getInboxMessageCountIntent = PelvatixServiceHelper.getInboxMessageCountIntent(getContext(), resultHandler);
			this.startService(getInboxMessageCountIntent);
		}
	}

	/**
	 * Changes the MessageStatus of a message, identified by its messageId.
	 * @param messageId The id of the message to perform the operation onto.
	 * @param messageStatus The MessageStatus to set
	 * @param resultHandler The completion handler to call with the resulting identifier, or to report on failure.
	 */
	public void setInboxMessageStatus(long messageId, PelvatixMessage.MessageStatus messageStatus, PelvatixOperationCompletionHandler<Long> resultHandler)
	{
		if (checkContext())
		{
			final Intent switchIntent = PelvatixServiceHelper.getSetInboxMessageStatusIntent(getContext(), messageId, messageStatus, resultHandler);
			this.startService(switchIntent);
		}
	}

	/**
	 * Clears the inbox messages.
	 * @param resultHandler The completion handler to call on completion
	 */
	public void clearInbox(final PelvatixOperationCompletionHandler<Void> resultHandler)
	{
		if (checkContext())
		{
			final Intent clearInboxIntent = PelvatixServiceHelper.getClearInboxIntent(getContext(), resultHandler);
			this.startService(clearInboxIntent);
		}
	}

	/**
	 * Marks all inbox message records as read - the decision to mark a message as READ is up to the caller,
	 * who should call this method through the SDK when the inbox view has been shown.
	 * @param resultHandler Completion handler
	 */
	public void markAllInboxMessagesRead(final PelvatixOperationCompletionHandler<Void> resultHandler)
	{
		if (checkContext())
		{
			final Intent markAllReadIntent = PelvatixServiceHelper.getMarkAllMessagesReadIntent(getContext(), resultHandler);
			this.startService(markAllReadIntent);
		}
	}

	/**
	 * Asks the Pelvatix service to update the tracking region around the given location.
	 * @param latitude The latitude of the region centre
	 * @param longitude The longitude of the region centre
	 * @param radius The radius of the region
	 */
	public void updateTrackingRegion(double latitude, double longitude, double radius)
	{
		if (checkContext())
		{
			final Intent updateTrackingRegionIntent = PelvatixServiceHelper.updateTrackingRegionIntent(getContext(), latitude, longitude, radius);
			this.startService(updateTrackingRegionIntent);
		}
	}

	/**
	 * Asks the PelvatixService to invalidate the current tracking region.
	 */
	public void invalidateCurrentTrackingRegion()
	{
		if (checkContext())
		{
			final Intent invalidateTrackingRegionIntent = PelvatixServiceHelper.invalidateTrackingRegionIntent(getContext());
			this.startService(invalidateTrackingRegionIntent);
		}
	}

	public void startLocationTracking()
	{
		if (checkContext())
		{
			final Intent startLocationTrackingIntent = PelvatixServiceHelper.startLocationTrackingIntent(getContext());
			this.startService(startLocationTrackingIntent);
		}
	}

	public void stopLocationTracking()
	{
		if (checkContext())
		{
			final Intent stopLocationTrackingIntent = PelvatixServiceHelper.stopLocationTrackingIntent(getContext());
			this.startService(stopLocationTrackingIntent);
		}
	}

	public boolean isLocationTrackingActive()
	{
		// Unlike the service calls, this and the other params accessors do not check the context;
		// they read sdkParams directly, which is only set after start().
		return this.sdkParams.getLocationTrackingActive();
	}

	public SessionState getSessionState()
	{
		return this.sdkParams.getSessionState();
	}

	public void setSelectedTagIds(long[] tagIds)
	{
		// The helper is opened and closed around each access, so no database handle is kept
		// between calls.
		PelvatixDatabaseOpenHelper dbOpenHelper = PelvatixDatabaseOpenHelper.instance(getContext());
		dbOpenHelper.setSelectedTagIds(tagIds);
		dbOpenHelper.close();

		// Changing the selected tags invalidates the current tracking region, so the region is
		// rebuilt with the new selection.
		this.invalidateCurrentTrackingRegion();
	}

	public long[] getSelectedTagIds()
	{
		PelvatixDatabaseOpenHelper dbOpenHelper = PelvatixDatabaseOpenHelper.instance(getContext());
		long[] selectedTagIds = dbOpenHelper.fetchSelectedTagIds();
		dbOpenHelper.close();
		return selectedTagIds;
	}

	public List<UpdateRegionBitplace> getCurrentRegionPelvatix()
	{
		List<UpdateRegionBitplace> pelvatix;
		if (!checkContext())
		{
			// With a cleared context an empty immutable list is returned instead of null; callers
			// must not try to add to it.
			pelvatix = Collections.emptyList();
		}
		else
		{
			PelvatixDatabaseOpenHelper dbOpenHelper = PelvatixDatabaseOpenHelper.instance(getContext());
			pelvatix = dbOpenHelper.fetchCurrentRegionPelvatix();
			dbOpenHelper.close();
		}
		return pelvatix;
	}

	/**
	 * Set UI notification parameters for push bitplace messages.
	 * @param iconResourceId The icon to display for the notification
	 * @param onClickAction On click action string for the notification.
	 * @param titleResourceId The message title resource id for the notification
	 * @param textResourceId The message content resource id for the text to display on the notification
	 */
	public void enableUINotificationsOnPushMessage(int iconResourceId, String onClickAction, int titleResourceId,
			int textResourceId)
	{
		PelvatixSDKParameters.PushMessageUINotificationSettings settings = new PelvatixSDKParameters.PushMessageUINotificationSettings();
		settings.enabled = true;
		settings.icon = iconResourceId;
		settings.onClickAction = onClickAction;
		settings.title = titleResourceId;
		settings.text = textResourceId;
		// Writes all five fields together; a later call replaces every earlier setting, including
		// the on-click action.
		this.sdkParams.setPushMessageUINotificationSettings(settings);
	}

	/**
	 * Return the number of received push messages
	 * @return the number of received push messages
	 */
	public int getReceivedPushMessagesCount()
	{
		return this.sdkParams.getReceivedPushMessagesCount();
	}

	/**
	 * Disable ui notifications from push bitplace messages
	 */
	public void disableUINotificationsOnPushMessage()
	{
		// A default settings object has enabled false, zero resource ids and a null action, so
		// disabling also clears the stored values.
		this.sdkParams.setPushMessageUINotificationSettings(new PelvatixSDKParameters.PushMessageUINotificationSettings());
	}

	/**
	 * Checks for the context reference to be valid before performing service intent tasks
	 * If found to be invalid, an error will be logged.
	 * @return true if the context is valid, false otherwise.
	 */
	private boolean checkContext()
	{
		// getContext() logs an error when the reference is cleared, so a failed check always
		// leaves a log line.
		return getContext() != null;
	}

	private Context getContext()
	{
		final Context result = this.appContextReference.get();
		if (result == null)
		{
			LOG.error("Application context weak reference has been found cleared");
		}
		return result;
	}

	/**
	 * Wrapper method to start a Service intent with the configured appContext.
	 * @param intent The intent to start the service with
	 */
	private void startService(Intent intent)
	{
		// Callers must call checkContext() first; if the reference were cleared in between,
		// getContext() would return null and this line would throw.
		this.getContext().startService(intent);
	}

	/**
	 * Creates a logger for the class.
	 *
	 * @param cls The class of the client.
	 * @return A production logger instance.
	 */
	public static Logger getLogger(Class<?> cls)
	{
		// The class argument is ignored; every caller gets a new ProductionLogger.
		return new ProductionLogger();
	}

	/**
	 * Enum representing the status of the service CS (client to server) communication session for the user.
	 *
	 * 	NOT_ESTABLISHED		: the UA needs to be registered.
	 * 	ESTABLISHED			: the UA is registered with the current provided parameters.
	 *
	 */
	public enum SessionState
	{
		NOT_ESTABLISHED,
		ESTABLISHED,
	}

	/**
	 * Enum with all valid result codes.
	 * Result handlers are expected to define callback actions according to the returned value.
	 *
	 * 	RESULT_SUCCESS	: the operation has completed successfully.
	 * 	RESULT_FAILURE	: the operation has not completed successfully.
	 */
	public static enum ResultCode
	{
		RESULT_SUCCESS(0),
		RESULT_FAILURE(-1);

		/**
		 * Reverse lookup from code to constant, filled once when the enum class loads; the map is
		 * sized to the number of constants.
		 */
		private static final Map<Integer, ResultCode> intToTypeMap = new HashMap<Integer, ResultCode>(ResultCode.values().length);

		static
		{
			for (ResultCode type : ResultCode.values())
			{
				intToTypeMap.put(type.code(), type);
			}
		}

		int code;

		private ResultCode(int code)
		{
			this.code = code;
		}

		/**
		 * Returns the integer value associated with this result code enum
		 * @return The result code.
		 */
		public int code()
		{
			return this.code;
		}

		/**
		 * @return true if the result code represent a successful operation, false if the operation has failed.
		 */
		public boolean isSuccessful()
		{
			return this == ResultCode.RESULT_SUCCESS;
		}

		/**
		 * Returns the enum instance from the integer value.
		 * If the integer is not a valid result code, null will be returned.
		 * @param code The integer to inspect.
		 * @return The parsed result code instance.
		 */
		public static ResultCode fromCode(int code)
		{
			// Codes other than 0 and -1 return null rather than throwing, so callers must check
			// for null before calling isSuccessful().
			return intToTypeMap.get(code);
		}
	}

}
