/*
 * A QA screen that shows banner layouts on a real screen. It inflates a layout and attaches the
 * upper and lower banners through the EvernoteBanner helpers, once with true and once with false.
 * It then builds one more banner by hand with conflict text and no click actions, and shows it in
 * the same container. A FakeFragment that is never added to the activity is passed to the helpers
 * as the owning fragment.
 */
package com.evernote.qa;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.widget.EvernoteBanner;
import com.evernote.util.ViewUtils;
import com.obnevio.eldaren.R;

import java.util.Date;

import logging.TaggedLogger;

public class EvernoteBannersQActivity extends BetterFragmentActivity {

    static {
        TaggedLogger.forClass(EvernoteBannersQActivity.class);
    }


    @Override
    public String getGAName() {
        return "EvernoteBannersQActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with a null parent, so rootView has no parent until setContentView at the end;
        // every banner is added to main_layout before that call.
        final ViewGroup rootView = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_evernote_banners_qa, null);
        final ViewGroup mainLayout = rootView.findViewById(R.id.main_layout);
        final EvernoteFragment fakeFragment = new FakeFragment();
        // Each helper runs with both flag values on one shared FakeFragment, so both variants of
        // the upper and lower banner are in the layout together.
        EvernoteBanner.attachBanner(this, fakeFragment, mainLayout, true);
        EvernoteBanner.attachBanner(this, fakeFragment, mainLayout, false);
        EvernoteBanner.attachLowerBanner(this, fakeFragment, mainLayout, true);
        EvernoteBanner.attachLowerBanner(this, fakeFragment, mainLayout, false);
        // setupLayout is called first, ahead of the style and content setters that fill the
        // banner.
        final EvernoteBanner banner = new EvernoteBanner(this);
        banner.setupLayout();
        banner.applyDefaultStyle();
        banner.setIcon(0, R.drawable.ic_banner_close);
        banner.setTitle(getString(R.string.note_conflict_title));
        banner.setImage(R.drawable.vd_note_conflict_image);
        banner.setLowerBannerSecondaryAction(
                getString(R.string.banner_not_now_text),
                null,
                R.style.banner_grey_action_text,
                true);
        banner.setLowerBannerSecondaryTextVisibility(View.GONE);
        // The description is formatted with the current time through Date.toString, so its text
        // differs on each launch.
        banner.setDescription(getString(R.string.note_conflict_detailed, new Date(System.currentTimeMillis()).toString()));
        banner.setBannerClickListener(null);
        banner.setLowerBannerAction(getString(R.string.view_original_note), null);
        ViewUtils.showBanner(mainLayout, banner);
        setContentView(rootView);
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    /**
     * Reports itself as attached and returns dialog id 0, although it is created with new and
     * never added to the activity.
     */
    public static final class FakeFragment extends EvernoteFragment {

        @Override
        protected String getFragmentName() {
            return "EvernoteBannersQActivity/fakeFragment";
        }

        @Override
        public int getDialogId() {
            return 0;
        }

        @Override
        public boolean isAttachedToActivity() {
            return true;
        }
    }
}
