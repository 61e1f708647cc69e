/*
 * Reads each sticker's tag and notebook settings from the account's smart_tags_table and lists
 * them on screen. Preferences.forAccount(account).refresh() queries the rows in sticker_id order,
 * turns each into a SmartTagInfo and looks up the notebook's name in the account's provider cache.
 * The rows are then swapped into a locked list; getSmartTags hands out copies of it. onCreate runs
 * the whole read on the calling main thread and shows one "id: notebook name" line per row.
 */
package com.evernote.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evernote.client.AbstractAccount;

import java.util.ArrayList;
import java.util.List;

import logging.TaggedLogger;
import stickers.StickerId;

/**
 * The smart notebook stickers of the account: which tag and notebook each sticker files a page
 * under (the rows of smart_tags_table). The screen lists them.
 */
public class SmartNotebookSettingsActivity extends EvernoteFragmentActivity {

    static final TaggedLogger LOG = TaggedLogger.forClass(SmartNotebookSettingsActivity.class);

    /** Set by the progress dialog's cancel listener. */
    boolean cancelled;
    boolean processing;

    /** The sticker ids, in StickerId order. */
    public static final class StickerDefaults {
        /**
         * The values come from StickerId, in the order listed here.
         */
        public static final int[] STICKER_IDS = {
                StickerId.HOME.getValue(), StickerId.ACTION.getValue(), StickerId.REJECTED.getValue(),
                StickerId.APPROVED.getValue(), StickerId.TRAVEL.getValue(), StickerId.WORK.getValue()};
    }

    /** The same sticker ids, under the name the default-tag seeding reads. */
    public static final class Stickers {
        /**
         * This is the same array object, not a copy, so changing an element through either name
         * changes it for both.
         */
        public static final int[] IDS = StickerDefaults.STICKER_IDS;
    }

    /** One sticker's row: its tag and notebook. */
    public static class SmartTagInfo {
        public final int stickerId;
        public String tagGuid;
        public String tagName;
        public boolean tagLinked;
        public String notebookGuid;
        public String notebookName;
        public boolean notebookLinked;
        public boolean notebookBusiness;

        public SmartTagInfo(int stickerId) {
            this.stickerId = stickerId;
        }

        @Override
        public String toString() {
            return "SmartTagInfo{stickerId=" + stickerId + ", tagGuid=" + tagGuid + ", tagName=" + tagName
                    + ", tagLinked=" + tagLinked + ", notebookGuid=" + notebookGuid + ", notebookName=" + notebookName
                    + ", notebookLinked=" + notebookLinked + ", notebookBusiness=" + notebookBusiness + "}";
        }
    }

    /** The account's sticker settings as last read from smart_tags_table. */
    public static class Preferences {
        private final AbstractAccount account;
        /**
         * Every read and write synchronizes on this list itself.
         */
        private final List<SmartTagInfo> smartTags = new ArrayList<>();

        private Preferences(AbstractAccount account) {
            this.account = account;
        }

        public static Preferences forAccount(AbstractAccount account) {
            return new Preferences(account);
        }

        /** Reads the sticker rows again, with their notebook names. */
        public Preferences refresh() {
            // Rows are collected in a fresh list outside the lock, so the lock is held only for
            // the swap and a reader never sees a half-filled list.
            List<SmartTagInfo> rows = new ArrayList<>();
            // The column order here fixes the cursor indexes 0 to 5 used below; try-with-resources
            // closes the cursor even when reading throws.
            try (Cursor c = account.getDatabase().getReadableDatabase().query("smart_tags_table",
                    new String[]{"sticker_id", "tag_guid", "notebook_guid", "tag_linked", "notebook_linked", "notebook_business"},
                    null, null, null, null, "sticker_id")) {
                while (c.moveToNext()) {
                    SmartTagInfo info = new SmartTagInfo(c.getInt(0));
                    info.tagGuid = c.getString(1);
                    info.notebookGuid = c.getString(2);
                    // The flags are stored as integers; any non-zero value reads as true.
                    info.tagLinked = c.getInt(3) != 0;
                    info.notebookLinked = c.getInt(4) != 0;
                    info.notebookBusiness = c.getInt(5) != 0;
                    // A row with no notebook keeps a null name, which onCreate prints as "5: null"
                    // for sticker 5.
                    if (info.notebookGuid != null) {
                        info.notebookName = account.getProviderCache().getNotebookName(info.notebookGuid, info.notebookLinked);
                    }
                    rows.add(info);
                }
            } catch (Exception e) {
                // After a failure, the rows read before the error still replace the old list, so a
                // failed refresh can leave a shorter list.
                LOG.errorWithThrowable("smart tags: refresh failed", e);
            }
            synchronized (smartTags) {
                smartTags.clear();
                smartTags.addAll(rows);
            }
            return this;
        }

        public List<SmartTagInfo> getSmartTags() {
            // Returning a copy lets callers iterate without holding the lock while refresh swaps
            // the contents.
            synchronized (smartTags) {
                return new ArrayList<>(smartTags);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        setContentView(list);
        List<String> lines = new ArrayList<>();
        for (SmartTagInfo info : Preferences.forAccount(getAccount()).refresh().getSmartTags()) {
            // A row for sticker 5 whose notebook is named Work shows as "5: Work".
            lines.add(info.stickerId + ": " + info.notebookName);
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
    }
}
