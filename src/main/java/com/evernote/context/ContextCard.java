/*
 * Renders one suggestion card in a context list, filled either from a related-content item by
 * bindRelatedContent or from a note by bindNote. Both binders look up the child views lazily on
 * first use and hide every optional view. They then set a title, a subtitle whose leading date is
 * tinted, an optional source row and an optional thumbnail. Images arrive asynchronously through
 * the two callback fields: the favicon callback styles RoundedImageView targets by a shape code,
 * and the note-thumbnail callback posts its update to the UI thread before revealing the
 * thumbnail. The bound item is kept so callers can read it back through the getters.
 */
package com.evernote.context;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.publicinterface.NoteUris;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.helper.NoteListAdapter;
import com.evernote.ui.helper.NoteThumbnailLoader;
import com.evernote.ui.helper.ScreenUtils;
import com.evernote.ui.rounded.RoundedImageView;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ImageLoader;
import com.evernote.util.TimeUtils;
import com.obnevio.eldaren.R;

import logging.TaggedLogger;
import tiers.ConflictInfo;
import tiers.EvernoteComponents;
import tiers.RelatedContent;

public class ContextCard extends LinearLayout {
    private static final TaggedLogger LOGGER = TaggedLogger.forName("ContextCard");
    private Context context;

    /**
     * Caller-owned tag set by setContextItemWrapper and only handed back by its getter; neither
     * binder reads or changes it.
     */
    private ContextSuggestion contextItemWrapper;
    protected ImageView imageView;
    private RoundedImageView roundedImageView;
    private AvatarImageView avatarImageView;
    private View sourceView;
    private TextView sourcePuckTextView;
    private RoundedImageView sourceImageView;
    private TextView sourceTextView;
    /**
     * Container around the image views; it starts hidden on every bind, so any path that shows an
     * image view must show this container as well.
     */
    protected View thumbnailView;
    private TextView titleTextView;
    private TextView subtitleTextView;
    /**
     * Set only by bindNote, while relatedContent is set only by bindRelatedContent; neither binder
     * clears the other field.
     */
    private ConflictInfo relatedNote;
    private RelatedContent relatedContent;
    /**
     * Shared by every ImageLoader call in bindRelatedContent; the shape code tells it how to style
     * the target, and failed loads are ignored so the view keeps whatever it showed.
     */
    private ImageLoader.ImageLoadListener faviconLoadCallback = new ImageLoader.ImageLoadListener() {
        @Override
        public void onBitmapLoaded(String url, ImageView view, Bitmap bitmap, int shape) {
            BitmapDrawable bmpDraw = new BitmapDrawable(ContextCard.this.getResources(), bitmap);
            // 3: round profile picture, 2: favicon with rounded corners
            if (shape == 3) {
                ((RoundedImageView) view).setOval(true);
            } else if (shape == 2) {
                ((RoundedImageView) view).setCornerRadius(R.dimen.context_favicon_corner_radius);
            }
            // Shape 1, used for non-profile thumbnails, skips both branches, so the cast to
            // RoundedImageView only happens for shapes 2 and 3, which this class only passes with
            // RoundedImageView targets.
            view.setImageDrawable(bmpDraw);
        }

        @Override
        public void onLoadFailed(String url, ImageView view, int shape) {}
    };
    private NoteThumbnailLoader.BitmapCallback noteImageLoadCallback = new NoteThumbnailLoader.BitmapCallback() {
        @Override
        public void onBitmapLoaded(final Bitmap bitmap) {
            // A null bitmap leaves the thumbnail hidden, as the binder set it.
            if (bitmap != null) {
                // post runs the update on the view's UI thread, so the views are touched there
                // whichever thread delivers the bitmap.
                ContextCard.this.post(new Runnable() {
                    @Override
                    public void run() {
                        BitmapDrawable bmpDraw = new BitmapDrawable(ContextCard.this.getResources(), bitmap);
                        ContextCard.this.imageView.setImageDrawable(bmpDraw);
                        // 0 is View.VISIBLE; the container and the image view are shown only once
                        // a bitmap exists.
                        ContextCard.this.thumbnailView.setVisibility(0);
                        ContextCard.this.imageView.setVisibility(0);
                    }
                });
            }
        }
    };

