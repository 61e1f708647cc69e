/*
 * Shows a dismissible education card about context suggestions, with a tappable learn-more link.
 * prepareForDisplay finds the child views and chooses background, title and message from the
 * post-premium flag, the account type and the locale. Taps on the link and on the dismiss icon go
 * to a Listener held only weakly and supplied by setInterface. Until then, or once that listener
 * is collected, taps are only logged or ignored.
 */
package com.evernote.context;

import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.util.RawSvgUtils;
import com.evernote.util.LocaleUtils;
import com.evernote.util.ViewUtils;
import com.obnevio.eldaren.R;

import java.lang.ref.WeakReference;

import logging.TaggedLogger;

public class ContextEducationCard extends FrameLayout {
    protected static final TaggedLogger LOGGER = TaggedLogger.forName("ContextEducationCard");
    private ImageView backgroundImageView;
    private TextView titleTextView;
    private ImageView illustrationImageView;
    private TextView messageTextView;
    private ImageView dismissImageView;
    /**
     * Weak so the card does not keep its listener alive; null until setInterface is called.
     */
    protected WeakReference<Listener> interfaceReference;

    public interface Listener {
        void onDismiss();
        void onLearnMore();
    }

    public ContextEducationCard(Context context) {
        super(context);
    }

    public ContextEducationCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContextEducationCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Looks the child views up on every call instead of caching them, so the children must exist
     * when it runs; isContextPost picks the post-premium title, background and message set.
     */
    public void prepareForDisplay(Context context, boolean isContextPost) {
        this.backgroundImageView = (ImageView) findViewById(R.id.education_card_background_image_view);
        this.titleTextView = (TextView) findViewById(R.id.context_education_title_text_view);
        this.illustrationImageView = (ImageView) findViewById(R.id.context_education_image_view);
        this.messageTextView = (TextView) findViewById(R.id.context_education_text_view);
        this.dismissImageView = (ImageView) findViewById(R.id.dismiss_image_view);

        if (isContextPost) {
            ViewUtils.setBackgroundSafe(this.backgroundImageView, getResources().getDrawable(R.drawable.education_dialog));
            this.titleTextView.setText(R.string.context_education_post_premium_title);
        } else {
            ViewUtils.setBackgroundSafe(this.backgroundImageView, getResources().getDrawable(R.drawable.context_description_dropper));
            this.titleTextView.setText(R.string.stay_informed_context);
        }
        // The illustration is the same for both variants.
        RawSvgUtils.setRawImage(this.illustrationImageView, R.raw.context_illo, context);

        // The learn-more phrase is appended after a space to every message variant so the
        // clickable span can cover it.
        String learnMoreText = getResources().getString(R.string.learn_more_period);
        String educationMessage;
        if (isContextPost) {
            // Message precedence in each variant: the yxbj account check first, then the Japanese
            // locale, then the default text.
            if (ViewUtils.getAccountFromViewContext(this, getContext()).getAccountInfo().isYxbjAccount()) {
                educationMessage = getResources().getString(R.string.context_education_post_premium_yxbj) + " " + learnMoreText;
            } else if (LocaleUtils.isJapanese()) {
                educationMessage = getResources().getString(R.string.context_education_post_premium_jp) + " " + learnMoreText;
            } else {
                educationMessage = getResources().getString(R.string.context_education_post_premium) + " " + learnMoreText;
            }
        } else if (ViewUtils.getAccountFromViewContext(this, getContext()).getAccountInfo().isYxbjAccount()) {
            educationMessage = getResources().getString(R.string.context_education_yxbj) + " " + learnMoreText;
        } else if (LocaleUtils.isJapanese()) {
            educationMessage = getResources().getString(R.string.context_education_jp) + " " + learnMoreText;
        } else {
            educationMessage = getResources().getString(R.string.context_education) + " " + learnMoreText;
        }
        // The span runs from the first occurrence of the learn-more phrase to the end of the
        // message; 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
        SpannableString spanStr = new SpannableString(educationMessage);
        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ContextEducationCard.LOGGER.debugWithThrowable("prepareForDisplay/clickableSpan/onClick - called", null);
                // Before setInterface has been called, the tap is only logged.
                if (ContextEducationCard.this.interfaceReference == null) {
                    ContextEducationCard.LOGGER.warnWithThrowable("prepareForDisplay/clickableSpan/onClick - mInterfaceReference is null", null);
                    return;
                }
                Listener listener = ContextEducationCard.this.interfaceReference.get();
                if (listener != null) {
                    listener.onLearnMore();
                } else {
                    ContextEducationCard.LOGGER.warnWithThrowable("prepareForDisplay/clickableSpan/onClick - weak reference does not contain interface", null);
                }
            }
        }, educationMessage.indexOf(learnMoreText), educationMessage.length(), 33);
        this.messageTextView.setText(spanStr);
        // LinkMovementMethod routes taps inside the TextView to the ClickableSpan; without it the
        // link would not respond.
        this.messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Dismissing only notifies the listener; the card does not hide itself.
        this.dismissImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View widget) {
                ContextEducationCard.LOGGER.debugWithThrowable("prepareForDisplay/mDismissImageView/onClick - called", null);
                if (ContextEducationCard.this.interfaceReference != null) {
                    Listener listener = ContextEducationCard.this.interfaceReference.get();
                    if (listener != null) {
                        listener.onDismiss();
                    }
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; only a weak reference is kept, so the caller must hold the
     * listener strongly for taps to reach it.
     */
    public void setInterface(Listener i) {
        this.interfaceReference = new WeakReference<>(i);
    }
}
