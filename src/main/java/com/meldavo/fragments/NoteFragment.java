/*
 * Lets the user edit a free-text note tied to one entity and keeps it in the event-notes
 * SharedPreferences, keyed by the entity UUID carried in the extras bundle. A caller builds the
 * fragment with newNotesEditor (or the framework restores it through restoreInstanceState), and
 * either path must fill extras before onCreateView reads it. Leaving through back, cancel or save
 * compares the edit box with the stored value. When they differ, back and cancel first ask whether
 * to save or discard. Saving writes or removes the key and refreshes the main activity's shortcut
 * bars.
 */
package com.meldavo.fragments;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.MainActivity;
import com.meldavo.utils.Utils;

public class NoteFragment extends BaseFragment
{
	public static final String ENTITY_URI_AS_STRING = "entityUriString";
	public static final String ENTITY_STRING = "entityString";

	/**
	 * Holds the UUID, entity alias and subject text; null until setExtras or restoreInstanceState
	 * runs, and every later method dereferences it.
	 */
	private Bundle extras;
	/**
	 * Text restored from saved state, or the stored note loaded in onCreateView; typing in the box
	 * does not update it.
	 */
	private String notesText; //text in the notes
	private String uuid;
	private String alias;

	@Override
	public void onStart() {
		super.onStart();
		LoggingUtils.logViewInGA(getActivity(), "Note screen");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		View currentView = super.onCreateView(inflater, container, savedInstanceState);
		// Throws if extras was never set, so the fragment must be created through newNotesEditor
		// or restored from saved state.
		uuid = extras.getString(Intent.EXTRA_UID);
		alias = extras.getString(ENTITY_STRING);

		TextView subjectTextView = (TextView) currentView.findViewById(R.id.subject);
		subjectTextView.setText(extras.getString(Intent.EXTRA_TEXT));

		EditText notesEditBox = (EditText)currentView.findViewById(R.id.note);
		notesEditBox.setHint(LocalizationManager.getString("my_notes_editor_hint"));

		// Unsaved text restored after recreation takes priority; only when there is none is the
		// stored note loaded, defaulting to "" when the UUID has no entry.
		if (TextUtils.isEmpty(notesText)){
			SharedPreferences prefs = EventsManager.getEventNotesSharedPreferences(getActivity());
            notesText = prefs.getString(uuid, "");
		}

		notesEditBox.clearFocus();
		notesEditBox.setText(notesText);

		notesEditBox.setOnKeyListener(this);

		return currentView;
	}

	/**
	 * Returns true when the box differs from the stored note, so the caller does not navigate and
	 * the save/discard dialog decides instead. For example, stored "abc" and box "abcd" gives
	 * true; equal text, or no view yet, gives false.
	 */
	public boolean onBackPressed() {
		boolean consumed = false;

		SharedPreferences prefs =  EventsManager.getEventNotesSharedPreferences(getActivity());
		String content = prefs.getString(extras.getString(Intent.EXTRA_UID), "");


		if(getView() != null && getView().findViewById(R.id.note) != null)
		{
			EditText notesEditBox = (EditText)getView().findViewById(R.id.note);



			if(!notesEditBox.getText().toString().equals(content))
			{
				//here we should display the dialog
				showDialog(1);
				consumed = true;
			}

		}

		return consumed;
	}
	
	/**
	 * Id 1 is the save-or-discard prompt and id 2 the delete confirmation; any other id shows
	 * nothing.
	 */
	private void showDialog(int id)
	{
		if(id == 1)
		{
			//this dialog is used at exiting the notes with text
			ContextThemeWrapper cw = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Holo_Dialog_NoActionBar);
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cw);
	
