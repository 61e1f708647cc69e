/*
 * Makes a CharSequence parcelable while keeping its custom Evernote spans. writeToParcel writes a
 * presence flag, then the text through TextUtils, then a span count and, for each custom span, its
 * id, start, end and the span's own fields. The Parcel constructor reads that same sequence back
 * in the same order, rebuilds each span from its id, and reattaches it to the restored text.
 * CREATOR connects the constructor to Android's Parcelable unmarshalling.
 */
package com.evernote.note.composer.undo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.RelativeSizeSpan;

import com.evernote.note.composer.richtext.EvernoteAbsoluteSizeSpan;
import com.evernote.note.composer.richtext.EvernoteAlignmentSpan;
import com.evernote.note.composer.richtext.EvernoteBlockQuoteSpan;
import com.evernote.note.composer.richtext.EvernoteCustomSpan;
import com.evernote.note.composer.richtext.EvernoteDecryptedTextSpan;
import com.evernote.note.composer.richtext.EvernoteEncryptedTextSpan;
import com.evernote.note.composer.richtext.EvernoteImageSpan;
import com.evernote.note.composer.richtext.EvernoteReadOnlySpan;
import com.evernote.note.composer.richtext.EvernoteRelativeSizeSpan;
import com.evernote.note.composer.richtext.HtmlToSpannedConverter;

import logging.TaggedLogger;

/**
 * Wraps a Spannable object to make it parcelable.
 */
public class ParcelableSpannedText implements Parcelable {

  private static final String TAG = "ParcelableSpannedText";
  public CharSequence mSpanText = null;

  public ParcelableSpannedText(CharSequence text) {
    mSpanText = text;
  }

  protected ParcelableSpannedText(Parcel in) {
    // A flag of 1 means text follows. A flag of 0 is written when mSpanText was null, and in that
    // case the field stays null.
    int hasText = in.readInt();
    if (hasText == 1) {
      mSpanText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);

      // we don't have any spans
      int spanCount = in.readInt();
      // A count of 0 is what writeToParcel writes for non-Spanned text or for text without custom
      // spans, so nothing more is read.
      if (spanCount == 0) {
        return;
      }

      Spannable spannableText = null;
      // Spans can only be attached to a Spannable. Any other text type returns here without
      // reading the span records.
      if (mSpanText instanceof Spannable) {
        spannableText = (Spannable) mSpanText;
      } else {
        return;
      }

      for (int i = 0; i < spanCount; i++) {
        Object restoredSpan = null;

        // Each record is id, start and end, followed by the span's own fields, in the same order
        // writeToParcel wrote them.
        int spanId = in.readInt();
        int start = in.readInt();
        int end = in.readInt();

        // The id picks which span class is built, and that constructor consumes the span's own
        // fields from the parcel. For example, id 1003 restores an EvernoteImageSpan.
        switch (spanId) {
          case 1000: {
            restoredSpan = new EvernoteEncryptedTextSpan(in);
            break;
          }
          case 1001: {
            restoredSpan = new EvernoteDecryptedTextSpan(in);
            break;
          }
          case 1002: {
            restoredSpan = new EvernoteReadOnlySpan(in);
            break;
          }
          case 1003: {
            restoredSpan = new EvernoteImageSpan(in);
            break;
          }
          case 1004: {
            restoredSpan = new EvernoteRelativeSizeSpan(in);
            break;
          }
          case 1005: {
            restoredSpan = new HtmlToSpannedConverter.UnsupportedSpan(in);
            break;
          }
          case 1006: {
            restoredSpan = new EvernoteBlockQuoteSpan(in);
            break;
          }
          case 1007: {
            restoredSpan = new EvernoteAbsoluteSizeSpan(in);
            break;
          }
          case 1008: {
            restoredSpan = new EvernoteAlignmentSpan(in);
            break;
          }
        }
        // An id that matches no case leaves restoredSpan null, so the record is logged and not
        // attached.
        if (restoredSpan == null) {
          TaggedLogger.logMessage("invalid custom span id:" + spanId);
          continue;
        }

        // hack to avoid having multiple relative size spans applied to the same text
        if (spanId == 1004) {
          // A plain RelativeSizeSpan with the same proportion is added only when no
          // RelativeSizeSpan or AbsoluteSizeSpan already overlaps start..end. The custom span
          // itself is still set below in every case.
          RelativeSizeSpan[] relativeSpans = spannableText.getSpans(start, end, RelativeSizeSpan.class);
          if (relativeSpans == null || relativeSpans.length == 0) {
            AbsoluteSizeSpan[] absSpans = spannableText.getSpans(start, end, AbsoluteSizeSpan.class);
            if (absSpans == null || absSpans.length == 0) {
              EvernoteRelativeSizeSpan underlyingSpan = (EvernoteRelativeSizeSpan) restoredSpan;
              RelativeSizeSpan fontSizeSpan = new RelativeSizeSpan(underlyingSpan.mProportion);
              spannableText.setSpan(fontSizeSpan, start, end,
                  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
          }
        }

        // Each recognised span is reattached with exclusive-exclusive flags, whatever flags it had
        // when written.
        spannableText.setSpan(restoredSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

      }
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // Null text writes only the 0 flag, which the constructor reads as no text.
    if (mSpanText != null) {
      out.writeInt(1);
      TextUtils.writeToParcel(mSpanText, out, flags);
      // Text without span support gets a count of 0 so the reader stops after the text.
      if (!(mSpanText instanceof Spanned)) {
        out.writeInt(0);
      } else {
        Spanned spannedText = (Spanned) mSpanText;
        // get the custom spans (those that need special treatment when writing to the parcel)
        EvernoteCustomSpan[] foundSpans = spannedText.getSpans(0, spannedText.length(), EvernoteCustomSpan.class);
        if (foundSpans == null || foundSpans.length == 0) {
          // no custom spans
          out.writeInt(0);
        } else {
          // The count must equal the number of records that follow, because the constructor loops
          // exactly that many times.
          out.writeInt(foundSpans.length);
          for (EvernoteCustomSpan customSpan : foundSpans) {
            out.writeInt(customSpan.getSpanId());
            int start = spannedText.getSpanStart(customSpan);
            int end = spannedText.getSpanEnd(customSpan);
            out.writeInt(start);
            out.writeInt(end);
            // The span writes its own fields last. Its Parcel constructor, chosen by getSpanId in
            // the reader, must read them back in the same order.
            customSpan.writeToParcel(out, flags);
          }
        }
      }
    } else {
      out.writeInt(0);
    }
  }

  /**
   * This raw Creator builds instances through the Parcel constructor and returns them as Object.
   */
  public static final Creator CREATOR = new Creator() {
    @Override
    public Object createFromParcel(Parcel in) {
      return new ParcelableSpannedText(in);
    }

    @Override
    public Object[] newArray(int size) {
      return new ParcelableSpannedText[size];
    }
  };
}
