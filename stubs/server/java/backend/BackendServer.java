package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement of the app's backend, written for this project: a small HTTP server (JDK only) that
 * answers the ops of /json/json.aspx for every host the app names, keeping its state in memory
 * (filled at start from stubs/server/seed.txt, see {@link Backend}), and serves the files of
 * stubs/server/files/ and the uploaded pictures under /files/ (image URLs in answers are
 * http://api.example/files/NAME). The app reaches it through the JVM's http.proxyHost/http.proxyPort,
 * so request URIs are absolute (http://api.example/json/json.aspx?) and every host is answered alike.
 *
 * Own process: java backend.BackendServer [port] (run from the repository root; -Dbackend.dir=DIR
 * points elsewhere). In-process: BackendServer.start(0), port(), stop().
 */
public final class BackendServer {

	private final HttpServer http;
	private final Backend backend;

	private BackendServer(HttpServer http, Backend backend) {
		this.http = http;
		this.backend = backend;
	}

	/** Loads the seed and listens on 127.0.0.1:port (0 picks a free port). */
	public static BackendServer start(int port) throws IOException {
		Backend backend = new Backend(Paths.get(System.getProperty("backend.dir", "stubs/server")));
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		BackendServer server = new BackendServer(http, backend);
		http.createContext("/", server::handle);
		http.start();
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The last SMS code made for this phone (GetCode or GetYzm), or null. */
	public String lastCode(String phone) {
		return backend.lastCode(phone);
	}

	/** Seeds the lottery's Random (YaoYiYao). */
	public void setSeed(long seed) {
		backend.setSeed(seed);
	}

	/**
	 * A copy of the rows of one table: the seed's tables (shop, user, coupon, vip, order, message, ...)
	 * and those the ops fill (code, draw, feedback, lead, launch).
	 */
	public List<Map<String, String>> rows(String table) {
		return backend.copy(table);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.endsWith("/json/json.aspx")) {
				Map<String, String> params = new HashMap<String, String>();
				form(ex.getRequestURI().getRawQuery(), params);
				form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
				String json = backend.call(params);
				send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
			} else {
				byte[] data = path.startsWith("/files/") ? backend.file(path.substring(7)) : null;
				if (data == null) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, type(path), data);
				}
			}
		} finally {
			ex.close();
		}
	}

	// urlencoded UTF-8 pairs; names are kept in lower case (they are matched case-insensitively)
	private static void form(String text, Map<String, String> params) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8).toLowerCase(),
					URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}

	private static String type(String path) {
		if (path.endsWith(".png")) {
			return "image/png";
		}
		if (path.endsWith(".jpg")) {
			return "image/jpeg";
		}
		if (path.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		return "application/octet-stream";
	}

	public static void main(String[] args) throws IOException {
		BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
		System.out.println("BackendServer listening on 127.0.0.1:" + server.port());
	}
}
