/*
 * Builds a banner row in code: an icon, a message that takes the remaining width, then a
 * right-hand group holding a spinner and two buttons. The constructor ends with reset, so a new
 * banner starts with only the empty message visible. The setters then reveal parts one at a time.
 * All button setters go through showButton, which is also what makes the right-hand group visible.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnevio.eldaren.R;

/**
 * Banner shown across the top of a screen: an optional icon, a message, an optional spinner and
 * up to two buttons on its right side. {@link #reset()} brings it back to a bare, visible message.
 */
public class TopStaticBannerView extends LinearLayout {

    private final ImageView leftIcon;
    private final TextView message;
    private final ProgressBar progressSpinner;
    private final LinearLayout rightSide;
    private final Button negativeButton;
    private final Button positiveButton;

    public TopStaticBannerView(Context context) {
        this(context, null);
    }

    public TopStaticBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        leftIcon = new ImageView(context);
        // Ids let these children be found with findViewById from outside the class.
        leftIcon.setId(R.id.left_icon);
        addView(leftIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        message = new TextView(context);
        message.setId(R.id.banner_message);
        // Zero width with weight 1 gives the message all the width left after the icon and the
        // right side, so long text wraps instead of pushing the buttons off.
        addView(message, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        rightSide = new LinearLayout(context);
        rightSide.setId(R.id.right_side);
        rightSide.setGravity(Gravity.CENTER_VERTICAL);
        addView(rightSide, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        progressSpinner = new ProgressBar(context);
        progressSpinner.setId(R.id.progress_spinner);
        rightSide.addView(progressSpinner);
        negativeButton = new Button(context);
        rightSide.addView(negativeButton);
        positiveButton = new Button(context);
        rightSide.addView(positiveButton);
        // reset must run last because it touches every field assigned above.
        reset();
    }

    /** Hides the icon, spinner and buttons, clears the message and shows the banner. */
    public void reset() {
        leftIcon.setVisibility(GONE);
        progressSpinner.setVisibility(GONE);
        // Hiding the group as well as each child means a later single showButton call reveals just
        // that one button.
        rightSide.setVisibility(GONE);
        negativeButton.setVisibility(GONE);
        positiveButton.setVisibility(GONE);
        // Undoes the wider minimum that setLargeButton may have set, by copying the negative
        // button's minimum width. This class never changes that value.
        positiveButton.setMinWidth(negativeButton.getMinWidth());
        message.setText(null);
        // Also brings the banner back if setHidden(true) had hidden it.
        setHidden(false);
    }

    public void setMessage(int resId) {
        message.setText(resId);
    }

    public void setTextColor(int color) {
        message.setTextColor(color);
    }

    public void setNegativeButton(int textRes, View.OnClickListener listener) {
        // Leaves the other button alone, so calling this and setPositiveButton shows both buttons.
        showButton(negativeButton, textRes, listener);
    }

    public void setPositiveButton(int textRes, View.OnClickListener listener) {
        showButton(positiveButton, textRes, listener);
    }

    /** One button that takes the whole right side. */
    public void setLargeButton(int textRes, View.OnClickListener listener) {
        negativeButton.setVisibility(GONE);
        showButton(positiveButton, textRes, listener);
        // Sets the minimum width to a third of the screen width in pixels, for example 360px on a
        // 1080px-wide display. reset puts it back.
        positiveButton.setMinWidth(getResources().getDisplayMetrics().widthPixels / 3);
    }

    /** One plain button on the right side. */
    public void setNormalButton(int textRes, View.OnClickListener listener) {
        negativeButton.setVisibility(GONE);
        // Unlike setLargeButton, this keeps the positive button's current minimum width, so after
        // setLargeButton the button stays wide until reset.
        showButton(positiveButton, textRes, listener);
    }

    public void setHidden(boolean hidden) {
        setVisibility(hidden ? GONE : VISIBLE);
    }

    private void showButton(Button button, int textRes, View.OnClickListener listener) {
        button.setText(textRes);
        button.setOnClickListener(listener);
        button.setVisibility(VISIBLE);
        // Showing any one button also shows the group, which reset hides again.
        rightSide.setVisibility(VISIBLE);
    }
}
