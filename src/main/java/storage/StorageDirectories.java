package storage;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

/**
 * Where the app's data directory may lie: the app's folder on external storage when that is
 * mounted, else the app's internal files folder.
 */
public final class StorageDirectories {
    private static final StorageDirectories INSTANCE = new StorageDirectories();

    public static StorageDirectories getInstance() {
        return INSTANCE;
    }

    /** The app's folder on external storage; null while no external storage is mounted. */
    @Nullable
    public File getPrimaryDir(@NonNull Context context) {
        return context.getExternalFilesDir(null);
    }

    /** The app's internal files folder. */
    @NonNull
    public File getFallbackDir(@NonNull Context context) {
        return context.getFilesDir();
    }
}
