package com.meldavo.amiando;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.meldavo.ApplicationUrls;
import com.meldavo.LocalizationManager;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.service.HttpsNetworkManager;
import com.meldavo.service.NetworkRequestService;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service to handle JSON HTTP(S) request for Amiando Ticket Integration, 
 * and to broadcast the downloaded ticket.
 */
public class AmiandoManager extends NetworkRequestService {

	public static String AMIANDO_TICKET = "amiando_ticket";

	/**
	 * Kept from the latest request; runRequest overwrites all three fields each time.
	 */
	Intent intent;
	String amiandoApiKey = "";
	String amiandoURL = "";
	String ticketIdentifier = "";

	/**
	 * Gets Amiando Ticket by Identifier and then calls the function to get ticket by ID.
	 * @param intent intent from the calling AmiandoFragment
	 * @return always false
	 */
	@Override
	public boolean runRequest(Intent intent) {

		this.intent = intent;
		// Throws if the intent carries no extras; the fragment always adds one.
		ticketIdentifier = intent.getExtras().getString(AmiandoFragment.AMIANDO_TICKET_IDENTIFIER);		
		
		amiandoApiKey = CurrentEventConfigurationProvider.getAmiandoApiKey();
		amiandoURL = ApplicationUrls.getInstance().AMIANDO_SERVER_URL;

		// Two-step lookup: the typed display identifier is resolved to a ticket ID, then the ID
		// fetches the full ticket.
		String ticketID = getTicketByIdentifier();

		// Null means the lookup failed, and the error toast has already been posted.
		if(ticketID != null){
			getTicketByID(ticketID);
		}
		
		// The result is always false whether or not a ticket was found.
		return false;
	}


	/**
	 * Gets the Ticket ID using the Ticket Identifier.
	 * @return ticketID for the Ticket Identifier
	 */
	private String getTicketByIdentifier(){

		String ticketID = null;
		int apiVersion = 1;
		// The identifier is inserted as typed, without URL encoding.
		String queryString = String.format("%1$sticket/find?version=%2$s&format=json&apikey=%3$s&displayIdentifier=%4$s", amiandoURL, apiVersion, amiandoApiKey, ticketIdentifier);
		String responseData = getResponse(queryString);

		if(responseData != null){

			try {
				JSONObject jsonRootObject = new JSONObject(responseData);
				JSONArray jsonArray = jsonRootObject.getJSONArray("ids");
				// Only the first matching ID is used when several are returned.
				if (jsonArray.length() > 0) {
					ticketID = jsonArray.get(0).toString();
				} else {
					showTicketErrorMessage();
				}    	
			} catch (JSONException e) {
				showConnectionErrorMessage();		
				e.printStackTrace();
			}
		} 
		return ticketID;
	}

	/**
	 * Gets ticket details by the Ticket ID, Handles Flow logic and response
	 * @param ticketID
	 */
	private void getTicketByID(String ticketID){
		int apiVersion = 1;

		String queryString = String.format("%1$sticket/%2$s?version=%3$s&format=json&apikey=%4$s", amiandoURL, ticketID, apiVersion, amiandoApiKey);
		String responseData = getResponse(queryString);

		if(responseData != null){

			try {
				JSONObject jobject = new JSONObject(responseData);
				// Reads "success" through its string form, so both a JSON boolean and the string
				// "true" count.
				boolean success = Boolean.parseBoolean(jobject.get("success").toString());
				if(success){
					JSONObject ticket = jobject.getJSONObject("ticket");

					SharedPreferences preferences = EventsManager.getEventSharedPreferences(getApplicationContext());
					SharedPreferences.Editor prefEditor = preferences.edit();

					// Stores the ticket JSON before broadcasting, so it is kept even if nobody
					// receives the broadcast.
					prefEditor.putString(AmiandoFragment.AMIANDO_TICKET_IDENTIFIER, ticket.toString());
					prefEditor.commit();	

					// Called on the service thread here, while the error paths dismiss via the
					// handler.
					dismissProgressDialog();
					// Receivers must register for this exact action string; the ticket JSON
					// travels in the AMIANDO_TICKET extra.
					Intent intent = new Intent("amiando_ticket_response");
					intent.setPackage(getPackageName());
					intent.putExtra(AMIANDO_TICKET, ticket.toString());
					getApplicationContext().sendBroadcast(intent);			   		   
				} else {
					showTicketErrorMessage();
				}
			} catch (JSONException e) {
				showConnectionErrorMessage();		
				e.printStackTrace();
			}
		}
	}
	/**
	 * Response from the get request.
	 * @param url
	 * @return responseData 
	 */
	public String getResponse(String url){
		String responseData = null;
		try {
			HttpClient client = HttpsNetworkManager.getDefaultHttpClient();
			HttpContext localContext = new BasicHttpContext();
			HttpGet getRequest = new HttpGet(url);
			HttpResponse response = client.execute(getRequest, localContext);

			HttpEntity entity = response.getEntity();
			// Any status code is returned as body text; only exceptions yield null.
			responseData = EntityUtils.toString(entity);
		} catch(Exception e){
			e.printStackTrace();
			showConnectionErrorMessage();			
		}

		return responseData;
	}

	/**
	 * Posts error message in case of ticket download error.
	 */
	private void showTicketErrorMessage(){
		// Toasts and dialog changes are posted through the handler so they run on its thread and
		// not the request thread.
		getHandler().post(new Runnable(){
			public void run(){
				dismissProgressDialog();
				Toast.makeText(AmiandoManager.this, LocalizationManager.getString("amiando_ticket_error_message"), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Posts error message in case of connection error.
	 */
	private void showConnectionErrorMessage(){
		getHandler().post(new Runnable(){
			public void run(){
				dismissProgressDialog();
				Toast.makeText(AmiandoManager.this, LocalizationManager.getString("amiando_connection_error_message"), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Dismisses the ProgressDialog 
	 */
	private void dismissProgressDialog(){
		// The dialog may already be gone or never shown, so it is checked before dismissing.
		if(AmiandoFragment.dialog != null && AmiandoFragment.dialog.isShowing()){
			AmiandoFragment.dialog.dismiss();
		}
	}

}
