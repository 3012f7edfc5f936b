/*
 * Shows a contact screen with localized text and views for phoning either of two offices, sending
 * an email, opening the website and saving the organisation as a phone contact. onCreateView fills
 * the texts from LocalizationManager and makes the fragment the click listener of all five views,
 * so every tap arrives in onClick, which tells them apart by view id. Each branch logs the tap to
 * two analytics channels before handing off through an intent or a helper. Saving to contacts
 * picks one of two intent builders by platform level, and both open the system's insert-or-edit
 * contact screen instead of writing to the contacts provider.
 */
package com.meldavo.fragments;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.utils.Utils;
import com.meldavo.widget.MegTextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * TargetApi only tells lint that Honeycomb-level APIs are intended here; the runtime check in
 * onClick is what keeps older devices off the data-row path.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ContactMEGFragment extends BaseFragment implements View.OnClickListener {

	@Override
	public void onStart() {
		super.onStart();
		
		// onStart runs again each time the screen becomes visible, so returning from the dialer or
		// browser logs another screen view.
		LoggingUtils.logViewInGA(getActivity(), "Contact MEG screen");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// This event fires once per view creation, unlike the screen view logged in onStart.
		LoggingUtils.logInAnalytics(getActivity().getApplicationContext(), "contact_meg_opened|");
		
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.contact_meg_fragment_layout, container, false);
      
		MegTextView txtVwContactPageText = (MegTextView)view.findViewById(R.id.txtVwContactPageText);
	    txtVwContactPageText.setText(LocalizationManager.getString("meg_contact_page_text"));
		
		Button btnContactPageContactUs = (Button)view.findViewById(R.id.btnContactPageContactUs);
	    btnContactPageContactUs.setText(LocalizationManager.getString("meg_contact_page_contact"));
		// All clickable views share this fragment as listener, so a new button needs both a
		// listener here and its own id branch in onClick.
		btnContactPageContactUs.setOnClickListener(this);
		
		Button btnContactPageVisitWebSite = (Button)view.findViewById(R.id.btnContactPageVisitWebSite);
		btnContactPageVisitWebSite.setText(LocalizationManager.getString("meg_contact_page_visit"));
		btnContactPageVisitWebSite.setOnClickListener(this);

		Button btnSaveToContacts = (Button) view.findViewById(R.id.meg_save_to_contacts);
		btnSaveToContacts.setText(LocalizationManager.getString("meg_contact_page_contacts"));
		btnSaveToContacts.setOnClickListener(this);

		// The phone views get no text here, so what they display comes from the layout, while the
		// numbers actually dialled are fixed in onClick and must be kept in step by hand.
		TextView txGermanPhone = (TextView)view.findViewById(R.id.meg_phone_germany);
		txGermanPhone.setOnClickListener(this);

		TextView txUsaPhone = (TextView)view.findViewById(R.id.meg_phone_usa);
		txUsaPhone.setOnClickListener(this);

		return view;
	}
	
	@Override
    public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        addHomeMenuItem(menu);
    }
	
	@Override
	public void onResume() {
		// The activity title is changed only when the base class allows it, and before
		// super.onResume() runs.
		if(isTitleUpdateAllowed())
			getActivity().setTitle(LocalizationManager.getString("menu_section_meg"));
		super.onResume();
	}
	
	public void onClick(View v){
		// A view whose id matches no branch is ignored.
		if (v.getId() == R.id.meg_phone_germany) {
			LoggingUtils.logInAnalytics(getActivity().getApplicationContext(), "contact_meg_dial|");
			LoggingUtils.logEventInGA(getActivity(), "Contact MEG", "Phone Germany", null);
			String phone = "+49 30 555 000 00";
			// ACTION_DIAL only opens the dialer with the number filled in; the user still places
			// the call, so no call permission is needed.
			getActivity().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
		} else if (v.getId() == R.id.meg_phone_usa) {
			LoggingUtils.logInAnalytics(getActivity().getApplicationContext(), "contact_meg_dial|");
			LoggingUtils.logEventInGA(getActivity(), "Contact MEG", "Phone USA", null);
			String phone = "+1 555 555 0100";
			getActivity().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
		} else if(v.getId() == R.id.btnContactPageContactUs){
			LoggingUtils.logInAnalytics(getActivity().getApplicationContext(), "contact_meg_email_send|");
			LoggingUtils.logEventInGA(getActivity(), "Contact MEG", "Send email", null);
			// This is the four-argument sendEmail with only a recipient; the download fragment
			// uses a five-argument form that adds an attachment.
			Utils.sendEmail(getActivity(), "info@company.example", null, null);
		} else if(v.getId() == R.id.btnContactPageVisitWebSite){
			LoggingUtils.logInAnalytics(getActivity().getApplicationContext(), "contact_meg_website_opened|");
			LoggingUtils.logEventInGA(getActivity(), "Contact MEG", "Open website", null);
			
			String url = "http://www.company.example/";
			// Only the language code is checked, so de_DE and de_AT both give "de" and pick the
			// German site, while every other language keeps the default URL.
			String cureLangId = Locale.getDefault().getLanguage();
			if (cureLangId.equals("de")) {
				url = "http://de.company.example/";
			}
			
			// The site is opened through FragmentLauncher.handleMeglink with the section title,
			// not by a browser intent, so that helper decides how it is shown.
			FragmentLauncher.handleMeglink(getActivity(), LocalizationManager.getString("menu_section_meg"),
					url, 0, null);
		} else if(v.getId() == R.id.meg_save_to_contacts){
			LoggingUtils.logInAnalytics(getActivity().getApplicationContext(), "contact_meg_save_to_contacts|");
			LoggingUtils.logEventInGA(getActivity(), "Contact MEG", "Add to contacts", null);
			// Insert.DATA exists only from API 11, so older devices must use the single-value
			// extras instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				addMegToContacts11AndAbove();
			} else {
				addMegToContacts10AndBelow();
			}
		}
	}
	
	// Older platforms only accept the plain insert extras
	private void addMegToContacts10AndBelow() {
		// ACTION_INSERT_OR_EDIT with the contact item type lets the user merge into an existing
		// contact or create a new one, reviewing the fields before anything is saved.
		Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
		intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);

		intent.putExtra(ContactsContract.Intents.Insert.NAME, "Example Company");
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, "+49 30 / 555 000 00");
		// Plain insert extras hold one value per slot, so the second phone goes into
		// SECONDARY_PHONE and only one address and one website fit.
		intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, "+1 555 555 0100");
		intent.putExtra(ContactsContract.Intents.Insert.EMAIL, "info@company.example");
		// "website" is a bare string key, not an Insert constant, so whether it is used depends on
		// the contacts app that receives the intent.
		intent.putExtra("website", "http://www.company.example/");
		intent.putExtra(ContactsContract.Intents.Insert.POSTAL, "Beispielstrasse 1" + ", " + "10000 Berlin, Germany");

		getActivity().startActivity(intent);
	}

	// Android 3.x+ accepts a list of data rows, allowing several phones, websites and addresses
	private void addMegToContacts11AndAbove() {
		Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
		intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);

		// The name stays a plain extra; every other field travels as a row in the DATA list.
		intent.putExtra(ContactsContract.Intents.Insert.NAME, "Example Company");

		ArrayList<ContentValues> data = new ArrayList<ContentValues>();

		// Each ContentValues row is one data entry: MIMETYPE selects the kind, and that kind's own
		// columns supply the type and value.
		ContentValues row1 = new ContentValues();
		row1.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		row1.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
		row1.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "+49 30 / 555 000 00");
		data.add(row1);

		ContentValues row2 = new ContentValues();
		row2.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		row2.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
		row2.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "+1 555 555 0100");
		data.add(row2);

		ContentValues row3 = new ContentValues();
		row3.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
		row3.put(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
		row3.put(ContactsContract.CommonDataKinds.Email.ADDRESS, "info@company.example");
		data.add(row3);

		ContentValues row4 = new ContentValues();
		row4.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
		row4.put(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_WORK);
		row4.put(ContactsContract.CommonDataKinds.Website.URL, "http://www.company.example/");
		data.add(row4);

		// Row names do not follow list order: row7 is added between row4 and row5, so the second
		// website comes right after the first.
		ContentValues row7 = new ContentValues();
		row7.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
		row7.put(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_WORK);
		row7.put(ContactsContract.CommonDataKinds.Website.URL, "http://de.company.example/");
		data.add(row7);

		ContentValues row5 = new ContentValues();
		// Postal rows set only FORMATTED_ADDRESS and leave street, city and country unset, so each
		// address is kept as one string.
		row5.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
		row5.put(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, "Beispielstrasse 1" + ", " + "10000 Berlin, Germany");
		data.add(row5);

		ContentValues row6 = new ContentValues();
		row6.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
		row6.put(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, "100 Example St." + ", " + "Exampletown CA 00000, USA");
		data.add(row6);

		// ContentValues is Parcelable, so the list can travel as a parcelable array extra under
		// Insert.DATA.
		intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);

		getActivity().startActivity(intent);
	}
}
