/*
 * An Android started service that takes commands as intents, runs each one against a backend
 * communication processor or a location monitor, and reports back through a ResultReceiver or
 * local broadcasts. onStartCommand turns the intent's action string into an Action constant, whose
 * wrapped command reads its inputs from the Extra keys and starts an asynchronous backend call.
 * The location monitor calls back into the service for IN and OUT events, new tracking regions and
 * tracking stops. The service reports each event to the backend, broadcasts it and keeps the set
 * of currently-in bitplaces in the database, so that a restart (null intent or RESTORE) can resume
 * tracking without producing false events. After these steps the service checks whether the
 * processor is idle and tracking is off, and if so it stops itself.
 */
package com.pelvatix.sdk.android;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;

import com.pelvatix.sdk.android.datatypes.Bitplace;
import com.pelvatix.sdk.android.datatypes.BitplaceEvent;
import com.pelvatix.sdk.android.datatypes.BitplaceEvent.EventType;
import com.pelvatix.sdk.android.datatypes.PelvatixImage;
import com.pelvatix.sdk.android.datatypes.PelvatixMessage;
import com.pelvatix.sdk.android.datatypes.PelvatixPushMessage;
import com.pelvatix.sdk.android.datatypes.InboxMessageCount;
import com.pelvatix.sdk.android.datatypes.Tag;
import com.pelvatix.sdk.android.datatypes.TagsByPelvatix;
import com.pelvatix.sdk.android.datatypes.UpdateRegionBitplace;

import java.util.ArrayList;
import java.util.Set;

import org.slf4j.Logger;

/**
 * Acts as the LocationMonitor's delegate, so the monitor built in onCreate calls onInEvent,
 * onOutEvent, onNewTrackingRegionNeeded and onLocationTrackingStopped on this instance.
 */
public class PelvatixService extends Service implements LocationMonitor.LocationMonitorDelegate
{
	private static final Logger LOG = PelvatixSDK.getLogger(PelvatixService.class);

	//TODO: a parameter?	
	private static final double DEFAULT_UPDATE_REGION_RADIUS = 800; //meters
	
	/**
	 * Shared root of every command, extra and broadcast name; for example Extra.BITPLACE becomes
	 * "com.pelvatix.sdk.android.intent.extra.BITPLACE".
	 */
	private static final String NAMESPACE_PREFIX = "com.pelvatix.sdk.android.intent";
	
	/**
	 * Gives the full string that a constant uses as an intent action or an extra key.
	 */
	public interface NamespacedEnum {
		String fullName();
	}
	
