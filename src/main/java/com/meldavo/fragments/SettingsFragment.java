/*
 * Builds the settings screen: it shows localized labels and the app and database version, binds a
 * Wi-Fi-only update checkbox and a language spinner and a theme spinner to the event's shared
 * preferences, and offers confirmation dialogs that clear favorites and notes. onCreateView must
 * run first, because it sets prefs and the view fields that every listener and dialog relies on;
 * onDestroyView drops those view references again. A language choice goes from the spinner
 * listener to the changeLanguage dialog and then to a preference write, while counter and pos keep
 * programmatic selections from reopening the dialog.
 */
package com.meldavo.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.MainActivity;
import com.meldavo.ngn.services.ISO8601;
import com.meldavo.ngn.services.SyncMyplanService;
import com.meldavo.widget.MegTextView;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends BaseFragment{
	/**
	 * When auto update is set or not
	 */
	public static final String		PREFERENCE_KEY_UPDATE						= "update";
	/**
	 * When update with only wifi set or not
	 */
	public static final String		PREFERENCE_KEY_ONLY_WIFI					= "onlyWifi";
	// Checkbox automatic update
	CompoundButton					updateButton;
	// Checkbox update on WIFI
	CompoundButton					updateOnWifiButton;
	/**
	 * Holds the label of the confirmed spinner item, such as "Deutsch"; addItemsOnSpinner also
	 * reads it back to decide which language is listed first.
	 */
	public static final String		PREFERENCE_KEY_LANGUAGE						= "selectedLanguage";
	Spinner							languageSpinner;
	// Shared preferences
	private SharedPreferences		prefs;
	/**
	 * Inflated root, kept so that onDestroyView can release it.
	 */
	View							view;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		LoggingUtils.logViewInGA(getActivity(), "Settings screen");
	}
	
	// Skips the selection callback fired when the spinner is first laid out
	int				counter	= 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated before prefs is assigned, but prefs must be set before the
		// checkbox and theme spinner read it below.
		view = inflater.inflate(R.layout.settings_fragment, container, false);
		// Init shared preferences
		prefs = EventsManager.getEventSharedPreferences(getActivity());
		
		MegTextView txtVwSettingsUpdateWifiOnly = (MegTextView) view.findViewById(R.id.txtVwSettingsUpdateWifiOnly);
		txtVwSettingsUpdateWifiOnly.setText(LocalizationManager.getString("setting_update_wifi_only"));
		
		MegTextView txtVwSettingsLanguage = (MegTextView) view.findViewById(R.id.txtVwSettingsLanguage);
		txtVwSettingsLanguage.setText(LocalizationManager.getString("setting_language"));
		
		MegTextView txtVwSettingsClearFavorites = (MegTextView) view.findViewById(R.id.txtVwSettingsClearFavorites);
		txtVwSettingsClearFavorites.setText(LocalizationManager.getString("setting_reset_myplan"));
		
		MegTextView txtVwSettingsClearNotes = (MegTextView) view.findViewById(R.id.txtVwSettingsClearNotes);
		txtVwSettingsClearNotes.setText(LocalizationManager.getString("setting_reset_mynotes"));
		
		// Reads the first row of the VERSION entity and shows its VERSION column in small 7sp
		// text, next to the package version.
		ContentValues cv = DatabaseUtils.getFirstRowValues(getActivity(), DatabaseEntityAliases.VERSION, null);
				
		((TextView) view.findViewById(R.id.lastKnownVersion)).setText("Last known version: " + cv.getAsString(EntityColumns.VERSION));
		((TextView) view.findViewById(R.id.lastKnownVersion)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);
		
		// Stays null when the package lookup fails, and in that case the version name and code
		// labels are left untouched.
		PackageInfo pkgInfo = null;
		try {
			pkgInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (pkgInfo != null) {
			((TextView) view.findViewById(R.id.versionName)).setText("Version name: " + pkgInfo.versionName);
			((TextView) view.findViewById(R.id.versionName)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);
			((TextView) view.findViewById(R.id.versionCode)).setText("Version code: " + String.valueOf(pkgInfo.versionCode));
			((TextView) view.findViewById(R.id.versionCode)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);
		}
		// Bind setting checkbox listeners
		updateOnWifiButton = (CompoundButton) view.findViewById(R.id.updateOnWifiButton);
		// A click listener is used here rather than a checked-change listener, so this
		// programmatic setChecked does not write the value back; only a user tap calls
		// setUpdateOnWifi.
		updateOnWifiButton.setChecked(prefs.getBoolean(PREFERENCE_KEY_ONLY_WIFI, false));
		updateOnWifiButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setUpdateOnWifi(updateOnWifiButton.isChecked());
			}
		});
		
		languageSpinner = (Spinner) view.findViewById(R.id.language_spinner);
		// Reset on every view creation, because the spinner fires one selection callback when it
		// is first laid out, and the listener must swallow it again.
		counter = 0;
		addItemsOnSpinner();
		languageSpinner.setPrompt(LocalizationManager.getString("settings_choose_language_promt"));
		
		languageSpinner.clearFocus();		
		languageSpinner.setFocusable(false);
		languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				// The first callback only bumps counter from 0 to 1; every later selection opens
				// the confirmation dialog with the chosen label and index.
				if (counter > 0) {
					String itemSelected = parentView.getItemAtPosition(position).toString();
					changeLanguage(itemSelected, position);
				} else {
					counter++;
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
			
		});
		
		// if current event has delete favorites false don't show option in setting screen
		if (!CurrentEventConfigurationProvider.isDeleteMyFavoritesEnabled()) {
			// Both the delete rows and their divider lines are hidden, so no click listeners are
			// bound in this branch.
			view.findViewById(R.id.deletePlan).setVisibility(View.GONE);
			view.findViewById(R.id.linePlan).setVisibility(View.GONE);
			
			view.findViewById(R.id.deleteNotes).setVisibility(View.GONE);
			view.findViewById(R.id.lineNotes).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.deleteMyPlan).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Dialog myPlanDialog = showConfirmationMyPlanDialog();
					myPlanDialog.show();
				}
			});
			view.findViewById(R.id.deleteMyNotes).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Dialog myNotesDialog = showConfirmationMyNotesDialog();
					myNotesDialog.show();
				}
			});
		}
		
		Spinner themeSpinner = (Spinner) view.findViewById(R.id.theme_spinner);
		// Index 1 is chosen only when the stored theme is "kongress"; a missing value or any other
		// value selects index 0.
		themeSpinner.setSelection("kongress".equals(prefs.getString("theme", null)) ? 1 : 0);
		themeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				// Skips the write only when index 0 is picked and the stored theme is "mk" or
				// absent. For example, stored null with position 0 writes nothing, while stored
				// "kongress" with position 0 writes "mk".
				if (!"mk".equals(prefs.getString("theme", "mk")) || position !=0) {
					Editor edit = EventsManager.getEventSharedPreferences(getActivity()).edit();
					
					edit.putString("theme", position == 0? "mk": "kongress");
					edit.commit();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				
			}
			
		});
		
		return view;
	}
	
	/**
	 * Changes the 'CheckForUpdatesOnStart' setting.
	 */
	protected void setAutoUpdate(boolean checked) {
		// commit writes synchronously, so the value is on disk when this returns.
		Editor edit = prefs.edit();
		edit.putBoolean(PREFERENCE_KEY_UPDATE, checked);
		edit.commit();
	}
	
	/**
	 * Changes the 'OnlyUseWifiToUpdate' setting.
	 */
	protected void setUpdateOnWifi(boolean checked) {
		Editor edit = prefs.edit();
		edit.putBoolean(PREFERENCE_KEY_ONLY_WIFI, checked);
		edit.commit();
	}
	
	/**
	 * Index of the last confirmed language; cancelling the dialog puts the spinner back on this
	 * position.
	 */
	int				pos		= 0;
	
	protected void changeLanguage(final String itemSelected, final int position) {
		// The Holo dialog theme is applied through a wrapper context, so the alert is styled
		// independently of the activity theme.
		ContextThemeWrapper context = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Dialog_NoActionBar);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		// set title
		AlertDialog alertDialog = alertDialogBuilder.setTitle(LocalizationManager.getString("settings_change_language")).setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(LocalizationManager.getString("restart_app")).setPositiveButton(LocalizationManager.getString("yes"), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Records the accepted index so that a later cancel reverts to it rather
						// than to the initial 0.
						pos = position;
						if (dialog != null && dialog instanceof Dialog) {
							Dialog dialogContainer = (Dialog) dialog;
							Context context = dialogContainer.getContext();
							if (context != null) {
								// Only the preference is written; the dialog message asks the user
								// to restart, and no restart is triggered from here.
								Editor edit = EventsManager.getEventSharedPreferences(context).edit();
								edit.putString(PREFERENCE_KEY_LANGUAGE, itemSelected);
								edit.commit();
							}
							
						}
					}
					
				}).setNegativeButton(LocalizationManager.getString("cancel"), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Resetting counter makes the listener swallow the callback that may
						// follow setSelection, so the revert does not reopen this dialog.
						counter = 0;
						languageSpinner.setSelection(pos, false);
					}
				}).create();
		
		alertDialog.show();
	}
	
	private void addItemsOnSpinner() {
		List<String> list = new ArrayList<String>();
		SharedPreferences prefs = EventsManager.getEventSharedPreferences(getActivity());
		// Without a stored choice, this falls back to the locale display name, for example
		// "English (United States)" lowercased to "english (united states)", which matches the
		// "en" branch.
		String language = prefs.getString(PREFERENCE_KEY_LANGUAGE, getResources().getConfiguration().locale.getDisplayName());
		language = language.toLowerCase();
		// The current language is placed at index 0, which is the item selected at layout. A
		// stored "Deutsch" gives ["Deutsch", "English"]; "fr" gets the same order, and anything
		// unmatched gets English first.
		if (language.startsWith("en")) {
			list.add("English");
			list.add("Deutsch");
		} else if (language.startsWith("de")) {
			list.add("Deutsch");
			list.add("English");
		} else if (language.startsWith("fr")) {
			list.add("Deutsch");
			list.add("English");
		} else {
			list.add("English");
			list.add("Deutsch");
		}
		// The custom adapter colours each row with the event's palette instead of the default
		// spinner look.
		languageSpinner.setAdapter(new CustomSpinnerAdapter(getActivity(), R.layout.simple_spinner_item, list));
	}
	
	public Dialog showConfirmationMyPlanDialog() {
		// Only the positive button acts; the negative button has no listener, so it just dismisses
		// the dialog.
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle(LocalizationManager.getString("settings_delete_myplan_alert_title"))
				.setIcon(android.R.drawable.ic_dialog_alert).setMessage(LocalizationManager.getString("settings_delete_myplan_alert_message"))
				.setPositiveButton(LocalizationManager.getString("yes"), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteMyPlan();
					}
					
				})
				.setNegativeButton(LocalizationManager.getString("cancel"), null).create();
		return alertDialog;
	}
	
	/**
	 * Clears the my-plan flag and stamps the current ISO 8601 time on every row of the given URI
	 * whose flag is 1, using the SESSION column names for every entity. Each call also posts the
	 * plan and refreshes all three shortcut bars.
	 */
	private void deleteMyPlan(Uri contentUri) {
		ContentValues cv = new ContentValues();
		cv.put(EntityColumns.SESSION.MY_PLAN, 0);
		cv.put(EntityColumns.SESSION.TIMESTAMP, ISO8601.now());
		// The selection MY_PLAN=1 limits the timestamp change to rows that were actually
		// favorites.
		getActivity().getContentResolver().update(contentUri, cv, EntityColumns.SESSION.MY_PLAN + "=1", null);
		SyncMyplanService.executePostMyPlanIfLoggedIn(getActivity());
		MainActivity.refreshShortcutsBarFavoritesOnly(getActivity());
		MainActivity.refreshShortcutsBarFavoritesAndNotes(getActivity());
		MainActivity.refreshShortcutsBarFavorites(getActivity());
	}
	
	public Dialog showConfirmationMyNotesDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle(LocalizationManager.getString("settings_delete_mynotes_alert_title"))
				.setIcon(android.R.drawable.ic_dialog_alert).setMessage(LocalizationManager.getString("settings_delete_mynotes_alert_message"))
				.setPositiveButton(LocalizationManager.getString("yes"), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteMyNotes();
					}
					
				})
				.setNegativeButton(LocalizationManager.getString("cancel"), null).create();
		return alertDialog;
	}
	
	protected void deleteMyPlan() {
		// Runs the reset for booths, sessions, documents and products in turn, so the sync and the
		// refreshes happen once per entity, four times in total.
		deleteMyPlan(DatabaseUtils.getContentUri(DatabaseEntityAliases.BOOTH));
		deleteMyPlan(DatabaseUtils.getContentUri(DatabaseEntityAliases.SESSION));
		deleteMyPlan(DatabaseUtils.getContentUri(DatabaseEntityAliases.DOCUMENT));
		deleteMyPlan(DatabaseUtils.getContentUri(DatabaseEntityAliases.PRODUCT));
	}
	
	protected void deleteMyNotes() {
		SharedPreferences prefs = EventsManager.getEventNotesSharedPreferences(getActivity());
		// Clears the whole notes preference file, not just individual keys, and does so
		// synchronously.
		prefs.edit().clear().commit();
		MainActivity.refreshShortcutsBarNotesOnly(getActivity());
		MainActivity.refreshShortcutsBarFavoritesAndNotes(getActivity());
		MainActivity.refreshShortcutsBarFavorites(getActivity());
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping these references lets the destroyed view hierarchy be collected while the
		// fragment instance survives.
		view = null;
		updateButton = null;
		updateOnWifiButton = null;
		languageSpinner = null;
	}
	
	@Override
	public void onResume() {
		// The title is set before super.onResume, and only when the base class allows title
		// updates.
		if (isTitleUpdateAllowed())
			getActivity().setTitle(LocalizationManager.getString("menu_section_general_settings"));
		super.onResume();
	}
	
	/**
	 * Adapter that builds every row, both the closed spinner and the dropdown, from the same
	 * layout, using the event's colours.
	 */
	public class CustomSpinnerAdapter extends ArrayAdapter<String> {
		
		List<String> list;
		
		public CustomSpinnerAdapter(Context context, int textViewResourceId, List<String> list) {
			super(context, textViewResourceId, list);
			this.list = list;
		}
		
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position);
		}
		
		public View getCustomView(int position) {
			
			// convertView is ignored, so each call inflates a fresh row.
			View row = View.inflate(getActivity(), R.layout.simple_spinner_item, null);
			
			// StateListDrawable uses the first entry that matches, so the empty-state default must
			// be added last; otherwise it would hide the pressed colour.
			StateListDrawable drawable = new StateListDrawable();
			drawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(CurrentEventConfigurationProvider.getEventSecondaryColor()));
			drawable.addState(new int[] { android.R.attr.state_focused }, new ColorDrawable(CurrentEventConfigurationProvider.getEventPrimaryColor()));
			drawable.addState(new int[] {}, new ColorDrawable(CurrentEventConfigurationProvider.getEventPrimaryColor()));
			row.setBackgroundDrawable(drawable);
			
			TextView label = (TextView) row.findViewById(android.R.id.text1);
			label.setText(list.get(position));
			label.setTextColor(CurrentEventConfigurationProvider.getEventFontColor());
			return row;
		}
	}
	
	@Override
	public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		addHomeMenuItem(menu);
	}
	
}
