/*
 * Holds layout data for one line of flex items: item counts and indices, flex grow and shrink
 * totals, cross size, baseline, and a running bounding box of its children. The bounding box
 * fields start at extreme sentinels and are widened by updateBounds, one child per call.
 */
package com.obnevio.discoveryinxiang.ui.flexbox;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class FlexLine {
    int crossSize;
    int firstIndex;
    boolean isCrossBounded;
    boolean isLastLine;
    int itemCount;
    List<Integer> itemIndices = new ArrayList<>();
    int itemCountWithFlex;
    int mainEnd;
    int mainPadding;
    int mainStart;
    int maxBaseline;
    /**
     * The bounds start at MIN_VALUE and MAX_VALUE so that the first updateBounds call replaces
     * them with that child's edges.
     */
    int maxBottom = Integer.MIN_VALUE;
    int maxRight = Integer.MIN_VALUE;
    int minLeft = Integer.MAX_VALUE;
    int minTop = Integer.MAX_VALUE;
    float totalFlexGrow;
    float totalFlexShrink;
    int totalLength;

    FlexLine() {
    }

    public int getMainSize() {
        return this.mainEnd - this.mainStart;
    }

    /**
     * Widens the box to cover the child plus its margins, with the four extra values pushed
     * outward. For example, left 50, margin 8 and mode 2 give a left edge of 40. The child's
     * layout params must be a FlexItem, or the cast fails.
     */
    void updateBounds(View child, int mode, int mainSize, int extraPaddingStart, int extraPaddingEnd) {
        FlexItem layoutParams = (FlexItem) child.getLayoutParams();
        this.minLeft = Math.min(this.minLeft, child.getLeft() - layoutParams.getMarginLeft() - mode);
        this.minTop = Math.min(this.minTop, child.getTop() - layoutParams.getMarginTop() - mainSize);
        this.maxRight = Math.max(this.maxRight, child.getRight() + layoutParams.getMarginRight() + extraPaddingStart);
        this.maxBottom = Math.max(this.maxBottom, child.getBottom() + layoutParams.getMarginBottom() + extraPaddingEnd);
    }
}
