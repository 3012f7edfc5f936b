/*
 * Shows one ticket: the holder's name, email, registration number and event name as labelled text,
 * plus a QR code of the registration number. A caller hands over the ticket as a JSON string
 * through setTicketDetails, which fills the shared amiandoTicket. onCreateView reads that object
 * only once, so the details must be set before the view is built. onCreateView binds the image
 * view before calling createAmiandoQRCode, which draws into it.
 */
package com.meldavo.amiando;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.main.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays the ticket details and its QR code.
 */
public class AmiandoDetailViewFragment extends BaseFragment {

	ImageView ivAmiandoBarcode;
	/**
	 * Raw JSON from the last non-null call to setTicketDetails, stored even when parsing it then
	 * fails.
	 */
	String ticketString;
	/**
	 * Created empty so onCreateView can read it even if setTicketDetails was never called; any
	 * unset field is then concatenated as the text null.
	 */
	AmiandoTicket amiandoTicket = new AmiandoTicket();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.amiando_detail_view, container, false);
		
		// Bound before createAmiandoQRCode runs, because that method writes its bitmap into this
		// view.
		ivAmiandoBarcode = (ImageView)view.findViewById(R.id.amiando_barcode);
		
		TextView tvAmiandoName = (TextView)view.findViewById(R.id.amiando_name);
		tvAmiandoName.setText(LocalizationManager.getString("amiando_registration_for")+": "+amiandoTicket.getFirstName()+" "+amiandoTicket.getLastName());
		
		TextView tvAmiandoEmail = (TextView)view.findViewById(R.id.amiando_email);
		tvAmiandoEmail.setText(LocalizationManager.getString("amiando_email")+": "+amiandoTicket.getEmail());
		
		TextView tvAmiandoId = (TextView)view.findViewById(R.id.amiando_id);
		tvAmiandoId.setText(LocalizationManager.getString("amiando_registration_number")+": "+amiandoTicket.getDisplayIdentifier());
		
		TextView tvAmiandoEvent = (TextView)view.findViewById(R.id.amiando_event);
		String eventName = CurrentEventConfigurationProvider.getEventDisplayName();
		tvAmiandoEvent.setText(LocalizationManager.getString("amiando_event_name")+": "+eventName);
				
		createAmiandoQRCode();
		
		return view;
	}
	
	/**
	 * Stores the ticketString and sets its details.
	 * @param ticketString
	 */
	public void setTicketDetails(String ticketString){
		if(ticketString != null){
			this.ticketString = ticketString;
			try {
				// All five fields are read before any setter runs. A missing key (JSONException)
				// or a non-string value (ClassCastException) therefore leaves amiandoTicket as it
				// was.
				JSONObject jsonRootObject = new JSONObject(ticketString);
				String displayIdentifier = (String) jsonRootObject.get("displayIdentifier");
				String lastName = (String) jsonRootObject.get("lastName");
				String identifier = (String) jsonRootObject.get("identifier");
				String email = (String) jsonRootObject.get("email");
				String firstName = (String) jsonRootObject.get("firstName");
				
				amiandoTicket.setDisplayIdentifier(displayIdentifier);
				amiandoTicket.setEmail(email);
				amiandoTicket.setFirstName(firstName);
				amiandoTicket.setLastName(lastName);
				amiandoTicket.setIdentifier(identifier);
				
			} catch (JSONException e) {
				e.printStackTrace();
				
			} catch (ClassCastException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Creates the QR Code
	 */
	private void createAmiandoQRCode(){
		try{
			BitMatrix result;
			// Encodes the display identifier, the same value shown as the registration number,
			// into a 500 by 500 matrix. Any exception here or below is printed, and the image view
			// is left unchanged.
			result = new MultiFormatWriter().encode(amiandoTicket.getDisplayIdentifier(), BarcodeFormat.QR_CODE, 500, 500, null);
			
			int width = result.getWidth();
			int height = result.getHeight();
			int[] pixels = new int[width * height];
	
			for (int y = 0; y < height; y++) {
			    // Pixels are stored row by row: with width 500, module (3, 2) lands at index 2 *
			    // 500 + 3 = 1003, matching the stride of width passed to setPixels.
			    int offset = y * width;
			    for (int x = 0; x < width; x++) {
			        // Set modules become opaque black and clear ones opaque white.
			        pixels[offset + x] = result.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
			    }
			}
	
			Bitmap codeImageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			codeImageBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			
			if(ivAmiandoBarcode!= null){
				ivAmiandoBarcode.setImageBitmap(codeImageBitmap);
			}
		} catch  (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		addHomeMenuItem(menu);
	}
	
	@Override
	public void onResume() {
		if (isTitleUpdateAllowed()) {
			getActivity().setTitle(LocalizationManager.getString("menu_section_your_event_amiando"));
		}
		super.onResume();
	}
}
