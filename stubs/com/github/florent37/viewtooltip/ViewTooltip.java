// Stand-in for ViewTooltip: a speech-bubble tip with text, shown next to a view of an activity and hidden on request or after a delay.
package com.github.florent37.viewtooltip;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ViewTooltip {

    public enum Position { LEFT, RIGHT, TOP, BOTTOM }

    private final Activity activity;
    private final View target;
    private Position position = Position.BOTTOM;
    private String text = "";
    private int textColor = Color.WHITE;
    private int color = Color.BLACK;
    private int corner = 30;
    private boolean autoHide = true;
    private long duration = 4000;

    private ViewTooltip(Activity activity, View target) {
        this.activity = activity;
        this.target = target;
    }

    public static ViewTooltip on(Activity activity, View view) {
        return new ViewTooltip(activity, view);
    }

    public ViewTooltip position(Position position) {
        this.position = position;
        return this;
    }

    public ViewTooltip text(String text) {
        this.text = text;
        return this;
    }

    public ViewTooltip textColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public ViewTooltip color(int color) {
        this.color = color;
        return this;
    }

    public ViewTooltip corner(int corner) {
        this.corner = corner;
        return this;
    }

    public ViewTooltip autoHide(boolean autoHide, long duration) {
        this.autoHide = autoHide;
        this.duration = duration;
        return this;
    }

    /** Adds the tip to the activity's content view, next to the target once it is laid out. */
    public TooltipView show() {
        // The tip appears at once, and autoHide removes it with no fade. ViewTooltip itself
        // animates tips in and out by default and can call display and hide listeners, which this
        // stub lacks.
        final TooltipView tooltip = new TooltipView(activity, this);
        final ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(tooltip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tooltip.post(() -> tooltip.place(content));
        if (autoHide) {
            tooltip.postDelayed(tooltip::close, duration);
        }
        return tooltip;
    }

    /**
     * Tapping the tip does nothing here, while ViewTooltip can close it on a click through
     * clickToHide.
     */
    public static class TooltipView extends View {
        private static final int ARROW_DP = 8;
        private static final int PADDING_DP = 10;

        private final ViewTooltip tooltip;
        private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float density;
        private StaticLayout layout;

        TooltipView(Context context, ViewTooltip tooltip) {
            super(context);
            this.tooltip = tooltip;
            density = context.getResources().getDisplayMetrics().density;
            textPaint.setColor(tooltip.textColor);
            // Text size is fixed at 14sp here, while ViewTooltip lets callers set it with
            // textSize.
            textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
            bubblePaint.setColor(tooltip.color);
        }

        private int arrow() {
            return (int) (ARROW_DP * density);
        }

        private int padding() {
            return (int) (PADDING_DP * density);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int maxWidth = getResources().getDisplayMetrics().widthPixels * 2 / 3;
            int textWidth = (int) Math.min(maxWidth, Math.ceil(textPaint.measureText(tooltip.text)));
            layout = StaticLayout.Builder.obtain(tooltip.text, 0, tooltip.text.length(), textPaint, Math.max(1, textWidth))
                    .setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
            boolean vertical = tooltip.position == Position.TOP || tooltip.position == Position.BOTTOM;
            int width = layout.getWidth() + 2 * padding() + (vertical ? 0 : arrow());
            int height = layout.getHeight() + 2 * padding() + (vertical ? arrow() : 0);
            setMeasuredDimension(width, height);
        }

        void place(ViewGroup parent) {
            int[] targetLocation = new int[2];
            int[] parentLocation = new int[2];
            tooltip.target.getLocationInWindow(targetLocation);
            parent.getLocationInWindow(parentLocation);
            float x = targetLocation[0] - parentLocation[0];
            float y = targetLocation[1] - parentLocation[1];
            switch (tooltip.position) {
                case BOTTOM:
                    x += (tooltip.target.getWidth() - getWidth()) / 2f;
                    y += tooltip.target.getHeight();
                    break;
                case TOP:
                    x += (tooltip.target.getWidth() - getWidth()) / 2f;
                    y -= getHeight();
                    break;
                case LEFT:
                    x -= getWidth();
                    y += (tooltip.target.getHeight() - getHeight()) / 2f;
                    break;
                case RIGHT:
                    x += tooltip.target.getWidth();
                    y += (tooltip.target.getHeight() - getHeight()) / 2f;
                    break;
            }
            setTranslationX(Math.max(0, Math.min(x, parent.getWidth() - getWidth())));
            setTranslationY(Math.max(0, y));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int arrow = arrow();
            RectF bubble = new RectF(0, 0, getWidth(), getHeight());
            Path path = new Path();
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            switch (tooltip.position) {
                case BOTTOM:
                    bubble.top += arrow;
                    path.moveTo(cx - arrow, arrow);
                    path.lineTo(cx, 0);
                    path.lineTo(cx + arrow, arrow);
                    break;
                case TOP:
                    bubble.bottom -= arrow;
                    path.moveTo(cx - arrow, getHeight() - arrow);
                    path.lineTo(cx, getHeight());
                    path.lineTo(cx + arrow, getHeight() - arrow);
                    break;
                case LEFT:
                    bubble.right -= arrow;
                    path.moveTo(getWidth() - arrow, cy - arrow);
                    path.lineTo(getWidth(), cy);
                    path.lineTo(getWidth() - arrow, cy + arrow);
                    break;
                case RIGHT:
                    bubble.left += arrow;
                    path.moveTo(arrow, cy - arrow);
                    path.lineTo(0, cy);
                    path.lineTo(arrow, cy + arrow);
                    break;
            }
            path.close();
            canvas.drawRoundRect(bubble, tooltip.corner, tooltip.corner, bubblePaint);
            canvas.drawPath(path, bubblePaint);
            canvas.save();
            canvas.translate(bubble.left + padding(), bubble.top + padding());
            layout.draw(canvas);
            canvas.restore();
        }

        /** Removes the tip from the screen. */
        public void close() {
            // The view is removed at once. ViewTooltip's close fades the tip out first.
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                parent.removeView(this);
            }
        }
    }
}
