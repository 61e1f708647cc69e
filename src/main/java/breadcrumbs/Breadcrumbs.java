/*
 * Buffers timestamped breadcrumb strings in memory, grouped by a bucket key (the year-day value
 * for the public helpers), and writes each bucket to numbered text files in a "crumbs" folder
 * under the app's files directory. recordBreadcrumb is the entry point: it lazily starts a
 * 10-second RxJava timer that calls scheduleFlush, adds the entry to its bucket, and asks for a
 * flush on request or at every 100th entry. prepareFlushToDisk uses flushInProgress to drop
 * overlapping requests, then runs flushAllBreadcrumbs either inline or on a worker thread. Each
 * write rolls over to the next file suffix once a file passes 50 KB, then prunes the directory
 * down to ten files.
 */
package breadcrumbs;

import text2.AppUtils;
import text2.LayoutUtils;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.util.BitmapFileUtil;
import com.evernote.util.DateFormatter;
import com.evernote.util.HandlerUtils;
import com.evernote.util.ServiceLocator;
import com.evernote.util.StorageMemoryUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import io.reactivex.Observable;

import io.reactivex.functions.Consumer;

import io.reactivex.internal.functions.Functions;

import io.reactivex.disposables.Disposable;

import logging.TaggedLogger;

public class Breadcrumbs {

        /**
         * Suffix for a bucket's first file when neither suffixByKey nor the directory supplies
         * one; it is zero-padded to "000".
         */
        public static final int initialSuffix = 0;
        protected static final TaggedLogger LOG = TaggedLogger.forClass(Breadcrumbs.class);
        /**
         * Pending entries for each bucket key that have not yet been written; insertion order sets
         * the order in which buckets are flushed. Values are lists of strings held under the raw
         * LinkedList type.
         */
        protected static LinkedHashMap<String, LinkedList> breadcrumbsByKey = new LinkedHashMap<>();
        /**
         * Latest file suffix written for each bucket key, so later flushes skip the directory scan
         * and resume at that file.
         */
        protected static LinkedHashMap<String, Integer> suffixByKey = new LinkedHashMap<>();
        /**
         * Resolved once and cached; it ends with a separator so file names can be appended
         * directly.
         */
        protected static String breadcrumbDirectory;
        // guard to avoid sending flush calls from too many threads when the frequency of the following flush conditions occur in a short timespan
        protected static AtomicBoolean flushInProgress = new AtomicBoolean(false);
        /**
         * Created at most once, by the first recordBreadcrumb call, and kept for the periodic
         * flush timer.
         */
        private static Disposable flushSubscription = null;

        private synchronized static String describeResource(@Nullable JSONObject resource) {
            // The placeholders remain when resource is null or a key is missing: getString throws,
            // the exception is logged, and any value read before the failure is kept, e.g. a
            // resource with only "filename" gives "photo.jpg/MIME".
            String fileName = "FILENAME", mimeType = "MIME";
            try {
                fileName = resource.getString("filename");
                mimeType = resource.getString("mime");
            } catch (Exception e) {
                LOG.errorWithThrowable("recordResourceDelete - exception thrown: ", e);
            }
            return fileName + "/" + mimeType;
        }

        public synchronized static void scheduleFlush() {
            prepareFlushToDisk(false);
        }

        private static void writeBreadcrumbsToFile(String filePrefix, int suffix, final LinkedList<String> breadcrumbsForDay) {
            String filePath;
            // Suffixes are zero-padded to three digits: 7 becomes "007", 42 becomes "042" and 123
            // stays "123", giving names like "<prefix>_007.txt".
            if (suffix < 10) {
                filePath = getBreadcrumbFilePath(filePrefix, AppUtils.concatWithInt("00", suffix));
            } else if (suffix < 100) {
                filePath = getBreadcrumbFilePath(filePrefix, AppUtils.concatWithInt("0", suffix));
            } else {
                filePath = getBreadcrumbFilePath(filePrefix, AppUtils.concatWithInt("", suffix));
            }

            // A file over 50 KB is not written to; the call recurses with the next suffix, e.g. if
            // prefix_005.txt is too big the entries go to prefix_006.txt, and so on until a
            // smaller file is found.
            if (BitmapFileUtil.getFileSize(filePath) > 50 * 1024) { // 50KB
                LOG.debugWithThrowable("flushBreadcrumbsToDisk - for filePath at " + filePath + " file is too big; bumping overflowSuffix and trying again", null);
                writeBreadcrumbsToFile(filePrefix, suffix + 1, breadcrumbsForDay);
                return;
            }

            // Storing the suffix that was actually used lets the next flush of this bucket start
            // here instead of re-checking the full files below it.
            suffixByKey.put(filePrefix, suffix); // maintain latest suffix used in each filePrefix

            final StringBuilder builder = new StringBuilder();
            for (String s : breadcrumbsForDay) {
                builder.append(s).append("\n");
            }

            LOG.debugWithThrowable(LayoutUtils.newBuilder("flushBreadcrumbsToDisk - breadcrumbsForDay size = ").append(breadcrumbsForDay.size()).toString(), null);

            try {
                BitmapFileUtil.writeFile(filePath, builder.toString());
            } catch (Exception e) {
                LOG.errorWithThrowable("flushBreadcrumbsToDisk - exception thrown: ", e);
            }

            // The list is cleared even when the write threw, so those entries are not retried.
            // Because this is the same list instance held in breadcrumbsByKey, the map keeps the
            // key with an empty buffer, and the next flushAllBreadcrumbs skips it.
            breadcrumbsForDay.clear();

            LOG.debugWithThrowable(LayoutUtils.newBuilder("flushBreadcrumbsToDisk - file size = ").append(StorageMemoryUtils.formatBytes(BitmapFileUtil.getFileSize(filePath))).toString(), null);

            // Pruning after every write keeps the directory at ten files or fewer.
            pruneStaleBreadcrumbFiles();
        }

