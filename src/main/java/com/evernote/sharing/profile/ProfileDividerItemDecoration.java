/*
 * Gives a RecyclerView a gap after each row and paints a divider drawable into it for vertical
 * lists. getItemOffsets adds the drawable's intrinsic height below each child, or its intrinsic
 * width to the right in any other orientation. onDraw paints only in the vertical case, spanning
 * the list's padded width minus the two insets. Horizontal lists therefore get the gap with
 * nothing drawn in it. If the drawable is null, both methods do nothing.
 */
package com.evernote.sharing.profile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a divider drawable below every row, inset by leftInset/rightInset pixels.
 */
public class ProfileDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final int orientation;
    private final int leftInset;
    private final int rightInset;

    public ProfileDividerItemDecoration(Context context, int orientation, int drawableRes, int leftInset, int rightInset) {
        this.divider = ContextCompat.getDrawable(context, drawableRes);
        this.orientation = orientation;
        this.leftInset = leftInset;
        this.rightInset = rightInset;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Without a drawable there is nothing to measure, so no row gets extra space.
        if (divider == null) {
            return;
        }
        // orientation 1 (vertical list): the divider sits below the row, else to its right
        if (orientation == 1) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (divider == null || orientation != 1) {
            return;
        }
        // Example: paddingLeft 16 and leftInset 72 give left 88; width 1080, paddingRight 16 and
        // rightInset 0 give right 1064.
        int left = parent.getPaddingLeft() + leftInset;
        int right = parent.getWidth() - parent.getPaddingRight() - rightInset;
        // Only children currently attached to the list are visited, so drawing cost follows the
        // visible rows rather than the adapter's size.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Each divider starts below the child's bottom margin and is one intrinsic height
            // tall.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(c);
        }
    }
}