	/**
	 * Each constant wraps an anonymous ActionCommand, and the enum implements ActionCommand itself
	 * by delegating to it. Request/response commands read a ResultReceiver and answer with a
	 * success or failure code once the backend completes. REPORT_BITPLACE_EVENT, the tracking
	 * commands and the GCM commands send no result.
	 */
	public enum Action implements NamespacedEnum, ActionCommand {
		REGISTER_UA(new ActionCommand() {
			@Override
			public void execute(PelvatixService service, Bundle intentExtras) {
				// Captured as final so the asynchronous completion handler can use it; callers
				// must put a RESULT_RECEIVER extra, because send is called on it unconditionally.
				final ResultReceiver resultReceiver = extractResultReceiver(intentExtras);
				service.backendCommunicationProcessor.registerUA(new BackendCommunicationProcessor.OperationCompletionHandler<Bitplace>(){
					@Override
					void onCompletion(boolean success, Bitplace involvedData) {
						// Only the result code is sent; the Bitplace handed to the handler is
						// dropped.
						resultReceiver.send(codeForSuccessValue(success), null);		
					}
				});
			}
		}),
		CREATE_BITPLACE(new ActionCommand() {
			@Override
			public void execute(PelvatixService service, Bundle intentExtras) {
				Bitplace bitplace = intentExtras.getParcelable(Extra.BITPLACE.fullName());
				final ResultReceiver resultReceiver = extractResultReceiver(intentExtras);
				service.backendCommunicationProcessor.createBitplace(bitplace, new BackendCommunicationProcessor.OperationCompletionHandler<Bitplace>() {
					@Override
					void onCompletion(boolean success, Bitplace returnedBitplace) {
						// The returned bitplace goes back under the same BITPLACE key as the
						// request and is added whatever the success flag, so receivers should
						// check the result code before reading it.
						Bundle resultBundle = new Bundle();
						resultBundle.putParcelable(Extra.BITPLACE.fullName(), returnedBitplace);
						resultReceiver.send(codeForSuccessValue(success), resultBundle);						
					}
				});
			}
		}),
		UPDATE_BITPLACE(new ActionCommand() {
			@Override
			public void execute(PelvatixService service, Bundle intentExtras) {
				Bitplace bitplace = intentExtras.getParcelable(Extra.BITPLACE.fullName());
				final ResultReceiver resultReceiver = extractResultReceiver(intentExtras);
				service.backendCommunicationProcessor.updateBitplace(bitplace, new BackendCommunicationProcessor.OperationCompletionHandler<Bitplace>() {
					@Override
					void onCompletion(boolean success, Bitplace returnedBitplace) {
						Bundle resultBundle = new Bundle();
						resultBundle.putParcelable(Extra.BITPLACE.fullName(), returnedBitplace);
						resultReceiver.send(codeForSuccessValue(success), resultBundle);						
					}
				});
			}
		}),
		FETCH_BITPLACE(new ActionCommand() {
			@Override
			public void execute(PelvatixService service, Bundle intentExtras) {
				// Bundle.getLong yields 0 when the key is absent, so an intent without BITPLACE_ID
				// asks for bitplace 0.
				long bitplaceId = intentExtras.getLong(Extra.BITPLACE_ID.fullName());
				final ResultReceiver resultReceiver = extractResultReceiver(intentExtras);
				service.backendCommunicationProcessor.fetchBitplace(bitplaceId, new BackendCommunicationProcessor.OperationCompletionHandler<Bitplace>() {
					@Override
					void onCompletion(boolean success, Bitplace returnedBitplace) {
						Bundle resultBundle = new Bundle();
						resultBundle.putParcelable(Extra.BITPLACE.fullName(), returnedBitplace);
						resultReceiver.send(codeForSuccessValue(success), resultBundle);						
					}
				});
			}
		}),
		FETCH_IMAGE(new ActionCommand() {
			@Override
			public void execute(PelvatixService service, Bundle intentExtras) {
				// Same pattern as FETCH_BITPLACE; a missing IMAGE_ID also reads as 0.
				long imageId = intentExtras.getLong(Extra.IMAGE_ID.fullName());
				final ResultReceiver resultReceiver = extractResultReceiver(intentExtras);
				service.backendCommunicationProcessor.fetchImage(imageId, new BackendCommunicationProcessor.OperationCompletionHandler<PelvatixImage>() {
					@Override
					void onCompletion(boolean success, PelvatixImage image) {
						Bundle resultBundle = new Bundle();
						resultBundle.putParcelable(Extra.IMAGE.fullName(), image);
						resultReceiver.send(codeForSuccessValue(success), resultBundle);						
					}
				});
			}
		}),
		GET_TAGS_BY_TAG_TYPE(new ActionCommand() {
			@Override
			public void execute(PelvatixService service, Bundle intentExtras) {
				// The tag type travels as a Serializable and is cast back; if the key is absent,
				// null is passed on to the processor.
				Tag.TagType tagType = (Tag.TagType)intentExtras.getSerializable(Extra.TAG_TYPE.fullName());
				final ResultReceiver resultReceiver = extractResultReceiver(intentExtras);
				service.backendCommunicationProcessor.getTagsByTagType(tagType, new BackendCommunicationProcessor.OperationCompletionHandler<ArrayList<Tag>>() {
					@Override
					void onCompletion(boolean success, ArrayList<Tag> tags) {
						Bundle resultBundle = new Bundle();
						resultBundle.putParcelableArrayList(Extra.TAGS.fullName(), tags);
						resultReceiver.send(codeForSuccessValue(success), resultBundle);						
					}
				});
			}
		}),
		GET_TAG_IDS_BY_TAGS(new ActionCommand() {
			@Override
			public void execute(PelvatixService service, Bundle intentExtras) {
				String[] tagNames = intentExtras.getStringArray(Extra.TAG_NAMES.fullName());
				Tag.TagType tagType = (Tag.TagType)intentExtras.getSerializable(Extra.TAG_TYPE.fullName());
				final ResultReceiver resultReceiver = extractResultReceiver(intentExtras);
				// Takes tag names plus one tag type and answers with a long[] of ids under
				// TAG_IDS.
				service.backendCommunicationProcessor.getTagIdsByTags(tagNames, tagType, new BackendCommunicationProcessor.OperationCompletionHandler<long[]>() {
					@Override
					void onCompletion(boolean success, long[] tagIds) {
						Bundle resultBundle = new Bundle();
						resultBundle.putLongArray(Extra.TAG_IDS.fullName(), tagIds);
						resultReceiver.send(codeForSuccessValue(success), resultBundle);						
					}
				});				
			}
		}),
		GET_TAGS_BY_PELVATIX(new ActionCommand() {
			@Override
			public void execute(PelvatixService service, Bundle intentExtras) {
				// A null array is passed through unchanged when BITPLACE_IDS is absent.
				long[] bitplaceIds = intentExtras.getLongArray(Extra.BITPLACE_IDS.fullName());
				final ResultReceiver resultReceiver = extractResultReceiver(intentExtras);
				service.backendCommunicationProcessor.getTagsByPelvatix(bitplaceIds, new BackendCommunicationProcessor.OperationCompletionHandler<TagsByPelvatix>() {
					@Override
					void onCompletion(boolean success, TagsByPelvatix tagsByPelvatix) {
						Bundle resultBundle = new Bundle();
						resultBundle.putParcelable(Extra.TAGS_BY_PELVATIX.fullName(), tagsByPelvatix);
						resultReceiver.send(codeForSuccessValue(success), resultBundle);						
					}
				});	
			}
		}),
		GET_INBOX_MESSAGES(new ActionCommand() {
			@Override
			public void execute(final PelvatixService service, Bundle intentExtras) {
				final ResultReceiver resultReceiver = extractResultReceiver(intentExtras);
				// Page origin and size both read as 0 when their extras are missing.
				int pageOrigin = intentExtras.getInt(Extra.PAGE_ORIGIN.fullName());
				int pageSize = intentExtras.getInt(Extra.PAGE_SIZE.fullName());
				MessageSortType sortType = (MessageSortType)intentExtras.getSerializable(Extra.SORT_TYPE.fullName());
				service.backendCommunicationProcessor.getInboxMessages(pageOrigin, pageSize, sortType, new BackendCommunicationProcessor.OperationCompletionHandler<ArrayList<PelvatixMessage>>() {
					@Override
					void onCompletion(boolean success, ArrayList<PelvatixMessage> messages) {
						Bundle resultBundle = new Bundle();
						resultBundle.putParcelableArrayList(Extra.MESSAGES.fullName(), messages);
						resultReceiver.send(codeForSuccessValue(success), resultBundle);						
					}
				});	
			}
		}),
		SET_INBOX_MESSAGE_STATUS(new ActionCommand() {
			@Override
			public void execute(PelvatixService service, Bundle intentExtras) {
				final ResultReceiver resultReceiver = extractResultReceiver(intentExtras);
				long messageId = intentExtras.getLong(Extra.MESSAGE_ID.fullName());
				PelvatixMessage.MessageStatus status = (PelvatixMessage.MessageStatus)intentExtras.getSerializable(Extra.MESSAGE_STATUS.fullName());
				// putLong unboxes the Long given to the handler, so the processor must hand back a
				// non-null id here.
				service.backendCommunicationProcessor.setInboxMessageStatus(messageId, status, new BackendCommunicationProcessor.OperationCompletionHandler<Long>() {
					@Override
					public void onCompletion(boolean success, Long messageId) {
						Bundle resultBundle = new Bundle();
						resultBundle.putLong(Extra.MESSAGE_ID.fullName(), messageId);	
						resultReceiver.send(codeForSuccessValue(success), resultBundle);							
					}
				});					
			}
		}),
		CLEAR_INBOX(new ActionCommand() {
			@Override
			public void execute(PelvatixService service, Bundle intentExtras) {
				final ResultReceiver resultReceiver = extractResultReceiver(intentExtras);
				// Like MARK_ALL_MESSAGES_READ, this answers with a code and no bundle.
				service.backendCommunicationProcessor.clearInbox(new BackendCommunicationProcessor.OperationCompletionHandler<Void>() {
					@Override
					void onCompletion(boolean success, Void involvedData) {
						resultReceiver.send(codeForSuccessValue(success), null);		
					}
				});				
			}
		}),
		MARK_ALL_MESSAGES_READ(new ActionCommand() {
			@Override
			public void execute(PelvatixService service, Bundle intentExtras) {
				final ResultReceiver resultReceiver = extractResultReceiver(intentExtras);
				service.backendCommunicationProcessor.markAllInboxMessagesRead(new BackendCommunicationProcessor.OperationCompletionHandler<Void>() {
					@Override
					void onCompletion(boolean success, Void involvedData) {
						resultReceiver.send(codeForSuccessValue(success), null);		
					}
				});							
			}
		}),
		GET_MESSAGE(new ActionCommand() {
			@Override
			public void execute(PelvatixService service, Bundle intentExtras) {
				long messageId = intentExtras.getLong(Extra.MESSAGE_ID.fullName());
				final ResultReceiver resultReceiver = extractResultReceiver(intentExtras);
				service.backendCommunicationProcessor.getMessage(messageId, new BackendCommunicationProcessor.OperationCompletionHandler<PelvatixMessage>() {
					@Override
					void onCompletion(boolean success, PelvatixMessage message) {
						Bundle resultBundle = new Bundle();
						resultBundle.putParcelable(Extra.MESSAGE.fullName(), message);
						resultReceiver.send(codeForSuccessValue(success), resultBundle);						
					}
				});								
			}
		}),
		GET_INBOX_MESSAGE_COUNT(new ActionCommand() {
			@Override
			public void execute(PelvatixService service, Bundle intentExtras) {
				final ResultReceiver resultReceiver = extractResultReceiver(intentExtras);
				// The count comes back as a Parcelable under INBOX_MESSAGE_COUNT.
				service.backendCommunicationProcessor.getInboxMessageCount(new BackendCommunicationProcessor.OperationCompletionHandler<InboxMessageCount>() {
					@Override
					void onCompletion(boolean success, InboxMessageCount messageCount) {
						Bundle resultBundle = new Bundle();
						resultBundle.putParcelable(Extra.INBOX_MESSAGE_COUNT.fullName(), messageCount);
						resultReceiver.send(codeForSuccessValue(success), resultBundle);						
					}
				});														
			}
		}),
		/**
		 * Sends an externally built event straight to the backend. It is not broadcast and does
		 * not change the persisted IN set, unlike monitor events that go through onBitplaceEvent.
		 */
		REPORT_BITPLACE_EVENT(new ActionCommand() {
			@Override
			public void execute(PelvatixService service, Bundle intentExtras) {
				BitplaceEvent event = intentExtras.getParcelable(Extra.BITPLACE_EVENT.fullName());
				service.backendCommunicationProcessor.sendBitplaceEvent(event);
			}
		}),
		UPDATE_TRACKING_REGION(new ActionCommand() {
			@Override
			public void execute(PelvatixService service, Bundle intentExtras) {
				// Missing coordinates read as 0.0; the values take the same updateTrackingRegion
				// path as monitor-driven updates.
				double latitude = intentExtras.getDouble(Extra.LATITUDE.fullName());
				double longitude = intentExtras.getDouble(Extra.LONGITUDE.fullName());
				double radius = intentExtras.getDouble(Extra.RADIUS.fullName());
				service.updateTrackingRegion(latitude, longitude, radius);
			}
		}),
		CONFIRM_GCM_NOTIFICATION(new ActionCommand() {
			
			@Override
			public void execute(PelvatixService service, Bundle intentExtras) {
				// This is the only command that tolerates null extras; without them a null
				// registration id is passed on.
				LOG.trace("service:" + service + " intentExtras:" + intentExtras);
				String explicitRegistrationId = null;
				if (intentExtras != null)
				{
					explicitRegistrationId = intentExtras.getString(Extra.GCM_REGISTRATION_ID.fullName());
				}
				service.confirmGcmNotification(explicitRegistrationId);
			}
		}),
		START_LOCATION_TRACKING(new ActionCommand() {
			@Override
			public void execute(PelvatixService service, Bundle intentExtras) {
				// Persists the tracking flag through startTrackingLocation, so the flag survives a
				// service restart.
				service.startTrackingLocation();
			}
		}),
		STOP_LOCATION_TRACKING(new ActionCommand() {
			@Override
			public void execute(PelvatixService service, Bundle intentExtras) {
				service.stopTrackingLocation();
				//user explicitly asked to stop tracking, so main quest (service behavior) was completed.
				//We'll want to kill the message UI notifications (also explicitly asked by the user)
				service.clearUINotifications();
			}
		}),
		INVALIDATE_TRACKING_REGION(new ActionCommand() {
			@Override
			public void execute(PelvatixService service, Bundle intentExtras) {
				// Has no effect on the monitor when it is null.
				service.invalidateCurrentTrackingRegion();	
			}
		}),
		GCM_MESSAGE_AVAILABLE(new ActionCommand() {
			@Override
			public void execute(PelvatixService service, Bundle intentExtras) {
				// Hands off to onGcmMessageReceived, which counts the message, confirms it,
				// broadcasts it and may show a notification.
				PelvatixPushMessage pushMessage = intentExtras.getParcelable(Extra.PUSH_MESSAGE.fullName());
				service.onGcmMessageReceived(pushMessage);
			}
		}),
		RESTORE(new ActionCommand() {
			@Override
			public void execute(PelvatixService service, Bundle intentExtras) {
				LOG.info("Restoring service state");
				// Same routine as the null-intent restart in onStartCommand.
				service.restoreLastPersistedState();
				}
		});
		
		
		/**
		 * The same string as BroadcastAction's prefix, so commands and broadcasts share one
		 * namespace and differ only by constant name; none of the current names collide.
		 */
		static final String ACTION_NAMESPACE_PREFIX = NAMESPACE_PREFIX + ".action.";
		
