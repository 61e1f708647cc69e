// Stand-in for the zhpan IndicatorView: a row of page dots (circles or rounded bars) that follows a pager's scroll, the current page's dot wider and coloured.
package com.zhpan.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class IndicatorView extends View {
    private static final int STYLE_CIRCLE = 0;
    private static final int SLIDE_NORMAL = 0;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int normalColor = Color.LTGRAY;
    private int checkedColor = Color.DKGRAY;
    private float normalWidth;
    private float checkedWidth;
    private float sliderHeight;
    private float sliderGap;
    private int slideMode = SLIDE_NORMAL;
    private int indicatorStyle = STYLE_CIRCLE;
    private int pageSize;
    private int currentPosition;
    private float slideProgress;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        normalWidth = checkedWidth = sliderHeight = sliderGap = 8 * density;
    }

    public void setSliderColor(int normalColor, int selectedColor) {
        this.normalColor = normalColor;
        this.checkedColor = selectedColor;
    }

    public void setSliderWidth(float normalWidth, float checkedWidth) {
        this.normalWidth = normalWidth;
        this.checkedWidth = checkedWidth;
    }

    public void setSliderHeight(float sliderHeight) {
        this.sliderHeight = sliderHeight;
    }

    /** 0 jumps from page to page; any other mode follows the scroll offset. */
    public void setSlideMode(int slideMode) {
        this.slideMode = slideMode;
    }

    /** 0 draws circles; any other style draws rounded bars. */
    public void setIndicatorStyle(int indicatorStyle) {
        this.indicatorStyle = indicatorStyle;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void notifyDataChanged() {
        requestLayout();
        invalidate();
    }

    /**
     * The app must forward its pager's callbacks here; this stub has no setupWithViewPager, which
     * the library uses to register itself with a pager.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (slideMode != SLIDE_NORMAL && pageSize > 0) {
            currentPosition = position % pageSize;
            slideProgress = currentPosition == pageSize - 1 ? 0f : positionOffset;
            invalidate();
        }
    }

    public void onPageSelected(int position) {
        if (pageSize > 0) {
            currentPosition = position % pageSize;
            slideProgress = 0f;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = pageSize <= 0 ? 0 : (int) Math.ceil(checkedWidth + (pageSize - 1) * (normalWidth + sliderGap));
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize((int) Math.ceil(sliderHeight) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - sliderHeight) / 2;
        float x = getPaddingLeft();
        for (int i = 0; i < pageSize; i++) {
            float share = i == currentPosition ? 1f - slideProgress : i == currentPosition + 1 ? slideProgress : 0f;
            float width = normalWidth + (checkedWidth - normalWidth) * share;
            paint.setColor(blend(normalColor, checkedColor, share));
            rect.set(x, top, x + width, top + sliderHeight);
            if (indicatorStyle == STYLE_CIRCLE) {
                canvas.drawOval(rect, paint);
            } else {
                canvas.drawRoundRect(rect, sliderHeight / 2, sliderHeight / 2, paint);
            }
            x += width + sliderGap;
        }
    }

    private static int blend(int from, int to, float fraction) {
        return Color.argb(
                Math.round(Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * fraction),
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * fraction),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * fraction),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction));
    }
}
