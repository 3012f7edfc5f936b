/*
 * Runs backend requests one at a time on a dedicated worker thread and reports each result back on
 * a callback thread. Every public operation wraps its work in a Runnable passed to
 * enqueueNetworkOperation, which counts it as pending and queues a cleanup step behind it. Inside
 * each Runnable, runRequest sends the request with the current session token and, on a UA instance
 * error, registers the UA again and retries once. Results reach the caller through
 * OperationCompletionHandler on callbacksHandler, and DoneListener is told once the pending count
 * is back to zero.
 */
package com.pelvatix.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Base64;

import com.pelvatix.sdk.android.datatypes.Bitplace;
import com.pelvatix.sdk.android.datatypes.BitplaceEvent;
import com.pelvatix.sdk.android.datatypes.PelvatixImage;
import com.pelvatix.sdk.android.datatypes.PelvatixMessage;
import com.pelvatix.sdk.android.datatypes.InboxMessageCount;
import com.pelvatix.sdk.android.datatypes.Tag;
import com.pelvatix.sdk.android.datatypes.TagsByPelvatix;
import com.pelvatix.sdk.android.datatypes.UpdateRegionBitplace;
import com.pelvatix.sdk.android.rest.BackendRequest;
import com.pelvatix.sdk.android.rest.BackendResponse;
import com.pelvatix.sdk.android.rest.BitplaceEventRequest;
import com.pelvatix.sdk.android.rest.BlockingBackendOperation;
import com.pelvatix.sdk.android.rest.ConfirmPushNotificationRequest;
import com.pelvatix.sdk.android.rest.CreateBitplaceRequest;
import com.pelvatix.sdk.android.rest.FetchBitplaceRequest;
import com.pelvatix.sdk.android.rest.FetchImageRequest;
import com.pelvatix.sdk.android.rest.GetInboxMessageCountRequest;
import com.pelvatix.sdk.android.rest.GetInboxRequest;
import com.pelvatix.sdk.android.rest.GetMessageRequest;
import com.pelvatix.sdk.android.rest.GetTagIdsByTagsRequest;
import com.pelvatix.sdk.android.rest.GetTagsByPelvatixRequest;
import com.pelvatix.sdk.android.rest.GetTagsByTagTypeRequest;
import com.pelvatix.sdk.android.rest.RegisterUARequest;
import com.pelvatix.sdk.android.rest.RegisterUARequestPlainAuth;
import com.pelvatix.sdk.android.rest.RegisterUAResponse;
import com.pelvatix.sdk.android.rest.SetInboxStatusRequest;
import com.pelvatix.sdk.android.rest.UpdateBitplaceRequest;
import com.pelvatix.sdk.android.rest.UpdateTrackingRegionRequest;
import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

/**
 * Handles communication with the backend server using network operations that
 * happen on a helper thread in order not to block the main or service thread.
 */
class BackendCommunicationProcessor {

	private static final Logger LOG = PelvatixSDK.getLogger(BackendCommunicationProcessor.class);
	
	/**
	 * Owns its own HandlerThread; every queued Runnable runs on that single looper in the order
	 * posted, so requests never overlap.
	 */
	private final BackendCommunicationHandler backendCommunicationHandler;
	private final PelvatixDatabaseOpenHelper dbHelper;
	/**
	 * Assigned only in the constructor; completion callbacks and the pending-operations check are
	 * both posted here.
	 */
	private Handler callbacksHandler;
	
	private DoneListener doneListener;
	
	/**
	 * Holds the application context weakly, so getContext can return null once it has been
	 * collected.
	 */
	private WeakReference<Context> appContextReference;
	private final PelvatixSDKParameters sdkParams;
	/**
	 * Counts operations posted to the worker whose cleanup step has not yet run; read and written
	 * under pendingOperationsLock except in isBusy.
	 */
	private Integer pendingNetworkOperations = 0;
	private final Object pendingOperationsLock = new Object();
	