		final ActionCommand actionCommand;
		
		private Action(ActionCommand _actionCommand)
		{
			this.actionCommand = _actionCommand;
		}
		
		@Override
		public String fullName() {
			return ACTION_NAMESPACE_PREFIX + name();
		}
		
		/**
		 * Strips the prefix and looks the rest up by name, e.g.
		 * "com.pelvatix.sdk.android.intent.action.FETCH_IMAGE" gives FETCH_IMAGE. A null name
		 * throws NullPointerException; a wrong prefix or an unknown suffix throws
		 * IllegalArgumentException. onStartCommand does not catch either.
		 */
		static Action fromFullActionName(String fullActionName) {
			if (fullActionName == null) {
				throw new NullPointerException();
			}
			if (fullActionName.startsWith(ACTION_NAMESPACE_PREFIX) == false) {
				throw new IllegalArgumentException();
			}
			String actionName = fullActionName.substring(ACTION_NAMESPACE_PREFIX.length());
			return Action.valueOf(actionName);
		}

		@Override
		public void execute(PelvatixService service, Bundle intentExtras) {
			actionCommand.execute(service, intentExtras);			
		}
		
		/**
		 * Bundle.getParcelable returns null when the key is absent.
		 */
		static ResultReceiver extractResultReceiver(Bundle intentExtras)
		{
			return intentExtras.getParcelable(Extra.RESULT_RECEIVER.fullName());
		}
		
