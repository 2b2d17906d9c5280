// Stand-in for the app's backend (not the real server): one API request as the client sends it,
// parameters from the query string, a form body or a multipart body (parsed here).
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

final class Request {

	final String method;
	/** path after /api/1403/, e.g. "album/upload" */
	final String path;
	/** all text parameters (query + body), by key in String order as the client signs them */
	final TreeMap<String, String> params = new TreeMap<>();
	/** raw "k=v" pairs as they came on the wire (query or form body), keys decoded, values not */
	final TreeMap<String, String> rawParams = new TreeMap<>();
	/** multipart file parts by part name */
	final Map<String, byte[]> files = new HashMap<>();
	final String sigHeader;

	Request(HttpExchange ex, String path) throws IOException {
		this.method = ex.getRequestMethod();
		this.path = path;
		this.sigHeader = ex.getRequestHeaders().getFirst("KS-Sig");
		addPairs(ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (body.length == 0)
			return;
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
			int semi = boundary.indexOf(';');
			parseMultipart(body, semi < 0 ? boundary : boundary.substring(0, semi));
		} else {
			addPairs(new String(body, StandardCharsets.UTF_8));
		}
	}

	String get(String key) {
		return params.get(key);
	}

	String get(String key, String def) {
		String v = params.get(key);
		return v == null || v.isEmpty() ? def : v;
	}

	long num(String key, long def) {
		try {
			return Long.parseLong(get(key, "").trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private void addPairs(String s) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = decode(eq < 0 ? pair : pair.substring(0, eq));
			String raw = eq < 0 ? "" : pair.substring(eq + 1);
			rawParams.put(k, raw);
			params.put(k, decode(raw));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** multipart/form-data: text parts go to params, parts with a filename to files. */
	private void parseMultipart(byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			pos += delim.length;
			if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-')
				break; // closing delimiter
			pos += 2; // CRLF after the delimiter
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
			if (headEnd < 0)
				break;
			String head = new String(body, pos, headEnd - pos, StandardCharsets.UTF_8);
			int dataStart = headEnd + 4;
			int dataEnd = indexOf(body, next, dataStart);
			if (dataEnd < 0)
				break;
			byte[] data = java.util.Arrays.copyOfRange(body, dataStart, dataEnd);
			String name = headerParam(head, "name");
			if (name != null) {
				if (headerParam(head, "filename") != null)
					files.put(name, data);
				else
					params.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = dataEnd + 2;
		}
	}

	/** value of name="..." in a part's Content-Disposition header */
	private static String headerParam(String head, String key) {
		for (String line : head.split("\r\n")) {
			if (!line.toLowerCase().startsWith("content-disposition"))
				continue;
			for (String item : line.split(";")) {
				item = item.trim();
				if (item.startsWith(key + "=")) {
					String v = item.substring(key.length() + 1);
					return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
				}
			}
		}
		return null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[i + j] != needle[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