	/**
	 * Called on the callback thread when a pending-operations check finds the counter at zero.
	 */
	interface DoneListener
	{
		void onNoPendingOperations(BackendCommunicationProcessor caller);
	}
	
	/**
	 * Callers subclass this to receive results; onCompletion always runs on the handler passed to
	 * invokeCallback, never on the worker thread.
	 */
	abstract static class OperationCompletionHandler<T>
	{
		private void invokeCallback(Handler h, final boolean success, final T involvedData)
		{
			h.post(new Runnable(){

				@Override
				public void run() {
					onCompletion(success, involvedData);
				}
				
			});
		}
		
		abstract void onCompletion(boolean success, T involvedData);
	}
	
	/**
	 * Passing a null callbacksHandler binds callbacks to the calling thread's Looper, so the
	 * constructor must then be called on a thread that has one, or Handler throws.
	 */
	BackendCommunicationProcessor(Context context, PelvatixSDKParameters sdkParams, DoneListener doneListener,
		Handler callbacksHandler)
	{
		this.appContextReference = new WeakReference<Context>(context.getApplicationContext());
		if (sdkParams == null) throw new NullPointerException();
		this.sdkParams = sdkParams;
		this.doneListener = doneListener;
		if (callbacksHandler != null)
		{
			this.callbacksHandler = callbacksHandler;
		}
		else
		{
			// use the calling thread as the callback thread
			this.callbacksHandler = new Handler();
		}
		// Each processor starts a fresh worker thread here; onDestroy quits its looper.
		this.backendCommunicationHandler = BackendCommunicationHandler.initializedInstance();
		this.dbHelper = PelvatixDatabaseOpenHelper.instance(context);
	}
	
	void createBitplace(final Bitplace bitplace, final OperationCompletionHandler<Bitplace> completionHandler)
	{
		enqueueNetworkOperation(new Runnable(){

			@Override
			public void run() {
				CreateBitplaceRequest request = new CreateBitplaceRequest(bitplace);
				boolean success = runRequest(request);
				// Reads the id from the response even when success is false, and the bitplace is
				// updated with it either way.
				long bitplaceId = request.getCorrespondingResponseInstance().getCreatedBitplaceId();
				
				// the created id is set on the passed bitplace, which is also
				// returned as involvedData
				bitplace.setId(bitplaceId);
				
				completionHandler.invokeCallback(callbacksHandler, success, bitplace);
			}
			
		});
	}
	
	void updateBitplace(final Bitplace bitplace, final OperationCompletionHandler<Bitplace> completionHandler)
	{
		enqueueNetworkOperation(new Runnable(){

			@Override
			public void run() {
				UpdateBitplaceRequest request = new UpdateBitplaceRequest(bitplace);
				boolean success = runRequest(request);
				completionHandler.invokeCallback(callbacksHandler, success, bitplace);
			}
			
		});
	}
	
	void fetchBitplace(final long bitplaceId, final OperationCompletionHandler<Bitplace> completionHandler)
	{
		enqueueNetworkOperation(new Runnable(){

			@Override
			public void run() {
				FetchBitplaceRequest request = new FetchBitplaceRequest(bitplaceId);
				boolean success = runRequest(request);
				final Bitplace bitplace = request.getCorrespondingResponseInstance().getBitplace();
				completionHandler.invokeCallback(callbacksHandler, success, bitplace);
			}
			
		});
	}
	
	void fetchImage(final long imageId, final OperationCompletionHandler<PelvatixImage> completionHandler)
	{
		enqueueNetworkOperation(new Runnable(){

			@Override
			public void run() {
				FetchImageRequest request = new FetchImageRequest(imageId);
				boolean success = runRequest(request);
				// Only a successful request has image data to decode and write; an IOException
				// while writing turns the result into a failure.
				if (success)
				{
					String base64Encoded = request.getCorrespondingResponseInstance().getBase64EncodedImage();
					byte[] imageData = Base64.decode(base64Encoded, Base64.DEFAULT);
					try
					{
						PelvatixImage.writeImageFile(getContext(), imageData, imageId);
					}
					catch (IOException e)
					{
						LOG.error("IOException thrown when writing image to file: " + e);
						success = false;
					}
				}
				// An image object for imageId is built and delivered whether or not the file was
				// written, so callers must check success before using it.
				final PelvatixImage img = new PelvatixImage(getContext(), imageId);
				completionHandler.invokeCallback(callbacksHandler, success, img);
			}
			
		});
	}

