/*
 * Base Activity for material message dialogs. ensureViews inflates the layout once, using an id
 * that subclasses may override, and binds the shared views. Every text helper goes through
 * showTextView, which calls ensureViews first, sets the text and makes the view visible. The back
 * key, DismissClickListener and a touch outside the dialog all close through dismissDialog, which
 * first marks the subclass's message as dismissed when it names one.
 */
package com.evernote.ui.dialog;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evernote.messages.MessageManager;
import com.evernote.messages.MessageType;
import com.evernote.ui.InterceptableRelativeLayout;
import com.evernote.ui.TouchInterceptor;
import com.evernote.ui.helper.ScreenUtils;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.ui.widget.ScalableTextAppearanceSpan;
import com.evernote.util.StringUtils;
import com.obnevio.eldaren.R;

import logging.TaggedLogger;

public abstract class MaterialDialogActivity extends LockableActivity implements TouchInterceptor {
  protected static final TaggedLogger logger = TaggedLogger.forClass(MaterialDialogActivity.class);

  /**
   * Non-null once the views are inflated; ensureViews treats it as the inflated flag.
   */
  protected InterceptableRelativeLayout baseLayout = null;
  protected ViewGroup dialogView = null;
  protected ScrollView scrollView = null;

  /**
   * Key of the message shown by this dialog, or null.
   */
  public abstract MessageType.MessageKey getMessageId();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ensureViews();
  }

  protected int getLayoutId() {
    return R.layout.material_dialog_layout;
  }

  protected void ensureViews() {
    // Repeated calls return here, so the helpers can call this freely.
    if (baseLayout != null) {
      return;
    }
    setContentView(getLayoutId());
    baseLayout = (InterceptableRelativeLayout) findViewById(R.id.base_layout);
    // Touches on the base layout are routed to interceptTouchEvent.
    baseLayout.setTouchInterceptor(this);
    dialogView = (ViewGroup) findViewById(R.id.date_picker_dialog);
    scrollView = (ScrollView) findViewById(R.id.scroll_view);
  }

  /**
   * Clearing baseLayout makes ensureViews call setContentView again and rebind all three view
   * fields.
   */
  protected void resetViews() {
    baseLayout = null;
    dialogView = null;

    ensureViews();
  }

  /**
   * viewRes must name a TextView or a subclass such as the button views. A view hidden in the
   * layout is shown here.
   */
  protected View showTextView(int viewRes, CharSequence content) {
    ensureViews();
    View view = findViewById(viewRes);
    ((TextView) view).setText(content);
    view.setVisibility(View.VISIBLE);
    return view;
  }

  protected TextView showMessageRes(int stringRes) {
    return showMessage(getString(stringRes));
  }

  protected TextView showMessage(CharSequence content) {
    return (TextView) showTextView(com.bun.miitmdid.R.id.message, content);
  }

  protected TextView showLinkableMessage(CharSequence content, boolean movement) {
    TextView messageView = (TextView) showTextView(com.bun.miitmdid.R.id.message, content);
    if (movement) {
      messageView.setMovementMethod(LinkMovementMethod.getInstance());
    }
    return messageView;
  }

  public TextView showMessageWithLink(String messageString, int targetRes, ScalableTextAppearanceSpan onClickListener, ScalableTextAppearanceSpan secondaryOnClickListener) {
    String highlightString = getString(targetRes);
    CharSequence boldSpannable;
    // With an empty message or target string, the message is shown as it is. Otherwise both
    // strings and the two spans go to StringUtils.highlight.
    if (!TextUtils.isEmpty(messageString) && !TextUtils.isEmpty(highlightString)) {
      boldSpannable = StringUtils.highlight(messageString, highlightString, onClickListener, secondaryOnClickListener);
    } else {
      boldSpannable = messageString;
    }
    return (TextView) showTextView(com.bun.miitmdid.R.id.message, boldSpannable);
  }

  protected TextView showTitle(CharSequence title) {
    return (TextView) showTextView(R.id.title, title);
  }

  protected TextView showTitleRes(int stringRes) {
    return (TextView) showTextView(R.id.title, getString(stringRes));
  }

  protected TextView setTitleText(CharSequence title) {
    return showTitle(title);
  }

  protected TextView setTitleRes(int stringRes) {
    return showTitleRes(stringRes);
  }

  @Override
  public void onBackPressed() {
    dismissDialog();
  }

  /**
   * Marks the message of this dialog as dismissed and finishes this Activity.
   */
  protected void dismissDialog() {
    MessageType.MessageKey key = getMessageId();
    // A null key skips the state update and only finishes.
    if (key != null) {
      MessageManager.getInstance().setState(key, MessageType.CardState.DISMISSED, false);
    }
    finish();
  }

  protected void setPositiveButton(CharSequence title, View.OnClickListener onClickListener) {
    showTextView(R.id.positive_button, title);
    // The listener is set after showTextView, which guarantees the view is inflated.
    findViewById(R.id.positive_button).setOnClickListener(onClickListener);
  }

  protected void setPositiveButtonRes(int stringRes, View.OnClickListener onClickListener) {
    showTextView(R.id.positive_button, getString(stringRes));
    findViewById(R.id.positive_button).setOnClickListener(onClickListener);
  }

  protected void setNegativeButtonRes(int stringRes, View.OnClickListener onClickListener) {
    showTextView(R.id.negative_button, getString(stringRes));
    findViewById(R.id.negative_button).setOnClickListener(onClickListener);
  }

  protected void setScrollPadding(int paddingDp) {
    // Pads all four sides equally. This method does not call ensureViews, so it relies on onCreate
    // having bound scrollView.
    int padding = ScreenUtils.dpToPx(paddingDp);
    scrollView.setPadding(padding, padding, padding, padding);
  }

  public class DismissClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      dismissDialog();
    }
  }

  @Override
  public boolean interceptTouchEvent(MotionEvent ev) {
    Rect rectf = new Rect();
    dialogView.getGlobalVisibleRect(rectf);
    // Tests the event's x and y against the dialog's visible rect. A point outside dismisses the
    // dialog, which also marks the message dismissed; the method returns false in every case.
    boolean onDialog = rectf.contains((int) ev.getX(), (int) ev.getY());
    if (!onDialog) {
      dismissDialog();
    }
    return false;
  }
}
