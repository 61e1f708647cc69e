/*
 * Draws a row of small dots that shows which banner image is active. updateIndicator grows or
 * shrinks the children to match the image count, linking each 4 dp dot to its neighbours in a
 * packed horizontal chain so the row sits centred between the parent's edges. currentIndex
 * remembers which dot is lit. setAdapter and setViewPager attach listeners to a RecyclerView or a
 * ViewPager that move the lit dot as the user scrolls, and these listeners share currentIndex with
 * updateIndicator.
 */
package com.obnevio.discoveryinxiang.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evernote.ui.helper.ScreenUtils;
import com.obnevio.eldaren.R;
import logging.TaggedLogger;
import text2.AppUtils;

public class FeedsBannerIndicator extends ConstraintLayout {

  /**
   * Index of the lit dot; written by updateIndicator and both scroll listeners, and read to
   * unlight the previous dot.
   */
  private int currentIndex;

  public FeedsBannerIndicator(Context context) {
    this(context, null, 0);
  }

  public FeedsBannerIndicator(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public FeedsBannerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void setIndicatorSize(int size) {
  }

  /**
   * 根据 count 和 activeIndex 更新 indicator 表现
   * @param count 界面上总共有多少张图片
   * @param activeIndex 正在被操作的界面那一张是第几张图片
   */
  public void updateIndicator(int count, int activeIndex) {
      // An active index at or beyond count is ignored entirely.
      if (count <= activeIndex) return;
      // When the dot count already matches, the method returns before currentIndex is touched. It
      // therefore changes the selection only when the count changes; otherwise the scroll
      // listeners move the highlight.
      int childCount = getChildCount();
      /** 图片 count 未变则无需更新*/
      if (childCount == count) return;
      /** 更新 currentIndex 为本次的 activeIndex */
      int previousIndex = currentIndex;
      currentIndex = activeIndex;
      // Example: with 3 dots and count 5, dots 3 and 4 are added. Dot 2 drops its right-to-parent
      // constraint and points right to dot 3, which then points to dot 4, so only the last dot
      // stays tied to the parent's right edge.
      if (childCount < count) {
        /**
         * 1. 往 ConstraintLayout 内添加 view
         * 2. 重新布置 ConstraintLayout 内的 view 位置
         * 3. 设置当前 activeIndex 的选中状态
         */
        /** 添加子view */
        for (int i = childCount; i < count; i++) {
          boolean selected = activeIndex == i;
          View view = new View(getContext());
          // A generated id lets neighbouring dots reference this one in their constraints.
          view.setId(View.generateViewId());
          view.setBackgroundResource(R.drawable.feeds_banner_dot_selector);
          view.setSelected(selected);
          LayoutParams layoutParams = new LayoutParams(ScreenUtils.dpToPx(4.0f), ScreenUtils.dpToPx(4.0f));
          View lastView = i == 0 ? null : getChildAt(i - 1);
          // The first dot anchors the chain's left end and carries the chain style, which
          // ConstraintLayout reads from the chain head.
          if (i == 0) {
            /** 向左对齐 ConstraintLayout */
            layoutParams.leftToLeft = LayoutParams.PARENT_ID;
            /** 点紧凑排列成链 */
            layoutParams.horizontalChainStyle = LayoutParams.CHAIN_PACKED;
          } else if (lastView != null) {
            /** 向左对齐上一个点 */
            layoutParams.leftToRight = lastView.getId();
          }
          layoutParams.leftMargin = layoutParams.rightMargin = ScreenUtils.dpToPx(2.5f);
          /** 右对齐 parent */
          layoutParams.rightToRight = LayoutParams.PARENT_ID;
          if (i != 0 && lastView != null) {
            /** 该点非第一个点, 更新上一个点的约束 */
            LayoutParams params = (LayoutParams) lastView.getLayoutParams();
            /** 若右边对齐仍为 parent 则取消该约束 */
            if (params.rightToRight == LayoutParams.PARENT_ID) {
              params.rightToRight = LayoutParams.UNSET;
            }
            /** 将上一个点 layoutParams 配置为向右对齐该点*/
            params.rightToLeft = view.getId();
            lastView.setLayoutParams(params);
          }
          addView(view, layoutParams);
        }
        // Only dots that existed before are updated here; new dots got their state when they were
        // created.
        if (previousIndex < childCount) {
          getChildAt(previousIndex).setSelected(false);
        }
        if (activeIndex >= 0 && activeIndex < childCount) {
          getChildAt(activeIndex).setSelected(true);
        }

      } else {
        /**
         * 1. 移除超出图片 count 范围的点
         * 2. 根据 currentIndex 和 activeIndex 设置是否选中
         * 3. 最后一个点改为右对齐 parent
         */
        /** 移除多余的子view */
        int index = childCount - 1;
        // Removes from the end: with 5 dots and count 3 the loop runs twice, removing index 4 and
        // then index 3.
        for (int i = childCount - count; i > 0; i--) {
          removeViewAt(index--);
        }
        View view = getChildAt(count - 1);
        if (previousIndex < getChildCount()) {
          /** 取消 currentIndex 对应的点的选中状态 */
          getChildAt(previousIndex).setSelected(false);
        }
        /** 设置当前 activeIndex 对应的点的选中状态 */
        getChildAt(activeIndex).setSelected(true);
        /** 最后一个点右对齐 parent */
        LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
        // The new last dot still pointed right to a removed dot, so it is re-anchored to the
        // parent's right edge to close the chain.
        layoutParams.rightToLeft = LayoutParams.UNSET;
        layoutParams.rightToRight = LayoutParams.PARENT_ID;
        view.setLayoutParams(layoutParams);
      }
  }

  /** RecyclerView 场景 */
  public void setAdapter(RecyclerView recyclerView) {
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
          super.onScrolled(recyclerView, dx, dy);

          int offset = recyclerView.computeHorizontalScrollOffset();
          int extent = recyclerView.computeHorizontalScrollExtent();
          int range  = recyclerView.computeHorizontalScrollRange();
          /** 滚动监听方式获取当前焦点 activeIndex */
          int newIndex = (int) ((offset + extent / 2) * 1f / range * getChildCount());
          TaggedLogger.logInfo(AppUtils.concatWithInt("FeedsBannerIndicator_onScrollStateChanged index: ", newIndex));
          // An unchanged or out-of-range index leaves the dots as they are.
          if (newIndex != currentIndex && newIndex >= 0 && newIndex < getChildCount()) {
            /** 设置当前 activeIndex 对应的点的选中状态 */
            getChildAt(newIndex).setSelected(true);
            /** 取消上一个 activeIndex 对应的点的选中状态 */
            getChildAt(currentIndex).setSelected(false);
            /** 更新 currentIndex, 该变量持有上一次的 activeIndex*/
            currentIndex = newIndex;
          }
        }
      });
    }

    /** ViewPager 场景 */
    public void setViewPager(ViewPager viewPager) {
      viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
          // No dots means nothing to light, and this also avoids a modulo by zero below.
          if (getChildCount() == 0) return;
          /** 对子 view 数量取余数得到点的位置 */
          int newIndex = position % getChildCount();
          if (newIndex != currentIndex && newIndex >= 0 && newIndex < getChildCount()) {
            /** 设置当前 activeIndex 对应的点的选中状态 */
            getChildAt(newIndex).setSelected(true);
            /** 取消上一个 activeIndex 对应的点的选中状态 */
            getChildAt(currentIndex).setSelected(false);
            /** 更新 currentIndex, 该变量持有上一次的 activeIndex */
            currentIndex = newIndex;
          }
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
      });
  }
}
