/*
 * Places children left to right and wraps to a new row when the next child, margins included,
 * would push the row past the width. onMeasure runs the same wrapping to add up row heights: the
 * tallest margin box in each row, plus lineSpacing between rows. onLayout repeats the wrapping to
 * position the children and records how many children each row received. The LayoutParams
 * overrides give children MarginLayoutParams, so both passes can read their margins.
 */
package com.obnevio.discoveryinxiang.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {

  /**
   * Vertical gap between rows in pixels, read from the FlowLayout styleable; 0 when the attribute
   * is absent.
   */
  private int lineSpacing = 0;

  /**
   * Visible-child count for each row from the latest layout pass; rebuilt on every onLayout.
   */
  private List<Integer> lineCounts;

  public FlowLayout(Context context) {
    this(context, null);
  }

  public FlowLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    lineCounts = new ArrayList();
    TypedArray typedArray = context.obtainStyledAttributes(attrs, com.obnevio.eldaren.R.styleable.FlowLayout);
    lineSpacing = typedArray.getDimensionPixelSize(1, 0);
    typedArray.recycle();
  }

  @Override
  protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
    // Wraps the default params so that children added without params still carry margins.
    return new MarginLayoutParams(super.generateDefaultLayoutParams());
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    int paddingLeft = getPaddingLeft();
    int paddingRight = getPaddingRight();
    int paddingTop = getPaddingTop();
    // Full width including padding; lineWidth starts at the padding total, so both sides of the
    // wrap test include padding.
    int width = r - l;
    int horizontalPadding = paddingLeft + paddingRight;
    //Clear the count list in case the layout was changed
    lineCounts.clear();
    //Cur line width, starting with the horizontal padding
    int lineWidth = horizontalPadding;

    //next element top
    int top = paddingTop;
    //next element left
    int left = paddingLeft;
    //Child count for current line
    int childCountForLine = 0;

    //Height of the tallest child in the current line, margins included
    int lineHeight = 0;
    //Lay out each child, wrapping to a new line when it does not fit
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);

      if (child.getVisibility() != GONE) {
        int childWidth = child.getMeasuredWidth();
        int childHeight = child.getMeasuredHeight();
        LayoutParams layoutParams = child.getLayoutParams();
        int rightSpace = 0;
        int leftSpace = 0;
        int topSpace = 0;
        int bottomSpace = 0;
        if (layoutParams instanceof MarginLayoutParams) {
          MarginLayoutParams marginLayoutParams = (MarginLayoutParams) layoutParams;
          leftSpace = marginLayoutParams.leftMargin;
          rightSpace = marginLayoutParams.rightMargin;

          topSpace = marginLayoutParams.topMargin;
          bottomSpace = marginLayoutParams.bottomMargin;
        }
        int horizontalSpacing = childWidth + leftSpace + rightSpace;
        int verticalSpacing = childHeight + topSpace + bottomSpace;
        // Example: width 300, padding 10 on each side, 120 px children with no margins. After two
        // children lineWidth is 260; the third would reach 380 > 300, so it starts a new row at
        // top + tallest height + lineSpacing.
        if (lineWidth + horizontalSpacing > width) {
          lineCounts.add(childCountForLine);
          top += lineHeight + lineSpacing;
          lineWidth = horizontalPadding;
          lineHeight = 0;
          childCountForLine = 0;
          left = paddingLeft;
        }
        // The child sits inside its margins. left then advances by the whole margin box, so the
        // next child's left margin adds to this one's right margin.
        child.layout(left + leftSpace, top + topSpace, left + leftSpace + childWidth,
            top + topSpace + childHeight);

        childCountForLine++;
        if (verticalSpacing > lineHeight) {
          lineHeight = verticalSpacing;
        }
        lineWidth += horizontalSpacing;
        left += horizontalSpacing;
      }
    }

    // Records the last row, which no wrap ever closes.
    lineCounts.add(childCountForLine);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int paddingLeft = getPaddingLeft();
    int paddingRight = getPaddingRight();
    int paddingTop = getPaddingTop();
    int paddingBottom = getPaddingBottom();
    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);

    int horizontalPadding = paddingLeft + paddingRight;
    int lineWidth = horizontalPadding;
    int totalHeight = paddingTop;
    int lineHeight = 0;
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child.getVisibility() != GONE) {
        int rightSpace = 0;
        int leftSpace = 0;
        int topSpace = 0;
        int bottomSpace = 0;
        ViewGroup.LayoutParams lp = child.getLayoutParams();

        //通过getLayoutParams()得到它的LayoutParams,再转换为MarginLayoutParams获得leftMargin、rightMargin等参数。
        if (lp instanceof MarginLayoutParams) {
          // The height used by earlier rows is passed as heightUsed, so under a bounded height
          // spec, children further down get less room. Width used is 0 because each child may take
          // a full row.
          measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, totalHeight - paddingTop);
          MarginLayoutParams marginLayoutParams = (MarginLayoutParams) lp;
          leftSpace = marginLayoutParams.leftMargin;
          rightSpace = marginLayoutParams.rightMargin;

          topSpace = marginLayoutParams.topMargin;
          bottomSpace = marginLayoutParams.bottomMargin;
        } else {
          measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }
        int childMeasuredWidth = child.getMeasuredWidth();
        int childMeasuredHeight = child.getMeasuredHeight();
        int verticalSpacing = childMeasuredHeight + topSpace + bottomSpace;
        int horizontalSpacing = childMeasuredWidth + rightSpace + leftSpace;
        if (lineWidth + horizontalSpacing > widthSize) {
          totalHeight += lineHeight + lineSpacing;
          lineHeight = 0;
          lineWidth = horizontalPadding;
        }
        lineWidth += horizontalSpacing;
        if (verticalSpacing > lineHeight) {
          lineHeight = verticalSpacing;
        }
      }
    }

    //add the height of the last line
    totalHeight += lineHeight;
    // An EXACTLY height wins; otherwise the content height plus bottom padding is used. The width
    // is always the size from the spec.
    int measureHeight = heightMode == MeasureSpec.EXACTLY ? heightSize : totalHeight + paddingBottom;
    setMeasuredDimension(widthSize, measureHeight);
  }

  @Override
  public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
    // Builds margin params from XML so layout_margin values on children are kept.
    return new MarginLayoutParams(getContext(), attrs);
  }

  @Override
  protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
    return new MarginLayoutParams(lp);
  }
}
