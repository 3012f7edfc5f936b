/*
 * Wraps the Pelvatix SDK in static calls. initializeBPTracking starts the SDK with credentials
 * from the current event configuration, and on success records a flag in the event shared
 * preferences. startTracking reads that flag, so location tracking begins only after a successful
 * start callback has run. The query helpers all run asynchronously or print directly. They print
 * counts, region entries or a message title and return nothing to the caller.
 */
package com.meldavo.pelvatix;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pelvatix.sdk.android.PelvatixOperationCompletionHandler;
import com.pelvatix.sdk.android.PelvatixSDK;
import com.pelvatix.sdk.android.datatypes.PelvatixMessage;
import com.pelvatix.sdk.android.datatypes.InboxMessageCount;
import com.pelvatix.sdk.android.datatypes.UpdateRegionBitplace;
import com.pelvatix.sdk.android.rest.BackendRequest;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;

import java.util.List;

/**
 * Static helpers around the Pelvatix SDK; there is no instance state.
 */
public class Pelvatix {
	
	final static String LOG_TAG = "MY Pelvatix";
	
	static Context context;
	
	static String PELVATIX_ERROR = "PELVATIX ERROR";
	
	public static void initializeBPTracking(final Context context) {
		String customerId = CurrentEventConfigurationProvider.getPelvatixCustomerID();
		String customerSecret = CurrentEventConfigurationProvider.getPelvatixCustomerSecret();
		String uaReleaseId = CurrentEventConfigurationProvider.getPelvatixUAReleaseID();
		
		// All three values must be non-empty. Otherwise the SDK is not started, the flag is never
		// written, and startTracking does nothing.
		if(!TextUtils.isEmpty(customerId) && customerId != null &&
				!TextUtils.isEmpty(customerSecret) && customerSecret != null && 
				!TextUtils.isEmpty(uaReleaseId) && uaReleaseId != null) {
			
			// An empty backend URL keeps the SDK's own.
			BackendRequest.setBaseURL(CurrentEventConfigurationProvider.getPelvatixBackendURL());
			// Authenticate the application
			PelvatixSDK.start(context, customerId, customerSecret, uaReleaseId, new PelvatixOperationCompletionHandler<Void>() {
				@Override
				public void onOperationComplete(int resultCode, Void resultData) {
					PelvatixSDK.ResultCode rc = PelvatixSDK.ResultCode.fromCode(resultCode);
					if(rc.isSuccessful()) {
						Log.e(LOG_TAG, "Pelvatix SDK successfully started");
						// commit writes the flag synchronously before the callback returns. On
						// failure only the log runs, so a flag from an earlier success stays as it
						// is.
						EventsManager.getEventSharedPreferences(context).edit().putBoolean("pelvatix_successfully_started", true).commit();
					} else {
						// This tag is the literal string, not the PELVATIX_ERROR field's value.
						Log.e("PELVATIX_ERROR", "Pelvatix SDK failed to start with error code=" + rc);
					}
				}
			});

		}
	}

	public static void startTracking(final Context context){
		// Defaults to false, so tracking stays off until a start has succeeded.
		boolean successfullyStarted = EventsManager.getEventSharedPreferences(context).getBoolean("pelvatix_successfully_started", false);
		if(successfullyStarted) {
			// Any exception from getInstance or startLocationTracking is printed and swallowed.
			try {
				PelvatixSDK bpSdk = PelvatixSDK.getInstance();
				bpSdk.startLocationTracking();
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	public static void stopTracking(){
		try {
			PelvatixSDK bpSdk = PelvatixSDK.getInstance();
			// Tracking is stopped only when the instance exists and reports it is active, so
			// calling this twice is harmless.
			if(bpSdk != null && bpSdk.isLocationTrackingActive()) {
				bpSdk.stopLocationTracking();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Logs the current region pelvatix to stdout; getInstance is not guarded here, unlike
	 * stopTracking.
	 */
	public static void getListOfBPRegion() {
		PelvatixSDK pelvatixSDK = PelvatixSDK.getInstance(); 
		List<UpdateRegionBitplace> regionPelvatix = pelvatixSDK.getCurrentRegionPelvatix();
		// Prints the count, then the id and coordinates of each entry.
		System.out.println("regionPelvatix:"+regionPelvatix.size());
		for(int i=0;i<regionPelvatix.size();i++)
		{
			System.out.println("BitplaceId():"+regionPelvatix.get(i).getBitplaceId());
			System.out.println("Latitude():"+regionPelvatix.get(i).getLatitude());
			System.out.println("Longitude():"+regionPelvatix.get(i).getLongitude());
		}
	}

	public static void getInboxMessageCount() {
		PelvatixSDK bpSDK = PelvatixSDK.getInstance();
		// The request is asynchronous, so this method returns before the counts are printed.
		bpSDK.getInboxMessageCount(new PelvatixOperationCompletionHandler<InboxMessageCount>() {
			
			@Override
			public void onOperationComplete(int resultCode, InboxMessageCount mc) {
				if(PelvatixSDK.ResultCode.fromCode(resultCode).isSuccessful()) {
					// mc is read only after a successful result code.
					int totalMessages = mc.getTotalMessageCount();
					int unreadMessages = mc.getUnreadMessageCount();
					System.out.println("unreadMessages:"+unreadMessages);
					System.out.println("totalMessages:"+totalMessages);
				} else {
					Log.e(PELVATIX_ERROR, "Pelvatix get inbox message count fails.");
				}				
			}
		});
	}
	
	
	public static void getMessageByID(long messageID){
		PelvatixSDK pelvatixSDK = PelvatixSDK.getInstance();
		pelvatixSDK.getMessageById(messageID, new PelvatixOperationCompletionHandler<PelvatixMessage>() {
			
			@Override
			public void onOperationComplete(int resultCode, PelvatixMessage message) {
				// Only RESULT_SUCCESS counts here, whereas the other callbacks use isSuccessful.
				if(PelvatixSDK.ResultCode.fromCode(resultCode) == PelvatixSDK.ResultCode.RESULT_SUCCESS) {
					// The message is wrapped only so that its title can be printed. The wrapper is
					// not kept.
					BitplaceMessage bpm = new BitplaceMessage(message);
					System.out.println("title: "+bpm.getTitle());
					Log.e("PELVATIX", "Retrieved message: " + message.toString());
				} else {
					Log.e(PELVATIX_ERROR, "Pelvatix get message id fails.");
				}
			}		
		});
	}
	
			
}
