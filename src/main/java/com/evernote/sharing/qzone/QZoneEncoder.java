/*
 * Form-encodes and decodes text as UTF-8 and reads an HTTP reply body into a UTF-8 string. Java
 * always supports UTF-8, so the checked UnsupportedEncodingException is wrapped in
 * IllegalStateException instead of being declared. readResponse gathers the body in memory in 8 KB
 * reads until end of stream.
 */
package com.evernote.sharing.qzone;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * UTF-8 form encoding of the Qzone request parameters, and reading of a reply body.
 */
public class QZoneEncoder {

    public static String encode(String text) {
        try {
            // Form encoding: "a b&c" becomes "a+b%26c".
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decode(String text) {
        try {
            // Turns "+" back into a space; a malformed percent sequence throws
            // IllegalArgumentException.
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads the whole reply body of the connection as UTF-8 text. */
    public static String readResponse(HttpURLConnection conn) throws IOException {
        // HttpURLConnection throws IOException here for error status codes, so error bodies are
        // never read.
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The body is decoded in one piece, so a multi-byte character split between two reads
            // stays intact.
            return out.toString("UTF-8");
        } finally {
            // Runs even when a read throws, so the stream is closed on every path.
            in.close();
        }
    }
}
