package com.evernote.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evernote.adapter.EvernoteFragmentPagerAdapter;
import com.evernote.ui.landing.BaseAuthFragment;
import com.obnevio.eldaren.R;

/**
 * An auth page whose content is a pager of inner pages (see {@link #createAdapter()}). The page to
 * show and the callback told when the pages are ready may be set before the view exists.
 */
public abstract class StateFragment extends BaseAuthFragment<BetterFragmentActivity> {

    protected ViewPager viewPager;
    protected EvernoteFragmentPagerAdapter adapter;
    private int pendingPosition = -1;
    private EvernoteFragmentPagerAdapter.PendingCallback pendingCallback;

    /** The adapter of the inner pages; made for each new view. */
    public abstract EvernoteFragmentPagerAdapter createAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        viewPager = new ViewPager(inflater.getContext());
        viewPager.setId(R.id.state_fragment_pager);
        adapter = createAdapter();
        adapter.setPendingCallback(pendingCallback);
        viewPager.setAdapter(adapter);
        if (pendingPosition >= 0) {
            viewPager.setCurrentItem(pendingPosition, false);
            pendingPosition = -1;
        }
        return viewPager;
    }

    @Override
    public void onDestroyView() {
        viewPager = null;
        super.onDestroyView();
    }

    /** The dialog id of the inner page shown, 0 when that page is not an auth page. */
    @Override
    public int getDialogId() {
        Fragment page = getFragmentAt(getPosition());
        return page instanceof BaseAuthFragment ? ((BaseAuthFragment<?>) page).getDialogId() : 0;
    }

    /** The inner page at the position, or null when it is not created yet. */
    @Nullable
    public Fragment getFragmentAt(int position) {
        return adapter == null ? null : adapter.findFragment(position);
    }

    /** The position of the page shown (or to be shown once the view exists). */
    public int getPosition() {
        if (viewPager == null) {
            return Math.max(pendingPosition, 0);
        }
        return viewPager.getCurrentItem();
    }

    public void showPosition(int position) {
        if (viewPager == null) {
            pendingPosition = position;
        } else {
            viewPager.setCurrentItem(position, false);
        }
    }

    /** Told when the pages are created and ready; null to stop. */
    public void setPendingCallback(@Nullable EvernoteFragmentPagerAdapter.PendingCallback callback) {
        pendingCallback = callback;
        if (adapter != null) {
            adapter.setPendingCallback(callback);
        }
    }
}
