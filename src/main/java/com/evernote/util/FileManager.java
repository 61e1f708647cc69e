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
}
