/*
 * Works out each item's insets from its adapter position, the span count and the orientation, and
 * paints the insets in the given color underneath the items. A plain LinearLayoutManager counts as
 * one span, so a vertical list gets only bottom gaps.
 */
package com.obnevio.album.widget.divider;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces the items of a list or grid: {@code width} pixels between columns, {@code height} pixels
 * between rows, none at the outer edges. The gaps are painted in {@code color}.
 */
public class Api21ItemDivider extends RecyclerView.ItemDecoration {
  private final int width;
  private final int height;
  private final Paint paint;

  public Api21ItemDivider(@ColorInt int color, int width, int height) {
    // A negative size is clamped to 0, which means no gap.
    this.width = Math.max(width, 0);
    this.height = Math.max(height, 0);
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(color);
  }

  @Override
  public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                             @NonNull RecyclerView.State state) {
    int position = parent.getChildAdapterPosition(view);
    // A view with no adapter position, for example one being removed, keeps the rect as it was
    // passed in.
    if (position == RecyclerView.NO_POSITION) {
      return;
    }
    int spanCount = 1;
    boolean vertical = true;
    RecyclerView.LayoutManager manager = parent.getLayoutManager();
    // GridLayoutManager extends LinearLayoutManager, so it has to be tested first.
    if (manager instanceof GridLayoutManager) {
      spanCount = ((GridLayoutManager) manager).getSpanCount();
      vertical = ((GridLayoutManager) manager).getOrientation() == RecyclerView.VERTICAL;
    } else if (manager instanceof LinearLayoutManager) {
      vertical = ((LinearLayoutManager) manager).getOrientation() == RecyclerView.VERTICAL;
    }
    int itemCount = state.getItemCount();
    if (vertical) {
      // Taken as position % spanCount, as if each item fills exactly one span.
      int column = position % spanCount;
      // Each column gives up an equal share of the gaps, so all cells keep the same width.
      outRect.left = column * width / spanCount;
      // For example, with width 12 and 3 spans the columns get left/right insets of 0/8, 4/4 and
      // 8/0, so each gap totals 12.
      outRect.right = width - (column + 1) * width / spanCount;
      // The last row holds itemCount % spanCount items, or a full row when that remainder is 0.
      // For example, 7 items in 3 spans put only position 6 there, and 6 items put positions 3 to
      // 5 there.
      boolean lastRow = position >= itemCount - (itemCount % spanCount == 0 ? spanCount : itemCount % spanCount);
      outRect.bottom = lastRow ? 0 : height;
    } else {
      // Horizontal layouts use the same split with rows and columns swapped: height is shared
      // across rows and only the last column gets no right gap.
      int row = position % spanCount;
      outRect.top = row * height / spanCount;
      outRect.bottom = height - (row + 1) * height / spanCount;
      boolean lastColumn = position >= itemCount - (itemCount % spanCount == 0 ? spanCount : itemCount % spanCount);
      outRect.right = lastColumn ? 0 : width;
    }
  }

  @Override
  public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
    // A color of 0 is fully transparent, so nothing would show and drawing is skipped.
    if (paint.getColor() == 0) {
      return;
    }
    RecyclerView.LayoutManager manager = parent.getLayoutManager();
    if (manager == null) {
      return;
    }
    Rect offsets = new Rect();
    for (int i = 0; i < parent.getChildCount(); i++) {
      View child = parent.getChildAt(i);
      // Fills offsets with this child's decoration insets.
      manager.calculateItemDecorationsForChild(child, offsets);
      int left = child.getLeft();
      int top = child.getTop();
      int right = child.getRight();
      int bottom = child.getBottom();
      if (offsets.bottom > 0) {
        // The band under a child is widened by its side insets so that it also covers the corner
        // where a row gap and a column gap meet.
        canvas.drawRect(left - offsets.left, bottom, right + offsets.right, bottom + offsets.bottom, paint);
      }
      if (offsets.right > 0) {
        canvas.drawRect(right, top, right + offsets.right, bottom, paint);
      }
    }
  }
}
