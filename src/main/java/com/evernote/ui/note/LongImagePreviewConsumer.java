/*
 * Consumes a pair of rendered image paths and opens the long-image preview screen for the
 * fragment's note. It first leaves long-image mode using the edit flag captured at construction.
 * It then builds an intent carrying the note guid, the content height given at construction, the
 * current dark-theme flag and both image paths, and starts the activity from the fragment.
 */
package com.evernote.ui.note;

import android.content.Intent;

import com.evernote.ui.long_image.LongImagePreviewActivity;
import com.obnevio.utils.DarkThemeKt;

import io.reactivex.functions.Consumer;
import kotlin.Pair;

public final class LongImagePreviewConsumer implements Consumer {
    public final int contentHeight;
    public final boolean editMode;
    public final CeNoteFragment fragment;

    @Override
    public final void accept(Object obj) {
        CeNoteFragment ceNoteFragment = this.fragment;
        boolean editMode = this.editMode;
        int i = this.contentHeight;
        // The pair holds the light image path first and the dark image path second. Both must be
        // Strings, or the casts below fail.
        Pair pair = (Pair) obj;
        // Long-image mode ends before the preview starts, restoring the edit mode given at
        // construction.
        // Leaving long-image mode is restoring the view mode, as the fragment's own capture does.
        ceNoteFragment.applyViewMode(editMode);
        Intent intent = new Intent(ceNoteFragment.getContext(), LongImagePreviewActivity.class);
        intent.putExtra("extra_guid", ceNoteFragment.getGuid());
        intent.putExtra("extra_content_height", i);
        // The dark-mode extra comes from the theme at the moment the preview opens, not from the
        // edit flag stored here.
        boolean isDarkTheme = DarkThemeKt.isDarkTheme();
        intent.putExtra("extra_dark_mode", isDarkTheme);
        // The extra names must match the keys the preview activity reads.
        intent.putExtra("extra_light_image_path", (String) pair.getFirst());
        intent.putExtra("extra_dark_image_path", (String) pair.getSecond());
        ceNoteFragment.startActivity(intent);
    }

    /**
     * The content height is passed through unchanged as extra_content_height.
     */
    public LongImagePreviewConsumer(CeNoteFragment ceNoteFragment, boolean editMode, int i) {
        this.fragment = ceNoteFragment;
        this.editMode = editMode;
        this.contentHeight = i;
    }
}
