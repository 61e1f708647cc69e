package com.evernote.ui.note;

import android.content.Intent;

import com.evernote.ui.long_image.LongImagePreviewActivity;
import com.obnevio.utils.DarkThemeKt;

import io.reactivex.functions.Consumer;
import kotlin.Pair;

/**
 * Success path of long-image generation. It receives a Pair of light and dark image paths as
 * Strings and opens the preview.
 */
public final class LongImagePreviewConsumer implements Consumer {
    public final int contentHeight;
    public final boolean editMode;
    public final CeNoteFragmentPresenter presenter;

    @Override
    public final void accept(Object obj) {
        CeNoteFragmentPresenter ceNoteFragmentPresenter = this.presenter;
        boolean editMode = this.editMode;
        int i = this.contentHeight;
        Pair pair = (Pair) obj;
        // Long-image mode ends before the preview starts, restoring the edit mode given at
        // construction.
        ceNoteFragmentPresenter.this$0.finishLongImage(editMode);
        Intent intent = new Intent(ceNoteFragmentPresenter.this$0.getContext(), LongImagePreviewActivity.class);
        intent.putExtra("extra_guid", ceNoteFragmentPresenter.this$0.getGuid());
        // The height comes from construction, not from the emitted pair.
        intent.putExtra("extra_content_height", i);
        boolean isDarkTheme = DarkThemeKt.isDarkTheme();
        // The preview gets both paths together with the current theme flag.
        intent.putExtra("extra_dark_mode", isDarkTheme);
        intent.putExtra("extra_light_image_path", (String) pair.getFirst());
        intent.putExtra("extra_dark_image_path", (String) pair.getSecond());
        ceNoteFragmentPresenter.this$0.startActivity(intent);
    }

    public LongImagePreviewConsumer(CeNoteFragmentPresenter ceNoteFragmentPresenter, boolean editMode, int i) {
        this.presenter = ceNoteFragmentPresenter;
        this.editMode = editMode;
        this.contentHeight = i;
    }
}
