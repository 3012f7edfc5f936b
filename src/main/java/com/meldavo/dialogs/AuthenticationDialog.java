/*
 * Prompts for the current event's password and, on a match, saves the typed text in the event's
 * shared preferences under "startupAuthenticate", so that authenticationRequired finds it on later
 * checks and returns false. Both verifyPassword and authenticationRequired follow the event's
 * case-sensitivity flag when comparing. A wrong entry clears the field and shows an error alert,
 * while Cancel finishes the hosting MainActivity.
 */
package com.meldavo.dialogs;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.MainActivity;
import com.meldavo.widget.MegButton;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AuthenticationDialog extends AlertDialog implements
		android.view.View.OnClickListener {

	/**
	 * Password field from the inflated layout; it is read by verifyPassword, getPassword and the
	 * save step, and cleared after a failed attempt.
	 */
	private EditText edtTxtAuthenticationDialogPassword;
	/**
	 * Kept so onClick can reach the event preferences and, on cancel, finish the activity.
	 */
	private Context mContext;

	public AuthenticationDialog(Context context) {
		super(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
		mContext = context;
		View v = View.inflate(context, R.layout.authentication_dialog, null);
		edtTxtAuthenticationDialogPassword = (EditText) v
				.findViewById(R.id.edtTxtAuthenticationDialogPassword);
		// Text is forced to white to suit the dark Holo dialog theme set in the constructor.
		edtTxtAuthenticationDialogPassword.setTextColor((context.getResources().getColor(android.R.color.white)));
		MegButton btnOK = (MegButton) v
				.findViewById(R.id.btnAuthenticationDialogVerify);
		btnOK.setText(LocalizationManager.getString("ok"));
		btnOK.setOnClickListener(this);

		MegButton btnCancel = (MegButton) v
				.findViewById(R.id.btnAuthenticationDialogCancel);
		btnCancel.setText(LocalizationManager.getString("cancel"));
		btnCancel.setOnClickListener(this);

		setView(v);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnAuthenticationDialogVerify) {
			// A password is saved only when it matches and the host is a MainActivity; every other
			// case falls to the error branch.
			if (verifyPassword() && mContext instanceof MainActivity) {
				dismiss();
				String pwdEntered = edtTxtAuthenticationDialogPassword
						.getText().toString();

				SharedPreferences settings = EventsManager
						.getEventSharedPreferences(mContext);
				SharedPreferences.Editor editor = settings.edit();
				// The entered text is stored rather than the configured value, so a
				// case-insensitive event keeps the user's casing, e.g. "expo" for "Expo", which
				// authenticationRequired still accepts through equalsIgnoreCase.
				editor.putString("startupAuthenticate", pwdEntered);
				editor.commit();

			} else {
				// Wraps the context in the same Holo theme so the error alert looks like this
				// dialog.
				ContextThemeWrapper con = new ContextThemeWrapper(mContext,android.R.style.Theme_Holo_Dialog_NoActionBar);
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						con);

                 // set dialog message
                AlertDialog dialog = alertDialogBuilder
	                .setMessage(LocalizationManager.getString("invalid_password_message"))
	                .setPositiveButton(LocalizationManager.getString("ok"),null)
	                .create();
                // Clears the field so the next attempt starts empty.
                setPassword("");
                dialog.show();
			}
		} else if (v.getId() == R.id.btnAuthenticationDialogCancel) {
			((MainActivity) mContext).finish();
		}
	}

	/**
	 * A null configured password never matches, since String.equals and equalsIgnoreCase return
	 * false for null.
	 */
	private boolean verifyPassword() {
		String pwdEntered = edtTxtAuthenticationDialogPassword.getText()
				.toString();
		return CurrentEventConfigurationProvider
				.isEventPasswordCaseSensitiveEnabled() ? pwdEntered
				.equals(CurrentEventConfigurationProvider
						.getEventPasswordValue()) : pwdEntered
				.equalsIgnoreCase(CurrentEventConfigurationProvider
						.getEventPasswordValue());
	}

	public String getPassword() {
		return edtTxtAuthenticationDialogPassword.getText().toString();
	}

	public void setPassword(String password) {
		edtTxtAuthenticationDialogPassword.setText(password);
	}

	/**
	 * Returns true only when the event password is enabled, non-empty, and differs from the stored
	 * value under the case rule. For example, configured "Expo" with stored "expo" is required
	 * only when case-sensitive. A missing stored value is null, which never matches, so the first
	 * check after the password is enabled requires entry.
	 */
	public static boolean authenticationRequired(Context context) {
		boolean isRequired = false;
		if (CurrentEventConfigurationProvider.isEventPasswordEnabled()) {
			String password = CurrentEventConfigurationProvider
					.getEventPasswordValue();
			if (!TextUtils.isEmpty(password)) {
				SharedPreferences settings = EventsManager
						.getEventSharedPreferences(context);
				String storedPassword = settings.getString(
						"startupAuthenticate", null);
				if (CurrentEventConfigurationProvider
						.isEventPasswordCaseSensitiveEnabled()) {
					if (!password.equals(storedPassword)) {
						isRequired = true;
					} else {
						isRequired = false;
					}
				} else {
					if (!password.equalsIgnoreCase(storedPassword)) {
						isRequired = true;
					} else {
						isRequired = false;
					}
				}
			}
		}
		return isRequired;
	}

}
