/*
 * Works out where the app keeps its files and hands out paths beneath those roots, creating
 * directories on demand. resolveDataPath picks the primary storage directory, or the fallback when
 * there is none, makes sure it exists with a .nomedia marker, and caches it. setDataPath then
 * fixes the base path to either the internal files directory or that data path, schedules a
 * storage migration and signals the change. Until setDataPath runs, getBasePath and every path
 * built on it throw FileNotFoundException. Several getters go through ServiceLocator.file()
 * instead of this object, so they read whichever FileManager is registered there.
 */
package com.evernote.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.StorageMigrationJob;

import java.io.File;
import java.io.FileNotFoundException;

import logging.Logger2;
import logging.TaggedLogger;
import storage.StorageDirectories;
import text2.AppUtils;

public class EvernoteStorage implements FileManager {
    /**
     * Result of resolveDataPath; once set it is returned without touching the disk again.
     */
    private String cachedDataPath;
    /**
     * Base path for per-user and unsaved-note folders; null until setDataPath runs.
     */
    private String dataPath;
    /**
     * Filled lazily by whichever of getFilesDirPath or getFilesDirPathForContext runs first; later
     * calls return that value whatever context they receive.
     */
    private String filesDirPath;
    protected static final TaggedLogger LOG = TaggedLogger.forClass(EvernoteStorage.class);
    /**
     * True when setDataPath chose the internal files directory; isDataPathReady reports this flag.
     */
    private boolean useInternalStorage = false;

    @Override // com.evernote.util.FileManager
    public String getEvernoteDataPath() throws FileNotFoundException {
        // Always resolves against the application context, so it returns the same cached path as
        // resolveDataPath.
        return resolveDataPath(Evernote.getAppContext());
    }

    @Override // com.evernote.util.FileManager
    public synchronized void initDataPath(boolean setToDefault, AbstractAccount account) throws FileNotFoundException {
        // account must be non-null; its account info is passed on to the migration that
        // setDataPath schedules.
        AppAccountInfo aai = account.getAccountInfo();
        setDataPath(Evernote.getAppContext(), setToDefault, aai);
    }

    @Override // com.evernote.util.FileManager
    public String getTrashPath(boolean asRootDir) throws FileNotFoundException {
        // Lives in the internal files directory of the registered FileManager and needs no data
        // path; the directory is created only when asRootDir is true.
        String result = ServiceLocator.file().getFilesDirPath() + "/.trash";
        if (asRootDir) {
            File trashDir = new File(result);
            if (!trashDir.isDirectory()) {
                LOG.infoWithThrowable("Making trash directory " + trashDir, null);
                trashDir.mkdirs();
            }
        }
        return result;
    }

    @Override // com.evernote.util.FileManager
    public String getUserTempPath(int userId) throws FileNotFoundException {
        // Rooted at the data path, not the base path. A positive id gets its own folder under
        // /Temp/users, while 0 or a negative id shares /Temp. The folder is always created.
        String result = getEvernoteDataPath() + (userId > 0 ? AppUtils.concatWithInt("/Temp/users/", userId) : "/Temp");
        File tempDir = new File(result);
        if (!tempDir.isDirectory()) {
            LOG.infoWithThrowable("Making Evernote directory " + tempDir, null);
            tempDir.mkdirs();
        }
        return result;
    }

    /**
     * Throws until a data path is set; after that it returns true only when the internal files
     * directory was chosen, not merely when some path exists.
     */
    @Override // com.evernote.util.FileManager
    public synchronized boolean isDataPathReady() throws FileNotFoundException {
        if (this.dataPath == null) {
            throw new FileNotFoundException();
        }
        return this.useInternalStorage;
    }