		/**
		 * Maps the backend's boolean onto the SDK's public result codes used by every
		 * ResultReceiver reply.
		 */
		static int codeForSuccessValue(boolean success)
		{
			return success ? PelvatixSDK.ResultCode.RESULT_SUCCESS.code() : PelvatixSDK.ResultCode.RESULT_FAILURE.code();
		}
	}
	
	/**
	 * Keys for intent extras and result bundles. BITPLACE, MESSAGE_ID, BITPLACE_EVENT and
	 * PUSH_MESSAGE serve both as request keys and as response or broadcast keys.
	 */
	public enum Extra implements NamespacedEnum {
		BITPLACE,
		BITPLACE_ID,
		BITPLACE_IDS,
		
		IMAGE,
		IMAGE_ID,
		
		REGION_PELVATIX,

		TAGS, TAGS_BY_PELVATIX,
		TAG_IDS,
		TAG_NAMES,
		TAG_TYPE,
		
		BITPLACE_EVENT,

		LATITUDE, LONGITUDE, RADIUS, //About tracking area
		
		PAGE_ORIGIN, PAGE_SIZE, SORT_TYPE,
		MESSAGE_ID, MESSAGE_STATUS, MESSAGES, MESSAGE, INBOX_MESSAGE_COUNT,
		
