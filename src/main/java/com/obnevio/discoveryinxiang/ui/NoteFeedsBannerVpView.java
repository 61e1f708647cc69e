/*
 * Advances a ViewPager one page every 2 seconds through a self-repeating Handler message, off
 * while largeImgMode is true. Starting a drag stops it and returning to idle restarts it.
 * Detaching from the window pauses it, and reattaching resumes it only if a tick was pending at
 * detach.
 */
package com.obnevio.discoveryinxiang.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class NoteFeedsBannerVpView extends ViewPager {

    /**
     * Auto-scroll runs only when this is false; it starts true, so setIsWebLargeImgMode(false)
     * must come before startAutoScroll has any effect.
     */
    private boolean largeImgMode = true;

    public NoteFeedsBannerVpView(Context context) {
        super(context);
    }

    public NoteFeedsBannerVpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Bound to the looper of the thread that constructs the view. Each message 0 moves one page
     * forward and queues the next one, so one message keeps the loop going until it is removed.
     */
    private Handler autoScrollHandler = new Handler(Looper.myLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                int nextIndex = getCurrentItem() + 1;
                setCurrentItem(nextIndex);
                autoScrollHandler.sendEmptyMessageDelayed(0, 2000);
            }
            return false;
        }
    });

    public void startAutoScroll() {
        if (!largeImgMode) {
            // Clearing first leaves a single pending tick, so repeated calls, such as one on every
            // idle state, do not speed up the rotation.
            autoScrollHandler.removeCallbacksAndMessages(null);
            autoScrollHandler.sendEmptyMessageDelayed(0, 2000);
        }
    }

    public void stopAutoScroll() {
        autoScrollHandler.removeCallbacksAndMessages(null);
    }

    private boolean resumeScrollOnAttach = false;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (resumeScrollOnAttach) {
            resumeScrollOnAttach = false;
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Checked before stopping, because stopAutoScroll empties the queue that hasMessages
        // inspects.
        resumeScrollOnAttach = autoScrollHandler.hasMessages(0);
        stopAutoScroll();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Added in onFinishInflate, so this listener exists only on instances inflated from XML.
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_IDLE) {
                    // 默认停止状态
                    startAutoScroll();
                } else if (state == SCROLL_STATE_DRAGGING) {
                    // 手动拖拽状态
                    stopAutoScroll();
                }
            }
        });
    }

    public void setIsWebLargeImgMode(boolean largeImgMode) {
        this.largeImgMode = largeImgMode;
    }
}
