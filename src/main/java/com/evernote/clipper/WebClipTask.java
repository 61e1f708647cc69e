/*
 * Fetches a web page and saves it as a note of an account. The Builder collects the title, tags,
 * source, widget flag and the target (a note to replace, or a notebook for a new note). clip()
 * runs save() on its own thread. save() turns the page into note markup, fills the note's meta
 * info, writes the markup to a temp file and hands it to a NoteDraft, then requests a sync. A
 * missing note row, a failed draft save or any exception makes save() return false, and clip()
 * then shows an error toast.
 */
package com.evernote.clipper;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.note.composer.QuickSendFragment;
import com.evernote.note.composer.draft.NoteDraft;
import com.evernote.note.composer.draft.NoteMetaInfo;
import com.evernote.util.SyncUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.WidgetTracker;
import com.obnevio.eldaren.R;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import logging.TaggedLogger;

/**
 * A web clip: the page at a URL is fetched and saved as a note of the account, either a new note
 * in the given notebook or, with noteGuid, in place of that note's content.
 */
public class WebClipTask {

    /**
     * One logger shared by every builder; save() logs each clip's URL and reason, and every
     * failure with its exception.
     */
    protected static final TaggedLogger LOG = TaggedLogger.forName("WebClipTask");

    /**
     * Never instantiated; all the work happens in the nested Builder.
     */
    private WebClipTask() {
    }

    public static class Builder {

        private final Context mContext;
        private final AbstractAccount mAccount;
        private String mTitle;
        private List<String> mTags;
        private boolean mUpdateWidget;
        private String mSource;

        /** The note the clip replaces; null for a new note. */
        public String noteGuid;
        /** Whether noteGuid is a note of a linked notebook. */
        public boolean isLinked;
        /** Where the clip was started (for the log). */
        public String reason;
        /** The notebook of a new note; null for the account's default notebook. */
        public QuickSendFragment.NotebookInfo notebook;

        public Builder(Context context, AbstractAccount account) {
            // Keeps the application context, which outlives any activity passed in; the worker
            // thread uses it for the cache directory and the widget update.
            mContext = context.getApplicationContext();
            mAccount = account;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setTags(List<String> tags) {
            mTags = tags;
            return this;
        }

        public Builder setUpdateWidget(boolean updateWidget) {
            mUpdateWidget = updateWidget;
            return this;
        }

        public Builder setSource(String source) {
            mSource = source;
            return this;
        }

        /** Fetches and saves the page off the main thread. */
        public void clip(final String url) {
            // The network and database work run on a new thread named "WebClipTask"; only a false
            // result reaches the user, as the create_error toast.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!save(url)) {
                        ToastUtils.showWithGravity(R.string.create_error, 0, 0);
                    }
                }
            }, "WebClipTask").start();
        }

        private boolean save(String url) {
            LOG.debugWithThrowable("clip " + url + " reason=" + reason, null);
            try {
                // Jsoup fetches and parses the page with a 15000 ms (15 s) timeout; a network or
                // parse error throws into the catch below.
                Document doc = Jsoup.parse(new URL(url), 15000);
                // An empty or null explicit title falls back to the page's title. If that is empty
                // too, the URL is used (see setTitle below): with mTitle "" and no page title, the
                // note title is the URL.
                String title = TextUtils.isEmpty(mTitle) ? doc.title() : mTitle;

                StringBuilder enml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                        + "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note>");
                enml.append("<div><a href=\"").append(TextUtils.htmlEncode(url)).append("\">")
                        .append(TextUtils.htmlEncode(url)).append("</a></div>");
                // Only the text of these block elements is kept, with no markup. An element inside
                // another matched one (a p inside an li) is matched too, so its text is added once
                // for each match.
                for (Element block : doc.body().select("h1, h2, h3, h4, h5, h6, p, li, pre, blockquote")) {
                    String text = block.text().trim();
                    // Whitespace-only blocks are skipped. The text is HTML-encoded so that
                    // characters such as < and & cannot break the markup.
                    if (!text.isEmpty()) {
                        enml.append("<div>").append(TextUtils.htmlEncode(text)).append("</div>");
                    }
                }
                enml.append("</en-note>");

                NoteMetaInfo metaInfo = new NoteMetaInfo();
                metaInfo.setUserId(mAccount);
                long now = System.currentTimeMillis();
                // Replacing a note keeps its guid, and reads its notebook and creation time from
                // its row in the table chosen by isLinked.
                if (noteGuid != null) {
                    metaInfo.setGuid(noteGuid);
                    String table = isLinked ? "linked_notes" : "notes";
                    try (Cursor cursor = mAccount.getDatabase().getReadableDatabase().query(table,
                            new String[] {"notebook_guid", "created"}, "guid=?", new String[] {noteGuid},
                            null, null, null)) {
                        // With no row for noteGuid, nothing is written and the clip counts as
                        // failed.
                        if (!cursor.moveToFirst()) {
                            return false;
                        }
                        metaInfo.setNotebookGuid(cursor.getString(0), isLinked);
                        metaInfo.setCreated(cursor.getLong(1));
                    }
                } else {
                    // A new note gets a fresh guid. Without a notebook it goes to the account's
                    // default notebook, marked as not linked.
                    metaInfo.setGuid(Evernote.generateUuid());
                    String notebookGuid = notebook != null ? notebook.getGuid()
                            : mAccount.getAccountInfo().getDefaultNotebookGuid();
                    metaInfo.setNotebookGuid(notebookGuid, notebook != null && notebook.isLinked());
                    metaInfo.setCreated(now);
                }
                metaInfo.setUpdated(now);
                metaInfo.setTitle(TextUtils.isEmpty(title) ? url : title);
                metaInfo.setSourceUrl(url);
                if (mSource != null) {
                    metaInfo.setSource(mSource);
                }

                // The markup goes through a temp file in the cache directory. The finally block
                // deletes it whether the draft saves, fails or throws.
                File content = File.createTempFile("clip", ".enml", mContext.getCacheDir());
                boolean saved;
                try {
                    try (OutputStream out = new FileOutputStream(content)) {
                        out.write(enml.toString().getBytes("UTF-8"));
                    }
                    // The tags are copied so later changes to the caller's list don't reach the
                    // draft; null tags stay null.
                    NoteDraft draft = new NoteDraft(metaInfo, content, mTags == null ? null : new ArrayList<>(mTags),
                            false, Collections::emptyList);
                    saved = draft.save();
                } finally {
                    content.delete();
                }
                if (!saved) {
                    return false;
                }
                // A sync is requested only after the draft is saved.
                SyncUtils.getInstance().requestSync(mAccount);
                if (mUpdateWidget) {
                    WidgetTracker.update(mContext);
                }
                return true;
            } catch (Exception e) {
                LOG.errorWithThrowable("clip of " + url + " failed", e);
                return false;
            }
        }
    }
}
