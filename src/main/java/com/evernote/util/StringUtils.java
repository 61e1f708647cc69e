package com.evernote.util;

import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evernote.ui.widget.ScalableTextAppearanceSpan;

import logging.TaggedLogger;

/**
 * basic string functions
 */
public class StringUtils {

    protected static final TaggedLogger log = TaggedLogger.forName(StringUtils.class.getSimpleName());

    /**
     * Compares two CharSequences.
     * Returns <code>true</code> if they represent the same sequence of characters, <code>false</code> otherwise.
     *
     * @param s1 a CharSequence to compare with
     * @param s2 a CharSequence to compare with
     * @return <code>true</code> if they represent the same sequence of characters, <code>false</code> otherwise.
     */
    public static boolean contentEquals(CharSequence s1, CharSequence s2) {
        // Identity check also returns true when both are null.
        if (s1 == s2) {
            return true;
        }
        if (s1 == null || s2 == null) {
            return false;
        }
        final int length = s1.length();
        if (length != s2.length()) {
            return false;
        }
        // if compare two strings use String method
        if (s1 instanceof String && s2 instanceof String) {
            return s1.equals(s2);
        }
        // Mixed types are compared char by char, so a String and a SpannableString holding the
        // same text are equal.
        for (int i = 0; i < length; i++) {
            if (s1.charAt(i) != s2.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns a SpannableString where the substrings of 'text' matching 'highlight' are assigned the highlightedTextAppearanceSpan
     * and the other substrings are assigned regularTextAppearanceSpan.
     *
     * e.g.
     * text: "Apple"
     * highlight: "ppl"
     *
     * Return value: "Apple", with the following ScalableTextAppearanceSpans assigned to substrings:
     * -- "A": regular (normal) ScalableTextAppearanceSpan
     * -- "ppl": highlighted ScalableTextAppearanceSpan
     * -- "e": regular (normal) ScalableTextAppearanceSpan
     *
     * @param text string to highlight substrings of
     * @param highlight substring to highlight with highlightedTextAppearanceSpan; if null or empty, no highlighting is done (all text
     *                  will be assigned with regularTextAppearanceSpan)
     * @param regularTextAppearanceSpan regular (normal) ScalableTextAppearanceSpan
     * @param highlightedTextAppearanceSpan highlighted ScalableTextAppearanceSpan
     * @return the text with the spans applied
     */
    public static SpannableString highlight(String text, String highlight,
                                            ScalableTextAppearanceSpan regularTextAppearanceSpan, ScalableTextAppearanceSpan highlightedTextAppearanceSpan) {
        // Keep track of last index in the text we have processed. Start at 0.
        int oldIndex = 0;

        SpannableString spannableString = new SpannableString(text);

        // An empty highlight has to be handled before the loop: indexOf("") returns oldIndex every
        // time, so oldIndex would never advance.
        if (TextUtils.isEmpty(highlight)) {
            spannableString.setSpan(regularTextAppearanceSpan, 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            return spannableString;
        }

        // Find the first index of the 'highlight' substring starting from oldIndex.
        // When indexOf returns -1, exit.
        int newIndex = text.indexOf(highlight, oldIndex);
        // Matches do not overlap. For example, "aaaa" with highlight "aa" finds matches at 0 and
        // 2.
        while (newIndex != -1) {
            // We have bounds within the text. [oldIndex, newIndex) are unhighlighted; [newIndex, newIndex + highlight.length()) is highlighted.
            spannableString.setSpan(CharacterStyle.wrap(regularTextAppearanceSpan), oldIndex, newIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(CharacterStyle.wrap(highlightedTextAppearanceSpan), newIndex, newIndex + highlight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Set oldIndex to the end of the newly found substring, and continue looping.
            oldIndex = newIndex + highlight.length();
            newIndex = text.indexOf(highlight, oldIndex);
        }

        // Deal with leftover unhighlighted text.
        if (oldIndex != text.length()) {
            spannableString.setSpan(regularTextAppearanceSpan, oldIndex, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }

    /**
     * Whitespace-only text counts as not empty.
     */
    public static boolean isEmptyText(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isValidEmail(@Nullable String email) {
        // Null and empty input are rejected before the matcher is built, because Pattern.matcher
        // throws on null.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Given a TextView and some text, sets the text of the TextView to text, scaling the spans over repeated iterations.
     * It also highlights a substring of the search.
     */
    public static void fitHighlightedText(final TextView textView, final String text, final String highlightedText,
                                          final ScalableTextAppearanceSpan regularTextAppearanceSpan,
                                          final ScalableTextAppearanceSpan highlightedTextAppearanceSpan,
                                          final float shrinkPercent, final int iteration, final int iterationLimit) {
        // Don't allow null parameters; log an error and return.
        if (textView == null) {
            // All five references are required. Any null is logged and the textView is left as it
            // was.
            log.errorWithThrowable("setTextAndScaleToSingleLine - textView is null; aborting", null);
            return;
        } else if (text == null) {
            log.errorWithThrowable("setTextAndScaleToSingleLine - text is null; aborting", null);
            return;
        } else if (highlightedText == null) {
            log.errorWithThrowable("setTextAndScaleToSingleLine - highlightedText is null; aborting", null);
            return;
        } else if (regularTextAppearanceSpan == null) {
            log.errorWithThrowable("setTextAndScaleToSingleLine - regularTextAppearanceSpan is null; aborting", null);
            return;
        } else if (highlightedTextAppearanceSpan == null) {
            log.errorWithThrowable("setTextAndScaleToSingleLine - highlightedTextAppearanceSpan is null; aborting", null);
            return;
        }

        // Hide the textView while iterating.
        textView.setVisibility(View.INVISIBLE);

        // With iterationLimit N, passes 0 to N set text and post a follow-up. Pass N+1 only makes
        // the view visible again.
        if (iteration > iterationLimit) {
            log.warnWithThrowable("setTextAndScaleToSingleLineImpl - hit iterationLimit; setting textView to VISIBLE and stopping iterations", null);
            textView.setVisibility(View.VISIBLE);
        } else { // continue iterating
            // Scaling starts on the second pass and always uses the same shrinkPercent.
            if (iteration != 0) {
                // The first (iteration == 0) iteration shows the font size given by the caller.
                regularTextAppearanceSpan.setScale(shrinkPercent);
                highlightedTextAppearanceSpan.setScale(shrinkPercent);
            }

            // Create a highlighted spannableString and set it as textView's text.
            textView.setText(StringUtils.highlight(text, highlightedText, regularTextAppearanceSpan, highlightedTextAppearanceSpan), TextView.BufferType.SPANNABLE);

            // Post the next step on the main looper, after the text is displayed.
            new Handler(Looper.getMainLooper()).post(new TextScaleRunnable(textView, text, highlightedText, regularTextAppearanceSpan, highlightedTextAppearanceSpan,
                    shrinkPercent, iteration, iterationLimit));
        }
    }
}
