package com.evernote.cardscan;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.TextKeyListener;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.richtext.RichTextComposer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Shows a business-card note: the card's images above the note's text.
 */
public class CardscanBizCardView extends LinearLayout {

    private static final String SI_CARD_TEXT = "SI_CARD_TEXT";

    /** The note's text as shown; null until {@link #setRichText} ran. */
    private TextView textView;
    /** The editor the card is edited in, if any. */
    private CardscanNoteFragment containingFragment;

    public CardscanBizCardView(Context context) {
        this(context, null);
    }

    public CardscanBizCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Shows the note's ENML as text; attachments are the note's attachments by hash. The images of
     * contactData's card image hashes are shown above it, or, without contactData, every image
     * attachment; none when showCardImages is off.
     */
    public void setRichText(String enml, Map<String, Attachment> attachments, ContactNoteData contactData, boolean showCardImages) {
        removeAllViews();
        if (showCardImages) {
            Collection<Attachment> images = new ArrayList<>();
            if (contactData != null) {
                for (String hash : contactData.getCardImageResourceHashes()) {
                    Attachment image = attachments.get(hash);
                    if (image != null) {
                        images.add(image);
                    }
                }
            } else {
                for (Attachment attachment : attachments.values()) {
                    if (attachment.mMime != null && attachment.mMime.startsWith("image/")) {
                        images.add(attachment);
                    }
                }
            }
            for (Attachment image : images) {
                ImageView imageView = new ImageView(getContext());
                imageView.setAdjustViewBounds(true);
                imageView.setImageURI(image.getUri());
                addView(imageView);
            }
        }
        textView = new TextView(getContext());
        textView.setText(Html.fromHtml(enml));
        addView(textView);
    }

    public void setContainingFragment(CardscanNoteFragment fragment) {
        containingFragment = fragment;
    }

    /** Shows the note of the fragment's draft, or the text kept in saved (null for none). */
    public void loadContent(Bundle saved, CardscanNoteFragment fragment) {
        containingFragment = fragment;
        String text = saved != null ? saved.getString(SI_CARD_TEXT) : null;
        String enml = null;
        if (text == null) {
            try {
                enml = fragment.shareContent.getEnml();
            } catch (IOException e) {
                CardscanNoteFragment.LOG3.errorWithThrowable("loadContent(): can't read the note", e);
            }
        }
        java.util.Map<String, Attachment> attachments = new java.util.LinkedHashMap<>();
        for (Attachment attachment : fragment.getAttachments()) {
            attachments.put(attachment.getHexHash(), attachment);
        }
        setRichText(enml != null ? enml : "", attachments, null, true);
        if (text != null) {
            textView.setText(text);
        }
    }

    /** Keeps the card's text in outState, for {@link #restoreState}. */
    public void saveState(Bundle outState) {
        if (textView != null) {
            outState.putString(SI_CARD_TEXT, textView.getText().toString());
        }
    }

    public void restoreState(Bundle savedInstanceState) {
        String text = savedInstanceState != null ? savedInstanceState.getString(SI_CARD_TEXT) : null;
        if (text != null && textView != null) {
            textView.setText(text);
        }
    }

    /** Viewing mode shows the text; otherwise the text can be edited. */
    public void setViewingMode(boolean viewing) {
        if (textView == null) {
            return;
        }
        textView.setKeyListener(viewing ? null : TextKeyListener.getInstance());
        textView.setFocusableInTouchMode(!viewing);
        textView.setCursorVisible(!viewing);
    }

    /** The card's text as note content, a paragraph a line; null when the card has no text. */
    public String getEnml() {
        String text = textView != null ? textView.getText().toString().trim() : "";
        if (text.isEmpty()) {
            return null;
        }
        StringBuilder body = new StringBuilder();
        for (String line : text.split("\n", -1)) {
            body.append("<div>").append(line.isEmpty() ? "<br/>" : TextUtils.htmlEncode(line)).append("</div>");
        }
        return RichTextComposer.toRichText(body.toString());
    }

    /** A task writing enml to file, the content file of the note titled title. */
    public AsyncTask<Void, Void, Boolean> createSaveTask(final String title, final File file, final String enml) {
        return new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                file.getParentFile().mkdirs();
                try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
                    writer.write(enml);
                    return true;
                } catch (IOException e) {
                    CardscanNoteFragment.LOG3.errorWithThrowable("save of \"" + title + "\" failed", e);
                    return false;
                }
            }
        };
    }
}
