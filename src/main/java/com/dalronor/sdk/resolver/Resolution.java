/*
 * Handle for one beacon lookup: public start, stop and isRunning go through the Resolver, whose
 * queue thread starts or cancels a ResolutionThread here. That thread builds the URL, fetches the
 * response and passes it to handleResponse, which turns it into a BeaconEvent for the Resolver.
 * The lock guards the thread field.
 */
package com.dalronor.sdk.resolver;

import android.os.Build;

import com.dalronor.sdk.action.UriMessageAction;
import com.dalronor.sdk.cluster.BeaconId;
import com.dalronor.sdk.exception.SdkException;
import com.dalronor.sdk.scanner.ScanEvent;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class Resolution {
  final ResolutionConfiguration configuration;
  final Object lock = new Object();
  final Resolver resolver;
  long startTime;
  ResolutionThread thread;

  protected Resolution(final Resolver argResolver, final ResolutionConfiguration argConfiguration) {
    super();
    // Copies the configuration, so later changes to the caller's object do not reach this
    // resolution; the scan event itself stays shared.
    configuration = new ResolutionConfiguration(argConfiguration);
    resolver = argResolver;
    startTime = 0;
  }

  protected void cancelThread() {
    synchronized (lock) {
      if (thread != null) {
        thread.interrupt();
        thread = null;
      }
    }
  }

  void handleResponse(final String argResponse) throws JSONException {
    JSONObject root = new JSONObject(argResponse);
    // Expected shape: success true, and result.message with subject, body and url strings; a
    // missing field makes getString throw JSONException.
    if (!root.getBoolean("success")) {
      throw new SdkException("Invalid server response");
    }
    JSONObject message = root.getJSONObject("result").getJSONObject("message");
    ScanEvent scanEvent = configuration.scanEvent;
    UriMessageAction action = new UriMessageAction(0, message.getString("subject"), message.getString("body"), message.getString("url"));
    BeaconEvent event = new BeaconEvent(scanEvent.getBeaconId(),
                                        scanEvent.getEventTime(),
                                        scanEvent.getLastBeaconTime(),
                                        scanEvent.getEventMask(),
                                        scanEvent.getRssi(),
                                        scanEvent.getName(),
                                        null,
                                        action,
                                        3600000,
                                        900000,
                                        System.currentTimeMillis());
    resolver.postResolutionFinished(this, event);
  }

  String buildUrl() {
    BeaconId beaconId = configuration.scanEvent.getBeaconId();
    // Joins the base URL, /beacon/, the upper-cased UUID, then the major and minor ids; for major
    // 1 and minor 2 the path ends with /1/2.
    return resolver.configuration.baseUrl + "/beacon/" + beaconId.getUuid().toString().toUpperCase(Locale.US) + "/" + beaconId.getMajorId() + "/" + beaconId.getMinorId();
  }

  void configureKeepAlive() {
    if (Integer.parseInt(Build.VERSION.SDK) < 8) {
      // This system property is process-wide, so below API level 8 it turns off keep-alive for
      // HTTP connections made in the process.
      System.setProperty("http.keepAlive", "false");
    }    
  }

  protected void startThread() {
    synchronized (lock) {
      if (thread == null) {
        thread = new ResolutionThread(this);
        thread.start();
      }
    }
  }

  public boolean isRunning() {
    return resolver.isResolutionRunning(this);
  }

  public void start() {
    // Only queues a request, so isRunning can stay false until the queue thread handles it.
    resolver.startResolution(this);
  }

  public void stop() {
    resolver.stopResolution(this);
  }
}
