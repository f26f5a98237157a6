package com.elmetia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the SDK's game server (not rebuilt here): a plain HTTP server on 127.0.0.1 at a free
 * port, holding its data in memory, seeded from stubs/server-data.json ("{server}" in it becomes
 * this server's URL). Calls are "/v{version}/{path}" with form or query parameters, and every reply
 * is {"code": 0 or an error code, "message": text, "data": {...}}. It answers ad requests and holds
 * the player's messages (the inbox's calls "msg/..." and "relation/invite/respond"). It also serves
 * PNG images at "/image/{width}x{height}.png", answers "/track/..." URLs, and counts the hits on
 * every URL.
 */
public class SdkServer {
	public static final int ERROR_UNKNOWN_AD_SPACE = 20301;
	public static final int ERROR_NO_SUCH_MESSAGE = 20401;

	private static final Pattern IMAGE = Pattern.compile("/image/(\\d+)x(\\d+)\\.png");

	private final HttpServer http;
	private final String url;
	private final JSONObject data;
	/** The player's messages by id, oldest first. */
	private final TreeMap<Integer, JSONObject> messages = new TreeMap<Integer, JSONObject>();
	private final Map<String, Map<String, String>> lastParameters = new ConcurrentHashMap<String, Map<String, String>>();
	private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<String, AtomicInteger>();

	private SdkServer(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		String seed = new String(Files.readAllBytes(new File("stubs/server-data.json").toPath()), StandardCharsets.UTF_8);
		try {
			data = new JSONObject(seed.replace("{server}", url));
			JSONArray seeded = data.getJSONArray("messages");
			for (int i = 0; i < seeded.length(); i++) {
				messages.put(seeded.getJSONObject(i).getInt("id"), seeded.getJSONObject(i));
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serve(exchange);
				} catch (JSONException e) {
					reply(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
		});
		http.start();
	}

	/** Starts a server at a free port of 127.0.0.1. */
	public static SdkServer start() throws IOException {
		return new SdkServer(0);
	}

	/** Starts a server at that port of 127.0.0.1, e.g. that of a stopped one, so its URL holds again. */
	public static SdkServer start(int port) throws IOException {
		return new SdkServer(port);
	}

	public void stop() {
		http.stop(0);
	}

	/** The server's URL, ending with "/", for Config.serverUrl. */
	public String url() {
		return url;
	}

	/** The parameters of the last call of a path, e.g. "game/ad/request". */
	public Map<String, String> lastParameters(String path) {
		return lastParameters.get(path);
	}

	/** How often the URLs that start so were hit, e.g. "/track/show?ad=castle" or "/image/96x96.png". */
	public int hits(String start) {
		int count = 0;
		for (Map.Entry<String, AtomicInteger> hit : hits.entrySet()) {
			count += hit.getKey().startsWith(start) ? hit.getValue().get() : 0;
		}
		return count;
	}

	private void serve(HttpExchange exchange) throws IOException, JSONException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		String key = exchange.getRequestURI().toString();
		hits.putIfAbsent(key, new AtomicInteger());
		hits.get(key).incrementAndGet();
		Matcher image = IMAGE.matcher(path);
		if (image.matches()) {
			reply(exchange, 200, "image/png", png(Integer.parseInt(image.group(1)), Integer.parseInt(image.group(2))));
			return;
		}
		if (path.startsWith("/track/")) {
			reply(exchange, 200, "text/plain", new byte[0]);
			return;
		}

		String call = path.replaceFirst("^/v\\d+/", "");
		Map<String, String> parameters = parse(query);
		parameters.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		lastParameters.put(call, parameters);

		JSONObject answer;
		if ("game/ad/request".equals(call)) {
			answer = requestAd(parameters);
		} else if (call.startsWith("msg/") || call.startsWith("relation/")) {
			answer = message(call, parameters);
		} else {
			reply(exchange, 404, "text/plain", ("no call " + call).getBytes(StandardCharsets.UTF_8));
			return;
		}
		reply(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The ads of the asked space, at most "ad_num" of them, with the reply-wide fields. */
	private synchronized JSONObject requestAd(Map<String, String> parameters) throws JSONException {
		JSONArray ads = data.getJSONObject("ads").optJSONArray(String.valueOf(parameters.get("ad_space_code")));
		if (ads == null) {
			return error(ERROR_UNKNOWN_AD_SPACE, "unknown ad space " + parameters.get("ad_space_code"));
		}
		int count = parameters.containsKey("ad_num") ? Integer.parseInt(parameters.get("ad_num")) : ads.length();
		JSONObject reply = new JSONObject(data.getJSONObject("ad_reply").toString());
		JSONArray answered = new JSONArray();
		for (int i = 0; i < Math.min(count, ads.length()); i++) {
			answered.put(ads.get(i));
		}
		reply.put("ads", answered);
		return success(reply);
	}

	/**
	 * The message calls. "msg/list" gives up to "page_size" messages with ids above "last_msgid",
	 * oldest first, and the last id given as the next "last_msgid".
	 */
	private synchronized JSONObject message(String call, Map<String, String> parameters) throws JSONException {
		String id = parameters.get("id");
		JSONObject message = id == null || !id.matches("\\d+") ? null : messages.get(Integer.valueOf(id));
		if ("msg/last_id".equals(call)) {
			return success(new JSONObject().put("last_msgid", messages.isEmpty() ? "0" : String.valueOf(messages.lastKey())));
		} else if ("msg/list".equals(call)) {
			int cursor = Integer.parseInt(parameters.get("last_msgid"));
			JSONArray page = new JSONArray();
			for (JSONObject listed : messages.tailMap(cursor, false).values()) {
				if (page.length() < Integer.parseInt(parameters.get("page_size"))) {
					page.put(listed);
					cursor = listed.getInt("id");
				}
			}
			return success(new JSONObject().put("messages", page).put("last_msgid", String.valueOf(cursor)));
		} else if ("msg/read".equals(call)) {
			for (String read : parameters.get("ids").split(",")) {
				if (read.matches("\\d+") && messages.containsKey(Integer.valueOf(read))) {
					messages.get(Integer.valueOf(read)).put("read_state", "1");
				}
			}
			return success(new JSONObject());
		} else if ("msg/clear".equals(call)) {
			messages.clear();
			return success(new JSONObject());
		} else if (message == null) {
			return error(ERROR_NO_SUCH_MESSAGE, "no message " + id);
		} else if ("msg/delete".equals(call)) {
			messages.remove(message.getInt("id"));
		} else if ("msg/clicked".equals(call)) {
			message.put("clicked", true);
		} else if ("relation/invite/respond".equals(call)) {
			message.put("accepted", Boolean.parseBoolean(parameters.get("accept")));
		}
		return success(new JSONObject());
	}

	private static JSONObject success(JSONObject data) throws JSONException {
		return new JSONObject().put("code", 0).put("message", "").put("data", data);
	}

	private static JSONObject error(int code, String message) throws JSONException {
		return new JSONObject().put("code", code).put("message", message);
	}

	private static Map<String, String> parse(String form) throws IOException {
		Map<String, String> parameters = new HashMap<String, String>();
		if (form != null && !form.isEmpty()) {
			for (String pair : form.split("&")) {
				int equals = pair.indexOf('=');
				String key = equals < 0 ? pair : pair.substring(0, equals);
				String value = equals < 0 ? "" : pair.substring(equals + 1);
				parameters.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		}
		return parameters;
	}

	/** A PNG of one solid colour at the asked size. */
	private static byte[] png(int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(new Color(40, 120, 200));
		graphics.fillRect(0, 0, width, height);
		graphics.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
