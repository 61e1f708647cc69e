/*
 * Base for sources that read a note draft. Subclasses supply the raw reader, the resource list and
 * the metadata. This class adds a content read done under a per-note lock and a resource fetch
 * that does not refresh. The GUID and linked flag are fixed at construction and shared with
 * subclasses, which use them to open content and to query resources.
 */
package app.draft;

import android.content.Context;

import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.NoteMetaInfo;
import com.evernote.util.BitmapFileUtil;

import locking.ResourceLocker;
import logging.TaggedLogger;
import share.NoteType;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public abstract class DraftSource {
    protected final String noteGuid;
    protected final boolean linked;

    static {
        TaggedLogger.forClass(DraftSource.class);
    }

    protected DraftSource(Context context, String noteGuid, boolean linked) {
        this.noteGuid = noteGuid;
        this.linked = linked;
    }

    /**
     * @return 获取资源文件
     */
    public List<DraftResource> getResources() throws IOException {
        // Same as loadResources(false), so subclasses that cache return their cached list instead
        // of reloading.
        return loadResources(false);
    }

    /**
     * @return 当前笔记的内容
     */
    public String readContent() throws IOException {
        Reader reader = null;
        try {
            // The lock is taken before the reader opens, so opening and reading both happen under
            // the GUID lock. The finally block closes the reader and unlocks even when openReader
            // or readAll throws.
            ResourceLocker.getInstance().lock(noteGuid);
            reader = openReader();
            return BitmapFileUtil.readAll(reader).toString();
        } finally {
            if (reader != null) {
                try {
                    // Close failures are swallowed so they cannot replace the returned content or
                    // an exception already thrown by the read.
                    reader.close();
                } catch (Exception ignore) {
                }
            }
            ResourceLocker.getInstance().unlock(noteGuid);
        }
    }

    /**
     * With refresh true the subclass reloads instead of reusing any cached list.
     */
    public abstract List<DraftResource> loadResources(boolean refresh) throws IOException;

    protected abstract Reader openReader() throws IOException;

    public abstract NoteType getNoteAccess();

    public abstract String getTitle();

    public abstract ArrayList<String> getTagNames();

    public abstract boolean isCommonEditor();

    public abstract NoteMetaInfo getDraftNote();
}
