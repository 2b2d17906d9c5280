package com.lannerio.android.utils;

import java.nio.charset.Charset;

/**
 * URI 编码：ASCII 字母、数字和 isRetained 返回 true 的字符原样保留，
 * 其余字符按给定字符集编码后每个字节写成 %XX (大写十六进制)，例如 UTF-8 下空格为 %20，"中" 为 %E4%B8%AD。
 */
public abstract class UriCodec {

	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	/**
	 * 除字母和数字外还需要原样保留的字符
	 */
	protected abstract boolean isRetained(char c);

	private boolean isKept(char c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
				|| isRetained(c);
	}

	public String encode(String s, Charset charset) {
		StringBuilder builder = new StringBuilder(s.length() + 16);
		int length = s.length();
		int i = 0;
		while (i < length) {
			char c = s.charAt(i);
			if (isKept(c)) {
				builder.append(c);
				i++;
				continue;
			}
			// Encode a whole run of escaped characters at once, so surrogate pairs stay together.
			int start = i;
			while (i < length && !isKept(s.charAt(i))) {
				i++;
			}
			byte[] bytes = s.substring(start, i).getBytes(charset);
			for (byte b : bytes) {
				builder.append('%');
				builder.append(HEX_DIGITS[(b >> 4) & 0x0F]);
				builder.append(HEX_DIGITS[b & 0x0F]);
			}
		}
		return builder.toString();
	}
}
