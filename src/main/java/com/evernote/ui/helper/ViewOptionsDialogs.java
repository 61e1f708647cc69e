package com.evernote.ui.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.obnevio.eldaren.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The view options of a note list: which details its rows show, kept as bit flags. Flags: 1 tags,
 * 2 text preview, 4 images, 16 no note size (linked notebooks never show a size).
 */
public final class ViewOptionsDialogs {

    public static final int SHOW_TAGS = 1;
    public static final int SHOW_SNIPPETS = 2;
    public static final int SHOW_IMAGES = 4;
    public static final int HIDE_NOTE_SIZE = 16;

    private ViewOptionsDialogs() {
    }

    /** The list whose options are shown: its current flags and the kind of list it is. */
    public interface ViewOptionsSource {
        int getOptionsFlags();

        int getListIconType();
    }

    /** Hears each change of the flags while the dialog is open. */
    public interface ViewOptionListener {
        void onOptionChanged(int value);
    }

    /** The options a dialog offers. */
    public interface ViewOptionAdapter {
        CharSequence[] getLabels();

        boolean[] getChecked();

        void setChecked(int index, boolean checked);
    }

    /** Holds the flags being edited. */
    public static class OptionsHelper {
        protected int flags;

        public OptionsHelper(int flags) {
            this.flags = flags;
        }

        public int getFlags() {
            return flags;
        }

        public boolean isSet(int bit) {
            return (flags & bit) != 0;
        }

        public void set(int bit, boolean on) {
            flags = on ? flags | bit : flags & ~bit;
        }
    }

    /** The options of one list, each a label and its flag bit. */
    public static class OptionsAdapter extends OptionsHelper implements ViewOptionAdapter {
        private final ViewOptionsSource source;
        private final ViewOptionListener listener;
        private final List<CharSequence> labels = new ArrayList<>();
        private final List<Integer> bits = new ArrayList<>();
        private boolean linked;

        OptionsAdapter(Activity activity, ViewOptionsSource source, ViewOptionListener listener) {
            super(source.getOptionsFlags());
            this.source = source;
            this.listener = listener;
            add(activity.getString(R.string.view_option_show_tags), SHOW_TAGS);
            add(activity.getString(R.string.view_option_show_snippets), SHOW_SNIPPETS);
            add(activity.getString(R.string.view_option_show_images), SHOW_IMAGES);
            add(activity.getString(R.string.view_option_hide_note_size), HIDE_NOTE_SIZE);
        }

        private void add(CharSequence label, int bit) {
            labels.add(label);
            bits.add(bit);
        }

        /** Starts again from the list's current flags; a linked list offers no note size option. */
        public void reset(boolean linked) {
            flags = source.getOptionsFlags();
            this.linked = linked;
        }

        private int count() {
            return linked ? bits.size() - 1 : bits.size();
        }

        @Override
        public CharSequence[] getLabels() {
            return labels.subList(0, count()).toArray(new CharSequence[0]);
        }

        @Override
        public boolean[] getChecked() {
            boolean[] checked = new boolean[count()];
            for (int i = 0; i < checked.length; i++) {
                checked[i] = isSet(bits.get(i));
            }
            return checked;
        }

        @Override
        public void setChecked(int index, boolean checked) {
            set(bits.get(index), checked);
            if (listener != null) {
                listener.onOptionChanged(flags);
            }
        }
    }

    public static OptionsAdapter createOptionsAdapter(Activity activity, ViewOptionsSource source,
                                                      ViewOptionListener listener) {
        return new OptionsAdapter(activity, source, listener);
    }

    /**
     * A dialog of checkable options. Each change goes to the adapter's listener at once; OK and
     * Cancel go to the given listeners, which keep or undo the changes.
     */
    public static Dialog createOptionsDialog(Activity activity, boolean forWidget, boolean linked,
                                             OptionsAdapter adapter,
                                             DialogInterface.OnClickListener okListener,
                                             DialogInterface.OnClickListener cancelListener) {
        adapter.reset(linked);
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.menu_title_view_options)
                .setMultiChoiceItems(adapter.getLabels(), adapter.getChecked(),
                        (dialog, which, isChecked) -> adapter.setChecked(which, isChecked))
                .setPositiveButton(R.string.ok, okListener)
                .setNegativeButton(R.string.cancel, cancelListener)
                .create();
    }
}
