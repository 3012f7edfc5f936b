/*
 * Runs one HTTP lookup for a resolution, sending the API token as a bearer header, and reports
 * either the parsed result or any exception back to the resolver.
 */
package com.dalronor.sdk.resolver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class ResolutionThread extends Thread {
  final Resolution resolution;

  ResolutionThread(final Resolution argResolution) {
    super();
    resolution = argResolution;
  }

  public void run() {
    resolution.configureKeepAlive();
    try {
      URL url = new URL(resolution.buildUrl());
      HttpURLConnection connection = (HttpURLConnection)url.openConnection();
      connection.addRequestProperty("Authorization", "Bearer " + resolution.resolver.configuration.apiToken);
      try {
        // interrupted() also clears the flag; checks before connecting, after opening the stream
        // and after each read let cancelThread stop the download.
        if (interrupted()) {
          throw new InterruptedException();
        }
        InputStream input = new BufferedInputStream(connection.getInputStream());
        if (interrupted()) {
          throw new InterruptedException();
        }
        byte[] buffer = new byte[2048];
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        while (true) {
          int length = input.read(buffer);
          if (interrupted()) {
            throw new InterruptedException();
          }
          if (length == -1) {
            break;
          }
          response.write(buffer, 0, length);
        }
        resolution.handleResponse(response.toString("utf-8"));
      } finally {
        connection.disconnect();
      }
    } catch (Exception exception) {
      // Interrupts, I/O and JSON errors all land here; the resolver ignores the failure if the
      // resolution was already stopped.
      resolution.resolver.postResolutionFailed(resolution, exception);
    }
  }
}