    @Override // com.evernote.util.FileManager
    public String getTempPath(int userId) throws FileNotFoundException {
        String result;
        // Unlike getUserTempPath, a positive id puts Temp inside the user's folder under the base
        // path; for example, base /b and id 7 give /b/user-7/Temp.
        if (userId > 0) {
            // The user path is built from ServiceLocator.file().getBasePath(), so it fails before a data
            // path is set.
            result = getUserPath(userId, false) + "/Temp";
        } else {
            result = getEvernoteDataPath() + "/Temp";
        }
        File tempDir = new File(result);
        if (!tempDir.isDirectory()) {
            LOG.infoWithThrowable("Making evernote directory " + tempDir, null);
            tempDir.mkdirs();
        }
        return result;
    }

    @Override // com.evernote.util.FileManager
    public String getSharedPath(int userId, boolean createDirectory) throws FileNotFoundException {
        String result;
        // Both branches go through getUserTempPath, which treats 0 and negative ids alike, so any
        // non-positive id yields the shared /Temp/Shared. The Temp folder is created even when
        // createDirectory is false; only the Shared folder depends on that flag.
        if (userId > 0) {
            result = getUserTempPath(userId) + "/Shared";
        } else {
            result = getUserTempPath(0) + "/Shared";
        }
        File sharedDir = new File(result);
        if (!sharedDir.isDirectory() && createDirectory) {
            LOG.infoWithThrowable("Making evernote directory " + sharedDir, null);
            sharedDir.mkdirs();
        }
        return result;
    }

    @Override // com.evernote.util.FileManager
    public String getGlobalTrashPath(boolean asRootDir) throws FileNotFoundException {
        // Unlike getTrashPath, this trash sits under the external data path; for example, data
        // path /d gives /d/.trash.
        String result = ServiceLocator.file().getEvernoteDataPath() + "/.trash";
        if (asRootDir) {
            File trashDir = new File(result);
            if (!trashDir.isDirectory()) {
                LOG.infoWithThrowable("Making trash directory " + trashDir, null);
                trashDir.mkdirs();
            }
        }
        return result;
    }

    @Override // com.evernote.util.FileManager
    @NonNull
    public String getUserPath(int userId, boolean createDirectory) throws FileNotFoundException {
        // For base /b and id 42 this gives /b/user-42; it throws FileNotFoundException before a
        // data path is set.
        String result = ServiceLocator.file().getBasePath() + "/user-" + String.valueOf(userId);
        if (createDirectory) {
            File userDir = new File(result);
            if (!userDir.isDirectory()) {
                LOG.infoWithThrowable("getUserPath= " + userDir, null);
                userDir.mkdirs();
            }
        }
        return result;
    }

    @Override // com.evernote.util.FileManager
    public boolean deleteUserDirectory(int userId) throws FileNotFoundException {
        // Deletes the folder recursively, logging warnings before and after; the return value is
        // false whatever the deletion did.
        LOG.warnWithThrowable("deleteUserDirectory - DELETING THE USER DIRECTORY FOR " + userId + " " + AppConfig.getStackTraceStringChecked(8, true), null);
        BitmapFileUtil.deleteRecursively(new File(getUserPath(userId, false)));
        LOG.warnWithThrowable("deleteUserDirectory - DONE!", null);
        return false;
    }

    @Override // com.evernote.util.FileManager
    public String resolveDataPath(Context context) throws FileNotFoundException {
        File storageDirectory;
        String cachedPath = this.cachedDataPath;
        // The first successful call fixes the path for the life of this object.
        if (cachedPath != null) {
            return cachedPath;
        }
        File primaryDir = StorageDirectories.getInstance().getPrimaryDir(context);
        if (primaryDir == null) {
            storageDirectory = StorageDirectories.getInstance().getFallbackDir(context);
        } else {
            storageDirectory = primaryDir;
        }
        // The directory is created first because the .nomedia marker cannot be created inside a
        // missing folder.
        if (!storageDirectory.exists()) {
            storageDirectory.mkdirs();
        }
        createNoMediaFile(storageDirectory);
        String dataPath = storageDirectory.getPath();
        this.cachedDataPath = dataPath;
        return dataPath;
    }

    @Override // com.evernote.util.FileManager
    public String getDefaultTempPath() throws FileNotFoundException {
        return getTempPath(0);
    }

