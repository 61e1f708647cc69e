/*
 * Checks BezierInterpolator. Inputs outside 0..1 clamp to 0 and 1, and control points on the
 * diagonal give the input back. The 0.42/0/0.58/1 curve passes 0.5 at 0.5, lags below it and leads
 * above it. The update listener runs once over calls at 0.4 and 1.
 */
package ui.transition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BezierInterpolatorTest {

    @Test
    public void followsTheCurveBetweenClampedEnds() {
        BezierInterpolator linear = new BezierInterpolator(0.25f, 0.25f, 0.75f, 0.75f);
        assertEquals(0f, linear.getInterpolation(-1f), 0f);
        assertEquals(1f, linear.getInterpolation(2f), 0f);
        assertEquals(0.3f, linear.getInterpolation(0.3f), 0.001f);

        BezierInterpolator ease = new BezierInterpolator(0.42f, 0f, 0.58f, 1f);
        assertEquals(0.5f, ease.getInterpolation(0.5f), 0.01f);
        assertTrue(ease.getInterpolation(0.2f) < 0.2f);
        assertTrue(ease.getInterpolation(0.8f) > 0.8f);

        // A one-element array lets the lambda change the count.
        int[] calls = new int[1];
        ease.setUpdateListener(() -> calls[0]++);
        ease.getInterpolation(0.4f);
        ease.getInterpolation(1f);
        assertEquals(1, calls[0]);
    }
}
