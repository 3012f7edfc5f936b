/*
 * Settings screen that shows whether beacon scanning is enabled, lets the user switch it, and can
 * offer a button to clear the beacon caches. Switching on calls DalronorManager.startDalronor and
 * switching off calls stopDalronorScanning, each after setBeaconImage updates the on or off
 * picture. The clear-cache button appears only when EventsManager allows it.
 */
package com.meldavo.dalronor;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.BaseFragment;

/**
 * Dalronor Settings Fragment
 *
 */
public class DalronorSettingsFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Assigned in onCreateView before the first setBeaconImage call, which needs it.
     */
    ImageView beaconImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.dalronor_settings_fragment, container, false);

        TextView beaconTitle = (TextView) v.findViewById(R.id.beaconsTitle);
        beaconTitle.setTextColor(Color.parseColor("#248CFF"));
        beaconTitle.setText(LocalizationManager.getString("ibeacons_settings_screen_activate"));

        TextView beaconContent = (TextView) v.findViewById(R.id.beaconContent);
        beaconContent.setTextColor(Color.parseColor("#999999"));
        beaconContent.setText(LocalizationManager.getString("ibeacons_settings_screen_text"));

        Button clearCacheBeacons = (Button) v.findViewById(R.id.clearCacheBeacons);
        clearCacheBeacons.setText(LocalizationManager.getString("ibeacons_settings_screen_clear_cache"));


        beaconImage = (ImageView) v.findViewById(R.id.beaconImage);

        // Defaults to false here while isSDKEnabled defaults the same flag to true, so a
        // never-stored flag shows the switch off.
        boolean isDalronorEnabled = EventsManager.getEventSharedPreferences(getActivity().getApplicationContext()).getBoolean(DalronorConstants.DALRONOR_SETTINGS_SELECTION_ENABLED, false);
        setBeaconImage(isDalronorEnabled);

        CompoundButton activateBeaconsButton = (CompoundButton) v.findViewById(R.id.activateBeaconsButton);
        // The checked state is set before the listener is attached, so showing the stored state
        // does not start or stop scanning.
        activateBeaconsButton.setChecked(isDalronorEnabled);
        activateBeaconsButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                setBeaconImage(isChecked);
                if (isChecked) {
                    DalronorManager.getInstance(getActivity()).startDalronor();
                } else {
                    DalronorManager.getInstance(getActivity()).stopDalronorScanning();
                }
            }
        });
        
		// When the flag is off, the button is hidden and has no click listener.
		if (EventsManager.getInstance().isBeaconsShowClearCacheButton()) {
			clearCacheBeacons.setOnClickListener(this);
			clearCacheBeacons.setText(LocalizationManager.
					getString("ibeacons_settings_screen_clear_cache"));

			clearCacheBeacons.setTextColor(Color.parseColor("#ffffff"));
			clearCacheBeacons.setBackgroundColor(Color.parseColor("#248CFF"));
		} else {
			clearCacheBeacons.setVisibility(View.GONE);
		}
        return v;
    }



    private void setBeaconImage(boolean isChecked){
        if (isChecked) {
            beaconImage.setImageDrawable(getResources().getDrawable(R.drawable.beacon_on));
        } else {
            beaconImage.setImageDrawable(getResources().getDrawable(R.drawable.beacon_off));
        }

    }

    public static DalronorSettingsFragment newInstance() {
        DalronorSettingsFragment fragment = new DalronorSettingsFragment();
        return fragment;
    }


    @Override
    public void onClick(View v) {
        // Clearing the throttle lets beacons already seen produce notifications again on their
        // next event.
        DalronorManager.getInstance(getActivity()).clearCache();
    }


    @Override
    public void onResume() {
        // The title is set before super.onResume.
        if (isTitleUpdateAllowed()) {
            getActivity().setTitle(LocalizationManager.getString("menu_section_general_ibeacons_settings"));
        }

        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        addHomeMenuItem(menu);
    }


}