    /**
     * Makes the same directory choice as resolveDataPath but neither creates the folder nor caches
     * the path. It only adds the .nomedia marker, and a failure there is logged rather than
     * thrown.
     */
    @Override // com.evernote.util.FileManager
    public void prepareDataDir(Context context) {
        File storagePath = StorageDirectories.getInstance().getPrimaryDir(context);
        if (storagePath == null) {
            storagePath = StorageDirectories.getInstance().getFallbackDir(context);
        }
        createNoMediaFile(storagePath);
    }

    @Override // com.evernote.util.FileManager
    public String getFilesDirPath() {
        Context context = Evernote.getAppContext();
        if (this.filesDirPath == null) {
            this.filesDirPath = context.getFilesDir().getPath();
        }
        return this.filesDirPath;
    }

    @Override // com.evernote.util.FileManager
    public String getUnsavedNotesPath() throws FileNotFoundException {
        // Built on the base path, so setDataPath must run first; the folder is created on any call
        // that finds it missing.
        String result = getBasePath() + "/unsaved_notes";
        File unsavedNotesDir = new File(result);
        if (!unsavedNotesDir.isDirectory()) {
            LOG.infoWithThrowable("Making unsaved_notes direcory " + unsavedNotesDir, null);
            unsavedNotesDir.mkdirs();
        }
        return result;
    }

    @Override // com.evernote.util.FileManager
    public String getNotePath(String guid, boolean createDirectory) throws FileNotFoundException {
        StringBuilder resultBuilder = new StringBuilder();
        resultBuilder.append(getUnsavedNotesPath());
        resultBuilder.append("/");
        // Shards notes by the first three characters of the guid, so guid abcdef gives
        // <unsaved>/abc/abcdef. A guid shorter than three characters throws
        // StringIndexOutOfBoundsException.
        resultBuilder.append(guid.substring(0, 3));
        resultBuilder.append("/");
        resultBuilder.append(guid);
        if (createDirectory) {
            File partialDir = new File(resultBuilder.toString());
            if (!partialDir.isDirectory()) {
                partialDir.mkdirs();
            }
        }
        return resultBuilder.toString();
    }

    @Override // com.evernote.util.FileManager
    @NonNull
    public String getBasePath() throws FileNotFoundException {
        String str = this.dataPath;
        if (str == null) {
            throw new FileNotFoundException();
        }
        return str;
    }

    @Override // com.evernote.util.FileManager
    public String getFilesDirPathForContext(Context context) {
        String str = this.filesDirPath;
        if (str != null) {
            return str;
        }
        String path = context.getFilesDir().getPath();
        this.filesDirPath = path;
        return path;
    }

    /**
     * A .nomedia file tells Android's media scanner to skip the folder. Any failure, including a
     * null directory, is caught and logged, so callers never see an exception.
     */
    public void createNoMediaFile(@Nullable File dataPathDirectory) {
        try {
            String dataPathStr = dataPathDirectory.getPath();
            File noMedia = new File(dataPathStr, ".nomedia");
            if (!noMedia.exists()) {
                noMedia.createNewFile();
            }
        } catch (Throwable t) {
            Logger2.Companion.log(2, null, t, null);
        }
    }

    /**
     * Shares this object's lock with initDataPath and isDataPathReady. dataPath is assigned before
     * the migration is scheduled and before StoragePaths.onDataPathChanged is called, so both run
     * after the new path is in place. When setDefault is false, the path comes from
     * resolveDataPath, which may create the directory.
     */
    public synchronized void setDataPath(Context context, boolean setDefault, AppAccountInfo aai) throws FileNotFoundException {
        this.useInternalStorage = setDefault;
        if (this.useInternalStorage) {
            this.dataPath = context.getFilesDir().getPath();
        } else {
            this.dataPath = getEvernoteDataPath();
        }
        LOG.debugWithThrowable("setEvernoteDataPath = " + this.dataPath + AppConfig.getStackTraceStringChecked(8, true), null);
        StorageMigrationJob.scheduleMigration(aai);
        com.evernote.client.StoragePaths.onDataPathChanged();
    }
}
