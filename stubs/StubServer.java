// Stand-in for the outside servers the widget calls (news API, weather API, file downloads).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the outside servers the widget calls, which can't be reached from here: the news
 * API (showapi channel news), the weather API (HeWeather air quality) and plain file downloads (the
 * browser apk and the news pictures). It answers from the data files beside it: news.tsv,
 * cities.tsv and files/.
 * Start: java stubs/StubServer.java [port]   (0 or nothing = any free port)
 */
public class StubServer {
	public static final String NEWS_PATH = "/showapi_open_bus/channel_news/search_news";
	public static final String WEATHER_PATH = "/heweather/weather/free";
	private static final int PAGE_SIZE = 20;

	private final HttpServer server;
	private final File root;

	public StubServer(int port, File root) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				String path = exchange.getRequestURI().getPath();
				if (path.equals(NEWS_PATH)) {
					send(exchange, 200, "application/json", news(exchange).getBytes(StandardCharsets.UTF_8));
				} else if (path.equals(WEATHER_PATH)) {
					send(exchange, 200, "application/json", weather(query(exchange).get("city")).getBytes(StandardCharsets.UTF_8));
				} else {
					File file = new File(new File(root, "files"), path);
					if (file.isFile() && !path.contains("..")) {
						send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
					} else {
						send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
					}
				}
			} catch (RuntimeException e) {
				send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}

	/** One page of a channel's items from news.tsv: channel, title, link, desc, picture path. */
	private String news(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange);
		String channel = query.getOrDefault("channelName", "");
		int page = Integer.parseInt(query.getOrDefault("page", "1"));
		List<String[]> items = new ArrayList<>();
		for (String[] row : rows("news.tsv")) {
			if (row[0].equals(channel)) {
				items.add(row);
			}
		}
		String host = exchange.getRequestHeaders().getFirst("Host");
		StringBuilder list = new StringBuilder();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(items.size(), page * PAGE_SIZE); i++) {
			String[] item = items.get(i);
			list.append(list.length() == 0 ? "" : ",").append("{\"title\":").append(q(item[1]))
					.append(",\"link\":").append(q(item[2])).append(",\"desc\":").append(q(item[3]))
					.append(",\"channelName\":").append(q(channel))
					.append(",\"imageurls\":[{\"url\":").append(q("http://" + host + item[4])).append("}]}");
		}
		int allPages = (items.size() + PAGE_SIZE - 1) / PAGE_SIZE;
		return "{\"showapi_res_code\":0,\"showapi_res_error\":\"\",\"showapi_res_body\":{\"ret_code\":0,"
				+ "\"pagebean\":{\"allPages\":" + allPages + ",\"allNum\":" + items.size() + ",\"currentPage\":" + page
				+ ",\"maxResult\":" + PAGE_SIZE + ",\"contentlist\":[" + list + "]}}}";
	}

	/** The air quality of a city from cities.tsv (city, AQI); an unknown city has no "aqi". */
	private String weather(String city) throws IOException {
		for (String[] row : rows("cities.tsv")) {
			if (row[0].equals(city)) {
				int aqi = Integer.parseInt(row[1]);
				return "{\"HeWeather data service 3.0\":[{\"status\":\"ok\",\"basic\":{\"city\":" + q(city)
						+ "},\"aqi\":{\"city\":{\"aqi\":\"" + aqi + "\",\"qlty\":" + q(quality(aqi)) + "}}}]}";
			}
		}
		return "{\"HeWeather data service 3.0\":[{\"status\":\"unknown city\"}]}";
	}

	/** The standard AQI bands. */
	static String quality(int aqi) {
		if (aqi <= 50) return "优";
		if (aqi <= 100) return "良";
		if (aqi <= 150) return "轻度污染";
		if (aqi <= 200) return "中度污染";
		if (aqi <= 300) return "重度污染";
		return "严重污染";
	}

	private List<String[]> rows(String name) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(new File(root, name).toPath(), StandardCharsets.UTF_8)) {
			if (!line.isEmpty()) {
				rows.add(line.split("\t"));
			}
		}
		return rows;
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	private static String q(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0, new File("stubs"));
		System.out.println("stub server on " + server.url("/"));
	}
}
