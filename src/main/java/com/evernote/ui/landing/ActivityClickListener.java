package com.evernote.ui.landing;

import android.view.View;

import com.evernote.ui.BetterFragmentActivity;
import com.obnevio.album.ui.RedesignAlbumActivity;

/**
 * Click listener shared by two screens: kind 0 forwards to the landing screen,
 * any other kind closes the album screen.
 */
public final class ActivityClickListener implements View.OnClickListener {

    public final int kind;
    public final Object target;
    public ActivityClickListener(BetterFragmentActivity activity, int kind) {
        this.kind = kind;
        this.target = activity;
    }

    @Override
    public final void onClick(View view) {
        // The target's runtime class must match the kind. A mismatch fails with ClassCastException
        // at the cast.
        switch (kind) {
            case 0:
                LandingActivityV7.onPrivacyMaskClicked((LandingActivityV7) target, view);
                break;
            default:
                BetterFragmentActivity albumActivity = (RedesignAlbumActivity) target;
                int firstIndex = RedesignAlbumActivity.FIRST_INDEX;
                albumActivity.finish();

                break;
        }
    }
}
