/*
 * Measures free and total bytes on the data or external volume, formats byte counts into localized
 * unit strings, and reacts to low space by clearing account caches. clearCacheIfNeeded drives the
 * low-space path: throwIfLowMemory and hasEnoughMemoryToContinue call it first, re-measure only
 * when it reports low space, and then notify the user. Clearing a cache sets the LowDeviceMemory
 * preference that isLowDeviceMemory reads. getAvailableSpace may return a configured override
 * instead of a measurement, and the measuring methods return -1 when they cannot check.
 */
package com.evernote.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;

import com.evernote.Evernote;
import com.evernote.PreferenceHelper;
import com.evernote.Pref;
import com.evernote.client.AbstractAccount;
import com.evernote.client.tracker.Tracker;
import com.evernote.provider.ProviderUtils;
import com.obnevio.eldaren.R;

import app.worker.BuildInfo;
import logging.TaggedLogger;
import text2.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Formatter;
import java.util.Iterator;
import java.util.StringTokenizer;

public class StorageMemoryUtils {

    protected static final TaggedLogger log = TaggedLogger.forClass(StorageMemoryUtils.class);

    /**
     * Unit labels in ascending order, each step 1024 times the previous; the format methods walk
     * this array by index, so its order decides which unit is shown.
     */
    final static int[] sizeUnitResIds = {
            R.string.size_unit_bytes,
            R.string.size_unit_kb,
            R.string.size_unit_mb,
            R.string.size_unit_gb,
            R.string.size_unit_tb
    };

    /**
     * Matched against the last token of each top line in dumpMemoryInfo; the array length is how
     * many matches end the read loop early.
     */
    private static final String[] processNames = {"com.evernote", "com.evernote:camera"};

    /** Memory breakpoint, set to 100 MB */
    private static final long MEMORY_LIMIT = 100 * 1024 * 1024;

    /** At least some systems return -1 for inaccessible external storage. */
    public static final long CANT_CHECK_SPACE = -1L;

