/*
 * Supplies a DraftSaver's title, content and attachments to the note draft while it saves, reading
 * the saver's fields at call time so the content already rewritten by addResource is what gets
 * exported.
 */
package note.publish;

import android.net.Uri;

import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.NoteMetaInfo;
import com.evernote.util.BitmapFileUtil;
import com.evernote.util.ServiceLocator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import draftcontent.ContentSupplier;
import exportlistener.ExportCallback;
import text2.LayoutUtils;
import tiers.ConflictInfo;

class PublicNoteDraft extends ContentSupplier {

    final DraftSaver saver;

    final ExportCallback callback;
    final String key;

    PublicNoteDraft(DraftSaver saver, ExportCallback callback, String key) {
        this.saver = saver;
        this.callback = callback;
        this.key = key;
    }

    @Override
    public Uri exportToUri() throws IOException {
        // Names the file public_note_ plus the current time in milliseconds, then writes the
        // content into it.
        File file = new File(ServiceLocator.file().getDefaultTempPath(), LayoutUtils.newBuilder("public_note_").append(System.currentTimeMillis()).append(".xml").toString());
        BitmapFileUtil.writeFile(file.getAbsolutePath(), this.saver.content);
        return Uri.fromFile(file);
    }

    @Override
    public void fillNote(NoteMetaInfo noteMetaInfo) {
        // A null meta info is ignored; the title is always set, while app data and the callback
        // run only when a callback was given.
        if (noteMetaInfo != null) {
            noteMetaInfo.setTitle2(this.saver.title);
            if (this.callback != null) {
                // Under key, the save time is stored in milliseconds. It is written before
                // onSuccess receives the guid.
                noteMetaInfo.putAppData(this.key, String.valueOf(System.currentTimeMillis()));
                this.callback.onSuccess(noteMetaInfo.getGuid());
            }
        }
    }

    @Override
    public List<DraftResource> getAttachments() {
        return this.saver.resources;
    }

    @Override
    public int getMode(ConflictInfo conflictInfo) {
        return 1;
    }

    @Override
    public List<String> getTags() {
        // Without a callback no tags are added; with one, the note gets a single fixed tag.
        if (this.callback == null) {
            return null;
        }
        ArrayList arrayList = new ArrayList();
        arrayList.add("读书笔记");
        return arrayList;
    }
}
