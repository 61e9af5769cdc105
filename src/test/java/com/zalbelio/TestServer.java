/*
 * Runs a JDK HttpServer on a free port and points Constant.SERVER_URL at it, so every app call in
 * a test lands here. Requests to index.php are keyed by the route after "r=api/": the decoded body
 * is stored in posted, and the reply comes from answers. Paths under /files/ are served from
 * files. A missing entry gives 404. waitFor lets Robolectric tests pump the main looper while
 * background threads finish.
 */
package com.zalbelio;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalbelio.activity.Constant;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/** The app's server for one test, on 127.0.0.1: answers each api call with the JSON set for it and serves files. */
public class TestServer {

	public final Map<String, String> answers = new ConcurrentHashMap<>();
	public final Map<String, String> posted = new ConcurrentHashMap<>();
	public final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private final HttpServer server;

	public TestServer() throws IOException {
		// Port 0 lets the system pick a free port, which url reads back. A backlog of 0 means the
		// system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/appserver/index.php", exchange -> {
			// A query of "r=api/videolist" gives the key "videolist".
			String call = exchange.getRequestURI().getQuery().replace("r=api/", "");
			// Only the latest body per call name is kept, and each post overwrites the one before.
			posted.put(call, URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), UTF_8), UTF_8));
			String json = answers.get(call);
			reply(exchange, json == null ? null : json.getBytes(UTF_8));
		});
		// substring(7) strips "/files/", so "/files/video1.3gp" looks up "video1.3gp".
		server.createContext("/files/", exchange -> reply(exchange, files.get(exchange.getRequestURI().getPath().substring(7))));
		server.start();
		// Set after start, so each new TestServer redirects the app to itself.
		Constant.SERVER_URL = url("/appserver/");
	}

	private static void reply(HttpExchange exchange, byte[] body) throws IOException {
		if (body == null) {
			// A length of -1 sends headers with no body.
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}

	/** A catalogue entry as the server sends it. */
	public String video(int id, String type, String name, String price) {
		// Position equals id, and appid is "app" plus the id. The files follow thumb<id>.png and
		// video<id>.3gp, so tests can predict the URLs. The performance link carries v=vid<id> and
		// a t parameter.
		return "{\"id\":\"" + id + "\",\"appid\":\"app" + id + "\",\"position\":\"" + id + "\",\"video_type\":\"" + type
				+ "\",\"trick_name\":\"" + name + "\",\"trick_level\":\"Beginner\",\"description\":\"About " + name
				+ "\",\"video\":\"" + url("/files/thumb" + id + ".png") + "\",\"purchased_video\":\"" + url("/files/video" + id + ".3gp")
				+ "\",\"performance_video_link\":\"https://www.youtube.com/watch?v=vid" + id + "&t=1\",\"explanation_video_link\":\"x\",\"price\":\""
				+ price + "\"}";
	}

	public void catalogue(String... videos) {
		// Wraps the entries in an accepted videolist answer, and calling it again replaces the
		// answer.
		answers.put("videolist", "{\"response_status\":\"1\",\"video\":[" + String.join(",", videos) + "]}");
	}

	/** Runs the main looper until the condition holds, while background work goes on. */
	public static void waitFor(BooleanSupplier condition) {
		// The wait gives up after ten seconds. Each pass idles the main looper so posted callbacks
		// such as onPostExecute run, then checks, then sleeps 10 ms so worker threads can
		// progress.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}
}