		PUSH_MESSAGE,
		
		GCM_REGISTRATION_ID,
		
		SUCCESS,
		RESULT_RECEIVER; //Result receiver for all "send & ask" type of interaction
		
		
		final static String EXTRA_NAMESPACE_PREFIX = NAMESPACE_PREFIX + ".extra.";
		
		@Override
		public String fullName() {
			return EXTRA_NAMESPACE_PREFIX + name();
		}
	}
	
	/**
	 * Sent through LocalBroadcastManager, so only receivers registered with it inside this process
	 * get them.
	 */
	public enum BroadcastAction implements NamespacedEnum {
		TRACKING_REGION_UPDATED,
		BITPLACE_EVENT_NOTIFICATION,
		EVENT_LIST_UPDATED,
		PUSH_MESSAGE_RECEIVED;

		final static String ACTION_NAMESPACE_PREFIX = NAMESPACE_PREFIX + ".action.";

		@Override
		public String fullName() {
			return ACTION_NAMESPACE_PREFIX + name();
		}			
	}
	
	/**
	 * One unit of work run against the service with the incoming intent's extras, which may be
	 * null.
	 */
	private interface ActionCommand
	{
		void execute(PelvatixService service, Bundle intentExtras);
	}
	
	/**
	 * Created in onCreate. Its completion handlers call back into the service later, after the
	 * command that started them has returned.
	 */
	private BackendCommunicationProcessor backendCommunicationProcessor;
	private LocationMonitor locationMonitor;
	private PelvatixSDKParameters sdkParams;
	private PelvatixDatabaseOpenHelper dbHelper;
	



	//--------------------------//
	//--Service lifecycle code--//
	//------------------------//
	
	/* (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		LOG.info("Creating Pelvatix Service");

		// Built before the processor because initBackendCommunicationsProcessor passes sdkParams
		// to its constructor.
		sdkParams = new PelvatixSDKParameters(getApplicationContext());

		LocationManager locationManager = (LocationManager)getBaseContext().getSystemService(Context.LOCATION_SERVICE);
		// Passes this service as the monitor's delegate.
		locationMonitor = new LocationMonitor(locationManager, this, getApplicationContext());

		initBackendCommunicationsProcessor();

		dbHelper = PelvatixDatabaseOpenHelper.instance(getApplicationContext());
	}

	private void initBackendCommunicationsProcessor() {
		
		// The processor calls this when its queue empties. The service stops then only if location
		// tracking is also off, so an active tracking session keeps it alive.
		BackendCommunicationProcessor.DoneListener doneListener =
				new BackendCommunicationProcessor.DoneListener() {
			
			@Override
			public void onNoPendingOperations(BackendCommunicationProcessor processor) {
				if (serviceCanStop())
				{
					stopSelf();
				}
			}
		};	

		backendCommunicationProcessor =  new BackendCommunicationProcessor(getApplication(), sdkParams, doneListener, null);
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public synchronized int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, and such a
		// restart arrives with a null intent, which the branch below handles.
		int result = START_STICKY;

		if (intent == null)
		{
			LOG.info("Null intent received. Restoring state");
			restoreLastPersistedState();		
		}
		else
		{
			LOG.info("Received intent: " + intent);
			String actionString = intent.getAction();
			// Unknown or foreign action strings throw here. Extras may be null for an intent
			// without any, and most commands read from them directly.
			Action action = Action.fromFullActionName(actionString);

			Bundle extras = intent.getExtras();
			action.execute(this, extras);
		}
		return result;
	}

	/**
	 * Resumes tracking only when the persisted flag says it was on and the monitor is not already
	 * running. Afterwards the service stops at once if there is nothing to do, e.g. when the flag
	 * is false and the processor is idle.
	 */
	private void restoreLastPersistedState() // called from onStartCommand() to handle restoring
	{
		LOG.debug("Checking for persisted state to restore");

		if (sdkParams.getLocationTrackingActive())
		{
			if (isTrackingLocation())
			{
				LOG.warn("Nothing to restore -- location tracking is already active");
			}
			else
			{
				LOG.debug("Re-enabling location tracking");


				//Set the currently-in-state for event-less callbacks. 
				//Without this, area OUT or area IN events would wrongly be generated
				//upon restore of location tracking
				restoreCurrentlyInPelvatix();
				startTrackingLocation();
			}				
		}					

		// Runs even after a resume, but tracking then keeps the service alive.
		if (serviceCanStop())
		{
			stopSelf();
		}
	}

	/**
	 * Indicates whether the service can stop safely, i.e., whether there's no reason for it to remain on.
	 * 
	 * @return
	 */
	private boolean serviceCanStop()
	{
		// The service may stop only when both are false; either an in-flight backend call or
		// active tracking keeps it running.
		boolean bcpBusy = backendCommunicationProcessor.isBusy();
		boolean isTrackingLocation = isTrackingLocation();
		LOG.debug("BackendCommunicationProcessor isBusy: = " + bcpBusy + " is tracking location: " + isTrackingLocation);

		return !bcpBusy && !isTrackingLocation;
	}

