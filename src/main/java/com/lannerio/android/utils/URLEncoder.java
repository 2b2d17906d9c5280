package com.lannerio.android.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Utility class for URI encoding.
 * This class contains static methods to convert characters of a string
 * into their escaped character equivalents that are necessary if the original
 * character is not valid for the section of the URI in which it is found.
 */
public class URLEncoder {
    /** UriCodec used for escaping individual components. */
    static UriCodec ENCODER = new UriCodec() {
        // Marks '.', '~' and '-' to be kept as they are.
        protected boolean isRetained(char c) {
            return ".~-".indexOf(c) != -1;
        }
    };

    /**
     * Escapes selected characters of the given string.
     * @param s string to encode
     * @param charsetName character encoding to be used
     * @return encoded string
     * @throws UnsupportedEncodingException if the character encoding specified
     * is not supported
     */
    public static String encode(String s, String charsetName)
            throws UnsupportedEncodingException{
        // A null or empty s returns "" without checking charsetName. A bad name makes
        // Charset.forName throw an unchecked exception, not UnsupportedEncodingException.
        if(!TextUtils.isEmpty(s)){
            return ENCODER.encode(s, Charset.forName(charsetName));
        }else{
            return "";
        }

    }
}