    /**
     * Caches the child views; both binders call it on first use, treating a null titleTextView as
     * the sign it hasn't run yet.
     */
    private void initViews() {
        this.titleTextView = (TextView) findViewById(R.id.title_text_view);
        this.subtitleTextView = (TextView) findViewById(R.id.subtitle_text_view);
        this.thumbnailView = findViewById(R.id.context_card_thumbnail_view);
        this.imageView = (ImageView) findViewById(R.id.context_card_image_view);
        this.roundedImageView = (RoundedImageView) findViewById(R.id.context_card_rounded_image_view);
        this.avatarImageView = (AvatarImageView) findViewById(R.id.avatar_image_view);
        this.sourceView = findViewById(R.id.source_view);
        this.sourcePuckTextView = (TextView) findViewById(R.id.source_puck_text_view);
        this.sourceImageView = (RoundedImageView) findViewById(R.id.source_image_view);
        this.sourceTextView = (TextView) findViewById(R.id.source_text_view);
    }

    public ContextSuggestion getContextItemWrapper() {
        return contextItemWrapper;
    }

    public ConflictInfo getRelatedNote() {
        return relatedNote;
    }

    public RelatedContent getRelatedContent() {
        return relatedContent;
    }

    public ContextCard(Context context) {
        super(context);
    }

