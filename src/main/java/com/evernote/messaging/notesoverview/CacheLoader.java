package com.evernote.messaging.notesoverview;

import android.os.Environment;

import com.google.android.exoplayer2.util.UiUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a config file that SecureStore keeps as a system property of the file's name or as
 * .SystemConfig/&lt;name&gt; on external storage.
 */
public final class CacheLoader {
    private CacheLoader() {}

    /** The stored text: the system property first, else the external-storage copy; null if none. */
    public static String clearConfigFile(String fileName) throws IOException {
        String value = System.getProperty(fileName);
        if (value != null || !UiUtils.isExternalStorageWritable()) {
            return value;
        }
        File file = new File(Environment.getExternalStorageDirectory(), ".SystemConfig" + File.separator + fileName);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
