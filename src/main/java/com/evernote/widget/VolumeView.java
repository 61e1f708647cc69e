package com.evernote.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrolling volume meter of the recording panel: one bar per volume sample, newest at the right,
 * and a line where a mark was set. Paused, it ignores new samples.
 */
public class VolumeView extends View {

    private static final float BAR_WIDTH_DP = 3f;

    private final List<Float> levels = new ArrayList<>();
    /** Index into levels of each mark, in the order they were set. */
    private final List<Integer> marks = new ArrayList<>();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean paused;

    public VolumeView(Context context) {
        this(context, null);
    }

    public VolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(Color.rgb(0, 168, 84));
        markPaint.setColor(Color.rgb(255, 152, 0));
        markPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** Adds a sample; volume is 0 for silence and 1 for full height (more is clipped). */
    public void setVolume(float volume) {
        if (paused) {
            return;
        }
        levels.add(Math.max(0f, Math.min(1f, volume)));
        invalidate();
    }

    public void addMark() {
        marks.add(levels.size());
        invalidate();
    }

    /** Throws IndexOutOfBoundsException when there is no mark. */
    public void removeLastMark() {
        marks.remove(marks.size() - 1);
        invalidate();
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void reset() {
        levels.clear();
        marks.clear();
        paused = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float step = BAR_WIDTH_DP * 2 * getResources().getDisplayMetrics().density;
        float barWidth = step / 2;
        float centerY = getHeight() / 2f;
        int visible = (int) (getWidth() / step);
        int first = Math.max(0, levels.size() - visible);
        for (int i = first; i < levels.size(); i++) {
            float x = (i - first) * step;
            float half = Math.max(barWidth / 2, levels.get(i) * centerY);
            canvas.drawRect(x, centerY - half, x + barWidth, centerY + half, barPaint);
        }
        for (int mark : marks) {
            if (mark >= first) {
                float x = (mark - first) * step - barWidth / 2;
                canvas.drawLine(x, 0, x, getHeight(), markPaint);
            }
        }
    }
}