	void getTagsByTagType(final Tag.TagType tagType,
			final OperationCompletionHandler<ArrayList<Tag>> completionHandler) {
		enqueueNetworkOperation(new Runnable(){

			@Override
			public void run() {
				GetTagsByTagTypeRequest request = new GetTagsByTagTypeRequest(tagType);
				boolean success = runRequest(request);
				ArrayList<Tag> tags = request.getCorrespondingResponseInstance().getReturnedTags();
				completionHandler.invokeCallback(callbacksHandler, success, tags);
			}
			
		});
	}

	void getTagIdsByTags(final String[] tagNames, final Tag.TagType tagType,
			final OperationCompletionHandler<long[]> completionHandler) {
		enqueueNetworkOperation(new Runnable(){

			@Override
			public void run() {
				// The plain tag names are turned into Tag objects before being sent together with
				// the tag type.
				GetTagIdsByTagsRequest request = new GetTagIdsByTagsRequest(Tag.fromTagNames(tagNames), tagType);
				boolean success = runRequest(request);
				long[] tagIds = request.getCorrespondingResponseInstance().getReturnedTagIds();
				completionHandler.invokeCallback(callbacksHandler, success, tagIds);
			}
			
		});
	}
	
	void getTagsByPelvatix(final long[] bitplaceIds,
			final OperationCompletionHandler<TagsByPelvatix> completionHandler) {
		enqueueNetworkOperation(new Runnable(){

			@Override
			public void run() {
				GetTagsByPelvatixRequest request = new GetTagsByPelvatixRequest(bitplaceIds);
				boolean success = runRequest(request);
				TagsByPelvatix tagsByPelvatix = request.getCorrespondingResponseInstance().getReturnedTagsByPelvatix();
				completionHandler.invokeCallback(callbacksHandler, success, tagsByPelvatix);
			}
			
		});
	}

	/** A negative origin or a non-positive size leaves the respective
	 * pagination parameter of the request unset **/
	void getInboxMessages(final int pageOrigin, final int pageSize, final MessageSortType sortType,
			final OperationCompletionHandler<ArrayList<PelvatixMessage>> completionHandler)
	{
		enqueueNetworkOperation(new Runnable(){

			@Override
			public void run() {
				GetInboxRequest request = new GetInboxRequest();
				// With pageOrigin -1 and pageSize 0, neither pagination value is set and only the
				// sort type goes into the request.
				if (pageOrigin >= 0)
				{
					request.setPaginationStart(pageOrigin);
				}
				if (pageSize > 0)
				{
					request.setPaginationCount(pageSize);
				}
				request.setSortType(sortType);
					
				boolean success = runRequest(request);
				ArrayList<PelvatixMessage> messages = request.getCorrespondingResponseInstance().getMessages();
				completionHandler.invokeCallback(callbacksHandler, success, messages);
			}
			
		});
	}

	public void setInboxMessageStatus(long messageId, PelvatixMessage.MessageStatus status,
			OperationCompletionHandler<Long> completionHandler)
	{
		// Copies the parameters into final locals so the anonymous Runnable can capture them; the
		// message id is handed back as the callback data.
		final long messageId_ = messageId;
		final PelvatixMessage.MessageStatus status_ = status;
		final OperationCompletionHandler<Long> completionHandler_ = completionHandler;
		enqueueNetworkOperation(new Runnable(){

			@Override
			public void run() {
				SetInboxStatusRequest request = SetInboxStatusRequest.requestForOneMessage(messageId_, status_);
				boolean success = runRequest(request);
				completionHandler_.invokeCallback(callbacksHandler, success, messageId_);
			}
			
		});
	}
	
