package com.evernote.note.composer.richtext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base of the note body editor views; T is the editor the subclass drives. Holds the callbacks the
 * editors report through and the conversion of plain HTML bodies into note content.
 */
public abstract class RichTextComposer<T> extends FrameLayout {

  private static final String ENML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
      + "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">";

  public RichTextComposer(Context context) {
    super(context);
  }

  public RichTextComposer(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /** Told once the composer's content has loaded. */
  public interface ContentCallback {
    void onContentReady();
  }

  /** Told when handwriting has been added to the editor. */
  public interface HandwritingCallback {
    void onHandwritingAdded(boolean inkAdded);
  }

  /** Wraps a body (ENML elements such as en-todo) into a whole note document. */
  public static String toRichText(String body) {
    return ENML_HEADER + "<en-note>" + body + "</en-note>";
  }

  /** Turns an HTML fragment into note content; line breaks between tags are dropped. */
  public static String convertHtml(String html) {
    return toRichText(html.replace("\n", ""));
  }
}
