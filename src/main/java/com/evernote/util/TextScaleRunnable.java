/*
 * Runs after a text view has laid out its text and checks whether the text fits on one line. If it
 * still wraps, it calls the fitting routine again with the attempt count raised by one, handing
 * back the same texts, spans, scale and attempt limit. Once the text fits, it makes the view
 * visible.
 */
package com.evernote.util;

import android.view.View;
import android.widget.TextView;

import com.evernote.ui.widget.ScalableTextAppearanceSpan;

class TextScaleRunnable
    implements Runnable {

    final int attempt;
    final int maxAttempts;
    final String secondaryText;
    final ScalableTextAppearanceSpan leftWidget;
    final ScalableTextAppearanceSpan rightWidget;
    final float scale;
    final String text;
    final TextView textView;

    TextScaleRunnable(TextView textView, String text, String secondaryText, ScalableTextAppearanceSpan leftWidget, ScalableTextAppearanceSpan rightWidget, float scale, int attempt, int maxAttempts) {
        this.textView = textView;
        this.text = text;
        this.secondaryText = secondaryText;
        this.leftWidget = leftWidget;
        this.rightWidget = rightWidget;
        this.scale = scale;
        this.attempt = attempt;
        this.maxAttempts = maxAttempts;
    }

    @Override
    public void run() {
        if (textView == null) {
            StringUtils.log.warnWithThrowable("setTextAndScaleToSingleLineImpl - textView is null after post to Handler; aborting", null);
            return;
        }
        // A wrapped line leaves the view's visibility as it is, while fitHighlightedText retries
        // with the next attempt number and the same maxAttempts.
        if (textView.getLineCount() > 1) {
            StringUtils.fitHighlightedText(textView, text, secondaryText, leftWidget, rightWidget, scale, attempt + 1, maxAttempts);
        } else {
            textView.setVisibility(View.VISIBLE);
        }
    }
}