        /**
         * Callers never receive null: a null listing or any exception yields an empty list
         * instead.
         */
        public synchronized static List<File> getCriticalBreadcrumbFiles() {
            try {
                List<File> filesInBreadcrumbDirectory = BitmapFileUtil.listFiles(
                        getBreadcrumbDirectoryPath(), true);

                return filesInBreadcrumbDirectory != null ? filesInBreadcrumbDirectory : new ArrayList<File>();
            } catch (Exception e) {
                LOG.errorWithThrowable("getCriticalBreadcrumbFiles - exception thrown: ", e);
                return new ArrayList<>();
            }
        }

        private synchronized static String getBreadcrumbDirectoryPath() {
            return resolveBreadcrumbDirectory(null);
        }

        /**
         * The first resolution is cached for the rest of the process. Calling initialize with a
         * context before any other use avoids the fallback to Evernote.getAppContext.
         */
        private synchronized static String resolveBreadcrumbDirectory(@Nullable final Context context) {
            if (breadcrumbDirectory == null) {
                Context appContext = context;

                if (appContext == null) {
                    LOG.warnWithThrowable("getDirectoryPathForBreadcrumbFiles - sDirectoryForBreadcrumbFiles and passed context was null; falling back to getApplicationContext()", null);
                    appContext = Evernote.getAppContext();
                }

                // e.g. "<filesDir>/crumbs/".
                breadcrumbDirectory = appContext.getFilesDir() + File.separator + "crumbs" + File.separator;
            }

            return breadcrumbDirectory;
        }

        private synchronized static String getBreadcrumbFilePath(String filePrefix, String suffix) {
            return getBreadcrumbDirectoryPath() + filePrefix + "_" + suffix + ".txt";
        }

        public synchronized static void initialize(final Context context) {
            resolveBreadcrumbDirectory(context);
        }

        /**
         * The method holds the class lock throughout. Empty or
         * null buffers are skipped.
         */
        protected synchronized static void flushAllBreadcrumbs() {
            for (final Map.Entry<String, LinkedList> breadcrumbEntry : breadcrumbsByKey.entrySet()) {
                final String key = breadcrumbEntry.getKey();
                final LinkedList<String> breadcrumbsForDay = breadcrumbEntry.getValue();
                if (breadcrumbsForDay == null || breadcrumbsForDay.isEmpty()) {
                    continue;
                }

                int suffix;

                // prevent overflowSuffix from being modified across multiple threads
                synchronized (Breadcrumbs.class) {
                    // Lookups and writes to suffixByKey happen under the class lock. An unknown
                    // key falls back to the directory scan below.
                    if (suffixByKey.containsKey(key)) {
                        suffix = suffixByKey.get(key);
                    } else {
                        suffix = initialSuffix;
                        try {
                            final List<File> breadcrumbDirectoryFiles = BitmapFileUtil.listFilesWithPrefix(getBreadcrumbDirectoryPath(), key, true);
                            if (breadcrumbDirectoryFiles.size() > 0) {
                                // The last file in the prefixed listing is taken as the newest,
                                // and its suffix is parsed from the text after the final
                                // underscore, e.g. "123_004.txt" gives 4. If parsing throws, the
                                // error is logged and suffix stays at initialSuffix.
                                File mostRecentFileForKey = breadcrumbDirectoryFiles.get(breadcrumbDirectoryFiles.size() - 1);
                                LOG.debugWithThrowable("getBestFileSuffix - most recent file = " + mostRecentFileForKey.getName(), null);
                                String fileName = mostRecentFileForKey.getName().replace(".txt", "");
                                String[] fileNameComponents = fileName.split("_");
                                suffix = Integer.parseInt(fileNameComponents[fileNameComponents.length - 1]);
                                LOG.debugWithThrowable("getBestFileSuffix - after calculation, best overflowSuffix = " + suffix, null);
                            }
                        } catch (Exception e) {
                            LOG.errorWithThrowable("getBestFileSuffix - exception thrown determining filename suffix: ", e);
                        }
                    }
                }

                // The write clears breadcrumbsForDay, so a bucket is only written again after new
                // entries arrive.
                writeBreadcrumbsToFile(key, suffix, breadcrumbsForDay);
            }
        }

