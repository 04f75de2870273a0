/*
 * Decodes URL-encoded text as UTF-8, so "a%20b+c" becomes "a b c". Every Java platform supports
 * UTF-8, so the encoding exception cannot arise.
 */
package com.obrorio.android.util.encoding;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final class UrlParamDecoder {
    public static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