    /**
     * Returns true whenever measured free space is from 0 up to just under MEMORY_LIMIT, even if
     * clearing did not help. It returns false when not logged in, when space is unknown (-1), or
     * at or above the limit. Other accounts are cleared first; the active account is cleared only
     * if no other account existed or space is still low afterwards.
     */
    public static boolean clearCacheIfNeeded(Context context) {
        if (!ServiceLocator.accountManager().isLoggedIn()) {
            return false;
        }
        long freeSpace = getAvailableSpace();
        // Example: 50 MB free enters this branch; -1 or 200 MB skip it and the method returns
        // false.
        if (freeSpace >= 0 && freeSpace < MEMORY_LIMIT) {
            AbstractAccount activeAcc = ServiceLocator.accountManager().getAccount();
            Iterator bIterator = AppUtils.accountIterator();
            boolean accountCleared = false;
            AbstractAccount account;
            while (bIterator.hasNext()) {
                account = (AbstractAccount) bIterator.next();
                // Accounts are compared by user id, so each account except the active one is
                // cleared; a failed clear is swallowed and the account still counts as cleared.
                if (activeAcc.getUserId() != account.getUserId()) {
                    try {
                        ProviderUtils.clearCache(context, account, false, null);
                    } catch (Exception e) {
                        // clearing is best effort
                    }
                    accountCleared = true;
                }
            }
            boolean clearActiveAcc = false;

            // Space is measured again only after other accounts were cleared; a -1 result here
            // leaves the active account's cache alone.
            if (accountCleared) {
                long remainingSpace = getAvailableSpace();
                if (remainingSpace >= 0 && remainingSpace < MEMORY_LIMIT) {
                    clearActiveAcc = true;
                }
            } else {
                // With no other account to clear, nothing else can free space, so the active
                // account is cleared directly.
                clearActiveAcc = true;
            }
            if (clearActiveAcc) {
                log.debugWithThrowable(new StringBuilder("clearCacheIfNeeded()::cleaning activeAccInfo").append(activeAcc.getAccountInfo().toString()).toString(), null);
                try {
                    ProviderUtils.clearCache(context, activeAcc, false, null);
                } catch (Exception e) {
                    // clearing is best effort
                }
                accountCleared = true;
            }
            // Inside this branch either the loop or the active-account step has set
            // accountCleared, so the flag is always written on low space, and only when it is
            // still false.
            if (accountCleared) {
                final SharedPreferences sharedPreferences = PreferenceHelper.getDefaultPreferences();
                if (!sharedPreferences.getBoolean("LowDeviceMemory", false)) {
                    sharedPreferences.edit().putBoolean("LowDeviceMemory", true).apply();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Logs memory info for our various processes running on the system
     */
    public static void dumpMemoryInfo() {
        // Any failure, such as top being unavailable or an unparsable pid, is caught below and
        // logged, so this never throws.
        try {
            if (BuildInfo.getInstance(Evernote.getAppContext()).isLowEndDevice() || BuildInfo.getInstance(Evernote.getAppContext()).isLowStorage()) {
                // Requests a single top snapshot sorted by resident size; lines are read until
                // every name in processNames was matched or the output ends.
                java.lang.Process process = Runtime.getRuntime().exec("top -m 100 -n 1 -d 0 -s rss");
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                try {
                // Reused one-element array, because getProcessMemoryInfo takes an array of pids.
                int[] pids = new int[1];
                String line;
                int numFound = 0;
                int limit = StorageMemoryUtils.processNames.length;
                int lineCount = 0;
                while ((line = reader.readLine()) != null && numFound != limit) {

                    // Blank lines are skipped without counting toward the three header lines.
                    if (line.length() == 0) {
                        continue;
                    }
                    // skip the header lines of the top output
                    if (lineCount < 3) {
                        lineCount++;
                        continue;
                    }
                    boolean found = false;

                    for (final String name : StorageMemoryUtils.processNames) {
                        if (line.indexOf(name) != -1) {
                            // The first token is taken as the pid and the last as the process
                            // name. A "com.evernote:camera" line contains "com.evernote", but its
                            // last token does not equal that name, so it is counted only under the
                            // camera entry.
                            final StringTokenizer st = new StringTokenizer(line, " ");
                            String pid = st.nextToken();

                            String processName = "";
                            while (st.hasMoreTokens()) {
                                processName = st.nextToken();
                            }
                            if (name.equalsIgnoreCase(processName)) {
                                found = true;
                                numFound++;
                                pids[0] = Integer.parseInt(pid);
                                final ActivityManager am = (ActivityManager) Evernote.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
                                if (am != null) {
                                    // Values come from Debug.MemoryInfo and are logged in KB.
                                    final Debug.MemoryInfo[] processInfoArray = am.getProcessMemoryInfo(pids);
                                    if (processInfoArray.length > 0) {
                                        final StringBuilder sb = new StringBuilder("Process [ ").append(name).append(" ] ").append("******************\n")
                                                .append("  Dalvik Private Memory  = ").append(processInfoArray[0].dalvikPrivateDirty).append(" KB\n")
                                                .append("  Dalvik PSS(Proportional)  Memory     = ").append(processInfoArray[0].dalvikPss).append(" KB\n")
                                                .append("  Native Private  Memory = ").append(processInfoArray[0].nativePrivateDirty).append(" KB\n")
                                                .append("  Native PSS(Proportional)  Memory     = ").append(processInfoArray[0].nativePss).append(" KB\n")
                                                .append("  Total Private  Memory  = ").append(processInfoArray[0].getTotalPrivateDirty()).append(" KB\n")
                                                .append("  Total PSS(Proportional)  Memory      = ").append(processInfoArray[0].getTotalPss()).append(" KB\n");
                                        log.infoWithThrowable(sb.toString(), null);
                                    }
                                }
                            }
                        }
                        // Stops checking further names after a match, so one line counts for at
                        // most one process.
                        if (found) {
                            break;
                        }
                    }
                }
                } finally {
                    // The process is destroyed and the reader closed even when parsing throws.
                    process.destroy();
                    reader.close();
                }
            }
        } catch (Throwable e) {
            log.errorWithThrowable("SystemUtils:dumpMemoryInfo", e);
        }
    }

    /**
     * Throws a LowMemoryException if there's less than the minimum space available on the device.
     *
     * @param context
     * @throws LowMemoryException
     */
    public static void throwIfLowMemory(Context context) throws LowMemoryException {
        // Free space is measured again only after clearCacheIfNeeded reported low space and tried
        // clearing. The exception carries the bytes left.
        if (clearCacheIfNeeded(context)) {
            long freeMem = getAvailableSpace();
            // Example: if 80 MB remain after clearing, the user is notified, the event is tracked
            // and the exception carries 83,886,080 bytes; -1 after clearing does not throw.
            if (freeMem >= 0 && freeMem < MEMORY_LIMIT) {
                NotificationUtil.notifyInsufficientStorage(context.getApplicationContext());
                log.errorWithThrowable("enoughMemoryOrThrow()::false", null);
                Tracker.trackEvent("internal_android_exception", "MemmoryStatus", "LowCacheMemory", 0L);
                throw new LowMemoryException(freeMem);
            }
        }
    }

    /**
     * Same check as throwIfLowMemory, but it returns false instead of throwing and tracks no
     * event; it returns true when not logged in, when space is unknown or when clearing freed
     * enough.
     */
    public static boolean hasEnoughMemoryToContinue(Context context) {
        if (clearCacheIfNeeded(context)) {
            long freeMem = getAvailableSpace();
            if (freeMem >= 0 && freeMem < MEMORY_LIMIT) {
                NotificationUtil.notifyInsufficientStorage(context.getApplicationContext());
                log.errorWithThrowable("enoughMemoryToContinue()::false", null);
                return false;
            }
        }
        return true;
    }

    public static boolean isExternalStorageMounted() {
        final String state = Environment.getExternalStorageState();
        // Only the plain mounted state counts; a read-only mount reports a different state and
        // gives false.
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * @param index numeric id of the first unit (on the size unit res ids array)
     * @param size number of bytes
     * @return A pretty string describing the number of bytes using the most appropriate size unit
     */
    private static String formatSize(int index, long size) {
        // Integer division drops the fraction at each step: 1,536 bytes from index 0 becomes 1
        // with the KB unit.
        int i = index;
        while (i < sizeUnitResIds.length && size >= 1024) {
            size = size / 1024;
            i++;
        }
        // %,d adds the locale's grouping separators, so 1000 bytes prints as 1,000 followed by the
        // bytes label.
        return new Formatter().format("%,d %s", size, Evernote.getAppContext().getString(sizeUnitResIds[i])).toString();
    }

    /**
     * @return A pretty string describing the number of bytes using the most appropriate size unit
     */
    public static String formatBytes(long size) {
        // Starts from the bytes unit at index 0, giving the same result as formatSize(long).
        return formatSize(0, size);
    }

    public static String formatSize(long size) {
        return formatSize(0, size);
    }

    /**
     * Like formatBytes, but keeps up to two fraction digits (rounded down).
     * @return A pretty string describing the number of bytes using the most appropriate size unit
     */
    public static String formatSizeDecimal(long size) {
        // Each pass selects the next unit and divides only while the value is at least 1024.
        // Example: 1,572,864 bytes becomes 1536 under KB, then 1.5 under MB, where the loop stops.
        int decimalSizeUnitResId = sizeUnitResIds[0];
        float sizeAsKb = size;
        for (final int unit: sizeUnitResIds) {
            decimalSizeUnitResId = unit;
            if (sizeAsKb >= 1024) {
                sizeAsKb = sizeAsKb / 1024;
            } else {
                break;
            }
        }

        final DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        // 1.999 shows as 1.99, never rounding up to 2.
        df.setRoundingMode(RoundingMode.DOWN);
        return new Formatter().format("%s %s", df.format(sizeAsKb), Evernote.getAppContext().getString(decimalSizeUnitResId)).toString();
    }

    /**
     * Negative sizes give an empty string and zero prints as 0 KB. Positive sizes start at KB: 500
     * bytes becomes 1 KB through the max with 1, and 2,048 bytes becomes 2 KB.
     */
    public static String formatCacheSize(long size) {
        if (size < 0) {
            return "";
        }
        if(size == 0) {
            return new Formatter().format("%,d %s", size, Evernote.getAppContext().getString(sizeUnitResIds[1])).toString();
        }
        return formatSize(1, Math.max(1L, size / 1024));
    }

    public static long getAvailableSpace() {
        return getAvailableSpaceImpl(false);
    }

    /**
     * Any exception from the features, preference or file lookups yields -1, the same value as
     * CANT_CHECK_SPACE.
     */
    public static long getAvailableSpaceImpl(boolean excludeOverriddenData) {
        try {
            // use the override value unless the features are limited or disabled
            if(!excludeOverriddenData) {
                // Reading chosen: "limited" is the device restriction, "disabled" the features' disabled flag.
                if (!ServiceLocator.features().isDeviceRestricted()
                        && !ServiceLocator.features().isFeatureDisabled()) {
                    final String memoryOverrideStr = Pref.ABTestSettings.memoryOverride.value();
                    if (memoryOverrideStr != null) {
                        try {
                            final long override = Long.parseLong(memoryOverrideStr);
                            // Only a positive parsed override replaces the measurement; 0,
                            // negatives or non-numeric text fall through to the real volume.
                            if (override > 0) {
                                return override;
                            }
                        } catch (Exception e) {
                            // ignore override on errors
                        }
                    }
                }
            }
            // The volume measured depends only on whether the data path is on internal storage
            // (isDataPathReady() returns that flag).
            if (ServiceLocator.file().isDataPathReady()) {
                return getDataAvailableSpace();
            }
            return getExternalAvailableSpace();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Free bytes are available blocks times block size; the result is -1 when storage is not
     * mounted or StatFs fails.
     */
    public static long getExternalAvailableSpace() {
        long availableSpace = CANT_CHECK_SPACE;
        try {
            if (isExternalStorageMounted()) {
                final File sdcardDir = Environment.getExternalStorageDirectory();
                final StatFs sf = new StatFs(sdcardDir.getPath());
                final long blockSize = sf.getBlockSize();
                final long availBlocks = sf.getAvailableBlocks();
                return availBlocks * blockSize;
            }
        } catch (Exception e) {
            // ignore, result is CANT_CHECK_SPACE anyway
        }
        return availableSpace;
    }

    /**
     * Unlike the external variant, StatFs failures propagate here; getAvailableSpaceImpl turns
     * them into -1.
     */
    public static long getDataAvailableSpace() {
        final File device = Environment.getDataDirectory();
        final StatFs sf = new StatFs(device.getPath());
        final long blockSize = sf.getBlockSize();
        final long availBlocks = sf.getAvailableBlocks();
        return availBlocks * blockSize;
    }

    public static long getExternalBlockSize() {
        // Starts at -1 and keeps it unless mounted storage reports a block size.
        long blockSize = CANT_CHECK_SPACE;
        try {
            if (isExternalStorageMounted()) {
                final File sdcardDir = Environment.getExternalStorageDirectory();
                final StatFs sf = new StatFs(sdcardDir.getPath());
                blockSize = sf.getBlockSize();
            }
        } catch (Exception e) {
            // ignore, result is CANT_CHECK_SPACE anyway
        }
        return blockSize;
    }

    public static String getInsufficientStorageTitle(Context context) {
        // Uses the general title for removable primary external storage and the phone_title
        // resource otherwise.
        if (Environment.isExternalStorageRemovable()) {
            return context.getString(R.string.notification_insufficient_storage_title);
        } else {
            return context.getString(R.string.notification_insufficient_storage_phone_title);
        }
    }

    /**
     * Chooses the volume the same way as getAvailableSpaceImpl but never applies an override;
     * exceptions give -1.
     */
    public static long getTotalSpace() {
        try {
            if(ServiceLocator.file().isDataPathReady()){
                return getDataTotalSpace();
            }
            return getExternalTotalSpace();
        } catch (Exception e) {
            return -1;
        }
    }

    public static long getExternalTotalSpace() {
        long availableSpace = CANT_CHECK_SPACE;
        try {
            if (isExternalStorageMounted()) {
                final File sdcardDir = Environment.getExternalStorageDirectory();
                final StatFs sf = new StatFs(sdcardDir.getPath());
                final long blockSize = sf.getBlockSize();
                // getBlockCount counts all blocks, so this is capacity, while the available
                // variants use getAvailableBlocks.
                final long availBlocks = sf.getBlockCount();
                return availBlocks * blockSize;
            }
        } catch (Exception e) {
            // ignore, result is CANT_CHECK_SPACE anyway
        }
        return availableSpace;
    }

    public static long getDataTotalSpace() {
        final File device = Environment.getDataDirectory();
        final StatFs sf = new StatFs(device.getPath());
        final long blockSize = sf.getBlockSize();
        final long availBlocks = sf.getBlockCount();
        return availBlocks * blockSize;
    }

    /**
     * LowMemoryException is thrown when we have less than MEMORY_LIMIT of free space
     */
    public static class LowMemoryException extends Exception {

        private long mSpaceLeft = 0l;

        public LowMemoryException(long spaceLeft) {
            super();
            mSpaceLeft = spaceLeft;
        }

        public long getSpaceLeft() {
            return mSpaceLeft;
        }

        @Override
        public String toString() {
            // With no message, super.toString() is just the class name, and the text is appended
            // directly, e.g. "...LowMemoryExceptionfree Memory=5".
            return super.toString() + "free Memory=" + mSpaceLeft;
        }
    }

    public static boolean isLowDeviceMemory() {
        final SharedPreferences sharedPreferences = PreferenceHelper.getDefaultPreferences();
        // True only after clearCacheIfNeeded has cleared some cache on low space.
        return sharedPreferences.getBoolean("LowDeviceMemory", false);
    }
}
