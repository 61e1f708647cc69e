/*
 * Prompts the user to sign in as a subscriber, showing a sign-in link and a locale-specific
 * benefits text. For yxbj accounts, prepareForShowing hides both texts and attaches no listener.
 * Otherwise it sets the text, wires the click handler and shows both.
 */
package com.evernote.context;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.util.LocaleUtils;
import com.evernote.util.ViewUtils;
import com.obnevio.eldaren.R;

import logging.TaggedLogger;

public class ContextSubscribeForMoreView extends LinearLayout {
    private static final TaggedLogger LOGGER = TaggedLogger.forName("ContextSubscribeForMoreView");
    private TextView signInTextView;
    private TextView explanationTextView;

    public ContextSubscribeForMoreView(Context context) {
        super(context);
    }

    public ContextSubscribeForMoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContextSubscribeForMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Looks up the two children on each call, so the view must already be inflated; the caller's
     * listener is attached to the sign-in text only.
     */
    public void prepareForShowing(OnClickListener onClickListener) {
        this.signInTextView = (TextView) findViewById(R.id.sign_in_as_subscriber_text_view);
        this.explanationTextView = (TextView) findViewById(R.id.sign_in_explanation_text_view);
        if (ViewUtils.getAccountFromViewContext(this, getContext()).getAccountInfo().isYxbjAccount()) {
            LOGGER.errorWithThrowable("prepareForShowing - this view SHOULD NOT be used by YXBJ customers", null);
            this.signInTextView.setVisibility(GONE);
            this.explanationTextView.setVisibility(GONE);
            return;
        }
        // Japanese locales get their own benefits string; every other locale uses the default.
        if (LocaleUtils.isJapanese()) {
            this.explanationTextView.setText(getResources().getString(R.string.context_sign_in_subscriber_benefits_jp));
        } else {
            this.explanationTextView.setText(getResources().getString(R.string.context_sign_in_subscriber_benefits));
        }
        this.signInTextView.setOnClickListener(onClickListener);
        this.signInTextView.setVisibility(VISIBLE);
        this.explanationTextView.setVisibility(VISIBLE);
    }
}
