package data;

import com.evernote.client.AbstractAccount;
import com.evernote.provider.ProviderUtils;
import com.evernote.util.ServiceLocator;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import thumbnail.ThumbnailDb;

/**
 * Opens, closes, compacts and deletes the thumbnail store of each account; one open store per
 * account user id. Callers that close and delete together lock on this class.
 */
public final class CoSpaceSyncManager {

    private static final Map<Integer, ThumbnailDb> OPEN_DBS = new HashMap<>();

    private CoSpaceSyncManager() {
    }

    private static File thumbnailDir(int userId) throws FileNotFoundException {
        return new File(ServiceLocator.file().getUserPath(userId, true) + "/thumbnails");
    }

    public static synchronized ThumbnailDb openThumbnailDb(int userId) throws FileNotFoundException {
        ThumbnailDb db = OPEN_DBS.get(userId);
        if (db == null) {
            db = new ThumbnailDb(thumbnailDir(userId));
            OPEN_DBS.put(userId, db);
        }
        return db;
    }

    public static synchronized void closeThumbnailDb(AbstractAccount account) {
        ThumbnailDb db = OPEN_DBS.remove(account.getUserId());
        if (db != null) {
            db.close();
        }
    }

    public static synchronized void compactThumbnailDb(AbstractAccount account) throws FileNotFoundException {
        openThumbnailDb(account.getUserId()).compact();
    }

    /**
     * Closes the store and moves its directory to the trash; the trashed directory is added to
     * folders (when given) for the caller to delete.
     */
    public static synchronized void deleteThumbnailDb(int userId, List<File> folders) {
        ThumbnailDb db = OPEN_DBS.remove(userId);
        if (db != null) {
            db.close();
        }
        try {
            ProviderUtils.moveFileToTrash(thumbnailDir(userId), folders);
        } catch (FileNotFoundException e) {
            // no user directory: nothing stored
        }
    }
}
