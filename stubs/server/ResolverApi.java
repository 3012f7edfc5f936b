// Stand-in for the beacon resolution service the beacon SDK calls (GET
// /beacon/{UUID}/{major}/{minor} with "Authorization: Bearer <api key>"), which can't be had here.
// Part of the server stand-in, under /resolver/. It answers from data/resolver/beacons.json: the
// message of a beacon it knows, a refusal (401) for a wrong key and "not found" (404,
// success false) for a beacon it does not know.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class ResolverApi implements HttpHandler {

	private final File data;

	public ResolverApi(File root) {
		data = new File(root, "resolver/beacons.json");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		JsonObject known = StubServer.readJson(data).getAsJsonObject();
		String[] path = exchange.getRequestURI().getPath().split("/");
		// "", "resolver", "beacon", uuid, major, minor
		if (!"Bearer ".concat(known.get("api_key").getAsString()).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
			answer(exchange, 401, false, null);
			return;
		}
		JsonObject message = null;
		if (path.length == 6 && path[2].equals("beacon")) {
			for (JsonElement element : known.getAsJsonArray("beacons")) {
				JsonObject beacon = element.getAsJsonObject();
				if (beacon.get("uuid").getAsString().equalsIgnoreCase(path[3]) && beacon.get("major").getAsString().equals(path[4])
						&& beacon.get("minor").getAsString().equals(path[5])) {
					message = new JsonObject();
					message.addProperty("subject", beacon.get("subject").getAsString());
					message.addProperty("body", beacon.get("body").getAsString());
					message.addProperty("url", beacon.get("url").getAsString());
				}
			}
		}
		answer(exchange, message == null ? 404 : 200, message != null, message);
	}

	private static void answer(HttpExchange exchange, int status, boolean success, JsonObject message) throws IOException {
		JsonObject body = new JsonObject();
		body.addProperty("success", success);
		if (message != null) {
			JsonObject result = new JsonObject();
			result.add("message", message);
			body.add("result", result);
		}
		StubServer.send(exchange, status, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
	}
}
