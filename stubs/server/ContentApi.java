// Part of the server stand-in (see StubServer): the content server's API under /v1/, answered from
// the packages in <root>/packages/ (apps/<app api key>/..., events/<event api_key>/...). Every
// version it reports is read from the package's own <name>/config.json.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;

public class ContentApi implements HttpHandler {
	private static final String APP_CONFIGURATION = "android_app_config";
	private static final String PACKAGE_SUFFIX = ".tar.gz";

	private final StubServer server;

	public ContentApi(StubServer server) {
		this.server = server;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		// /v1/{apps|events}/{key}/files/{name}
		String[] path = exchange.getRequestURI().getPath().split("/", 6);
		if (path.length < 6 || !path[4].equals("files") || !(path[2].equals("apps") || path[2].equals("events"))) {
			notFound(exchange);
			return;
		}
		File folder = new File(new File(new File(server.root, "packages"), path[2]), path[3]);
		String name = path[5];
		String base = "/v1/" + path[2] + "/" + path[3] + "/files/";

		if (path[2].equals("apps") && name.equals(APP_CONFIGURATION)) {
			checkAppConfiguration(exchange, folder, base);
		} else if (path[2].equals("events") && name.equals("android_event_bundle")) {
			eventBundle(exchange, folder, base);
		} else if (path[2].equals("events") && name.equals("check_status") && exchange.getRequestMethod().equals("POST")) {
			checkStatus(exchange, folder, base);
		} else {
			servePackage(exchange, folder, name);
		}
	}

	/** 404 unless it holds a configuration newer than the version asked about (none asked: any). */
	private void checkAppConfiguration(HttpExchange exchange, File folder, String base) throws IOException {
		String query = exchange.getRequestURI().getQuery();
		int askedVersion = query != null && query.startsWith("version=") ? Integer.parseInt(query.substring(8)) : 0;
		File newest = newestPackages(folder, new HashMap<String, File>()).get(APP_CONFIGURATION);
		if (newest == null || packageVersion(newest, APP_CONFIGURATION) <= askedVersion) {
			notFound(exchange);
			return;
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("version", packageVersion(newest, APP_CONFIGURATION));
		answer.addProperty("url", server.url(base + relative(folder, newest)));
		json(exchange, answer);
	}

	/** The event's content: the one package in its folder that is not a single android_ package. */
	private void eventBundle(HttpExchange exchange, File folder, String base) throws IOException {
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile() && file.getName().endsWith(PACKAGE_SUFFIX) && !file.getName().startsWith("android_")) {
					JsonObject answer = new JsonObject();
					answer.addProperty("url", server.url(base + file.getName()));
					json(exchange, answer);
					return;
				}
			}
		}
		notFound(exchange);
	}

	/** Each package it holds in a higher version than the one sent. */
	private void checkStatus(HttpExchange exchange, File folder, String base) throws IOException {
		JsonArray sent = JsonParser.parseString(StubServer.readBody(exchange)).getAsJsonObject().getAsJsonArray("event_file_info");
		Map<String, File> newest = newestPackages(folder, new HashMap<String, File>());
		JsonArray answer = new JsonArray();
		for (JsonElement element : sent) {
			JsonObject info = element.getAsJsonObject();
			String key = info.get("key").getAsString();
			File file = newest.get(key);
			if (file != null && packageVersion(file, key) > Integer.parseInt(info.get("version").getAsString())) {
				JsonObject update = new JsonObject();
				update.addProperty("key", key);
				update.addProperty("version", packageVersion(file, key));
				update.addProperty("url", server.url(base + relative(folder, file)));
				answer.add(update);
			}
		}
		json(exchange, answer);
	}

	private void servePackage(HttpExchange exchange, File folder, String name) throws IOException {
		File file = new File(folder, name).getCanonicalFile();
		if (!name.endsWith(PACKAGE_SUFFIX) || !file.isFile() || !file.getPath().startsWith(folder.getCanonicalPath() + File.separator)) {
			notFound(exchange);
			return;
		}
		StubServer.send(exchange, 200, "application/gzip", Files.readAllBytes(file.toPath()));
	}

	/**
	 * The file holding the newest version of each single package <name>.tar.gz in the folder and
	 * below (an event's own bundle holds no <name>/config.json and is left out).
	 */
	private static Map<String, File> newestPackages(File folder, Map<String, File> newest) throws IOException {
		File[] files = folder.listFiles();
		for (File file : files == null ? new File[0] : files) {
			if (file.isDirectory()) {
				newestPackages(file, newest);
			} else if (file.getName().endsWith(PACKAGE_SUFFIX)) {
				String name = file.getName().substring(0, file.getName().length() - PACKAGE_SUFFIX.length());
				Integer version = packageVersion(file, name);
				if (version != null && (!newest.containsKey(name) || version > packageVersion(newest.get(name), name))) {
					newest.put(name, file);
				}
			}
		}
		return newest;
	}

	/** The package's path under the folder, as the URL names it. */
	private static String relative(File folder, File file) {
		return folder.toURI().relativize(file.toURI()).getPath();
	}

	/** The "version" of <name>/config.json in the package, or null when it holds none. */
	static Integer packageVersion(File file, String name) throws IOException {
		try (InputStream in = new FileInputStream(file);
				TarArchiveInputStream tar = new TarArchiveInputStream(new GzipCompressorInputStream(in))) {
			TarArchiveEntry entry;
			while ((entry = tar.getNextTarEntry()) != null) {
				if (entry.getName().equals(name + "/config.json")) {
					JsonObject config = JsonParser.parseReader(new InputStreamReader(tar, StandardCharsets.UTF_8)).getAsJsonObject();
					return config.get("version").getAsInt();
				}
			}
		}
		return null;
	}

	private static void json(HttpExchange exchange, JsonElement answer) throws IOException {
		StubServer.send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void notFound(HttpExchange exchange) throws IOException {
		StubServer.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
	}
}
