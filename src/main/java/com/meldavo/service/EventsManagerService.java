package com.meldavo.service;

import android.app.IntentService;
import android.content.Intent;

import com.meldavo.eventsmanager.EventsManager;

/**
 * Runs the event package setup one intent at a time on the IntentService worker thread.
 */
public class EventsManagerService extends IntentService {

    public EventsManagerService() {
        super("EventsManagerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // extract the bundled events, for the installed application
        EventsManager eventsManager = EventsManager.getInstance();
        // Bundled packages are extracted first so the status update that follows sees them.
        eventsManager.extractBundledEventsContentPackages();
        // update the status of the events
        EventsManager.getInstance().updateEventsContentStatusFlag();
    }

}
