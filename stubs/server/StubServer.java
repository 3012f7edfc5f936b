// Stand-in for the backends the app calls (content server, ticket server, beacon resolver,
// Pelvatix backend), none of which can be had here: one small HTTP server on this machine
// (127.0.0.1:18080, the address the bundled configuration names). It answers from what it holds
// in its data folder (system property "stubserver.data", default target/server-data), computed
// from that, with no canned answers. Started by the start example and by the tests that need it.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public class StubServer {
	public static final int PORT = 18080;

	private static StubServer running;

	/**
	 * The data folder: files/ holds the plain files, served at their path; packages/ the content
	 * server's packages (ContentApi), tickets/ the ticket server's tickets (TicketApi).
	 */
	public final File root;
	private final HttpServer http;

	/** Starts the server once; later calls hand back the running one. */
	public static synchronized StubServer start() {
		if (running == null) {
			try {
				running = new StubServer(new File(System.getProperty("stubserver.data", "target/server-data")));
			} catch (IOException e) {
				throw new IllegalStateException("stub server not started", e);
			}
		}
		return running;
	}

	private StubServer(File root) throws IOException {
		this.root = root.getAbsoluteFile();
		HttpServer server = null;
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		} catch (BindException e) {
			// already serving the same folder in this process, loaded by another class loader
		}
		http = server;
		if (http != null) {
			http.createContext("/", this::serveFile);
			http.createContext("/v1/", new ContentApi(this));
			http.createContext("/amiando/", new TicketApi(this));
			http.createContext("/resolver/", new ResolverApi(this.root));
			http.createContext("/pelvatix/", new PelvatixApi(this.root));
			http.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread thread = new Thread(r, "stub-server");
				thread.setDaemon(true);
				return thread;
			}));
			http.start();
		}
	}

	public String url(String path) {
		return "http://127.0.0.1:" + PORT + path;
	}

	private void serveFile(HttpExchange exchange) throws IOException {
		File file = new File(new File(root, "files"), exchange.getRequestURI().getPath()).getCanonicalFile();
		if (!file.isFile() || !file.getPath().startsWith(new File(root, "files").getCanonicalPath())) {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
	}

	static String contentType(String name) {
		if (name.endsWith(".json")) return "application/json";
		if (name.endsWith(".rss") || name.endsWith(".xml")) return "application/rss+xml";
		if (name.endsWith(".png")) return "image/png";
		if (name.endsWith(".jpg")) return "image/jpeg";
		if (name.endsWith(".pdf")) return "application/pdf";
		if (name.endsWith(".gz")) return "application/gzip";
		return "application/octet-stream";
	}

	/** Sends the whole body with its Content-Length. */
	static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		try (InputStream in = exchange.getRequestBody()) {
			while (in.read() != -1) {
			}
		}
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The request's body; the stream stays open for send, which closes it. */
	static String readBody(HttpExchange exchange) throws IOException {
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** A JSON file of the data folder. */
	static JsonElement readJson(File file) throws IOException {
		return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}
}
