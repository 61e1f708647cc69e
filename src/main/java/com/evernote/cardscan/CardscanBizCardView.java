package com.evernote.cardscan;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.note.composer.Attachment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Shows a business-card note: the card's images above the note's text.
 */
public class CardscanBizCardView extends LinearLayout {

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
        TextView textView = new TextView(getContext());
        textView.setText(Html.fromHtml(enml));
        addView(textView);
    }
}
