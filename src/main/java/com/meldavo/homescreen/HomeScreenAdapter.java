/*
 * Feeds the home screen's shortcut entries to an adapter view, building one tile per shortcut with
 * an icon and a localized title, both tinted in the event font colour. Each tile carries its
 * Shortcut as the view tag. When clicks are enabled the adapter itself is the listener: onClick
 * reads the tag back, logs the choice to analytics and hands the shortcut's title and location to
 * FragmentLauncher.
 */
package com.meldavo.homescreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.configurations.HomeScreenConfiguration.Shortcut;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.utils.Utils;

import java.util.ArrayList;

public class HomeScreenAdapter extends BaseAdapter implements OnClickListener {

    private Context context;

    private ArrayList<Shortcut> homeScreenMenuItems;

    /**
     * When false, tiles are display-only and no click listener is attached.
     */
    private boolean onClickListenerEnabled;

    public HomeScreenAdapter(Context context, ArrayList<Shortcut> homeScreenMenuItems, boolean onClickListenerEnabled) {
        this.context = context;
        this.homeScreenMenuItems = homeScreenMenuItems;
        this.onClickListenerEnabled = onClickListenerEnabled;
    }

    @Override
    public int getCount() {
        return homeScreenMenuItems.size();
    }

    @Override
    public Shortcut getItem(int position) {
        return homeScreenMenuItems.get(position);
    }

    /**
     * Ids are list positions, so they change whenever the list order changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh view is inflated on every call; convertView is ignored.
        View view = View.inflate(context, R.layout.home_screen_list_horizontal_item, null);

        final String title = LocalizationManager.getString(homeScreenMenuItems.get(position).getTitle());
        final String image_normal = homeScreenMenuItems.get(position).getNormalImageFile();



        int image_norm = 0;
        StateListDrawable stateDrawable = new StateListDrawable();

        try {
            // Resolve the drawable resource id from the image file name
            image_norm = (R.drawable.class.getField(image_normal.replace(".png", ""))).getInt(null);
            stateDrawable.addState(new int[] { -android.R.attr.state_window_focused }, context.getResources().getDrawable(image_norm));
        } catch (Exception e) {
            e.printStackTrace();
        }



        ((ImageView) view.findViewById(R.id.home_image)).setBackgroundDrawable(
                Utils.combinationColorImage(context.getResources(), image_norm)
        );
        ((ImageView) view.findViewById(R.id.home_image)).setColorFilter(CurrentEventConfigurationProvider.getEventFontColor(), PorterDuff.Mode.SRC_IN );


        ((TextView) view.findViewById(R.id.home_text)).setText(title);
        ((TextView) view.findViewById(R.id.home_text)).setTextColor(CurrentEventConfigurationProvider.getEventFontColor());

        Shortcut shortcut = homeScreenMenuItems.get(position);

        // The tag is how onClick finds which shortcut a tile stands for.
        view.setTag(shortcut);

        if (onClickListenerEnabled) {
            view.setOnClickListener(this);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        Shortcut homeMenu = (Shortcut)v.getTag();

        LoggingUtils.logEventInGA(context, "Home screen", "Home Item", LocalizationManager.getString(homeMenu.getTitle()));

        // Context must be a FragmentActivity here; the raw title key is passed on, not the
        // localized text used for logging.
        FragmentLauncher.handleMeglink((FragmentActivity)context, homeMenu.getTitle(), homeMenu.getLocation(), 0, null);
    }

}
