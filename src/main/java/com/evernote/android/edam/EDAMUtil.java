package com.evernote.android.edam;

import java.nio.charset.StandardCharsets;

/**
 * Conversions between text, bytes and hex.
 */
public final class EDAMUtil {

    private EDAMUtil() {
    }

    public static String bytesToHex(byte[] bytes) {
        return EDAMHashUtil.bytesToHex(bytes);
    }

    /**
     * @return the UTF-8 bytes of the text
     */
    public static byte[] stringToBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