    public ContextCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContextCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fills the card from a related-content item; content and its source id are dereferenced
     * without null checks, so both must be non-null.
     */
    public void bindRelatedContent(Context context, RelatedContent content) {
        if (this.titleTextView == null) {
            initViews();
        }
        this.context = context;
        this.relatedContent = content;

        // 8 is View.GONE; every optional view is hidden first so a card bound again keeps nothing
        // from its previous item, and only the branches below reveal what this item needs.
        this.sourceView.setVisibility(8);
        this.sourcePuckTextView.setVisibility(8);
        this.sourceImageView.setVisibility(8);
        this.sourceTextView.setVisibility(8);
        this.thumbnailView.setVisibility(8);
        this.imageView.setVisibility(8);
        this.roundedImageView.setVisibility(8);
        this.avatarImageView.setVisibility(8);

        this.titleTextView.setText(content.getTitle());
        String sourceId = content.getSourceId();
        // Profile sources and undated items (date 0) show only the teaser; every other item gets a
        // date-led subtitle.
        if (sourceId.contains("profile.") || content.getDate() == 0) {
            String teaser = content.getTeaser();
            if (sourceId.contains("factiva")) {
                LOGGER.debugWithThrowable("updateWithRelatedContent - Factiva source - teaser = " + teaser, null);
                String[] lines = teaser.split("\n");
                // Teasers of fewer than two lines are shown unchanged.
                if (lines.length < 2) {
                    this.subtitleTextView.setText(teaser);
                } else {
                    // Joins lines in pairs: "; " inside a pair, a newline after it
                    StringBuilder formattedTeaser = new StringBuilder();
                    boolean alternateNewLines = false;
                    for (String line : lines) {
                        // Separators alternate, starting with "; ": lines a, b, c build "a; b", a
                        // newline, then "c; ", leaving alternateNewLines true.
                        formattedTeaser.append(line).append(alternateNewLines ? "\n" : "; ");
                        alternateNewLines = !alternateNewLines;
                    }
                    // Keeps at least two characters so neither trim below can end at a negative
                    // index.
                    if (formattedTeaser.length() < 2) {
                        formattedTeaser.append("  ");
                    }
                    // Drops the trailing separator: two characters when it was "; " (flag true),
                    // one when it was a newline (flag false); a, b, c ends as "a; b", a newline,
                    // then "c".
                    if (alternateNewLines) {
                        this.subtitleTextView.setText(formattedTeaser.toString().substring(0, formattedTeaser.length() - 2));
                    } else {
                        this.subtitleTextView.setText(formattedTeaser.toString().substring(0, formattedTeaser.length() - 1));
                    }
                }
            } else {
                this.subtitleTextView.setText(teaser);
            }
        } else {
            // Dated items show the date, two spaces and the teaser when a teaser exists; otherwise
            // the date, a bar and the first author; otherwise the date alone.
            String dateString = TimeUtils.formatTimestamp(context, content.getDate());
            Spannable spannable;
            if (!TextUtils.isEmpty(content.getTeaser())) {
                spannable = Spannable.Factory.getInstance().newSpannable(new StringBuilder().append(dateString).append("  ").append(content.getTeaser()).toString());
            } else if (content.getAuthors() == null || content.getAuthors().size() <= 0) {
                spannable = Spannable.Factory.getInstance().newSpannable(dateString);
            } else {
                spannable = Spannable.Factory.getInstance().newSpannable(new StringBuilder().append(dateString).append(" | ").append((String) content.getAuthors().get(0)).toString());
            }
            // Tints only the leading date; 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE. The date is the
            // prefix of each of the three strings above, so the range 0 to its length always fits.
            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.list_note_date_text)), 0, dateString.length(), 33);
            this.subtitleTextView.setText(spannable);
        }

        // -2 is WRAP_CONTENT; the 8dp top and 10dp bottom margins are applied even when the source
        // row stays hidden.
        LayoutParams layoutParams = new LayoutParams(-2, -2);
        layoutParams.setMargins(0, ScreenUtils.dpToPx(8.0f), 0, ScreenUtils.dpToPx(10.0f));
        this.sourceView.setLayoutParams(layoutParams);
        // With no source name the whole source row stays hidden, favicon and puck included.
        if (content.getSourceName() != null) {
            this.sourceView.setVisibility(0);
            this.sourceTextView.setVisibility(0);
            this.sourceTextView.setTextAppearance(context, R.style.context_source);
            this.sourceTextView.setText(content.getSourceName().toUpperCase());

            if (content.getSourceFaviconUrl() != null) {
                this.sourceImageView.setVisibility(0);
                // Shape 2 makes faviconLoadCallback give the favicon rounded corners.
                ImageLoader.loadImage(content.getSourceFaviconUrl(), this.sourceImageView, 2, this.faviconLoadCallback);
            } else {
                // Without a favicon URL a grey puck stands in beside the name.
                this.sourcePuckTextView.setVisibility(0);
                this.sourcePuckTextView.setTextColor(Color.parseColor("#8c8c8c"));
            }
        }

        // A contact photo URL wins over thumbnails; otherwise only the first thumbnail is used,
        // and with none the card shows no image.
        if (content.getContact() == null || content.getContact().getPhotoUrl() == null) {
            if (content.getThumbnails() != null && content.getThumbnails().size() > 0) {
                // Profile thumbnails go to the round view with shape 3 so they render as an oval;
                // the early return keeps the square path below from also running.
                if (content.getSourceId().contains("profile.")) {
                    LOGGER.debugWithThrowable("updateWithRelatedContent - relatedContent.getThumbnails contains an item and source ID contains .profile", null);
                    this.thumbnailView.setVisibility(0);
                    this.roundedImageView.setVisibility(0);
                    ImageLoader.loadImage(((EvernoteComponents) content.getThumbnails().get(0)).getUrl(), this.roundedImageView, 3, this.faviconLoadCallback);
                    return;
                }
                LOGGER.debugWithThrowable("updateWithRelatedContent - relatedContent.getThumbnails contains an item but source ID does not contain .profile", null);
                this.thumbnailView.setVisibility(0);
                this.imageView.setVisibility(0);
                // Shape 1 matches neither styling branch in the callback, so the plain imageView
                // gets the bitmap unstyled.
                ImageLoader.loadImage(((EvernoteComponents) content.getThumbnails().get(0)).getUrl(), this.imageView, 1, this.faviconLoadCallback);
            }
            return;
        }
        LOGGER.debugWithThrowable("updateWithRelatedContent - loading photo from Contact", null);
        this.thumbnailView.setVisibility(0);
        this.avatarImageView.setVisibility(0);
        // Contact photos load through AvatarImageView's own method, so faviconLoadCallback is not
        // involved.
        this.avatarImageView.loadAvatar(content.getContact().getPhotoUrl());
    }

    /**
     * Fills the card from a note. The snippet and thumbnail data come from a NoteListAdapter
     * opened for the note's guid, and isPremium selects the notes URI and thumbnail request.
     * isBusinessNote adds the author and a blue puck.
     */
    public void bindNote(Context context, ConflictInfo note, boolean isPremium, boolean isBusinessNote) {
        if (this.titleTextView == null) {
            initViews();
        }
        this.context = context;
        this.relatedNote = note;

        this.sourceView.setVisibility(8);
        this.sourcePuckTextView.setVisibility(8);
        this.sourceImageView.setVisibility(8);
        this.sourceTextView.setVisibility(8);
        this.thumbnailView.setVisibility(8);
        this.imageView.setVisibility(8);
        this.roundedImageView.setVisibility(8);
        this.avatarImageView.setVisibility(8);

        this.titleTextView.setText(note.getTitle());
        // The null case below falls back to an empty subtitle and no thumbnail request.
        NoteListAdapter listAdapter = NoteListAdapter.forNote(ServiceLocator.accountManager().getAccount(), NoteUris.getNotesUri(false, isPremium), note.getGuid());
        Spannable spannableSnippetWithDate;
        String dateString = TimeUtils.formatTimestamp(context, note.getUpdated());
        if (listAdapter == null) {
            spannableSnippetWithDate = Spannable.Factory.getInstance().newSpannable("");
        } else {
            // Only row 0 is read, since the adapter is opened for this one guid.
            String noteSnippet = listAdapter.getSnippet(0);
            if (!TextUtils.isEmpty(noteSnippet)) {
                spannableSnippetWithDate = Spannable.Factory.getInstance().newSpannable(dateString + "  " + noteSnippet);
            } else if (!TextUtils.isEmpty(dateString)) {
                spannableSnippetWithDate = Spannable.Factory.getInstance().newSpannable(dateString);
            } else {
                spannableSnippetWithDate = Spannable.Factory.getInstance().newSpannable("");
            }
        }
        // An empty string leaves the subtitle untouched and skips setSpan; otherwise the date, the
        // prefix in every case above, is tinted.
        if (!TextUtils.isEmpty(spannableSnippetWithDate.toString())) {
            spannableSnippetWithDate.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.list_note_date_text)), 0, dateString.length(), 33);
            this.subtitleTextView.setText(spannableSnippetWithDate);
            this.subtitleTextView.setVisibility(0);
        }
        if (listAdapter != null) {
            // Requests an 80 by 80 thumbnail for row 0; noteImageLoadCallback reveals
            // thumbnailView and imageView only if a bitmap arrives.
            NoteThumbnailLoader.loadThumbnail(context, listAdapter.getGuid(0), isPremium, listAdapter.getLinkedGuid(0), listAdapter.getThumbnailHash(0), listAdapter.getThumbnailMime(0), listAdapter.getThumbnailSize(0), 80, 80, this.noteImageLoadCallback);
        }
        LOGGER.debugWithThrowable("updateWithRelatedNote - note is business note = " + isBusinessNote, null);
        // getAttributes() is dereferenced before the isBusinessNote check, so every note must
        // carry attributes.
        String author = note.getAttributes().getAuthor();
        // Business notes with an author show it in bright blue in the source row.
        if (isBusinessNote && !TextUtils.isEmpty(author)) {
            this.sourceTextView.setText(author);
            this.sourceTextView.setTextAppearance(context, R.style.snippet_description_bright_blue);
            this.sourceView.setVisibility(0);
            this.sourceTextView.setVisibility(0);
        }
        // Every business note gets a blue puck and wider margins (12dp above, 20dp below), even
        // without an author, in which case the source row holds only the puck.
        if (isBusinessNote) {
            this.sourcePuckTextView.setTextColor(Color.parseColor("#3fbaff"));
            LayoutParams layoutParams = new LayoutParams(-2, -2);
            layoutParams.setMargins(0, ScreenUtils.dpToPx(12.0f), 0, ScreenUtils.dpToPx(20.0f));
            this.sourceView.setLayoutParams(layoutParams);
            this.sourceView.setVisibility(0);
            this.sourcePuckTextView.setVisibility(0);
        }
        if (listAdapter != null) {
            // Closed last, after every row-0 read, including those feeding the thumbnail request.
            listAdapter.close();
        }
    }

    /**
     * Stores the caller's tag for getContextItemWrapper; nothing else in this class uses it.
     */
    public void setContextItemWrapper(ContextSuggestion span) {
        this.contextItemWrapper = span;
    }
}
