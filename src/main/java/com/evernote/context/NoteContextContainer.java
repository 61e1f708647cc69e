package com.evernote.context;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

/**
 * The vertical list under a note that holds its context: the education card (when there is one)
 * above the context cards.
 */
public class NoteContextContainer extends LinearLayout {

    private ContextEducationCard educationCard;

    public NoteContextContainer(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public NoteContextContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public NoteContextContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
    }

    /**
     * Replaces what the container showed by the education card (none when null) and, when
     * showCards is true, the cards after it. The new views fade in over fadeInMillis (0 shows them
     * at once). The container is hidden when it has nothing to show.
     */
    public void showCards(ContextEducationCard eduCard, List<ContextCard> cards, boolean showCards, int fadeInMillis) {
        removeAllViews();
        educationCard = eduCard;
        if (eduCard != null) {
            addView(eduCard);
        }
        if (showCards) {
            for (ContextCard card : cards) {
                addView(card);
            }
        }
        setVisibility(getChildCount() > 0 ? View.VISIBLE : View.GONE);
        if (fadeInMillis > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.setAlpha(0f);
                child.animate().alpha(1f).setDuration(fadeInMillis);
            }
        }
    }

    /** Takes the education card away; the container is hidden when no card is left. */
    public void removeEducationCard() {
        if (educationCard == null) {
            return;
        }
        removeView(educationCard);
        educationCard = null;
        if (getChildCount() == 0) {
            setVisibility(View.GONE);
        }
    }
}
