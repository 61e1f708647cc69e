/*
 * A Handler-driven timer turns an ImageView's content by a fixed angle per frame. Message 1
 * advances the angle, invalidates and reschedules itself, but only while spinning, window focus,
 * attachment and visibility all hold; message 2 drops any pending frame. startSpinning, regaining
 * focus and becoming visible restart the chain, while stopSpinning, hiding and detaching end it.
 * draw applies the current angle around a pivot that styled attributes give either in pixels or as
 * a fraction of the view's size.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.evernote.util.CommonUtils;
import logging.TaggedLogger;

/**
 * An ImageView that rotates its content step by step around a pivot point.
 */
public class RotatingImageView extends ImageView
{
    /**
     * Current angle in degrees, kept between 0 and 360 minus one step.
     */
    protected float rotation;

    protected float rotationStep;

    protected boolean spinning;

    protected boolean attached;

    /**
     * Starts false, so no frame advances until the window reports focus.
     */
    protected boolean windowFocused;

    /**
     * When true, pivotX is a fraction of the width applied at draw time; otherwise it is in
     * pixels.
     */
    boolean pivotXRelative;

    boolean pivotYRelative;

    float pivotX;

    float pivotY;

    int stepCount;

    int frameDelay;

    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case 1:
                // If any condition fails, the frame is not rescheduled and the chain ends until
                // something calls scheduleFrame again.
                if (spinning && windowFocused && attached && getVisibility() == VISIBLE)
                {
                    rotation += rotationStep;

                    // Wraps before a full turn. Example: 12 steps give 30 degrees; 300 becomes
                    // 330, which is not above 330 and stays, then 360 is above 330 and resets to
                    // 0, so the angles 0 to 330 are drawn.
                    if (rotation > 360f - rotationStep)
                    {
                        rotation = 0f;
                    }
                    invalidate();
                    scheduleFrame();
                }
                break;

            case 2:
                removeMessages(1);
                break;
            }
        }
    };

    static
    {
        TaggedLogger.forClass(RotatingImageView.class);
    }

    protected void scheduleFrame()
    {
        // Removing first keeps at most one frame message pending, so repeated calls do not speed
        // up the animation.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, frameDelay);
    }

    @Override
    public void setVisibility(int visibility)
    {
        // Read before super.setVisibility so the comparison is made against the old value.
        boolean changed = visibility != getVisibility();
        super.setVisibility(visibility);
        if (visibility == VISIBLE)
        {
            // Only a real change to VISIBLE restarts from angle 0; a call while already visible
            // leaves the animation as it is.
            if (changed)
            {
                rotation = 0.0f;
                scheduleFrame();
            }
        }
        else
        {
            handler.sendEmptyMessage(2);
        }
    }

    public void startSpinning()
    {
        // The guard keeps a second call from pushing back the pending frame.
        if (!spinning)
        {
            spinning = true;
            scheduleFrame();
        }
    }

    public void stopSpinning()
    {
        // Pending frames are removed at once, and with spinning false any frame that still arrives
        // does nothing.
        spinning = false;
        handler.removeMessages(1);
    }

    public RotatingImageView(Context context)
    {
        super(context);
        // Defaults are 12 steps and 150 ms per frame, the same values the attribute constructor
        // falls back to.
        stepCount = 12;
        frameDelay = 150;
        initDrawable();
    }

    private void initDrawable()
    {
        // Degrees per frame; 12 steps give 30.
        rotationStep = (360f / stepCount);

        // Only the drawable present at construction gets filtering and anti-aliasing; one set
        // later is not changed here.
        Drawable drawable = getDrawable();
        if (drawable != null)
        {
            drawable.setFilterBitmap(true);
            if (drawable instanceof BitmapDrawable)
            {
                ((BitmapDrawable) drawable).setAntiAlias(true);
            }
        }
    }

    public RotatingImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public RotatingImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // Indices into CommonUtils.frameAnimationAttrs as used below: 0 frame delay, 1 step count,
        // 2 pivot x, 3 pivot y.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, CommonUtils.frameAnimationAttrs, defStyle, 0);
        TypedValue tema = typedArray.peekValue(2);
        boolean pXRel = false;
        float pX = 0f;
        // A value of type 6 is read with getFraction and marked relative, so 50% becomes 0.5 and
        // is later scaled by the width; any other value is read as a float in pixels, and a
        // missing one leaves the pivot at 0.
        if (tema != null && tema.type == 6)
        {
            pX = tema.getFraction(1.0F, 1.0F);
            pXRel = true;
        }
        else if (tema != null)
            pX = tema.getFloat();
        TypedValue tema2 = typedArray.peekValue(3);
        boolean pYRel = false;
        float pY = 0f;
        if (tema2 != null && tema2.type == 6)
        {
            pY = tema2.getFraction(1.0F, 1.0F);
            pYRel = true;
        }
        else if (tema2 != null)
            pY = tema2.getFloat();
        int stepC = typedArray.getInt(1, 12);
        int dela = typedArray.getInt(0, 150);
        typedArray.recycle();
        // The fields are assigned after recycle, and initDrawable needs stepCount already set to
        // compute the step.
        pivotXRelative = pXRel;
        pivotX = pX;
        pivotYRelative = pYRel;
        pivotY = pY;
        stepCount = stepC;
        frameDelay = dela;
        initDrawable();
    }

    @Override
    public void draw(Canvas canvas)
    {
        // Saving the canvas confines the rotation to this view's drawing; restoreToCount undoes it
        // afterwards.
        int i = canvas.save();
        float pivotX2;
        float pivotY2;
        // Relative pivots are resolved on every draw, so they follow size changes. Example: 0.5 on
        // a 48 px wide view puts the pivot at x 24.
        if (pivotXRelative)
            pivotX2 = (pivotX * getWidth());
        else
            pivotX2 = pivotX;
        if (pivotYRelative)
            pivotY2 = (pivotY * getHeight());
        else
            pivotY2 = pivotY;
        canvas.rotate(rotation, pivotX2, pivotY2);
        super.draw(canvas);
        canvas.restoreToCount(i);
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        attached = false;
        // Detaching also clears spinning, so startSpinning must be called again after reattaching
        // for the animation to resume.
        spinning = false;
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus)
    {
        super.onWindowFocusChanged(hasWindowFocus);
        windowFocused = hasWindowFocus;
        if (hasWindowFocus)
        {
            // Regaining focus resumes a stopped chain; if spinning is false, the scheduled frame
            // does nothing and is not repeated.
            scheduleFrame();
        }
    }
}
