// Part of the server stand-in (see StubServer): the ticket server's API under /amiando/, answered
// from the tickets in <root>/tickets/<apikey>/<ticket id>.json (each a ticket's string fields).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class TicketApi implements HttpHandler {
	private final StubServer server;

	public TicketApi(StubServer server) {
		this.server = server;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			}
		}
		File[] tickets = new File(new File(server.root, "tickets"), String.valueOf(query.get("apikey"))).listFiles();
		if (tickets == null) {
			tickets = new File[0];
		}
		String path = exchange.getRequestURI().getPath().substring("/amiando/".length());

		JsonObject answer = new JsonObject();
		if (path.equals("ticket/find")) {
			// the ids of the tickets with that display identifier
			JsonArray ids = new JsonArray();
			for (File ticket : tickets) {
				JsonElement displayIdentifier = read(ticket).get("displayIdentifier");
				if (displayIdentifier != null && displayIdentifier.getAsString().equals(query.get("displayIdentifier"))) {
					ids.add(Long.valueOf(id(ticket)));
				}
			}
			answer.add("ids", ids);
		} else if (path.startsWith("ticket/")) {
			String id = path.substring("ticket/".length());
			answer.addProperty("success", false);
			for (File ticket : tickets) {
				if (id(ticket).equals(id)) {
					answer.addProperty("success", true);
					answer.add("ticket", read(ticket));
				}
			}
		} else {
			StubServer.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		StubServer.send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String id(File ticket) {
		return ticket.getName().replace(".json", "");
	}

	private static JsonObject read(File ticket) throws IOException {
		return StubServer.readJson(ticket).getAsJsonObject();
	}
}