	 public void clearInbox(
		OperationCompletionHandler<Void> completionHandler)
	{
		final OperationCompletionHandler<Void> completionHandler_ = completionHandler;
		enqueueNetworkOperation(new Runnable(){

			@Override
			public void run() {
				// Whole-inbox variant of SetInboxStatusRequest; the callback carries no data.
				SetInboxStatusRequest request = SetInboxStatusRequest.clearInboxRequest();
				boolean success = runRequest(request);
				completionHandler_.invokeCallback(callbacksHandler, success, null);
			}
			
		});
	}
	
	 public void markAllInboxMessagesRead(
		OperationCompletionHandler<Void> completionHandler)
	{
		final OperationCompletionHandler<Void> completionHandler_ = completionHandler;
		enqueueNetworkOperation(new Runnable(){

			@Override
			public void run() {
				SetInboxStatusRequest request = SetInboxStatusRequest.markAllReadRequest();
				boolean success = runRequest(request);
				completionHandler_.invokeCallback(callbacksHandler, success, null);
			}
			
		});
	}
	
	void getMessage(final long messageId,
			final OperationCompletionHandler<PelvatixMessage> completionHandler) {
		enqueueNetworkOperation(new Runnable(){

			@Override
			public void run() {
				GetMessageRequest request = new GetMessageRequest(messageId);
				boolean success = runRequest(request);
				final PelvatixMessage message = request.getCorrespondingResponseInstance().getMessage();
				completionHandler.invokeCallback(callbacksHandler, success, message);
			}
			
		});
	}
	
	 public void getInboxMessageCount(
		OperationCompletionHandler<InboxMessageCount> completionHandler)
	{
		final OperationCompletionHandler<InboxMessageCount> completionHandler_ = completionHandler;
		enqueueNetworkOperation(new Runnable(){

			@Override
			public void run() {
				GetInboxMessageCountRequest request = new GetInboxMessageCountRequest();
				boolean success = runRequest(request);
				
				InboxMessageCount messageCount;
				// A failed count request is reported to the caller as a success with a count of 0
				// and 0, so onCompletion never sees false here.
				if (!success)
				{
					messageCount = new InboxMessageCount(0, 0);
					success = true;
				}
				else
				{
					messageCount = request.getCorrespondingResponseInstance().getMessageCount();
				}
				
				completionHandler_.invokeCallback(callbacksHandler, success, messageCount);
			}
			
		});
	}
	
	void sendBitplaceEvent(final BitplaceEvent event)
	{
		// write the event to be sent to the database
		// first and read it from there, so a failed send operation
		// can be repeated later
		dbHelper.addPendingBitplaceEvent(event);
		// Delivers no callback; each queued run tries to flush every event still stored, not just
		// the one added by this call.
		enqueueNetworkOperation(new Runnable(){

			@Override
			public void run() {
				List<PelvatixDatabaseOpenHelper.PersistedBitplaceEvent>
					pendingEvents = dbHelper.fetchPendingBitplaceEvents();
				// Events are sent in the order the database returns them; each is removed only
				// after it was accepted, and the first failure stops the loop so it and later
				// events stay stored for a later run.
				for (PelvatixDatabaseOpenHelper.PersistedBitplaceEvent eachEvent : pendingEvents)
				{
					if (runRequest(new BitplaceEventRequest(eachEvent.event)))
					{
						dbHelper.removePendingBitplaceEvent(eachEvent.databaseId);
					}
					else
					{
						break;
					}
				}
			}
			
		});
	}
	
