// Stand-in for the maker's android arch app-start library's AppStartManager: tells whether this process is a
// process forked from the app (any process other than the main one, whose name is the package name).
package com.evernote.android.arch.appstart;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class AppStartManager {
    private final boolean forked;

    public AppStartManager(Context context) {
        String processName = currentProcessName();
        forked = processName != null && !processName.equals(context.getPackageName());
    }

    public boolean getForked() {
        return forked;
    }

    private static String currentProcessName() {
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        try (FileInputStream in = new FileInputStream("/proc/self/cmdline")) {
            byte[] buf = new byte[256];
            int n = in.read(buf);
            int end = 0;
            while (end < n && buf[end] != 0) {
                end++;
            }
            return n > 0 ? new String(buf, 0, end, StandardCharsets.UTF_8).trim() : null;
        } catch (IOException e) {
            return null;
        }
    }
}
