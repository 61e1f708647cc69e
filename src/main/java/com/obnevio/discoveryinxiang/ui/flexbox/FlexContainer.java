/*
 * Declares what a flex layout container exposes to line-building code. This covers its children by
 * index and in reordered order, flex direction, wrap and alignment settings, paddings, child
 * measure specs, and the list of FlexLine objects it holds.
 */
package com.obnevio.discoveryinxiang.ui.flexbox;

import android.view.View;

import java.util.List;

public interface FlexContainer {
    void addFlexLine(FlexLine line);

    void addFlexItemToLine(View view, int index, int indexInLine, FlexLine flexLine);

    void attachViewAt(int index, View view);

    int getAlignContent();

    int getAlignItems();

    int getChildMeasureSpec(int spec, int padding, int childDimension);

    int getChildMeasureSpecForWidth(int spec, int padding, int childDimension);

    int getFlexDirection();

    View getFlexItemAt(int index);

    int getFlexItemCount();

    int getFlexItemIndex(View view);

    /**
     * getFlexLines and setFlexLines read and replace the line list as a whole, while addFlexLine
     * adds a single line and addFlexItemToLine places one view into a given line.
     */
    List<FlexLine> getFlexLines();

    int getFlexWrap();

    int getJustifyContent();

    int getLargestMainSize();

    int getMainAxisDecorationLength(View view, int index, int indexInLine);

    int getMainSizeMode();

    int getPaddingBottom();

    int getPaddingEnd();

    int getPaddingLeft();

    int getPaddingRight();

    int getPaddingStart();

    int getPaddingTop();

    View getReorderedFlexItemAt(int index);

    boolean isMainAxisHorizontal();

    void setFlexLines(List<FlexLine> flexLines);
}
