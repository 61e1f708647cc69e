/*
 * Hosts a single banner in a transparent screen: once the parent activity's onCreate has run, a
 * subclass builds the banner through createBanner and it is added to the banner container.
 */
package com.evernote.ui.widget;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.eldaren.R;

abstract class BannerActivity extends EvernoteFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FrameLayout bannerContainer = findViewById(R.id.banner_container);
        final FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The banner spans the container's full width but takes only as much height as its own
        // content needs.
        bannerContainer.addView(createBanner(bannerContainer), layoutParams);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.transparent_banner_activity;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        // Intentionally empty
    }

    abstract EvernoteBanner createBanner(ViewGroup bannerContainer);
}
