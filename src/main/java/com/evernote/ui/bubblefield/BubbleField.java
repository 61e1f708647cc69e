package com.evernote.ui.bubblefield;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A field of items shown as bubbles above an edit text for a new one (tags, for instance); a tap on
 * a bubble goes to the ItemActionListener. The bubbles scroll once they pass the items container's
 * maximum height.
 */
public class BubbleField<T> extends LinearLayout {

    /** Told when the bubble of an item is tapped. */
    public interface ItemActionListener<T> {
        void onItemAction(T item, View view);
    }

    /** The scrolling container of the bubbles; its height can be capped. */
    public static class ItemsContainer extends ScrollView {
        private int maxHeight = -1;

        public ItemsContainer(Context context) {
            super(context);
        }

        public void setMaxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
            requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (maxHeight >= 0) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private final ItemsContainer itemsContainer;
    private final LinearLayout bubbles;
    private final EditText editText;
    private List<T> items = new ArrayList<>();
    private ItemActionListener<T> actionListener;

    public BubbleField(Context context) {
        this(context, null);
    }

    public BubbleField(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        itemsContainer = new ItemsContainer(context);
        bubbles = new LinearLayout(context);
        bubbles.setOrientation(VERTICAL);
        itemsContainer.addView(bubbles);
        addView(itemsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        editText = new EditText(context);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public ItemsContainer getItemsContainer() {
        return itemsContainer;
    }

    public EditText getEditText() {
        return editText;
    }

    public CharSequence getText() {
        return editText.getText();
    }

    public void setTextHint(String hint) {
        editText.setHint(hint);
    }

    public void setActionListener(ItemActionListener<T> listener) {
        actionListener = listener;
    }

    /** Takes the list of items to show (not a copy: the caller's later changes show on refresh). */
    public void setItems(List<T> newItems) {
        items = newItems;
    }

    /** Builds the bubbles from the items again; with animate, added and removed bubbles animate. */
    public void refresh(boolean animate) {
        bubbles.setLayoutTransition(animate ? new LayoutTransition() : null);
        bubbles.removeAllViews();
        for (final T item : items) {
            TextView bubble = new TextView(getContext());
            bubble.setText(String.valueOf(item));
            bubble.setOnClickListener(view -> {
                if (actionListener != null) {
                    actionListener.onItemAction(item, view);
                }
            });
            bubbles.addView(bubble);
        }
    }
}
