// Stand-in for the maker's android arch log library's FileTree: appends log lines to a file on its own thread.
// When the file passes its size limit it is moved to "<name>.1" (replacing the older one) and a new file is begun.
package com.evernote.android.arch.log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

public class FileTree implements LogTree {
    private static final String LEVELS = "??VDIWEA";

    private final File file;
    private final long maxBytes;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "FileTree");
        t.setDaemon(true);
        return t;
    });
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);
    private BufferedWriter writer;
    private long written;
    private volatile boolean closed;

    public FileTree(File file, long maxBytes) {
        this.file = file;
        this.maxBytes = maxBytes;
    }

    public File getFile() {
        return file;
    }

    @Override
    public boolean isLoggable(int priority, String tag) {
        return !closed;
    }

    @Override
    public void log(int priority, String tag, Throwable throwable, String message) {
        if (closed) {
            return;
        }
        char level = priority >= 0 && priority < LEVELS.length() ? LEVELS.charAt(priority) : '?';
        String line = timeFormat.format(new Date()) + ' ' + level + '/' + tag + ": " + LogLines.text(message, throwable) + '\n';
        executor.execute(() -> append(line));
    }

    /** Completes once every line logged before the call is in the file. */
    public Completable flush() {
        return Completable.fromFuture(executor.submit(() -> {
            if (writer != null) {
                writer.flush();
            }
            return null;
        })).subscribeOn(Schedulers.io());
    }

    /** Writes what is pending, closes the file and takes no more lines. */
    public Completable close() {
        closed = true;
        return Completable.fromFuture(executor.submit(() -> {
            closeWriter();
            executor.shutdown();
            return null;
        })).subscribeOn(Schedulers.io());
    }

    private void append(String line) {
        try {
            if (writer == null) {
                open();
            }
            writer.write(line);
            written += line.getBytes(StandardCharsets.UTF_8).length;
            if (written > maxBytes) {
                closeWriter();
                File old = new File(file.getPath() + ".1");
                if (old.exists() && !old.delete()) {
                    return;
                }
                if (!file.renameTo(old)) {
                    file.delete();
                }
            }
        } catch (IOException e) {
            closeWriter();
        }
    }

    private void open() throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        written = file.length();
        writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8));
    }

    private void closeWriter() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ignored) {
            }
            writer = null;
        }
    }
}
