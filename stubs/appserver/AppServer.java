/*
 * Stand-in for the app's web server, which can't be had here.
 * Start it from the project root: java stubs/appserver/AppServer.java 8080
 * It answers the app's POSTs to /appserver/index.php?r=api/... on 127.0.0.1:
 * videolist from catalogue.json, aboutus from about.txt, userdeviceinfo prints
 * what the device sent, AppStorePurchasedAndroid (a purchase check) always refuses.
 * It serves the thumbnails and video files beside it under /appserver/files/.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Routes each POST by the query text left after removing "r=api/", and rereads catalogue.json and
 * about.txt on every request, so edits show without a restart. It swaps {server} in the catalogue
 * for its own base URL, pointing links at the /files/ route, which looks up only the request
 * path's last name.
 */
public class AppServer {

	static final Path FOLDER = Path.of("stubs", "appserver");

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		String base = "http://127.0.0.1:" + port + "/appserver/";
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/appserver/index.php", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String call = exchange.getRequestURI().getQuery().replace("r=api/", "");
			switch (call) {
			case "videolist":
				String catalogue = Files.readString(FOLDER.resolve("catalogue.json")).replace("{server}", base);
				send(exchange, 200, "{\"response_status\":\"1\",\"video\":" + catalogue + "}");
				break;
			case "aboutus":
				String about = Files.readString(FOLDER.resolve("about.txt")).trim();
				send(exchange, 200, "{\"response_status\":\"1\",\"result\":{\"description\":" + quote(about) + "}}");
				break;
			case "userdeviceinfo":
				System.out.println("device registered:");
				for (String field : body.split("&")) {
					System.out.println("  " + URLDecoder.decode(field, StandardCharsets.UTF_8));
				}
				send(exchange, 200, "{\"response_status\":\"1\"}");
				break;
			case "AppStorePurchasedAndroid":
				send(exchange, 200, "{\"response_status\":\"0\"}");
				break;
			default:
				send(exchange, 404, "{\"response_status\":\"0\"}");
			}
		});
		server.createContext("/appserver/files/", exchange -> {
			Path file = FOLDER.resolve(Path.of(exchange.getRequestURI().getPath()).getFileName());
			if (Files.isRegularFile(file)) {
				byte[] bytes = Files.readAllBytes(file);
				exchange.sendResponseHeaders(200, bytes.length);
				exchange.getResponseBody().write(bytes);
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		System.out.println("app server stand-in on " + base);
	}

	static void send(HttpExchange exchange, int status, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
	}
}
