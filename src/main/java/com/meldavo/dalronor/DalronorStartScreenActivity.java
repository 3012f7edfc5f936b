/*
 * Informational screen for the beacon feature whose OK button starts scanning when isSDKEnabled
 * allows it, then closes the screen. If the "homeHelpDisplayed" preference is not set, it then
 * opens the home help overlay. Back presses are swallowed, so the button is the only way out.
 */
package com.meldavo.dalronor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.homescreen.HomeScreenHelpOverlayActivity;

/**
 * Dalronor Start Screen Activity
 *
 */
public class DalronorStartScreenActivity extends Activity implements View.OnClickListener {

    Animation animFadein;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dalronor_start_screen);

        TextView beaconTitle = (TextView) findViewById(R.id.beaconsTitle);
        beaconTitle.setTextColor(Color.parseColor("#248CFF"));
        beaconTitle.setText(LocalizationManager.getString("ibeacons_info_screen_title"));

        TextView beaconContent = (TextView) findViewById(R.id.beaconContent);
        beaconContent.setTextColor(Color.parseColor("#999999"));
        beaconContent.setText(LocalizationManager.getString("ibeacons_info_screen_text"));

        ImageView beaconImage = (ImageView) findViewById(R.id.beaconImage);
        beaconImage.setImageDrawable(getResources().getDrawable(R.drawable.beacon_on));

        Button acceptBeacons = (Button) findViewById(R.id.accept_activate_beacons);
        acceptBeacons.setOnClickListener(this);
        acceptBeacons.setText(LocalizationManager.getString("ok"));
        acceptBeacons.setTextColor(Color.parseColor("#ffffff"));
        acceptBeacons.setBackgroundColor(Color.parseColor("#248CFF"));
        
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    public void onClick(View v) {
        // isSDKEnabled treats a never-stored settings flag as true, so on first use this depends
        // only on beacons being enabled, BLE support and an API key.
        if (DalronorManager.getInstance(getApplicationContext()).isSDKEnabled()) {
            DalronorManager.getInstance(getApplicationContext()).startDalronor();
        }
        // finish only schedules this activity to close, so the overlay below is still started from
        // it.
        finish();

        boolean helpDisplayed = EventsManager.getEventSharedPreferences(getApplicationContext()).getBoolean("homeHelpDisplayed", false);
        if (!helpDisplayed) {
            Intent intent = new Intent(this, HomeScreenHelpOverlayActivity.class);
            startActivity(intent);
        }
    }


    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    
    
}
