/*
 * Shows a help overlay on top of a copy of the home screen layout, pointing out the menu button,
 * the search bar and the shortcut gallery with localized tips. onCreate builds the views, tints
 * icons with the event's primary color, and wires every tappable area to one click handler. On API
 * 11 and above it also fades the tips in one after another. The KEY_HOME_HELP_DISPLAYED flag in
 * the event's shared preferences is set to true on resume, on any tap and on back, and each tap or
 * back also finishes the activity.
 */
package com.meldavo.homescreen;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.eventsmanager.configurations.HomeScreenConfiguration;
import com.meldavo.widget.CenterLockHorizontalScrollview;
import com.meldavo.widget.MegTextView;

import java.util.ArrayList;

/**
 * Help overlay for the home screen. Any tap or the back button dismisses it
 * and marks the help as displayed.
 *
 */
public class HomeScreenHelpOverlayActivity extends Activity implements View.OnClickListener {

    /**
     * Key for a flag in the event's shared preferences that is true once the overlay has been
     * shown.
     */
    public static final String KEY_HOME_HELP_DISPLAYED = "homeHelpDisplayed";
    HomeScreenAdapter adapter;
    Animation animFadein;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home_screen_help_overlay_activity);

        // For the "KMnew" app type, matched case-insensitively, the gallery is hidden with
        // INVISIBLE, so it keeps its space in the layout and the tips around it stay in place.
        if(EventsManager.getInstance().getAppType().equalsIgnoreCase("KMnew")){
            findViewById(R.id.gallery_layout).setVisibility(View.INVISIBLE);
        } else {
            // Any exception while loading the shortcuts or filling the gallery is printed and
            // skipped, so the rest of the overlay is still built. In that case the gallery keeps
            // the visibility set in the layout.
            try {
                ArrayList<HomeScreenConfiguration.Shortcut> homeScreenMenuItems = CurrentEventConfigurationProvider.getHomeJson();
                adapter = new HomeScreenAdapter(this, homeScreenMenuItems ,false);

                View galleryLayout = findViewById(R.id.gallery_layout);
                galleryLayout.setVisibility(View.VISIBLE);
                CenterLockHorizontalScrollview centerLockHorizontalScrollview = (CenterLockHorizontalScrollview)findViewById(R.id.scrollView);
                centerLockHorizontalScrollview.setAdapter(adapter);
                // Starts the carousel on the middle shortcut using integer division: 5 items give
                // index 2, 4 items give index 2, and 0 items give index 0.
                centerLockHorizontalScrollview.setCenter(adapter.getCount()/2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ImageView cancel_button = (ImageView) findViewById(R.id.cancel_button);
        cancel_button.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());
        ImageView search_icon = (ImageView) findViewById(R.id.search_icon);
        search_icon.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());
        View overlayView = findViewById(R.id.home_screen_overlay);
        // All these views share one listener, so a tap on the overlay background, the title, the
        // drawer, the search or the gallery areas dismisses the overlay the same way.
        overlayView.setOnClickListener(this);
        View home_title = findViewById(R.id.home_title);
        home_title.setOnClickListener(this);
        ImageView homeScreenEventLogo = (ImageView)home_title.findViewById(R.id.homeScreenEventLogo);
        homeScreenEventLogo.setImageBitmap(CurrentEventConfigurationProvider.getHomeScreenEventImage());

        findViewById(R.id.drawer_help_overlay).setOnClickListener(this);

        findViewById(R.id.search_help_overlay).setOnClickListener(this);
        findViewById(R.id.searchButton).setOnClickListener(this);

        findViewById(R.id.gallery_help_overlay).setOnClickListener(this);

        findViewById(R.id.searchLeftBox).setOnClickListener(this);

        MegTextView help_menu_1 = (MegTextView)findViewById(R.id.help_menu_1);
        help_menu_1.setText(LocalizationManager.getString("home_screen_help_menu_button_tip1"));


        MegTextView help_menu_2 = (MegTextView)findViewById(R.id.help_menu_2);
        help_menu_2.setText(LocalizationManager.getString("home_screen_help_menu_button_tip2"));

        MegTextView help_search_1 = (MegTextView)findViewById(R.id.help_search_1);
        help_search_1.setText(LocalizationManager.getString("home_screen_help_search_bar_tip1"));

        MegTextView help_search_2 = (MegTextView)findViewById(R.id.help_search_2);
        help_search_2.setText(LocalizationManager.getString("home_screen_help_search_bar_tip2"));

        MegTextView help_gallery_1 = (MegTextView)findViewById(R.id.help_gallery_1);
        help_gallery_1.setText(LocalizationManager.getString("home_screen_help_actions_toolbar_tip1"));

        MegTextView help_gallery_2 = (MegTextView)findViewById(R.id.help_gallery_2);
        help_gallery_2.setText(LocalizationManager.getString("home_screen_help_actions_toolbar_tip2"));

        // View.setAlpha and ObjectAnimator exist only from API 11 (HONEYCOMB). On older versions
        // the tips stay at full opacity and no animation runs.
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB){
            addAnimations();
        }
    }

    /**
     * Fades the ten hint views in strictly one after another, each over 100 ms, so the whole
     * sequence takes about 1000 ms.
     */
    private void addAnimations() {

        // Alpha is set to 0 first so that no view shows at full opacity before its turn in the
        // sequence comes.
        findViewById(R.id.drawerIcon).setAlpha(0);
        findViewById(R.id.iconOverlayArrow).setAlpha(0);
        findViewById(R.id.help_menu_1).setAlpha(0);
        findViewById(R.id.help_menu_2).setAlpha(0);
        findViewById(R.id.help_search_1).setAlpha(0);
        findViewById(R.id.help_search_2).setAlpha(0);
        findViewById(R.id.searchOverlayArrow).setAlpha(0);
        findViewById(R.id.galleryOverlayArrow).setAlpha(0);
        findViewById(R.id.help_gallery_1).setAlpha(0);
        findViewById(R.id.help_gallery_2).setAlpha(0);

        ObjectAnimator animation1 = ObjectAnimator.ofFloat(findViewById(R.id.drawerIcon), "alpha",0f,1f);
        ObjectAnimator animation2 = ObjectAnimator.ofFloat(findViewById(R.id.iconOverlayArrow), "alpha",0f,1f);
        ObjectAnimator animation3 = ObjectAnimator.ofFloat(findViewById(R.id.help_menu_1), "alpha", 0f, 1f);
        ObjectAnimator animation4 = ObjectAnimator.ofFloat(findViewById(R.id.help_menu_2), "alpha", 0f, 1f);
        ObjectAnimator animation5 = ObjectAnimator.ofFloat(findViewById(R.id.help_search_1), "alpha", 0f, 1f);
        ObjectAnimator animation6 = ObjectAnimator.ofFloat(findViewById(R.id.help_search_2), "alpha", 0f, 1f);
        ObjectAnimator animation7 = ObjectAnimator.ofFloat(findViewById(R.id.searchOverlayArrow), "alpha",0f,1f);
        ObjectAnimator animation8 = ObjectAnimator.ofFloat(findViewById(R.id.galleryOverlayArrow), "alpha",0f,1f);
        ObjectAnimator animation9 = ObjectAnimator.ofFloat(findViewById(R.id.help_gallery_1), "alpha", 0f, 1f);
        ObjectAnimator animation10 = ObjectAnimator.ofFloat(findViewById(R.id.help_gallery_2), "alpha", 0f, 1f);
        animation1.setDuration(100);
        animation2.setDuration(100);
        animation3.setDuration(100);
        animation4.setDuration(100);
        animation5.setDuration(100);
        animation6.setDuration(100);
        animation7.setDuration(100);
        animation8.setDuration(100);
        animation9.setDuration(100);
        animation10.setDuration(100);
        AnimatorSet set = new AnimatorSet();
        // Each play(...).after(previous) links to the animation before it. This forms a single
        // chain from animation1 to animation10 rather than starting them in parallel.
        set.play(animation1);
        set.play(animation2).after(animation1);
        set.play(animation3).after(animation2);
        set.play(animation4).after(animation3);
        set.play(animation5).after(animation4);
        set.play(animation6).after(animation5);
        set.play(animation7).after(animation6);
        set.play(animation8).after(animation7);
        set.play(animation9).after(animation8);
        set.play(animation10).after(animation9);
        set.start();
    }

    @Override
    protected void onResume() {
        // The flag is written as soon as the overlay comes to the foreground, even before the user
        // taps, unless it was already true.
        boolean display = EventsManager.getEventSharedPreferences(this).getBoolean(KEY_HOME_HELP_DISPLAYED, false);
        if (!display) {
            setHelpDisplayed();
        }
        super.onResume();
    }

    private void setHelpDisplayed() {
        // commit writes synchronously, so the flag is stored before the finish call that follows
        // it in onClick and onBackPressed.
        EventsManager.getEventSharedPreferences(this).edit().putBoolean(KEY_HOME_HELP_DISPLAYED, true).commit();
    }

    @Override
    public void onClick(View v) {
        // A click from any registered view ends the overlay: the flag is stored first, then the
        // activity finishes.
        setHelpDisplayed();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back is handled like a tap: the flag is stored and finish is called directly, without
        // the default back handling.
        setHelpDisplayed();
        super.finish();

    }
}
