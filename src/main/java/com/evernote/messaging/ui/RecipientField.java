/*
 * Keeps the recipients list and the children of recipientRows in step: recipient i is bubble child
 * i and the entry stays the last child. An add therefore inserts at the new size minus one, and a
 * removal drops child size once the list has shrunk. The constructor builds the views and wires
 * three listeners: editor actions add a recipient, a backspace key-down removes one, and focus
 * changes are forwarded. Each change is reported to activityInterface, which may be set at any
 * time or left null.
 */
package com.evernote.messaging.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.messaging.MessageThreadState;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.ui.widget.BackspaceEditText;
import com.obnevio.discoveryinxiang.ui.FlowLayout;
import com.obnevio.eldaren.R;

import java.util.ArrayList;
import java.util.List;

import tiers.ContactType;

/**
 * Field where recipients are typed: an entry (R.id.bubble_field_edit_text) inside rows that wrap
 * (a FlowLayout in R.id.top_layout); each entry confirmed with the IME action becomes a recipient
 * (phone number -> SMS, else email), shown as a bubble before the entry, which takes a row of its
 * own under them; backspace in an empty entry removes the last one.
 */
public class RecipientField extends LinearLayout {

    /** The screen hosting the field. */
    public interface ActivityInterface {
        void onMessageSent(MessageThreadState state);

        void onKeyboardVisibility(boolean visible);

        void onInputFocusChanged(boolean hasInput);

        void onRecipientsChanged(List<RecipientItem> recipients);

        void onRecipientRemoved(RecipientItem item);

        void onRecipientFieldClosed();
    }

    /**
     * Recipients in the order they were added; duplicates are kept, since adding checks only for
     * blank text.
     */
    protected final List<RecipientItem> recipients = new ArrayList<>();
    protected final LinearLayout topLayout;
    protected final FlowLayout recipientRows;
    protected final BackspaceEditText editText;
    /**
     * Optional; each callback site checks it for null, so events before setActivityInterface are
     * dropped.
     */
    protected ActivityInterface activityInterface;

    public RecipientField(Context context) {
        this(context, null);
    }

    public RecipientField(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        topLayout = new LinearLayout(context);
        topLayout.setId(R.id.top_layout);
        topLayout.setOrientation(HORIZONTAL);
        editText = new BackspaceEditText(context);
        editText.setId(R.id.bubble_field_edit_text);
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        recipientRows = new FlowLayout(context);
        recipientRows.addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        topLayout.addView(recipientRows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(topLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, whatever its actionId, tries to add; true consumes it only
                // when a recipient was added, so blank text leaves the default handling.
                return addTypedRecipient();
            }
        });
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of a delete in an empty entry counts, so its key-up and
                // deletes that still erase typed text fall through; with no recipients the key is
                // not consumed.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                        && editText.length() == 0 && !recipients.isEmpty()) {
                    RecipientItem removed = recipients.remove(recipients.size() - 1);
                    // After the removal, size() equals the removed recipient's old index, which is
                    // also its bubble's child index because bubbles precede the entry.
                    recipientRows.removeViewAt(recipients.size());
                    if (activityInterface != null) {
                        activityInterface.onRecipientRemoved(removed);
                    }
                    return true;
                }
                return false;
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (activityInterface != null) {
                    activityInterface.onInputFocusChanged(hasFocus);
                }
            }
        });
    }

    private boolean addTypedRecipient() {
        // A null Editable counts as empty, and the text is trimmed, so whitespace-only input adds
        // nothing.
        String text = editText.getText() == null ? "" : editText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        RecipientItem item = new RecipientItem();
        item.mContactId = text;
        item.mContactType = Patterns.PHONE.matcher(text).matches() ? ContactType.SMS : ContactType.EMAIL;
        recipients.add(item);
        // With two recipients already present, the third bubble goes in at child 2 and the entry
        // moves to child 3.
        recipientRows.addView(bubbleOf(item), recipients.size() - 1);
        editText.setText("");
        if (activityInterface != null) {
            activityInterface.onRecipientsChanged(getRecipients());
        }
        return true;
    }

    /** A recipient's bubble before the entry: his address, in one line, on a light grey ground. */
    private TextView bubbleOf(RecipientItem item) {
        TextView bubble = new TextView(getContext());
        bubble.setText(item.mContactId);
        bubble.setSingleLine(true);
        bubble.setEllipsize(TextUtils.TruncateAt.END);
        // gap is 4dp in pixels, rounded. At density 2.0 it is 8 px, giving a 240 px maximum width,
        // 16 px side padding, 8 px top and bottom padding, and 8 px top and end margins.
        int gap = Math.round(4 * getResources().getDisplayMetrics().density);
        bubble.setMaxWidth(30 * gap);
        bubble.setPadding(2 * gap, gap, 2 * gap, gap);
        bubble.setBackgroundResource(R.drawable.channel_chip_bg);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = gap;
        params.setMarginEnd(gap);
        bubble.setLayoutParams(params);
        return bubble;
    }

    public void setActivityInterface(ActivityInterface activityInterface) {
        this.activityInterface = activityInterface;
    }

    public List<RecipientItem> getRecipients() {
        // A new list on each call: callers may change it without touching the field, though the
        // items themselves are shared.
        return new ArrayList<>(recipients);
    }
}
