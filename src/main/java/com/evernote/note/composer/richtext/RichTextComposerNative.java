package com.evernote.note.composer.richtext;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * The native note body editor: one editable text block ({@link Views.ComposerView}) instead of the
 * web editor. Its content is written out as plain paragraphs of note content.
 */
public class RichTextComposerNative extends RichTextComposer<Views.ComposerView> {

    /** The note content the composer holds. */
    public static class RichText {
        public final String enml;

        public RichText(String enml) {
            this.enml = enml;
        }
    }

    private final Views.ComposerView editText;

    public RichTextComposerNative(Context context) {
        this(context, null);
    }

    public RichTextComposerNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new Views.ComposerView(context);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Puts the text at the caret, in place of the selection.
     * @return false when there was no text to insert
     */
    public boolean insertText(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        Editable editable = editText.getText();
        int start = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
        int end = Math.max(0, Math.max(editText.getSelectionStart(), editText.getSelectionEnd()));
        editable.replace(start, end, text);
        return true;
    }

    /** Replaces the range start..end of the view (an encrypted span) with its decrypted text. */
    public void insertDecryptedText(Views.ComposerView view, int start, int end, String text) {
        Views.ComposerView target = view != null ? view : editText;
        target.getText().replace(start, end, text);
    }

    /** The note content: each line of the text block becomes a paragraph. */
    public RichText getRichText() {
        StringBuilder body = new StringBuilder();
        for (String line : editText.getText().toString().split("\n", -1)) {
            body.append("<div>").append(line.isEmpty() ? "<br/>" : TextUtils.htmlEncode(line)).append("</div>");
        }
        return new RichText(toRichText(body.toString()));
    }
}
