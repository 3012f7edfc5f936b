/*
 * Shows the event's welcome video full screen once per event, then dismisses itself. Callers use
 * shouldDisplayWelcomeVideo to decide whether to show it, based on the event configuration and a
 * per-event shared-preferences flag, and newInstance to attach the listener that onDismiss
 * forwards to. Once the activity is created, the flag is set and a background task checks that the
 * video file exists. Its result either starts playback, with completion routed to onCompletion, or
 * calls onCompletion at once. Reaching the end, pressing Back or having no file all lead to
 * onCompletion, which dismisses.
 */
package com.meldavo.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.BaseFragment;

import java.io.File;

public class WelcomeVideoFragment extends BaseFragment implements MediaPlayer.OnCompletionListener {

    /**
     * Key in the event-specific shared preferences; true once the video has been shown for that
     * event.
     */
    public static final String KEY_WELCOME_VIDEO_DISPLAYED = "welcomeVideoDisplayed";

    private DialogInterface.OnDismissListener onDismissListener;

    public WelcomeVideoFragment() {
        setLayout(R.layout.welcome_video_fragment);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    /**
     * True only when the event enables a welcome video and the flag is absent or false, so a
     * missing preference counts as not yet shown.
     */
    public static boolean shouldDisplayWelcomeVideo(Context context) {
        return CurrentEventConfigurationProvider.isWelcomeVideoEnabled()
                && !EventsManager.getEventSharedPreferences(context).getBoolean(KEY_WELCOME_VIDEO_DISPLAYED, false);
    }

    /**
     * Use this rather than the constructor so that the dismiss listener is set.
     */
    public static WelcomeVideoFragment newInstance(DialogInterface.OnDismissListener onDismissListener) {
        WelcomeVideoFragment fragment = new WelcomeVideoFragment();
        fragment.onDismissListener = onDismissListener;
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Marks the video as shown before playback begins, so leaving mid-video still keeps it
        // from appearing again; commit writes synchronously.
        EventsManager.getEventSharedPreferences(getActivity()).edit().putBoolean(KEY_WELCOME_VIDEO_DISPLAYED, true).commit();

        // The file check runs off the main thread; doInBackground ignores the string argument.
        new PrepareViewAsyncTask().execute("");
    }

    class PrepareViewAsyncTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... Strings) {
            Boolean fileExists;
            try {


                // Any exception while resolving or checking the path is treated the same as a
                // missing file.
                File inputFile = new File(CurrentEventConfigurationProvider.getWelcomeVideoFilePath());

                if (inputFile.exists()) {
                    fileExists =true;
                } else {
                    fileExists = false;


                }
            } catch (Exception e) {
                e.printStackTrace();
                fileExists = false;
            }
            return fileExists;
        }

        protected void onPostExecute(Boolean fileExists) {
            // The fragment may have been detached or its view destroyed while the check ran; in
            // that case nothing is played or dismissed.
            if (getActivity() == null || getView() == null) {
                return;
            }
            if(fileExists) {
                VideoView videoView = (VideoView) getView().findViewById(R.id.videoView);

                videoView.setVideoURI(Uri.parse(CurrentEventConfigurationProvider
                        .getWelcomeVideoFilePath()));
                videoView.setOnCompletionListener(WelcomeVideoFragment.this);

                videoView.setMediaController(new MediaController(getActivity()));
                videoView.start();
            } else {
                // With no file to play, the fragment closes right away as if the video had ended.
                onCompletion(null);
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The flag is written again because this path is also reached from Back and from the
        // missing-file case.
        EventsManager.getEventSharedPreferences(getActivity()).edit().putBoolean(KEY_WELCOME_VIDEO_DISPLAYED, true).commit();
        dismiss();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back skips the video; the key event is still passed to super, and super's result is
            // returned.
            onCompletion(null);
        }

        return super.onKey(v, keyCode, event);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Null when the fragment was created with the public constructor instead of newInstance.
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape hides the action bar so the video fills the screen; any other orientation
        // shows it.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActionBar().hide();
        } else {
            getActionBar().show();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {

        addHomeMenuItem(menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected int getFragmentOrientation() {
        return Configuration.ORIENTATION_LANDSCAPE;
    }
}
