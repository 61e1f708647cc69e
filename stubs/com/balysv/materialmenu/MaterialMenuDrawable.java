// Stand-in for material-menu's MaterialMenuDrawable: a toolbar icon drawn as a burger, back arrow, X or check mark.
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

public class MaterialMenuDrawable extends Drawable {

    public enum IconState { BURGER, ARROW, X, CHECK }

    public enum Stroke {
        REGULAR(3), THIN(2), EXTRA_THIN(1);

        private final int strokeWidthDp;

        Stroke(int strokeWidthDp) {
            this.strokeWidthDp = strokeWidthDp;
        }
    }

    private static final int SIZE_DP = 40;
    private static final int ICON_DP = 20;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private IconState iconState = IconState.BURGER;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        density = context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(stroke.strokeWidthDp * density);
        paint.setColor(color);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public void setIconState(IconState iconState) {
        this.iconState = iconState;
        invalidateSelf();
    }

    public IconState getIconState() {
        return iconState;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        float half = ICON_DP * density / 2;
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        float l = cx - half;
        float r = cx + half;
        float t = cy - half * 0.7f;
        float b = cy + half * 0.7f;
        // Each state is drawn as one fixed shape with no in-between frames. The library's drawable
        // can also morph from one state to another through a transformation value and
        // animateIconState, which this stub does not have.
        switch (iconState) {
            case BURGER:
                canvas.drawLine(l, t, r, t, paint);
                canvas.drawLine(l, cy, r, cy, paint);
                canvas.drawLine(l, b, r, b, paint);
                break;
            case ARROW:
                canvas.drawLine(l, cy, r, cy, paint);
                canvas.drawLine(l, cy, cx, cy - half, paint);
                canvas.drawLine(l, cy, cx, cy + half, paint);
                break;
            case X:
                canvas.drawLine(l, cy - half, r, cy + half, paint);
                canvas.drawLine(l, cy + half, r, cy - half, paint);
                break;
            case CHECK:
                canvas.drawLine(l, cy, cx - half / 3, cy + half * 2 / 3, paint);
                canvas.drawLine(cx - half / 3, cy + half * 2 / 3, r, cy - half * 2 / 3, paint);
                break;
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) (SIZE_DP * density);
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) (SIZE_DP * density);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