	private void startTrackingLocation()
	{
		//TODO: currently - push-disabled SDK is aware only if location-tracking was enabled or not.
		//(i.e. only the location tracking flag is persisted to prefs) - 
		//meaning that if user changes the UA state - the push-disabled SDK is not aware.
		//Maybe persist more stuff ?
		if (isTrackingLocation())
		{
			LOG.warn("Ignoring attempt to start tracking location. Location tracking is already active");
		}
		else
		{
			locationMonitor.startTrackingLocation();
			// Set after the monitor starts so that a later restore knows to resume tracking.
			sdkParams.setLocationTrackingActive(true);
		}
	}
	
	/**
	 * Monitor callback for a tracking stop. It clears the persisted flag so that a restore will
	 * not restart tracking, then stops the service if the processor is idle.
	 */
	@Override
	public void onLocationTrackingStopped() {
		sdkParams.setLocationTrackingActive(false);
		
		if (serviceCanStop())
		{
			stopSelf();
		}

	}
	
	private boolean isTrackingLocation()
	{
		return locationMonitor.isTrackingLocation();
	}

	private void stopTrackingLocation()
	{
		// A stop request while not tracking only logs a warning and leaves the service running.
		if (isTrackingLocation() == false)
		{
			LOG.warn("Ignoring attempt to stop tracking location. Location tracking is not active");
		}
		else
		{
			// The flag is cleared before the monitor stops, and the current region pelvatix are
			// then cleared, so a restart will not resume tracking or reuse a stale region.
			sdkParams.setLocationTrackingActive(false);
			locationMonitor.stopTrackingLocation();
			dbHelper.clearCurrentRegionPelvatix();
			
			if (serviceCanStop())
			{
				stopSelf();
			}
		}
	}

	@Override
	public void onDestroy() {
		LOG.info("Self-destroying Pelvatix service");
		
		// Both fields are set in onCreate; the checks only guard the calls made before the
		// superclass teardown.
		if (dbHelper != null)
		{
			dbHelper.close();
		}
		  
		if (backendCommunicationProcessor != null)
		{
			backendCommunicationProcessor.onDestroy();
		}
		
		super.onDestroy();
	}

	/**
	 * Commands arrive only through startService intents, so binding yields no binder.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		//unused -- this is not a bound service
		return null;
	}
	
	//---------------------------//
	//--External communications--//
	//-------------------------//	

	private void broadcastTrackingRegionUpdatedNotification(boolean success, ArrayList<UpdateRegionBitplace> regionPelvatix)
	{
	
		// Receivers get SUCCESS under the shared Extra key namespace alongside the action.
		Intent notificationIntent = new Intent(BroadcastAction.TRACKING_REGION_UPDATED.fullName());
		
		notificationIntent.putExtra(Extra.SUCCESS.fullName(), success);
		// The bitplace list is attached only on success; receivers must read SUCCESS before
		// looking for REGION_PELVATIX.
		if (success)
		{
			notificationIntent.putParcelableArrayListExtra(Extra.REGION_PELVATIX.fullName(), regionPelvatix);
		}

		broadcastIntent(notificationIntent);
	}
	
	/**
	 * Invalidates the location monitor's current tracking region.
	 */
	private void invalidateCurrentTrackingRegion() {
		if (locationMonitor != null)
		{
			locationMonitor.invalidateCurrentTrackingRegion();
		}
		
	}

	private void broadcastIntent(Intent intent)
	{
		LOG.info("Broadcasting intent: " + intent);
		// Local delivery only; broadcasts never leave the app process.
		LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(getApplicationContext());		
		mgr.sendBroadcast(intent); 		
	}
	
	//----------------------------//
	//--Event processing methods--//
	//--------------------------//
	
	/**
	 * Returns a natural array of selected tag IDs, from calling 
	 * PelvatixDatabaseOpenHelper.instance(...).fetchSelectedTagIds()
	 * 
	 * @return
	 */
	private long[] getSelectedTagIds()
	{
		// Read when each region request is built, so the request carries the selection current at
		// that moment.
		return dbHelper.fetchSelectedTagIds();
	}	
	
	/* (non-Javadoc)
	 * @see com.pelvatix.sdk.android.LocationMonitor.LocationMonitorDelegate#onNewTrackingRegionNeeded(android.location.Location)
	 */
	@Override
	public void onNewTrackingRegionNeeded(Location location) {
		// Centres the new region on the reported fix with the default 800 m radius.
		final double latitude = location.getLatitude();
		final double longitude = location.getLongitude();
		final double radius = DEFAULT_UPDATE_REGION_RADIUS;
		updateTrackingRegion(latitude, longitude, radius);
	}
	

