/*
 * Slide-in banner that tells the user a note was updated and offers refresh-now and refresh-later
 * buttons. The constructor adds the banner view to the given container. show fills in and animates
 * the message, each button runs its optional action and then dismisses, and dismiss slides the
 * banner out before hideAll resets every view. A message that is already visible blocks a new one
 * until hideAll has run.
 */
package com.evernote.ui.note;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evernote.ui.widget.EvernoteBanner;
import com.evernote.util.ViewUtils;
import com.obnevio.eldaren.R;

import ui.transition.AnimationListenerAdapter;

public class NoteUpdateBanner {
    private final ViewGroup container;
    private final TextView editingUserView;
    private final TextView noteUpdatedView;
    private final View refreshNowView;
    private final View refreshLaterView;
    /**
     * Set from outside; either may be null, in which case the button only dismisses the banner.
     */
    protected Runnable refreshNowAction;
    protected Runnable refreshLaterAction;

    public NoteUpdateBanner(ViewGroup viewGroup) {
        this.container = viewGroup;
        EvernoteBanner evernoteBanner = new EvernoteBanner(viewGroup.getContext());
        // 8 and 0 are GONE and VISIBLE, so only the editor section of the banner is shown.
        evernoteBanner.setUpperBannerVisibility(8);
        evernoteBanner.setLowerBannerVisibility(8);
        evernoteBanner.setEditorBannerVisibility(0);
        this.editingUserView = (TextView) evernoteBanner.findViewById(R.id.editing_user);
        this.noteUpdatedView = (TextView) evernoteBanner.findViewById(R.id.note_updated);
        this.refreshNowView = evernoteBanner.findViewById(R.id.refresh_now);
        this.refreshNowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NoteUpdateBanner.this.refreshNowAction != null) {
                    NoteUpdateBanner.this.refreshNowAction.run();
                }
                NoteUpdateBanner.this.dismiss();
            }
        });
        this.refreshLaterView = evernoteBanner.findViewById(R.id.refresh_later);
        this.refreshLaterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NoteUpdateBanner.this.refreshLaterAction != null) {
                    NoteUpdateBanner.this.refreshLaterAction.run();
                }
                NoteUpdateBanner.this.dismiss();
            }
        });
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, and only as tall as its
        // content.
        viewGroup.addView(evernoteBanner, new FrameLayout.LayoutParams(-1, -2));
    }

    public void show(CharSequence arg) {
        Animation animation = AnimationUtils.loadAnimation(this.container.getContext(), R.anim.slide_in_bottom);
        // Called before the visibility check, so it runs on every show, even when the text is
        // already shown.
        ViewUtils.showBanner(this.container, null);
        // 0 is VISIBLE. While a message is showing, later calls change neither the text nor the
        // animation, so the first text stays until hideAll.
        if (this.noteUpdatedView.getVisibility() != 0) {
            this.editingUserView.setVisibility(View.GONE);
            this.noteUpdatedView.setText(arg);
            this.noteUpdatedView.setVisibility(View.VISIBLE);
            this.refreshNowView.setVisibility(View.VISIBLE);
            this.refreshLaterView.setVisibility(View.VISIBLE);
            this.container.startAnimation(animation);
        }
    }

    public void dismiss() {
        // 8 is GONE. An already hidden banner is not animated again.
        if (this.container.getVisibility() != 8) {
            Animation animation = AnimationUtils.loadAnimation(this.container.getContext(), R.anim.slide_out_bottom);
            animation.setAnimationListener(new AnimationListenerAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Views are hidden only after the slide-out ends, so the animation plays on
                    // visible content.
                    NoteUpdateBanner.this.hideAll();
                }
            });
            this.container.startAnimation(animation);
        }
    }

    /**
     * Resets every view to GONE, which is what lets the next show set new text and animate.
     */
    public void hideAll() {
        this.container.setVisibility(View.GONE);
        this.editingUserView.setVisibility(View.GONE);
        this.noteUpdatedView.setVisibility(View.GONE);
        this.refreshNowView.setVisibility(View.GONE);
        this.refreshLaterView.setVisibility(View.GONE);
    }
}
