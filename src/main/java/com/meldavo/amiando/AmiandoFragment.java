/*
 * Shows the ticket entry screen: a text box for the ticket number and a download button. A click
 * with non-empty text opens a progress dialog and starts the AmiandoManager service, passing the
 * entered text as an extra under AMIANDO_TICKET_IDENTIFIER. The dialog is kept in a static field
 * so the service can dismiss it when the request finishes or fails.
 */
package com.meldavo.amiando;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.main.BaseFragment;
import com.meldavo.widget.MegTextView;

/**
 * Displays the registration screen
 */
public class AmiandoFragment extends BaseFragment implements View.OnClickListener {

	EditText etTicketID;
	String etTicketIDText;
	/**
	 * Static and public so AmiandoManager can close it on success or error; each click replaces
	 * the previous instance.
	 */
	public static ProgressDialog dialog;
	
	/**
	 * Key for the ticket number extra; AmiandoManager also stores the downloaded ticket JSON in
	 * shared preferences under this same key.
	 */
	public static String AMIANDO_TICKET_IDENTIFIER = "amiando_ticket_id";
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.amiando_login_view, container, false);
		etTicketID = (EditText)view.findViewById(R.id.ticket_box);
		Button btnDownloadTicket = (Button)view.findViewById(R.id.ticket_download); 
		btnDownloadTicket.setText(LocalizationManager.getString("amiando_download_ticket"));
		btnDownloadTicket.setOnClickListener(this);
		
		MegTextView txtVwLoginFooter = (MegTextView)view.findViewById(R.id.login_footer);
		txtVwLoginFooter.setText(LocalizationManager.getString("amiando_login_footer_text"));
		
		return view;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
			case R.id.ticket_download:	
				etTicketIDText = etTicketID.getText().toString();
				// Empty input does nothing: no dialog is shown and no request is started.
				if(!TextUtils.isEmpty(etTicketIDText)){
				
					dialog = new ProgressDialog(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Black));
					dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							// Consuming every key, back included, stops keys from closing the
							// dialog; only a touch outside or a dismiss from the service closes
							// it.
							return true;
						}
					});
					dialog.setCanceledOnTouchOutside(true);
					dialog.setCancelable(true);
					dialog.setIndeterminate(true);
					dialog.setMessage(LocalizationManager.getString("loading"));
					dialog.show();
					
					Intent amiandoDownload = new Intent(this.getActivity(), AmiandoManager.class);
					amiandoDownload.putExtra(AMIANDO_TICKET_IDENTIFIER, etTicketIDText);
					getActivity().startService(amiandoDownload);
				}
				break;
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
