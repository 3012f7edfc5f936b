package com.meldavo.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.meldavo.AppHost;
import com.meldavo.R;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.packagemanager.PackageManager;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.robolectric.Robolectric;

/**
 * The host's part for opening the sample event step by step, so that a test can answer the
 * start-up dialogs, and for switching parts of the installed event configuration on.
 */
public class EventStart {
	public final AppHost host = new AppHost();
	public EventsListActivity list;

	public EventStart() {
		// On a first launch this unpacks the bundled configuration and events, which configure
		// then edits.
		list = host.launch().get();
	}

	/** Replaces text in the installed configuration of one package of the sample event. */
	public void configure(String packageName, String from, String to) throws IOException {
		File file = new File(PackageManager.getInstance().getSubpackageDirectory("expo2036", packageName), "config.json");
		String json = FileUtils.readFileToString(file, "UTF-8");
		// Missing text fails the test instead of leaving the configuration silently unchanged.
		if (!json.contains(from)) {
			throw new AssertionError(packageName + " has no " + from);
		}
		FileUtils.writeStringToFile(file, json.replace(from, to), "UTF-8");
		// update is called so that the edited file takes effect for the event.
		EventsManager.getInstance().getEventWithIdentifier("expo2036").getConfiguration(packageName).update();
	}

	/** Replaces text in the installed app configuration and reads it again. */
	public void configureApp(String from, String to) throws IOException {
		File file = new File(EventsManager.getInstance().getAppConfigurationDirectory(), "android_app_config/config.json");
		FileUtils.writeStringToFile(file, FileUtils.readFileToString(file, "UTF-8").replace(from, to), "UTF-8");
		EventsManager.getInstance().loadDynamicAppConfiguration();
	}

	/** Taps "Open" on the sample event and starts the activity the app asked for. */
	public MainActivity start() {
		host.rows(list)[0].findViewById(R.id.btnOpenDownload).performClick();
		host.idle();
		// Robolectric records the activity the list asked for without starting it; it is built
		// here from that intent.
		return start(shadowOf(list).getNextStartedActivity());
	}

	public MainActivity start(Intent intent) {
		// setup takes the activity through create, start and resume until it is visible.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		host.idle();
		return main;
	}

	/** Lets the loading screen and the start-up operations (a thread of their own) run. */
	public MainActivity load(MainActivity main) throws InterruptedException {
		host.awaitEventScreen(main);
		return main;
	}

	public MainActivity open() throws InterruptedException {
		return load(start());
	}

	public void tap(View view) {
		// Each click is followed by an idle so that what the click posts has run before the test
		// checks.
		view.performClick();
		host.idle();
	}
}
