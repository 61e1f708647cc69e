/*
 * Wraps a launching Intent and standardises how the note, notebook and other note fields are read
 * from it. The constructor rewrites the intent in place: a note link or note URI in its data
 * becomes a GUID extra, and a link also adds a linked-notebook extra and a shortcut flag. After
 * that, later getters only need to look at extras. Getters scan several alternative keys in a
 * fixed order and tolerate a null intent, which from() maps to a shared empty instance.
 */
package app.draft;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.location.Position;
import com.evernote.util.StringUtils;

import logging.TaggedLogger;
import space.NoteAccessHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class NoteIntent {

    protected static final TaggedLogger LOG = TaggedLogger.forClass(NoteIntent.class);

    /**
     * Shared instance for a null intent; each getter on it returns null, 0, false or
     * Position.EMPTY.
     */
    private static final NoteIntent EMPTY = new NoteIntent(null);
    /**
     * Searched in this order; the first non-empty string wins.
     */
    private static final List<String> GUID_KEYS = Arrays.asList("GUID", "guid", "note_guid", "NOTE_GUID", "KEY");
    private static final List<String> NOTEBOOK_KEYS = Arrays.asList("notebook_guid", "LINKED_NB", "LINKED_NOTEBOOK_GUID", "NOTEBOOK_GUID");
    /**
     * If any of these keys is present, the intent counts as an update. The static block fills the
     * list once, from the notebook keys plus the extras listed there.
     */
    private static final List<String> EXTRA_KEYS = new ArrayList<>();

    static {
        EXTRA_KEYS.addAll(NOTEBOOK_KEYS);
        EXTRA_KEYS.addAll(Arrays.asList(
                "android.intent.extra.STREAM",
                "android.intent.extra.TITLE",
                "TAG_NAME_LIST",
                "SOURCE_URL",
                "LATITUDE",
                "LONGITUDE"
        ));
    }

    private final Intent intent;

    public NoteIntent(Intent intent) {
        this.intent = intent;
        // Without data there is nothing to translate, so the extras are read as given.
        if (intent == null || intent.getData() == null) {
            return;
        }
        Uri data = intent.getData();
        if (NoteAccessHelper.isNoteLink(data)) {
            List<String> params = data.getPathSegments();
            try {
                // Path segment 3 is taken as the GUID. A shorter path throws, which lands in the
                // outer catch and flags the shortcut invalid.
                intent.putExtra("GUID", params.get(3));
                // With more than five segments, the last one is treated as a linked notebook GUID;
                // for six segments that is index 5.
                if (params.size() > 5) {
                    try {
                        String notebookGuid = params.get(params.size() - 1);
                        if (!TextUtils.isEmpty(notebookGuid)) {
                            intent.putExtra("LINKED_NB", notebookGuid);
                        }
                    } catch (Exception ex) {
                        LOG.error("Can't parse linked notebook", ex);
                    }
                }
                intent.putExtra("EXTRA_SHORTCUT", true);
                // Clearing the data means a second NoteIntent over the same intent skips this
                // parsing.
                intent.setData(null);
            } catch (Exception ex) {
                LOG.error("Can't parse note link", ex);
                intent.putExtra("EXTRA_SHORTCUT_INVALID", true);
            }
        } else if (NoteAccessHelper.isNoteUri(data)) {
            // A null GUID from the URI leaves any existing GUID extra alone.
            String guid = NoteAccessHelper.getNoteGuid(data);
            if (guid != null) {
                intent.putExtra("GUID", guid);
            }
        }
    }


    /**
     * Returns the value of the first key whose string is neither null nor empty, or null if there
     * is none. For example, if GUID is unset, guid is empty and note_guid is set, the note_guid
     * value is returned.
     */
    private String firstExtra(Collection<String> keys) {
        if (intent == null) {
            return null;
        }

        String val;
        for (String key : keys) {
            val = intent.getStringExtra(key);
            if (!TextUtils.isEmpty(val)) {
                return val;
            }
        }
        return null;
    }

    public static NoteIntent from(Intent intent) {
        return intent == null ? EMPTY : new NoteIntent(intent);
    }

    public CharSequence getUpdateText() {
        if (intent != null && "com.obnevio.action.UPDATE_NOTE".equals(intent.getAction())) {
            CharSequence title = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
            // For the update action a missing text extra yields an empty string, so a null result
            // means only that the action is not an update.
            return title == null ? "" : title;
        }
        return null;
    }

    public String getGuid() {
        return firstExtra(GUID_KEYS);
    }

    public int getType() {
        if (intent == null) {
            return 0;
        }
        // Any GUID forces type 4, overriding NOTE_TYPE. Without a GUID, a missing NOTE_TYPE gives
        // 0.
        return !TextUtils.isEmpty(getGuid()) ? 4 : intent.getIntExtra("NOTE_TYPE", 0);
    }

    public String getNotebookGuid() {
        return firstExtra(NOTEBOOK_KEYS);
    }

    @NonNull
    public Position getPosition() {
        // Only LATITUDE is checked; if LONGITUDE is missing it reads as 0.0.
        if (intent != null && intent.hasExtra("LATITUDE")) {
            return new Position(
                    intent.getDoubleExtra("LATITUDE", 0.0D),
                    intent.getDoubleExtra("LONGITUDE", 0.0D)
            );
        }
        return Position.EMPTY;
    }

    public ArrayList<String> getTagNames() {
        return intent == null ? null : intent.getStringArrayListExtra("TAG_NAME_LIST");
    }

    public String getTitle() {
        return intent == null ? null : intent.getStringExtra(Intent.EXTRA_TITLE);
    }

    public boolean isUpdate() {
        if (intent == null) {
            return false;
        }
        if ("com.obnevio.action.UPDATE_NOTE".equals(intent.getAction())) {
            return true;
        }
        // hasExtra also counts a key whose value is null or empty, unlike firstExtra.
        for (String key : EXTRA_KEYS) {
            if (intent.hasExtra(key)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasLinkedNotebook() {
        // LINKED_NB only needs to be present, while LINKED_NOTEBOOK_GUID must hold non-empty text.
        return intent != null &&
                (intent.hasExtra("LINKED_NB")
                        || !StringUtils.isEmptyText(intent.getStringExtra("LINKED_NOTEBOOK_GUID")));
    }

}
