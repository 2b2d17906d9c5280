/*
 * Encodes a string for URLs by delegating to one shared UriCodec, with the charset looked up by
 * name through Charset.forName.
 */
package com.android.volley.toolbox;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class URLEncoder {

	static UriCodec ENCODER = new UriCodec() {
		@Override
		protected boolean isRetained(char c) {
			// Only '.', '~' and '-' count as retained characters in this override.
			return ".~-".indexOf(c) != -1;
		}
	};

	public static String encode(String s, String charsetName)
			throws UnsupportedEncodingException {
		return ENCODER.encode(s, Charset.forName(charsetName));
	}
}
