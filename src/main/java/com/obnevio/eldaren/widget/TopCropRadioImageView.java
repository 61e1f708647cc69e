/*
 * Image view that clips its drawing to a shape with four separately sized corners, and can scale
 * its drawable to cover the view from the top-left. onLayout records the view size. onDraw builds
 * a clip path from that size and the four radii, then lets the image view draw. While crop mode is
 * on, setFrame recomputes the image matrix each time the frame changes. setNeedCrop switches
 * between the MATRIX scale type, which setFrame drives, and CENTER_CROP. Radii and crop mode are
 * plain fields, so callers set them before the draw or layout that should use them.
 */
package com.obnevio.eldaren.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 部分圆角  部分根据宽高 css 拉伸
 *
 */
public class TopCropRadioImageView extends AppCompatImageView {

    /**
     * Corner radii in pixels, all starting at 0. Each radius sets how far the straight edges stop
     * short of a corner and how far its curve reaches.
     */
    private int radiusTopLeft = 0;
    private int radiusTopRight = 0;
    private int radiusBottomRight = 0;
    private int radiusBottomLeft = 0;
    /**
     * When true, setFrame scales the drawable through the image matrix; only setNeedCrop changes
     * it.
     */
    private boolean needCrop = false;

    /**
     * Reused on every draw and reset before it is rebuilt.
     */
    private Path clipPath = new Path();
    /**
     * Copied from getWidth and getHeight in onLayout and 0 until the first layout, so with
     * non-negative radii onDraw skips the clip until then.
     */
    private float viewWidth;
    private float viewHeight;

    public TopCropRadioImageView(Context context) {
        super(context);

        // Field initializers have already run, so needCrop is false here and the view starts in
        // CENTER_CROP; the same holds in the other two constructors.
        if (needCrop) {
            setScaleType(ScaleType.MATRIX);
        } else {
            setScaleType(ScaleType.CENTER_CROP);
        }
    }

    public TopCropRadioImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        if (needCrop) {
            setScaleType(ScaleType.MATRIX);
        } else {
            setScaleType(ScaleType.CENTER_CROP);
        }
    }

    public TopCropRadioImageView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        if (needCrop) {
            setScaleType(ScaleType.MATRIX);
        } else {
            setScaleType(ScaleType.CENTER_CROP);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The horizontal room the corners need, checked against the width. The value verticalRoom
        // below is the vertical room, checked against the height.
        int horizontalRoom = Math.max(this.radiusTopLeft, this.radiusBottomLeft) + Math.max(this.radiusTopRight, this.radiusBottomRight);
        int verticalRoom = Math.max(this.radiusTopLeft, this.radiusTopRight) + Math.max(this.radiusBottomLeft, this.radiusBottomRight);
        float width = this.viewWidth;
        boolean fitsWidth = width > ((float) horizontalRoom) && width > ((float) horizontalRoom);
        float height = this.viewHeight;
        boolean fitsHeight = height > ((float) verticalRoom) && height > ((float) verticalRoom);
        // The clip applies only when both sides strictly exceed the room the corners need;
        // otherwise the image draws unclipped. With radius 20 on every corner the room is 40 each
        // way, so a 100x30 view skips the clip.
        if (fitsWidth && fitsHeight) {
            this.clipPath.reset();
            // The path starts just after the top-left corner and runs clockwise. It turns each
            // corner with a quadratic curve whose control point is the corner itself, which rounds
            // that corner over its radius.
            this.clipPath.moveTo((float) this.radiusTopLeft, 0.0f);
            this.clipPath.lineTo(this.viewWidth - ((float) this.radiusTopRight), 0.0f);
            this.clipPath.quadTo(this.viewWidth, 0.0f, this.viewWidth, (float) this.radiusTopRight);
            this.clipPath.lineTo(this.viewWidth, this.viewHeight - ((float) this.radiusBottomRight));
            this.clipPath.quadTo(this.viewWidth, this.viewHeight, this.viewWidth - ((float) this.radiusBottomRight), this.viewHeight);
            this.clipPath.lineTo((float) this.radiusBottomLeft, this.viewHeight);
            this.clipPath.quadTo(0.0f, this.viewHeight, 0.0f, this.viewHeight - ((float) this.radiusBottomLeft));
            this.clipPath.lineTo(0.0f, (float) this.radiusTopLeft);
            this.clipPath.quadTo(0.0f, 0.0f, (float) this.radiusTopLeft, 0.0f);
            // Clipping before super.onDraw keeps what the image view paints inside the path.
            canvas.clipPath(this.clipPath);
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = (float) getWidth();
        viewHeight = (float) getHeight();
    }

    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        // Runs on each frame change before the frame is stored, so the matrix matches the new
        // size; with no drawable or with crop mode off, the scale type alone decides the fit.
        if (getDrawable() != null && needCrop) {
            Matrix matrix = getImageMatrix();
            // Ratio of the new view size to the drawable's intrinsic size on each axis.
            float width = (1.0f * ((float) (right - left))) / ((float) getDrawable().getIntrinsicWidth());
            float height = (((float) (bottom - top)) * 1.0f) / ((float) getDrawable().getIntrinsicHeight());

            // Both axes are scaled by the larger ratio, pivoting at the top-left so the top stays in
            // view. A 300x200 view with a 100x100 image gives ratios 3 and 2, so the scale is 3.
            float scale = width > height ? width : height;
            matrix.setScale(scale, scale, 0, 0);
            setImageMatrix(matrix);

            return super.setFrame(left, top, right, bottom);
        } else {
            return super.setFrame(left, top, right, bottom);
        }
    }

    /**
     * The argument is unboxed, so null throws NullPointerException. Turning crop mode on does not
     * compute the matrix here; that happens on the next setFrame call.
     */
    public void setNeedCrop(Boolean crop) {
        this.needCrop = crop;
        if (needCrop) {
            setScaleType(ScaleType.MATRIX);
        } else {
            setScaleType(ScaleType.CENTER_CROP);
        }
    }

    public void setNeedCrop() {
        setNeedCrop(true);
    }

    /**
     * Sets all four corners alike. No redraw is requested, so the new shape shows on the next
     * draw.
     */
    public void setRadio(int radius) {
        radiusTopLeft = radius;
        radiusTopRight = radius;
        radiusBottomRight = radius;
        radiusBottomLeft = radius;
    }

    /**
     * Arguments run down the left side first (top-left, bottom-left), then the right side
     * (top-right, bottom-right), not clockwise.
     */
    public void setRadio(int radiusTopLeft, int radiusBottomLeft, int radiusTopRight, int radiusBottomRight) {
        this.radiusTopLeft = radiusTopLeft;
        this.radiusBottomLeft = radiusBottomLeft;
        this.radiusTopRight = radiusTopRight;
        this.radiusBottomRight = radiusBottomRight;
    }
}
