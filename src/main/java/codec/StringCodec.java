package codec;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes a string for sending alongside its plain form.
 */
public final class StringCodec {
    private StringCodec() {
    }

    // Read as Base64 (no wraps) of the UTF-8 bytes: the callers send it next to the plain value.
    public static String encode(String value) {
        if (value == null) {
            return null;
        }
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