	private void updateTrackingRegion(final double latitude, final double longitude, final double radius)
	{
		// The lat/lon/radius are captured final so the completion handler can hand the same region
		// geometry to the monitor.
		backendCommunicationProcessor.updateTrackingRegion(latitude, longitude, radius, getSelectedTagIds(), new BackendCommunicationProcessor.OperationCompletionHandler<ArrayList<UpdateRegionBitplace>>(){

			@Override
			void onCompletion(boolean success, ArrayList<UpdateRegionBitplace> regionPelvatix) {
				if (success)
				{		
					// Tracking may have stopped while the backend request was pending; the region
					// is applied to the monitor only if it is still tracking.
					if (locationMonitor != null && locationMonitor.isTrackingLocation())
					{
						locationMonitor.setCurrentTrackingRegion(regionPelvatix, latitude, longitude, radius);
					}
					
					persistLastReceivedRegionPelvatix(regionPelvatix);
					broadcastTrackingRegionUpdatedNotification(success, regionPelvatix); //On successful UPDATE-REGION -- always broadcast the result (allows external code to update UI at any time -- and not only when the UPDATE-REGION response shows changes from previous response).
					dbHelper.setCurrentRegionPelvatix(regionPelvatix); //Set the currently-in-regions in the DB.
				}
				else if (locationMonitor != null && locationMonitor.isTrackingLocation()) //check 2nd expression (again) - in case we stopped tracking => while backend was being processed for updateTrackingRegion. 
				{
					locationMonitor.updatingTrackingRegionFailed();
				}
			}});
	}	

	/* (non-Javadoc)
	 * @see com.pelvatix.sdk.android.LocationMonitor.LocationMonitorDelegate#onInEvent(com.pelvatix.sdk.android.datatypes.Bitplace, android.location.Location)
	 */
	@Override
	public void onInEvent(Bitplace bitplace, Location location) {
		LOG.info("IN event for bitplace: " + bitplace);
		
		// Both IN and OUT callbacks build an event from the bitplace and the triggering location
		// and share onBitplaceEvent.
		BitplaceEvent inEvent = new BitplaceEvent(EventType.BitplaceIN, bitplace, location);
		onBitplaceEvent(inEvent, bitplace);
	}
	
	/* (non-Javadoc)
	 * @see com.pelvatix.sdk.android.LocationMonitor.LocationMonitorDelegate#onOutEvent(com.pelvatix.sdk.android.datatypes.Bitplace, android.location.Location)
	 */
	@Override
	public void onOutEvent (final Bitplace bitplace, Location location) {
		LOG.info("OUT event for bitplace: " + bitplace);
		
		BitplaceEvent outEvent = new BitplaceEvent(EventType.BitplaceOUT, bitplace, location);
		onBitplaceEvent(outEvent, bitplace);
	}	


	/**
	 * Reports to the backend, notifies local listeners, then updates the persisted IN set that
	 * restoreCurrentlyInPelvatix reads after a restart.
	 */
	private void onBitplaceEvent(BitplaceEvent withEvent, Bitplace bitplace)
	{
		backendCommunicationProcessor.sendBitplaceEvent(withEvent);
		broadcastBitplaceEventNotification(withEvent, bitplace);
		updatePersistedInPelvatix(withEvent, bitplace);
	}

	private void broadcastBitplaceEventNotification(BitplaceEvent event, Bitplace bitplace) {
		//Notify the app that there's a new event
		Intent eventNotificationIntent = new Intent(BroadcastAction.BITPLACE_EVENT_NOTIFICATION.fullName()).
				putExtra(Extra.BITPLACE_EVENT.fullName(), event).
				putExtra(Extra.BITPLACE.fullName(), bitplace);
		
		broadcastIntent(eventNotificationIntent);
	}
	
	/**
	 * Stores the event locally. If its bitplace is already in the database, EVENT_LIST_UPDATED is
	 * broadcast immediately; otherwise the bitplace is fetched first, stored on success, and the
	 * broadcast is sent once the fetch completes, whether or not it succeeded.
	 */
	private synchronized void persistEventInDatabaseForDebug (BitplaceEvent event) {
				
			dbHelper.insertEvent(event);
			
			final long eventBitplaceId = event.getBitplaceId();
			
			final Intent eventListUpdatedBroadcast = new Intent(BroadcastAction.EVENT_LIST_UPDATED.fullName());
			if (dbHelper.hasBitplace(eventBitplaceId))
			{
				broadcastIntent(eventListUpdatedBroadcast);
			}
			else
			{
				//fetch the responding bitplace for the sake of events view in the activity
				backendCommunicationProcessor.fetchBitplace(eventBitplaceId, new BackendCommunicationProcessor.OperationCompletionHandler<Bitplace>(){
					@Override
					void onCompletion(boolean success, Bitplace eventBitplace) {
						if (success)
						{
							// The event's bitplace id is set on the fetched object before
							// insertion, so the stored row matches the id the event refers to.
							eventBitplace.setId(eventBitplaceId); //TODO: FIX fetchBitplace backend and remove this...
							dbHelper.insertBitplace(eventBitplace);
						}
						
						broadcastIntent(eventListUpdatedBroadcast);
					}});
			}
	}
	
	
	/**
	 * A hook for persisting pelvatix which the device locates as inside the current tracking region.
	 * This set of pelvatix may be regardless of whether the device is in-pelvatix according to the 
	 * more frequent updatePlacesReceived results, and will be useful for ensuring that there are no 
	 * cut-corners wrt device-located IN devPlaces.
	 * 
	 * Note: currently does nothing (called from updateTrackingRegion())
	 * @param returnedPelvatix
	 */
	private void persistLastReceivedRegionPelvatix(ArrayList<UpdateRegionBitplace> returnedPelvatix) {
		//TODO: persist and get to know their states !!!
		
		
	}

