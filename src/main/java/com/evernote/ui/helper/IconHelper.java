package com.evernote.ui.helper;

import android.content.Context;
import android.graphics.Bitmap;

import com.evernote.client.AbstractAccount;
import com.evernote.provider.ProviderUtils;

/**
 * Icons made from note content, for launcher shortcuts.
 */
public final class IconHelper {

    private IconHelper() {
    }

    /**
     * The thumbnail of the note at the list position, scaled to width x height dp; null when the
     * note has no thumbnail. The thumbnail store is looked up by guid alone, linked note or not.
     */
    public static Bitmap loadNoteIcon(Context context, NoteListAdapter adapter, int position, boolean linked,
                                      int width, int height, AbstractAccount account) {
        String guid = adapter.getGuid(position);
        if (guid == null) {
            return null;
        }
        Bitmap thumbnail = ProviderUtils.getThumbnail(guid, account);
        if (thumbnail == null) {
            return null;
        }
        float density = context.getResources().getDisplayMetrics().density;
        return Bitmap.createScaledBitmap(thumbnail, Math.round(width * density), Math.round(height * density), true);
    }
}
