package sdcard;

import android.content.Context;

import java.io.File;

/**
 * Tells whether a file path lies on the external storage (SD card) rather than in the app's
 * internal data folder.
 */
public final class SdCardPathChecker {

    private SdCardPathChecker() {
    }

    public static boolean isOnSdCard(Context context, String path) {
        String internalDir = new File(context.getApplicationInfo().dataDir).getAbsolutePath();
        return !new File(path).getAbsolutePath().startsWith(internalDir);
    }
}
