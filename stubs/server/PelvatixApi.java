// Stand-in for the Pelvatix backend the Pelvatix SDK calls (POST {"data":{...}}, answers
// {"status":..., "data":{...}}), which can't be had here. Part of the server stand-in, under
// /pelvatix/. It answers the calls the app makes from data/pelvatix/: uam/registerUa (customers.json:
// a UA instance id and a session token issued for known credentials), tm/updateTrackingRegion
// (bitplaces.json: those within the sent radius, with their distance), tm/bitplaceEvent (for a bitplace
// it holds), uam/confirmPushNotification (the device token kept per session) and mes/getMessage
// (messages.json, by id). Calls without a session it issued get the "UA instance invalid" error.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PelvatixApi implements HttpHandler {

	static final int UA_INSTANCE_INVALID = 10010;
	static final int BAD_CREDENTIALS = 10001;
	static final int NOT_FOUND = 10040;

	private final File data;
	/** Sessions issued: token to its UA instance and device token. */
	private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();

	static class Session {
		final String uaInstanceId;
		String deviceToken;

		Session(String uaInstanceId) {
			this.uaInstanceId = uaInstanceId;
		}
	}

	public PelvatixApi(File root) {
		data = new File(root, "pelvatix");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String call = exchange.getRequestURI().getPath().substring("/pelvatix/".length());
		JsonObject request = JsonParser.parseString(StubServer.readBody(exchange)).getAsJsonObject().getAsJsonObject("data");
		JsonObject answer;
		if (call.equals("uam/registerUa")) {
			answer = register(request);
		} else {
			Session session = request.has("sessionAccessToken") ? sessions.get(request.get("sessionAccessToken").getAsString()) : null;
			if (session == null) {
				answer = error(UA_INSTANCE_INVALID, "UA instance invalid");
			} else if (call.equals("uam/confirmPushNotification")) {
				session.deviceToken = request.has("deviceToken") ? request.get("deviceToken").getAsString() : null;
				answer = ok(new JsonObject());
			} else if (call.equals("tm/updateTrackingRegion")) {
				answer = ok(region(request));
			} else if (call.equals("tm/bitplaceEvent")) {
				answer = bitplaceEvent(request);
			} else if (call.equals("mes/getMessage")) {
				answer = message(request.get("messageId").getAsString());
			} else {
				StubServer.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
		}
		StubServer.send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private JsonObject register(JsonObject request) throws IOException {
		for (JsonElement element : read("customers.json")) {
			JsonObject customer = element.getAsJsonObject();
			if (customer.get("customerID").equals(request.get("customerID")) && customer.get("customerSecret").equals(request.get("customerSecret"))
					&& customer.get("uaReleaseID").equals(request.get("uaReleaseID"))) {
				Session session = new Session("ua-" + UUID.randomUUID());
				session.deviceToken = request.has("deviceToken") ? request.get("deviceToken").getAsString() : null;
				String token = UUID.randomUUID().toString();
				sessions.put(token, session);
				JsonObject issued = new JsonObject();
				issued.addProperty("uaInstanceID", session.uaInstanceId);
				issued.addProperty("sessionAccessToken", token);
				return ok(issued);
			}
		}
		return error(BAD_CREDENTIALS, "Unknown customer or release");
	}

	/** The bitplaces whose centre lies within the radius around the sent point, nearest first. */
	private JsonObject region(JsonObject request) throws IOException {
		double latitude = request.get("latitude").getAsDouble();
		double longitude = request.get("longitude").getAsDouble();
		double radius = request.get("radius").getAsDouble();
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement element : read("bitplaces.json")) {
			JsonObject bitplace = element.getAsJsonObject().deepCopy();
			double distance = distance(latitude, longitude, bitplace.get("latitude").getAsDouble(), bitplace.get("longitude").getAsDouble());
			if (distance <= radius) {
				bitplace.addProperty("distance", distance);
				found.add(bitplace);
			}
		}
		found.sort((a, b) -> Double.compare(a.get("distance").getAsDouble(), b.get("distance").getAsDouble()));
		JsonArray list = new JsonArray();
		found.forEach(list::add);
		JsonObject region = new JsonObject();
		region.add("pelvatixDtoList", list);
		region.addProperty("trackedRadius", (long) radius);
		return region;
	}

	private JsonObject bitplaceEvent(JsonObject request) throws IOException {
		for (JsonElement element : read("bitplaces.json")) {
			if (element.getAsJsonObject().get("id").getAsString().equals(request.get("id").getAsString())) {
				return ok(new JsonObject());
			}
		}
		return error(NOT_FOUND, "Unknown bitplace");
	}

	private JsonObject message(String messageId) throws IOException {
		for (JsonElement element : read("messages.json")) {
			if (element.getAsJsonObject().get("messageId").getAsString().equals(messageId)) {
				JsonObject found = new JsonObject();
				found.add("inboxMessage", element);
				return ok(found);
			}
		}
		return error(NOT_FOUND, "Unknown message");
	}

	/** Great-circle distance in metres. */
	static double distance(double latitude1, double longitude1, double latitude2, double longitude2) {
		double dLatitude = Math.toRadians(latitude2 - latitude1);
		double dLongitude = Math.toRadians(longitude2 - longitude1);
		double a = Math.sin(dLatitude / 2) * Math.sin(dLatitude / 2) + Math.cos(Math.toRadians(latitude1)) * Math.cos(Math.toRadians(latitude2))
				* Math.sin(dLongitude / 2) * Math.sin(dLongitude / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private JsonArray read(String name) throws IOException {
		return StubServer.readJson(new File(data, name)).getAsJsonArray();
	}

	private static JsonObject ok(JsonObject payload) {
		JsonObject answer = new JsonObject();
		answer.addProperty("status", "ResponseOk");
		answer.add("data", payload);
		return answer;
	}

	private static JsonObject error(int code, String message) {
		JsonObject detail = new JsonObject();
		detail.addProperty("code", code);
		detail.addProperty("message", message);
		detail.addProperty("type", "ResponseError");
		JsonArray details = new JsonArray();
		details.add(detail);
		JsonObject payload = new JsonObject();
		payload.add("ResponseErrorMessage", details);
		JsonObject answer = new JsonObject();
		answer.addProperty("status", "ResponseError");
		answer.add("data", payload);
		return answer;
	}
}
