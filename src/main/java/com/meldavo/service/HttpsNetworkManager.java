package com.meldavo.service;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * HTTP(S) helpers shared by the services and fragments that call the outside servers.
 */
public class HttpsNetworkManager {

	/**
	 * Both values are in milliseconds: 10 s to connect, and 30 s of silence allowed while reading.
	 */
	public static final int CONNECTION_TIMEOUT = 10000;
	public static final int SOCKET_TIMEOUT = 30000;

	/**
	 * A new client for http and https URLs, with the connection and read timeouts above.
	 */
	public static HttpClient getDefaultHttpClient() {
		// Each call builds a new client that the caller owns and must shut down when done, as
		// copyUrlToFile does.
		HttpClient httpClient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), SOCKET_TIMEOUT);
		return httpClient;
	}

	/**
	 * Downloads the body of the URL into the file (parent folders are created). Any status other
	 * than 200 throws an IOException and leaves the file untouched.
	 */
	public static void copyUrlToFile(String url, File file) throws IOException {
		HttpClient httpClient = getDefaultHttpClient();
		try {
			HttpResponse response = httpClient.execute(new HttpGet(url));
			HttpEntity entity = response.getEntity();
			int statusCode = response.getStatusLine().getStatusCode();

			if (statusCode != HttpStatus.SC_OK) {
				// The body is read to the end before throwing, so the connection is released.
				EntityUtils.consume(entity);
				throw new IOException("HTTP " + statusCode + " for " + url);
			}

			InputStream input = entity.getContent();
			try {
				// copyInputStreamToFile creates missing parent folders and overwrites an existing
				// file.
				FileUtils.copyInputStreamToFile(input, file);
			} finally {
				input.close();
			}
		} finally {
			// Runs on every path, errors included, and closes this client's connections.
			httpClient.getConnectionManager().shutdown();
		}
	}

}
