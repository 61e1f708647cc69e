package com.evernote.util;

import android.content.Context;

import com.evernote.client.AbstractAccount;

import java.io.FileNotFoundException;

/**
 * Where the app keeps its files: the data path (on external storage when chosen), per-user, temp,
 * shared, trash and note directories.
 */
public interface FileManager {

    String getEvernoteDataPath() throws FileNotFoundException;

    default String getRootPath() throws FileNotFoundException {
        return getEvernoteDataPath();
    }

    void initDataPath(boolean setToDefault, AbstractAccount account) throws FileNotFoundException;

    String getTrashPath(boolean asRootDir) throws FileNotFoundException;

    String getUserTempPath(int userId) throws FileNotFoundException;

    boolean isDataPathReady() throws FileNotFoundException;

    String getTempPath(int userId) throws FileNotFoundException;

    String getSharedPath(int userId, boolean createDirectory) throws FileNotFoundException;

    String getGlobalTrashPath(boolean asRootDir) throws FileNotFoundException;

    boolean deleteUserDirectory(int userId) throws FileNotFoundException;

    String resolveDataPath(Context context) throws FileNotFoundException;

    String getDefaultTempPath() throws FileNotFoundException;

    void prepareDataDir(Context context);

    String getFilesDirPath();

    String getUnsavedNotesPath() throws FileNotFoundException;

    String getNotePath(String guid, boolean createDirectory) throws FileNotFoundException;

    String getFilesDirPathForContext(Context context);

    String getBasePath() throws FileNotFoundException;

    String getUserPath(int userId, boolean createDirectory) throws FileNotFoundException;

    default String getUserRootPath(int userId, boolean createDirectory) throws FileNotFoundException {
        return getUserPath(userId, createDirectory);
    }

    /** The user's shared data folder (under its temp folder). */
    default String getUserDataPath(int userId) throws FileNotFoundException {
        return getSharedPath(userId, false);
    }

    /** The root of the data path, which may lie on external storage. */
    default String getExternalRootPath() throws FileNotFoundException {
        return getRootPath();
    }

    /** The temp folder all users share. */
    default String getSharedTempPath() throws FileNotFoundException {
        return getSharedPath(0, false);
    }

    /** The trash on the data path's storage. */
    default String getExternalTrashPath(boolean asRootDir) throws FileNotFoundException {
        return getGlobalTrashPath(asRootDir);
    }

    /**
     * True while the data path lies outside the app's internal files folder, so moving it in takes an
     * app restart (the same test the storage migration makes for a finished move).
     */
    default boolean requiresRestart() throws FileNotFoundException {
        return !getEvernoteDataPath().startsWith(getFilesDirPath());
    }

    /** The trash in the app's internal files folder. */
    default String getInternalTrashPath(boolean asRootDir) throws FileNotFoundException {
        return getTrashPath(asRootDir);
    }
}
