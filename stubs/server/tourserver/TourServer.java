/*
 * Stand-in for the app's tour server, which can't be had here: a small working replacement,
 * plain Java with the JDK alone. It reads its tours from tours.txt and answers the app's three
 * requests over plain HTTP on this machine's loopback address:
 *   .../get_bike_tour_list.php?ver=&lang=&region=&loc_lat=&loc_lng=&diff_r=&diff=&height_r=&height=&length_r=&length=
 *       "Upgrade" when ver is below the minimum version, "None" when no tour matches, otherwise
 *       "offUrl*onUrl*link|tour|tour..." with each tour as id*number*region*name*features*height*length*difficulty
 *   .../get_bike_tour.php?id=N   one tour's record; an unknown id is answered 404
 *   .../commOff.png, .../commOn.png, .../mapscan_N.png   solid-colour placeholder images
 * Start: java stubs/server/tourserver/TourServer.java [port [minimum version [tours file]]]
 */
package tourserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class TourServer {
	/** Positions of the app's regions array: every region, and the tours near the given position. */
	static final int REGION_ALL = 0, REGION_GPS = 1;
	/** Tours whose start lies within this distance count as near the position. */
	static final double NEAR_KM = 25;
	/** Positions of the app's relation_3 array. */
	static final int GREATER_EQUAL = 0, LESS_EQUAL = 1, EQUAL = 2;

	private final List<String[]> tours = new ArrayList<String[]>();
	private final String minVersion;
	private final HttpServer server;

	public static void main(String[] args) throws IOException {
		TourServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765, args.length > 1 ? args[1] : "1.0",
				Paths.get(args.length > 2 ? args[2] : "stubs/server/tours.txt"));
		System.out.println("Tour server on port " + server.server.getAddress().getPort());
	}

	public static TourServer start(int port, String minVersion, Path toursFile) throws IOException {
		return new TourServer(port, minVersion, toursFile);
	}

	private TourServer(int port, String minVersion, Path toursFile) throws IOException {
		this.minVersion = minVersion;
		for (String line : Files.readAllLines(toursFile, StandardCharsets.UTF_8))
			if (!line.isEmpty() && !line.startsWith("#"))
				tours.add(line.split("\t", -1));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + path.substring(0, path.lastIndexOf('/') + 1);
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		try {
			if (name.equals("get_bike_tour_list.php"))
				send(exchange, 200, "text/plain", tourList(query, base).getBytes(StandardCharsets.UTF_8));
			else if (name.equals("get_bike_tour.php")) {
				String[] tour = find(query.get("id"));
				if (tour == null)
					send(exchange, 404, "text/plain", "No such tour".getBytes(StandardCharsets.UTF_8));
				else
					send(exchange, 200, "text/plain", tourRecord(tour, base).getBytes(StandardCharsets.UTF_8));
			} else if (name.equals("commOff.png"))
				send(exchange, 200, "image/png", png(320, 50, 0x1565C0));
			else if (name.equals("commOn.png"))
				send(exchange, 200, "image/png", png(320, 50, 0xF9A825));
			else if (name.startsWith("mapscan_") && find(name.substring(8, name.length() - 4)) != null)
				send(exchange, 200, "image/png", png(640, 800, 0x2E7D32 + 0x101010 * (Integer.parseInt(name.substring(8, name.length() - 4)) % 8)));
			else
				send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			send(exchange, 400, "text/plain", ("Bad request: " + e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private String tourList(Map<String, String> q, String base) {
		if (compareVersions(q.get("ver"), minVersion) < 0)
			return "Upgrade";
		int region = Integer.parseInt(q.get("region"));
		double lat = Double.parseDouble(q.get("loc_lat")), lng = Double.parseDouble(q.get("loc_lng"));
		StringBuilder answer = new StringBuilder(base + "commOff.png*" + base + "commOn.png*" + base + "commercial.html");
		int found = 0;
		for (String[] t : tours) {
			String[] start = t[9].split(",");
			boolean inRegion = region == REGION_ALL
					|| (region == REGION_GPS ? distanceKm(lat, lng, Double.parseDouble(start[0]), Double.parseDouble(start[1])) <= NEAR_KM
							: Integer.parseInt(t[2]) == region);
			if (inRegion && holds(t[8], q.get("diff_r"), q.get("diff")) && holds(t[7], q.get("height_r"), q.get("height"))
					&& holds(t[6], q.get("length_r"), q.get("length"))) {
				answer.append('|').append(String.join("*", t[0], t[1], t[2], t[3], t[5], t[7], t[6], t[8]));
				found++;
			}
		}
		return found == 0 ? "None" : answer.toString();
	}

	private static String tourRecord(String[] t, String base) {
		String record = String.join("*", t[0], t[1], t[2], t[3], t[4], t[5], t[6], t[7], t[8], t[9], t[10], t[11],
				base + "mapscan_" + t[0] + ".png", t[12]);
		return t[13].isEmpty() ? record : record + "*" + t[13];
	}

	/** Whether the tour's value stands in the given relation to the asked value. */
	private static boolean holds(String value, String relation, String asked) {
		double difference = Double.parseDouble(value) - Double.parseDouble(asked);
		switch (Integer.parseInt(relation)) {
		case GREATER_EQUAL:
			return difference >= 0;
		case LESS_EQUAL:
			return difference <= 0;
		case EQUAL:
			return difference == 0;
		default:
			throw new IllegalArgumentException("relation " + relation);
		}
	}

	private String[] find(String id) {
		for (String[] t : tours)
			if (t[0].equals(id))
				return t;
		return null;
	}

	/** Compares dotted versions part by part, such as 1.10 after 1.9. */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (c != 0)
				return c;
		}
		return 0;
	}

	/** The great-circle distance between two positions. */
	static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<String, String>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return map;
	}

	private static byte[] png(int width, int height, int rgb) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				image.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