	void updateTrackingRegion(final double latitude, final double longitude,
			final double radius, final long[] tagIds,
			final OperationCompletionHandler<ArrayList<UpdateRegionBitplace>> completionHandler)
	{
		enqueueNetworkOperation(new Runnable(){

			@Override
			public void run() {
				UpdateTrackingRegionRequest request = 
						new UpdateTrackingRegionRequest(latitude, longitude, radius, tagIds);
				boolean success = runRequest(request);
				
				ArrayList<UpdateRegionBitplace> regionPelvatix =
						request.getCorrespondingResponseInstance().getReturnedPelvatix();
				
				completionHandler.invokeCallback(callbacksHandler, success, regionPelvatix);
			}
			
		});
	}
	
	void confirmGcmNotification(String explicitRegistrationId)
	{
		// fall back to the stored registration ID if none was provided
		final String gcmRegistrationId = explicitRegistrationId != null ?
				explicitRegistrationId : getGCMRegistrationId();
		enqueueNetworkOperation(new Runnable(){

			@Override
			public void run() {
				// The result is ignored; there is no completion handler to report it to.
				runRequest(new ConfirmPushNotificationRequest(gcmRegistrationId));
			}
			
		});
	}
	
	void registerUA(final OperationCompletionHandler<Bitplace> completionHandler)
	{
		enqueueNetworkOperation(new Runnable(){

			@Override
			public void run() {
				boolean success = registerUASynchronously();
				// The callback always receives null as its data, even on success.
				completionHandler.invokeCallback(callbacksHandler, success, null);
			}
			
		});
	}
	
	// To be called on the backend communication thread only
	private boolean runRequest(BackendRequest request)
	{
		// The token is read from sdkParams at send time, so a token stored by an earlier
		// registration is used.
		request.setSessionAccessToken(sdkParams.getSessionAccessToken());
		
		BlockingBackendOperation operation = new BlockingBackendOperation();
		BackendResponse response = operation.execute(request);
		
		// On a UA instance error the UA is registered again on this same thread, the new token is
		// applied, and the request is sent exactly once more. The method's result then comes from
		// that second attempt.
		if (response.hasUAInstanceError())
		{
			if (registerUASynchronously())
			{
				request.setSessionAccessToken(sdkParams.getSessionAccessToken());
				operation = new BlockingBackendOperation();
				operation.execute(request); // not retrying more than 1 time
			}
			else
			{
				// If re-registration fails, the request counts as failed without any retry.
				return false;
			}
		}
		
		return operation.isSuccessful();
	}
	
	private boolean registerUASynchronously()
	{
		// Starts GCM registration when no ID is stored yet; the request below carries whatever ID
		// GCMRegistrar reports at the moment it is built.
		if (!hasGCMRegistrationId())
		{
			sendGCMRegistrationRequest();
		}
		String uaReleaseId = sdkParams.getLastProvidedUAReleaseId();
		String sdkReleaseId = "1.007";
		String sdkCustomerId = sdkParams.getLastProvidedCustomerId();
		String sdkCustomerSecret = sdkParams.getLastProvidedCustomerSecret();
		RegisterUARequest request = new RegisterUARequestPlainAuth(uaReleaseId,
				sdkReleaseId, sdkCustomerId,
				sdkCustomerSecret, getGCMRegistrationId());
		
		BlockingBackendOperation registerUAOperation = BlockingBackendOperation.executeWithRequest(request);
		RegisterUAResponse response = request.getCorrespondingResponseInstance();
		
		// Only a successful registration updates the stored instance id, credentials and session
		// token; runRequest relies on this token for its retry.
		if (registerUAOperation.isSuccessful())
		{
			sdkParams.setUAInstanceId(response.getUAInstanceId());
			sdkParams.setLastRegisteredCredentials(uaReleaseId, sdkCustomerId);
			sdkParams.setSessionAccessToken(response.getSessionAccessToken());
			
			// If registration went out without a GCM ID but one is present now, confirmation is
			// handed to PelvatixService rather than run inline, so it is queued as its own
			// operation.
			if (!request.hasGCMRegistrationId()) // not provided in registration phase
			{
				// confirm the GCM registration ID separately if one
				// is available by now
				if (hasGCMRegistrationId())
				{
					getContext().startService(PelvatixServiceHelper.intentForServiceWithAction(getContext(), 
							PelvatixService.Action.CONFIRM_GCM_NOTIFICATION));
				}
			}
		}
		return registerUAOperation.isSuccessful();
	}
	
