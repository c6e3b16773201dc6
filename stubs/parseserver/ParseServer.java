/*
 * Stand-in for the Parse server that the app's Parse SDK talks to: a small HTTP server on the
 * address of the manifest's com.parse.SERVER_URL setting. It creates (POST classes/<class>) and
 * updates (PUT classes/<class>/<objectId>) objects, keeps their fields in memory and prints each
 * object it stores.
 */
package parseserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class ParseServer {

	private final HttpServer server;
	private final String classesPath;
	/**
	 * stored objects by "className/objectId"
	 */
	private final Map<String, JSONObject> objects = new LinkedHashMap<String, JSONObject>();

	public ParseServer(final String url) throws IOException {
		final URI uri = URI.create(url);
		classesPath = uri.getPath() + "classes/";
		server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		server.createContext(classesPath, new HttpHandler() {
			@Override
			public void handle(final HttpExchange exchange) throws IOException {
				try {
					answer(exchange);
				} catch (final JSONException e) {
					send(exchange, 400, error(107, "invalid JSON"));
				}
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * Copies of the stored objects of one class
	 */
	public synchronized List<JSONObject> getObjects(final String className) throws JSONException {
		final List<JSONObject> found = new ArrayList<JSONObject>();
		for (final Map.Entry<String, JSONObject> entry : objects.entrySet()) {
			if (entry.getKey().startsWith(className + "/")) {
				found.add(new JSONObject(entry.getValue().toString()));
			}
		}
		return found;
	}

	/**
	 * Only POST on a class path and PUT on an object path are answered, and everything else gets
	 * 405, whereas Parse Server also serves queries and deletes. Request headers such as the
	 * application id are never checked here, unlike Parse Server, which refuses requests without a
	 * matching one.
	 */
	private synchronized void answer(final HttpExchange exchange) throws IOException, JSONException {
		final String[] path = exchange.getRequestURI().getPath().substring(classesPath.length()).split("/");
		final String method = exchange.getRequestMethod();
		final String now = now();
		if (method.equals("POST") && path.length == 1) {
			final JSONObject object = merge(new JSONObject(), read(exchange));
			final String objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
			object.put("objectId", objectId).put("createdAt", now).put("updatedAt", now);
			store(path[0], object);
			send(exchange, 201, new JSONObject().put("objectId", objectId).put("createdAt", now));
		} else if (method.equals("PUT") && path.length == 2) {
			final JSONObject object = objects.get(path[0] + "/" + path[1]);
			if (object == null) {
				send(exchange, 404, error(101, "object not found for update"));
				return;
			}
			// Fields are copied as sent, so an __op operation such as Increment is stored
			// literally, where Parse Server would apply it.
			merge(object, read(exchange)).put("updatedAt", now);
			store(path[0], object);
			send(exchange, 200, new JSONObject().put("updatedAt", now));
		} else {
			send(exchange, 405, error(119, method + " is not served here"));
		}
	}

	private void store(final String className, final JSONObject object) throws JSONException {
		objects.put(className + "/" + object.getString("objectId"), object);
		System.out.println("Parse server stand-in stored " + className + " " + object);
	}

	private static JSONObject merge(final JSONObject object, final JSONObject fields) throws JSONException {
		final Iterator<String> keys = fields.keys();
		while (keys.hasNext()) {
			final String key = keys.next();
			object.put(key, fields.get(key));
		}
		return object;
	}

	private static JSONObject read(final HttpExchange exchange) throws IOException, JSONException {
		final InputStream in = exchange.getRequestBody();
		final ByteArrayOutputStream body = new ByteArrayOutputStream();
		final byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			body.write(buffer, 0, n);
		}
		return new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
	}

	private static JSONObject error(final int code, final String message) {
		try {
			return new JSONObject().put("code", code).put("error", message);
		} catch (final JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void send(final HttpExchange exchange, final int status, final JSONObject json) throws IOException {
		final byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		final OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String now() {
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}
}
