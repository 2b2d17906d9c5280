// Stand-in for the app's backend (not the real server): checks the KS-Sig header the client puts
// on every API request, "d=<device>,c=<client>,[u=<user_id>,]sig=<urlenc(hmac_sha1(S, token))>",
// where S = "/api/1403/<path>[?k=enc(v)&...]" with the parameters in key order and the token is
// the user's (from auth/token or auth/login), or the default key when no u= is sent.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Signature {

	static final String DEFAULT_KEY = "YOUR_DEFAULT_AUTH_TOKEN";

	private Signature() {
	}

	static Map<String, String> fields(String header) {
		Map<String, String> out = new HashMap<>();
		for (String item : header.split(",")) {
			int eq = item.indexOf('=');
			if (eq > 0)
				out.put(item.substring(0, eq).trim(), item.substring(eq + 1).trim());
		}
		return out;
	}

	/** the u= of the header, or null when the client sent none (not logged in) */
	static Integer userId(String header) {
		try {
			String u = fields(header).get("u");
			return u == null ? null : Integer.valueOf(u);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * The signed string is rebuilt twice: from the values as they came on the wire (query
	 * strings and the client's own form bodies carry them encoded as signed), and from the
	 * decoded values encoded again (Volley form bodies and multipart parts); either may match.
	 * The digest may be Base64 or hex.
	 */
	static boolean verify(Request r, String key) {
		String sig = percentDecode(fields(r.sigHeader).getOrDefault("sig", "")).trim();
		if (sig.isEmpty())
			return false;
		String base = "/api/1403/" + r.path;
		if (!r.rawParams.isEmpty() && matches(base + join(r.rawParams, v -> v), key, sig))
			return true;
		return matches(base + join(r.params, Signature::encode), key, sig);
	}

	private static String join(Map<String, String> params, Function<String, String> enc) {
		if (params.isEmpty())
			return "";
		StringBuilder b = new StringBuilder("?");
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (b.length() > 1)
				b.append('&');
			b.append(e.getKey()).append('=').append(enc.apply(e.getValue()));
		}
		return b.toString();
	}

	private static boolean matches(String signed, String key, String sig) {
		byte[] mac = hmacSha1(signed, key);
		String b64 = Base64.getEncoder().encodeToString(mac);
		String b64url = Base64.getUrlEncoder().encodeToString(mac);
		StringBuilder hex = new StringBuilder();
		for (byte x : mac)
			hex.append(String.format("%02x", x));
		return sig.equals(b64) || sig.equals(b64url) || sig.equals(b64.replace("=", ""))
				|| sig.equals(b64url.replace("=", "")) || sig.equalsIgnoreCase(hex.toString());
	}

	static byte[] hmacSha1(String data, String key) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The client's encoding: letters, digits and ".~-" kept, every other UTF-8 byte as %XX. */
	static String encode(String s) {
		if (s == null)
			return "";
		StringBuilder b = new StringBuilder();
		for (byte x : s.getBytes(StandardCharsets.UTF_8)) {
			char c = (char) (x & 0xff);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || ".~-".indexOf(c) >= 0)
				b.append(c);
			else
				b.append('%').append(String.format("%02X", x & 0xff));
		}
		return b.toString();
	}

	/** %XX decoding that leaves '+' alone (a Base64 digest may hold one). */
	static String percentDecode(String s) {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
				out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				out.write((byte) c);
			}
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) >= 0;
	}
}