	private String getGCMRegistrationId()
	{
		return GCMRegistrar.getRegistrationId(getContext());
	}
	
	/**
	 * An empty ID from GCMRegistrar is treated as no stored registration.
	 */
	private boolean hasGCMRegistrationId()
	{
		return !getGCMRegistrationId().equals("");
	}
	
	private void sendGCMRegistrationRequest()
	{
		GCMRegistrar.register(getContext(),
				"YOUR_GCM_SENDER_ID");
	}
	
	/**
	 * Each step runs in order inside one try, so a throw from quitting the looper skips closing
	 * the database and the GCM cleanup; the error is only logged.
	 */
	void onDestroy()
	{
		try
		{
			backendCommunicationHandler.getLooper().quit();
			dbHelper.close();
			GCMRegistrar.onDestroy(getContext());
		}
		catch (Throwable t) // catch everything, make sure the app doesn't crash
		{
			LOG.error(t.toString());
		}
	}
	
	/**
	 * The counter is raised before posting, so a check already queued on the callback thread
	 * cannot see zero while this operation waits to run.
	 */
	private void enqueueNetworkOperation(Runnable r)
	{
		synchronized (pendingOperationsLock)
		{
			pendingNetworkOperations++;
		}
		// Every completion callback is posted to callbacksHandler from inside r, before the
		// cleanup below posts its check, so callers see their result before DoneListener fires.
		backendCommunicationHandler.post(r);
		
		/* A cleanup runnable posted after the specified runnable
		 * decrements the pending network operations counter once
		 * the operation has run, then checks for remaining
		 * operations on the callback thread.
		 */
		backendCommunicationHandler.post(new Runnable(){

			@Override
			public void run() {
				// Example: two operations are enqueued and the counter is 2. The first cleanup
				// lowers it to 1, and its check does nothing. The second lowers it to 0, and its
				// check notifies doneListener.
				synchronized (pendingOperationsLock)
				{
					pendingNetworkOperations--;
				}
				enqueuePendingOperationsCheckOnCallbackThread();
			}
			
		});
	}
	
	private void enqueuePendingOperationsCheckOnCallbackThread()
	{
		callbacksHandler.post(new Runnable()
		{

			@Override
			public void run() {
				// The counter is read when this Runnable runs, not when it was posted, so an
				// operation enqueued in between keeps the listener from firing.
				boolean noPendingOperations = false;
				synchronized (pendingOperationsLock)
				{
					if (pendingNetworkOperations == 0)
					{
						noPendingOperations = true;
					}
				}
				if (noPendingOperations)
				{
					doneListener.onNoPendingOperations(BackendCommunicationProcessor.this);
				}
			}
			
		});
	}
	
	boolean isBusy()
	{
		// True from the moment an operation is enqueued until its cleanup step has run.
		return pendingNetworkOperations > 0;
	}
	
	private Context getContext()
	{
		// May return null after logging the error; callers pass the result on without checking it.
		Context ctx = appContextReference.get();
		if (ctx == null)
		{
			LOG.error("Application context weak reference has been found cleared");
		}
		return ctx;
	}
	
    private static final class BackendCommunicationHandler extends Handler
    {
    	private BackendCommunicationHandler(Looper looper)
    	{
    		super(looper);
    	}
    	
    	/**
    	 * HandlerThread.getLooper blocks until the started thread has prepared its looper, so the
    	 * Handler is always bound to a live looper.
    	 */
    	static BackendCommunicationHandler initializedInstance()
    	{
    		HandlerThread serviceHandlerThread = new HandlerThread(
    				"BackendCommunicationHandlerThread", Thread.MAX_PRIORITY);
			serviceHandlerThread.start();
    		return new BackendCommunicationHandler(serviceHandlerThread.getLooper());
    	}
    	
    }
}
