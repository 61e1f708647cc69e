package com.evernote.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * File helpers: sizes, listings, deletion, writing bytes and saving bitmaps as PNG files.
 */
public final class BitmapFileUtil {

    private static final String TAG = "BitmapFileUtil";

    private BitmapFileUtil() {
    }

    /** Thrown when a long file operation is cancelled through its {@link ProgressMonitor}. */
    public static class CancelledException extends Exception {
        public CancelledException(String message) {
            super(message);
        }
    }

    /** Lets a long file operation be cancelled from another thread. */
    public static class ProgressMonitor {
        private volatile boolean cancelled;

        public void cancel() {
            cancelled = true;
        }

        /** Throws when pm (null means no monitor) was cancelled; where names the operation. */
        public static void checkCancelled(@Nullable ProgressMonitor pm, String where) throws CancelledException {
            if (pm != null && pm.cancelled) {
                throw new CancelledException(where + " cancelled");
            }
        }
    }

    /**
     * @return the file's length in bytes, 0 if it does not exist
     */
    public static long getFileSize(@Nullable String filePath) {
        if (filePath == null || filePath.isEmpty()) {
            return 0L;
        }
        File file = new File(filePath);
        return file.exists() ? file.length() : 0L;
    }

    /**
     * Deletes the file, or the directory with everything in it.
     *
     * @return true if nothing is left
     */
    public static boolean deleteRecursively(@Nullable File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    public static boolean deleteFile(@Nullable String path) {
        return path != null && deleteRecursively(new File(path));
    }

    /**
     * @param recursive whether files in sub-directories are listed too
     * @return the files of the directory, empty if it does not exist
     */
    @NonNull
    public static List<File> listFiles(@Nullable String directoryPath, boolean recursive) {
        return listFilesWithPrefix(directoryPath, null, recursive);
    }

    /**
     * Deletes the files of the directory last modified more than ageMillis ago.
     *
     * @param recursive whether files in sub-directories are deleted too (as in listFiles)
     */
    public static void deleteOlderThan(File directory, long ageMillis, boolean recursive) {
        long cutoff = System.currentTimeMillis() - ageMillis;
        for (File file : listFiles(directory.getAbsolutePath(), recursive)) {
            if (file.lastModified() < cutoff) {
                file.delete();
            }
        }
    }

    @NonNull
    public static List<File> listFilesWithPrefix(@Nullable String directoryPath, @Nullable String prefix, boolean recursive) {
        List<File> result = new ArrayList<>();
        if (directoryPath != null) {
            collect(new File(directoryPath), prefix, recursive, result);
        }
        return result;
    }

    private static void collect(File directory, @Nullable String prefix, boolean recursive, List<File> result) {
        File[] children = directory.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                if (recursive) {
                    collect(child, prefix, true, result);
                }
            } else if (prefix == null || child.getName().startsWith(prefix)) {
                result.add(child);
            }
        }
    }

    public static void writeFile(String path, byte[] data) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    public static void writeFile(String path, String text) throws IOException {
        writeFile(path, text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Copies the stream into the file (parent directories made), closing both.
     */
    public static void copyStreamToFile(InputStream in, File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    public static void copyFile(File source, File target) throws IOException {
        copyStreamToFile(new java.io.FileInputStream(source), target);
    }

    /** Copies source to target like copyFile; a failure is logged and gives false. */
    public static boolean copy(File source, File target) {
        try {
            copyFile(source, target);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copy failed: " + source + " -> " + target, e);
            return false;
        }
    }

    /** Copies every file under sourceDir into targetDir, keeping the sub-directories; a missing sourceDir copies nothing. */
    public static void copyDirectory(File sourceDir, File targetDir) throws IOException {
        File[] children = sourceDir.listFiles();
        if (children == null) {
            return;
        }
        targetDir.mkdirs();
        for (File child : children) {
            File target = new File(targetDir, child.getName());
            if (child.isDirectory()) {
                copyDirectory(child, target);
            } else {
                copyFile(child, target);
            }
        }
    }

    /** The whole text of the file, read as UTF-8. */
    public static StringBuilder readFile(File file) throws IOException {
        try (java.io.Reader reader = new java.io.InputStreamReader(new java.io.FileInputStream(file), StandardCharsets.UTF_8)) {
            return readAll(reader);
        }
    }

    /** The rest of the reader's text; the caller closes the reader. */
    public static StringBuilder readAll(java.io.Reader reader) throws IOException {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[8192];
        int read;
        while ((read = reader.read(buffer)) != -1) {
            text.append(buffer, 0, read);
        }
        return text;
    }

    /**
     * Writes the bitmap to the file as PNG.
     *
     * @return true on success
     */
    public static boolean saveBitmap(@NonNull Bitmap bitmap, @NonNull File file) {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "saveBitmap failed: " + file, e);
            return false;
        }
    }

    /**
     * Saves the bitmap as PNG under the app's cache directory.
     */
    @NonNull
    public static File saveBitmap(@NonNull Context context, @NonNull String fileName, @NonNull Bitmap bitmap) {
        File file = new File(context.getCacheDir(), fileName);
        saveBitmap(bitmap, file);
        return file;
    }

    /**
     * Saves the bitmap as "name.png" under the app's external files directory when external is true
     * and one is available, else under its files directory.
     *
     * @return the file, or null if writing failed
     */
    @Nullable
    public static File saveBitmap(boolean external, @NonNull Context context, @NonNull String name, @Nullable Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File directory = external ? context.getExternalFilesDir(null) : null;
        if (directory == null) {
            directory = context.getFilesDir();
        }
        File file = new File(directory, name + ".png");
        return saveBitmap(bitmap, file) ? file : null;
    }

    /**
     * @return the display name of the content, or null if the resolver gives none
     */
    @Nullable
    public static String getFileName(@NonNull Context context, @Nullable Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getLastPathSegment();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            Log.w(TAG, "getFileName failed: " + uri, e);
        }
        return uri.getLastPathSegment();
    }

    /**
     * Copies the content at uri (an attachment of the account's note; the provider resolves the uri whether the
     * note is linked or not) into dirPath under its display name.
     *
     * @return the copy's path, or null if the content could not be read or has no usable name
     */
    @Nullable
    public static String saveToFile(accounts.AccountContract account, @NonNull Context context,
                                    @NonNull String uri, boolean isLinked, @NonNull String dirPath) {
        Uri source = Uri.parse(uri);
        String name = getFileName(context, source);
        if (name != null) {
            name = new File(name).getName();
        }
        if (name == null || name.isEmpty() || name.equals(".") || name.equals("..")) {
            return null;
        }
        File file = new File(dirPath, name);
        try {
            copyStreamToFile(context.getContentResolver().openInputStream(source), file);
            return file.getPath();
        } catch (IOException e) {
            Log.w(TAG, "saveToFile failed: " + uri, e);
            return null;
        }
    }

    /**
     * Whether a note of noteLength bytes may be stored for the account: within maxNoteSize and
     * within what is left of the account's upload allowance.
     */
    public static boolean hasSpaceFor(@NonNull com.evernote.client.AppAccountInfo info, long noteLength, long maxNoteSize) {
        return noteLength <= maxNoteSize && info.getUploaded() + noteLength <= info.getUploadLimit();
    }

    /**
     * @return the content's length in bytes, -1 if unknown
     */
    public static long getLength(@NonNull Context context, @Nullable Uri uri) {
        if (uri == null) {
            return -1L;
        }
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            return new File(uri.getPath()).length();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            Log.w(TAG, "getLength query failed: " + uri, e);
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return -1L;
            }
            long length = 0;
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                length += read;
            }
            return length;
        } catch (IOException e) {
            return -1L;
        }
    }
    /**
     * The MD5 digest of a file's bytes.
     */
    public static final class Md5Result {
        private final byte[] result;

        Md5Result(byte[] result) {
            this.result = result;
        }

        public byte[] getResult() {
            return result;
        }
    }

    /** The MD5 digest of the content at uri (the hash a note resource is keyed by). */
    public static byte[] computeHash(@NonNull Context context, @NonNull Uri uri) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        }
        return digest.digest();
    }

    /**
     * Reads the whole file and returns its MD5 digest.
     */
    public static Md5Result md5(@NonNull File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        try (InputStream in = new java.io.FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        }
        return new Md5Result(digest.digest());
    }
}
