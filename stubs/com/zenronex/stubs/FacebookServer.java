/*
 * Stand-in for Facebook's servers (they can't be had here): an HTTP server on loopback over a
 * folder of pictures, each sub-folder an album named after it, each picture in it a photo. It
 * answers the album and photo FQL queries at /method/fql.query with the selected columns of one
 * row per album or photo, serves each album's cover (its first picture) at /<object_id>/picture
 * and each photo at its src_big, /photos/<album>/<file>. Anything else gets an error object.
 * Start it with a free port (0) or a given one; getAddress() is what the facebook.server system
 * property takes.
 */
package com.zenronex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FacebookServer implements HttpHandler {

	private static final Pattern QUERY = Pattern.compile("(?i)SELECT\\s+(.+?)\\s+FROM\\s+(\\w+)");
	private final File folder;
	private final HttpServer server;

	public FacebookServer(File folder, int port) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	public String getAddress() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
		List<File> albums = list(folder, true);
		File picture = null;
		String answer;
		if (path.length == 2 && path[0].equals("method") && path[1].equals("fql.query")) {
			answer = fql(albums, parameters(exchange.getRequestURI().getRawQuery()));
		} else if (path.length == 2 && path[1].equals("picture") && path[0].startsWith("album")) {
			// The cover's bytes are sent directly with status 200, whereas Facebook answers a
			// /picture request with a redirect to the image.
			picture = picture(albums, path[0].substring(5), 0);
			answer = error(803, "no such object: " + path[0]);
		} else if (path.length == 3 && path[0].equals("photos")) {
			picture = picture(albums, path[1], path[2]);
			answer = error(803, "no such photo");
		} else {
			answer = error(3, "unknown method");
		}
		byte[] body = picture != null ? Files.readAllBytes(picture.toPath()) : answer.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", picture != null
				? URLConnection.guessContentTypeFromName(picture.getName()) : "application/json");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/* Computes an FQL answer: one row per album or photo, with the selected columns. */
	private String fql(List<File> albums, Map<String, String> parameters) throws IOException {
		String token = parameters.get("access_token");
		// Any non-empty token is accepted, whereas Facebook's servers reject an invalid or expired
		// token with error 190.
		if (token == null || token.isEmpty()) {
			return error(190, "an access token is required");
		}
		// Only the selected columns and the table are read, so any WHERE clause is ignored and
		// every album or every photo is returned, whereas real FQL filters rows by the WHERE
		// clause.
		Matcher query = QUERY.matcher(String.valueOf(parameters.get("query")));
		if (!query.find()) {
			return error(601, "parser error");
		}
		StringBuilder rows = new StringBuilder("[");
		for (int a = 0; a < albums.size(); a++) {
			List<File> photos = list(albums.get(a), false);
			if (query.group(2).equals("album")) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("aid", "" + a);
				row.put("photo_count", photos.size());
				row.put("cover_object_id", "photo" + a + "_0");
				row.put("name", albums.get(a).getName());
				row.put("cover_pid", a + "_0");
				row.put("object_id", "album" + a);
				if (!addRow(rows, row, query.group(1))) {
					return error(602, "unknown column in " + query.group(1));
				}
			} else if (query.group(2).equals("photo")) {
				for (int p = 0; p < photos.size(); p++) {
					Map<String, Object> row = new LinkedHashMap<String, Object>();
					String name = photos.get(p).getName();
					row.put("pid", a + "_" + p);
					row.put("aid", "" + a);
					row.put("src_big", getAddress() + "photos/" + a + "/"
							+ URLEncoder.encode(name, "UTF-8").replace("+", "%20"));
					row.put("link", getAddress() + "photo" + a + "_" + p);
					row.put("caption", name);
					row.put("object_id", "photo" + a + "_" + p);
					if (!addRow(rows, row, query.group(1))) {
						return error(602, "unknown column in " + query.group(1));
					}
				}
			} else {
				return error(601, "unknown table " + query.group(2));
			}
		}
		return rows.append("]").toString();
	}

	private static boolean addRow(StringBuilder rows, Map<String, Object> row, String columns) {
		rows.append(rows.length() > 1 ? ",{" : "{");
		String separator = "";
		for (String column : columns.split(",")) {
			Object value = row.get(column.trim());
			if (value == null) {
				return false;
			}
			rows.append(separator).append(quote(column.trim())).append(':')
					.append(value instanceof String ? quote((String) value) : value);
			separator = ",";
		}
		rows.append('}');
		return true;
	}

	private static String error(int code, String message) {
		return "{\"error_code\":" + code + ",\"error_msg\":" + quote(message) + "}";
	}

	private static String quote(String text) {
		StringBuilder quoted = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\') {
				quoted.append('\\').append(c);
			} else if (c < ' ') {
				quoted.append(String.format("\\u%04x", (int) c));
			} else {
				quoted.append(c);
			}
		}
		return quoted.append('"').toString();
	}

	private static Map<String, String> parameters(String query) throws IOException {
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				parameters.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
						URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			}
		}
		return parameters;
	}

	/* The album folders, or an album's pictures, sorted by name. */
	private static List<File> list(File folder, boolean folders) {
		List<File> files = new ArrayList<File>();
		File[] all = folder.listFiles();
		for (File file : all == null ? new File[0] : all) {
			if (folders ? file.isDirectory()
					: file.isFile() && file.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp|webp)")) {
				files.add(file);
			}
		}
		Collections.sort(files);
		return files;
	}

	private static File picture(List<File> albums, String album, Object photo) {
		try {
			List<File> photos = list(albums.get(Integer.parseInt(album)), false);
			if (photo instanceof Integer) {
				return photos.get((Integer) photo);
			}
			for (File file : photos) {
				if (file.getName().equals(photo)) {
					return file;
				}
			}
		} catch (RuntimeException e) {
			// not a known album or photo: the caller answers an error
		}
		return null;
	}
}