			// set dialog message
			AlertDialog alertDialog = alertDialogBuilder
				.setMessage(LocalizationManager.getString("save_before_exit"))
				.setPositiveButton(LocalizationManager.getString("save"),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						// Both buttons pop the back stack after marking the previous fragment, so
						// the dialog always leaves the screen; only the positive button persists
						// the text.
						save();
						MainActivity.setPreviousFragmentMeglink(getActivity());
						getFragmentManager().popBackStack();
					}
				  })
				.setNegativeButton(LocalizationManager.getString("discard"),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						EditText notesEditBox = (EditText)getView().findViewById(R.id.note);
						Utils.hideKeyBoard(getActivity(), notesEditBox.getWindowToken());
						MainActivity.setPreviousFragmentMeglink(getActivity());
						getFragmentManager().popBackStack();
					}
				})
				.create();
				
				alertDialog.show();
		}
		else if(id == 2)
		{
			//here can use the dialog used when delete is called
			ContextThemeWrapper cw = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Holo_Dialog_NoActionBar);
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cw);

			AlertDialog alertDialog = alertDialogBuilder
				.setMessage(LocalizationManager.getString("settings_delete_mynotes_alert_title"))
				.setPositiveButton(LocalizationManager.getString("yes"),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						LoggingUtils.logInAnalytics(getActivity().getApplicationContext(), "delete_note|");
                        LoggingUtils.logEventInGA(getActivity(), "Note screen", "Delete",
                                "(" + alias + ") " + uuid);
						((EditText)getView().findViewById(R.id.note)).setText("");
					}
				  })
				.setNegativeButton(LocalizationManager.getString("no"),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
					}
				})
				.create();
				
			alertDialog.show();
		}
	}




	/**
	 * Reads the current box text and commits it synchronously before refreshing the shortcut bars,
	 * so the bars see the new value. An empty note removes the UUID key rather than storing "",
	 * and getString then falls back to "".
	 */
	private void save(){
		LoggingUtils.logInAnalytics(getActivity().getApplicationContext(),"saved_note|meglink://" + alias + "/"+ extras.getString(Intent.EXTRA_UID));
        LoggingUtils.logEventInGA(getActivity(), "Note screen", "Save",
                "(" + alias + ") " + uuid);
		EditText notesEditBox = (EditText)getView().findViewById(R.id.note);
		Utils.hideKeyBoard(getActivity(), notesEditBox.getWindowToken());
		String note = notesEditBox.getText().toString();

		SharedPreferences prefs = EventsManager.getEventNotesSharedPreferences(getActivity());
		SharedPreferences.Editor edit = prefs.edit();
		if (note.length() > 0){
			edit.putString(extras.getString(Intent.EXTRA_UID), note);
		}else{
			edit.remove(extras.getString(Intent.EXTRA_UID));
		}
	    edit.commit();
		MainActivity.refreshShortcutsBarFavoritesAndNotes(getActivity());
		MainActivity.refreshShortcutsBarFavorites(getActivity());
		MainActivity.refreshShortcutsBarNotesOnly(getActivity());
	}

	public void setExtras(Bundle extras_)
	{
		extras = extras_;
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
		{
			return onBackPressed();
		}
		return false;
	}


	/**
	 * Reads the current event's selected record for the subject and packs the display name, alias,
	 * content URI and UUID into a new bundle. The layout id is stored through setLayout for the
	 * base class.
	 */
	public static BaseFragment newNotesEditor(FragmentActivity activity, int layout, String typeUUID, String typeName, DatabaseEntityHelper.DatabaseEntityAliases type) {

		Event event = EventsManager.getInstance().getCurrentEvent();
		ContentValues eventCV = event.getSelectedEvent(activity);

		Bundle extras = new Bundle();
		extras.putString(Intent.EXTRA_SUBJECT, eventCV.getAsString(EntityColumns.NAME));
		extras.putString(Intent.EXTRA_TEXT,typeName);
		extras.putString(NoteFragment.ENTITY_STRING,type.toString());
		extras.putString(NoteFragment.ENTITY_URI_AS_STRING, DatabaseUtils.getContentUri(type).toString());
		extras.putString(Intent.EXTRA_UID, typeUUID);

		NoteFragment noteEditor = new NoteFragment();
		noteEditor.setExtras(extras);
		noteEditor.setLayout(layout);
		return noteEditor;
	}



	@Override public void saveInstanceState(Bundle outState)
	{
		// The view is looked up before anything else, so this expects the fragment's view to exist
		// when state is saved.
		EditText notesEditBox = (EditText)getView().findViewById(R.id.note);
		super.saveInstanceState(outState);
		outState.putBundle("extras", extras);
		outState.putInt("layout",getLayout());
		// Saves the unsaved box text so onCreateView shows it instead of reloading the stored
		// note.
		outState.putString("text",notesEditBox.getText().toString());
	}

	@Override protected void restoreInstanceState(Bundle savedInstanceState)
	{
		super.restoreInstanceState(savedInstanceState);
		if (savedInstanceState != null)
		{
			extras = savedInstanceState.getBundle("extras");
			setLayout(savedInstanceState.getInt("layout"));
			notesText = savedInstanceState.getString("text");
		}
	}

	@Override
	public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		MenuItem item = menu.add(Menu.FIRST, R.id.edit_query, Menu.FIRST, LocalizationManager.getString("save"));
		item.setIcon(R.drawable.action_done)
		        .setTitle(LocalizationManager.getString("save"))
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		item = menu.add(Menu.FIRST, R.id.cancel_button, Menu.FIRST, LocalizationManager.getString("cancel"));
		item.setIcon(R.drawable.action_cancel)
		    .setTitle(LocalizationManager.getString("cancel"))
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		// The delete item appears only when notesText is non-empty, meaning a stored or restored
		// note existed when the view was built.
		if (!TextUtils.isEmpty(notesText))
        {
            item = menu.add(Menu.FIRST, R.id.deleteMyNotes, Menu.FIRST, LocalizationManager.getString("settings_delete_button"));
            item.setIcon(R.drawable.action_delete)
                .setTitle(LocalizationManager.getString("settings_delete_button"))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean itemActionPerformed;
		SharedPreferences prefs =  EventsManager.getEventNotesSharedPreferences(getActivity());
		// The stored value is the baseline for the cancel check, with "" when nothing is stored.
		String content = prefs.getString(extras.getString(Intent.EXTRA_UID), "");
		EditText notesEditBox = (EditText)getView().findViewById(R.id.note);

		if (item.getItemId() == R.id.cancel_button)
		{
			itemActionPerformed  = true;

			// Unchanged text closes at once after hiding the keyboard; changed text defers to the
			// save/discard dialog.
			if(notesEditBox.getText().toString().equals(content)){
				Utils.hideKeyBoard(getActivity(), notesEditBox.getWindowToken());
				MainActivity.setPreviousFragmentMeglink(getActivity());
				getFragmentManager().popBackStack();
			}else{
				showDialog(1);
			}
		}
		else if (item.getItemId() == R.id.edit_query)
		{
			save();
			MainActivity.setPreviousFragmentMeglink(getActivity());
			getFragmentManager().popBackStack();
			itemActionPerformed  = true;
		}
		else if(item.getItemId() == R.id.deleteMyNotes)
		{
			showDialog(2);
			itemActionPerformed = true;
		}else {
			itemActionPerformed = super.onOptionsItemSelected(item);
		}

		return itemActionPerformed;
	}

	@Override
	public void onResume()
	{
		// The title is set only when the base class allows it, before the base onResume runs.
		if (isTitleUpdateAllowed()) {
			getActivity().setTitle(LocalizationManager.getString("note"));
		}
		super.onResume();
	}
}