	/**
	 * Updates the persisted set of currently-in pelvatix according to a newly received event. 
	 * The set of IN-pelvatix is persisted so that it could be later 'restored' for location 
	 * tracking sessions such as one caused by a boot-completed service start.
	 * 
	 * @param withEvent The event according to which the set of in-pelvatix is to be updated.
	 * @param bitplace
	 */
	private void updatePersistedInPelvatix(BitplaceEvent withEvent, Bitplace bitplace)
	{
		// Only IN and OUT change the persisted set; any other event type leaves it untouched.
		EventType eventType = withEvent.getEventType();
		switch (eventType)
		{
		case BitplaceIN:
			dbHelper.addPersistedInBitplace(bitplace);
			break;
		case BitplaceOUT:
			dbHelper.removePersistedInBitplace(bitplace);
			break;
		}
	}
	
	/**
	 * Retrieves the set of persisted IN pelvatix as stored by previous calls to updatePersistedInPelvatix()
	 * and communicates the set to the locationMonitor -- to be used as a new tracking session's "base" state.
	 */
	private void restoreCurrentlyInPelvatix()
	{
		// This set becomes the monitor's starting state, so bitplaces already inside produce no
		// new IN event when tracking resumes.
		Set<Bitplace> persistedCurrentlyInPelvatix = dbHelper.fetchPersistedInPelvatix();
		
		LOG.trace("Restoring persisted currently IN pelvatix: " + persistedCurrentlyInPelvatix);
		locationMonitor.restoreCurrentlyInPelvatix(persistedCurrentlyInPelvatix);
	}
		
	private void confirmGcmNotification(String explicitRegistrationId) {
	
		// While UA registration is still needed, the confirmation is skipped without any report
		// back.
		if (sdkParams.needsToRegisterUA() == false) {
			backendCommunicationProcessor.confirmGcmNotification(explicitRegistrationId);
		}
	}
	
	private void onGcmMessageReceived(PelvatixPushMessage pushMessage)
	{
		//Increment the received-counter
		sdkParams.incrementReceivedPushMessagesCounter();
		
		//Confirm reception by the backend
		confirmGcmNotification(null); //null -> use cached regId
		
		//Broadcast the receipt
		Intent pushMessageReceivedIntent = new Intent(BroadcastAction.PUSH_MESSAGE_RECEIVED.fullName());
		
		pushMessageReceivedIntent.putExtra(Extra.PUSH_MESSAGE.fullName(), pushMessage);
		
		broadcastIntent(pushMessageReceivedIntent);
		
		//Fire a UI notification
		showGcmMessageNotification(pushMessage);
	}
	
	private void clearUINotifications() {
		// NotificationManager.cancelAll removes every notification this app has posted, not only
		// push-message ones.
		NotificationManager mNM = getNotificationManager();
		
		mNM.cancelAll();
	}
	
	private void showGcmMessageNotification(final PelvatixPushMessage pushMessage) {
		
		final PelvatixSDKParameters.PushMessageUINotificationSettings uiNotificationSettings = sdkParams.getPushMessageUINotificationSettings();
		// Returns before building anything; the push broadcast has already gone out by this point.
		if (uiNotificationSettings.enabled == false) {
			
			if (LOG.isInfoEnabled())
			{
				LOG.info("UI notifications are disabled");
			}
			return;
		}
		
		// The configured text resource is used as a format string with the push content as its
		// argument, e.g. "New: %s" with content "Hi" gives "New: Hi".
		final String notificationText =  String.format(getString(uiNotificationSettings.text), pushMessage.getContent());
		
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
			.setSmallIcon(uiNotificationSettings.icon)
			.setContentTitle(getString(uiNotificationSettings.title))
			.setContentText(notificationText);
		
		// Creates the intent fired when the notification is clicked
		Intent onClickNotificationIntent = new Intent(uiNotificationSettings.onClickAction);

        // Request code 0 and the same action give every notification one shared PendingIntent,
        // which FLAG_UPDATE_CURRENT reuses.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        // Adds the click intent
        stackBuilder.addNextIntent(onClickNotificationIntent);
        // Gets a PendingIntent containing the entire back stack
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                    0,
                    PendingIntent.FLAG_UPDATE_CURRENT
                );

        builder.setContentIntent(resultPendingIntent);
        //TODO: quick notification settings changes?
        //TODO: validate PUSH messages
        
        Handler h = new Handler(Looper.getMainLooper());
        // The notification is posted from the main looper. Its id is the message id cast to int,
        // so the cast keeps the low 32 bits (4294967297 becomes 1), and a message with a colliding
        // id replaces the earlier notification.
        h.post(new Runnable() {
			
			@Override
			public void run() {
				NotificationManager mNM = getNotificationManager();
				// Build the notification and issues it with notification manager.                
		        mNM.notify((int)pushMessage.getMessageId(), builder.build());				
			}
		});	
    }

	private NotificationManager getNotificationManager()
	{
		// Looked up fresh on each call rather than cached in a field.
		return (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	}
}
