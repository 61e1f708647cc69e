/*
 * Eases animation progress along a cubic Bezier curve from (0,0) to (1,1) with control points
 * (f,f2) and (f3,f4). The constructor samples the curve at 60 steps into x and y tables.
 * getInterpolation finds the input among the x samples by binary search and interpolates linearly
 * between the matching y samples, then notifies an optional listener.
 */
package ui.transition;

import android.view.animation.Interpolator;

public class BezierInterpolator implements Interpolator {
    private UpdateListener updateListener;
    private float[] xResults = new float[60];
    private float[] yResults;

    public interface UpdateListener {
        void onUpdate();
    }

    public BezierInterpolator(float f, float f2, float f3, float f4) {
        this.yResults = new float[60];
        // Sample i uses t = i/60, so the last sample sits at t = 59/60. At t = 0.5, x = 0.125 +
        // 0.375(f + f3); for f = f3 = 0.25 that is 0.3125.
        for (int i = 0; i < 60; i++) {
            float f5 = ((float) i) / 60.0f;
            float[] fArr = this.xResults;
            double d = (double) f5;
            float f6 = 1.0f - f5;
            double pow = Math.pow(d, 3.0d);
            fArr[i] = (float) (pow + ((Math.pow(d, 2.0d) * ((double) (f6 * 3.0f)) * ((double) f3)) + (Math.pow((double) f6, 2.0d) * 3.0d * d * ((double) f))));
            float[] fArr2 = this.yResults;
            fArr2[i] = (float) (pow + ((Math.pow(d, 2.0d) * ((double) (f6 * 3.0f)) * ((double) f4)) + (Math.pow((double) f6, 2.0d) * 3.0d * d * ((double) f2))));
        }
    }

    public void setUpdateListener(UpdateListener updateListener2) {
        this.updateListener = updateListener2;
    }

    @Override
    public float getInterpolation(float f) {
        float f2;
        // Clamped inputs return here, before the listener runs.
        if (f <= 0.0f) {
            return 0.0f;
        }
        if (f >= 1.0f) {
            return 1.0f;
        }
        int i = 0;
        int length = this.xResults.length - 1;
        // Narrows i and length to neighbouring samples with xResults[i] <= f < xResults[length],
        // which needs x to grow with i. Inputs past the last sample end with i = 58 and are
        // extrapolated along the last segment.
        while (length - i > 1) {
            int i2 = (length + i) / 2;
            if (f < this.xResults[i2]) {
                length = i2;
            } else {
                i = i2;
            }
        }
        float[] fArr = this.xResults;
        float f3 = fArr[length] - fArr[i];
        // Equal x samples would divide by zero, so the lower y is returned unchanged.
        if (f3 == 0.0f) {
            f2 = this.yResults[i];
        } else {
            f2 = this.yResults[i];
            f2 = ((((f - this.xResults[i]) / f3) * (this.yResults[length] - this.yResults[i])) + f2) - 0.0f;
        }
        if (this.updateListener != null) {
            this.updateListener.onUpdate();
        }
        return f2;
    }
}