        private static void prepareFlushToDisk(boolean immediate) {
            // A request that arrives while the flag is set is logged and dropped. Otherwise the
            // flag is set and then cleared in a finally block after flushAllBreadcrumbs, so
            // exceptions are logged rather than rethrown and never leave the flag stuck.
            if (flushInProgress.get()) {
                LOG.warnWithThrowable("prepareFlushToDisk - flush already in progress; aborting", null);
                return;
            }

        flushInProgress.set(true);

            if (immediate) {
                try {
                    flushAllBreadcrumbs();
                } catch (Exception e) {
                    LOG.errorWithThrowable("prepareFlushToDisk - exception thrown: ", e);
                } finally {
                    flushInProgress.set(false);
                }
            } else {
                // On the deferred path the flag stays set until the worker finishes, so timer
                // ticks and threshold hits in the meantime are dropped.
                HandlerUtils.runOnWorkerThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            flushAllBreadcrumbs();
                        } catch (Exception e) {
                            LOG.errorWithThrowable("prepareFlushToDisk - exception thrown: ", e);
                        } finally {
                            flushInProgress.set(false);
                        }
                    }
                });
            }
        }

        private synchronized static void pruneStaleBreadcrumbFiles() {
            try {
                List<File> filesInDirectory = BitmapFileUtil.listFiles(getBreadcrumbDirectoryPath(), true);

                if (filesInDirectory == null) {
                    LOG.warnWithThrowable("pruneStaleBreadcrumbFiles - filesInDirectory is null; aborting", null);
                    return;
                }

                // Keeps ten files: with 13 files listed, the first 3 in listing order are deleted.
                int NUMBER_TO_RETAIN = 10;

                if (filesInDirectory.size() <= NUMBER_TO_RETAIN) {
                    return;
                }

                if (ServiceLocator.features().isDebugLoggingEnabled()) {
                    StringBuilder builder = new StringBuilder("pruneStaleBreadcrumbFiles - file names in directory = ");
                    for (File file : filesInDirectory) {
                        builder.append(file.getName()).append(", ");
                    }

                    // The substring removes the trailing ", " after the last file name.
                    LOG.debugWithThrowable(builder.toString().substring(0, builder.length() - 2), null);
                }

                int filesToRemove = filesInDirectory.size() - NUMBER_TO_RETAIN;
                int filesRemoved = 0;

                // Deletion starts at the head of the list, so which files are removed depends on
                // the order that listFiles returns.
                for (File staleFile : filesInDirectory) {
                    if (filesRemoved >= filesToRemove) {
                        break;
                    }

                    LOG.debugWithThrowable("pruneStaleBreadcrumbFiles - removing file at path = " + staleFile.getAbsolutePath(), null);
                    BitmapFileUtil.deleteFile(staleFile.getPath());
                    filesRemoved++;
                }

                LOG.debugWithThrowable("pruneStaleBreadcrumbFiles - filesToRemove = " + filesToRemove + "; filesRemoved = " + filesRemoved, null);
            } catch (Exception e) {
                LOG.errorWithThrowable("pruneStaleBreadcrumbFiles - exception thrown on pruning: ", e);
            }
        }

        /**
         * Records a delete of the given object type.
         */
        private synchronized static void recordAction(@Nullable String objType, @Nullable String context, @Nullable String details) {
            // Every call uses the "DELETE - " header, so trash, note, notebook and text-composer
            // resource records all appear as DELETE entries.
            recordEvent("DELETE - ", objType, context, details);
        }

        public synchronized static void logEmptyTrash() {
            recordAction("trash", "emptying trash", null);
        }

        public static void recordBreadcrumb(@NonNull final String breadcrumb, final String bucketKey, final boolean immediate, final boolean containsSensitiveInfo) {
            synchronized (Breadcrumbs.class) {
                // The periodic timer starts lazily with the first breadcrumb, then calls
                // scheduleFlush every 10 seconds; errors on the timer go to RxJava's missing-error
                // handler.
                if (flushSubscription == null) {
                    flushSubscription = Observable.interval(10, TimeUnit.SECONDS).subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long t) throws Exception {
                            Breadcrumbs.scheduleFlush();
                        }
                    }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
                }

                // Non-sensitive crumbs are also copied into BreadcrumbLogger's in-memory trail as
                // "!!!" alerts; sensitive ones go only to the bucket and its files.
                if (!containsSensitiveInfo) {
                    BreadcrumbLogger.logAlert(breadcrumb);
                }

                final String logEntry = breadcrumb + " @ " + DateFormatter.getTimeStamp();
                if (ServiceLocator.features().isDebugLoggingEnabled()) {
                    LOG.debugWithThrowable("record - " + " key = " + bucketKey + "; critical breadcrumb = " + logEntry + "; sensitiveCrumb = " + containsSensitiveInfo, null);
                }

                LinkedList<String> breadcrumbsForDay = breadcrumbsByKey.get(bucketKey);
                if (breadcrumbsForDay == null) {
                    // A new key, such as the first crumb of a new day, prunes the directory before
                    // the new bucket starts filling.
                    breadcrumbsForDay = new LinkedList<>();
                    breadcrumbsByKey.put(bucketKey, breadcrumbsForDay);
                    pruneStaleBreadcrumbFiles();
                }

                breadcrumbsForDay.add(logEntry);

                // A flush is requested on demand or when the bucket size is a multiple of 100,
                // e.g. at 100 or 200 entries; a flush clears the bucket, so the count starts
                // again. Even an immediate request takes the worker-thread path here.
                if (immediate || breadcrumbsForDay.size() % 100 == 0) {
                    synchronized (Breadcrumbs.class) {
                        prepareFlushToDisk(false);
                    }
                }
            }
        }

        /** Records a plain, non-sensitive crumb in today's bucket. */
        public static void add(@NonNull String breadcrumb) {
            recordBreadcrumb(breadcrumb, DateFormatter.getYearDay(), false, false);
        }

        public synchronized static void recordNote(@NonNull String buildResult, @Nullable String logSuffix) {
            recordAction("note", buildResult, logSuffix);
        }

        public synchronized static void recordNotebook(@NonNull String buildResult, @Nullable String logSuffix) {
            recordAction("notebook", buildResult, logSuffix);
        }

        public static void recordResourceData(@Nullable JSONObject resource) {
            synchronized (Breadcrumbs.class) {
                // Produces "filename/mime" or its placeholders.
                String logSuffix = describeResource(resource);

                synchronized (Breadcrumbs.class) {
                    // This uses the "DATA - " header, while recordTextComposerResource records the
                    // same description under "DELETE - ".
                    recordEvent("DATA - ", "resource", "text composer", logSuffix);
                }
            }
        }

        /**
         * Records a breadcrumb built from the header, object type, context and details.
         */
        private static void recordEvent(@NonNull String eventTypeHeader, @Nullable String objType, @Nullable String context, @Nullable String details) {
            synchronized (Breadcrumbs.class) {
                // ensure values for the 3 params
                if (TextUtils.isEmpty(objType)) {
                    objType = "EMPTY_OBJECT_TYPE";
                }
                if (TextUtils.isEmpty(context)) {
                    context = "EMPTY_CONTEXT";
                }
                boolean shouldSendExceptionEvent = true;
                // Each event gives exactly one alert in BreadcrumbLogger. With details, the alert
                // here leaves the details out and the crumb is passed as sensitive, so
                // recordBreadcrumb adds no second alert. For example, recordNote("built", "x")
                // stores "DELETE - note - built - x" and alerts "DELETE - note - built". Without
                // details, no alert is raised here, and recordBreadcrumb alerts the full line.
                if (TextUtils.isEmpty(details)) {
                    details = "";
                    shouldSendExceptionEvent = false;
                } else {
                    details = " - " + details;
                }

                String traceback = eventTypeHeader + objType + " - " + context + details;
                if (shouldSendExceptionEvent) {
                    BreadcrumbLogger.logAlert(eventTypeHeader + objType + " - " + context);
                }
                synchronized (Breadcrumbs.class) {
                    // Passing immediate as true makes every event request a flush.
                    recordBreadcrumb(traceback, DateFormatter.getYearDay(), true, shouldSendExceptionEvent);
                }
            }
        }

        public synchronized static void recordTextComposerResource(@Nullable JSONObject resource) {
            recordAction("resource", "text composer", describeResource(resource));
        }

        public synchronized static void flushBreadcrumbsImmediately() {
            // Runs the flush on the calling thread while holding the class lock, unless a flush is
            // already marked in progress.
            prepareFlushToDisk(true);
        }
    }
