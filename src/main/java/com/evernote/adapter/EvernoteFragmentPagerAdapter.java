package com.evernote.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * A FragmentPagerAdapter that tells its owner when page fragments are created and when a pager
 * update has finished, so that work on the pages can wait until they exist.
 */
public abstract class EvernoteFragmentPagerAdapter extends FragmentPagerAdapter {

    /** Told about page fragments of this adapter. */
    public interface PendingCallback {
        /** A pager update has finished; the pages it created are attached. */
        void onFragmentsReady();

        void onFragmentCreated(int position, Fragment fragment);

        void onFragmentsDestroyed();
    }

    /** Told of the page fragments created while set, and once after the next finished pager update. */
    public interface AdapterCallback {
        void onAdapterReady();

        void onFragmentCreated(int position, Fragment fragment);

        /** Follows onAdapterReady, after the callback has been cleared. */
        void onAdapterDone();
    }

    private final FragmentManager mFragmentManager;
    private int mContainerId = -1;
    private PendingCallback mPendingCallback;
    private AdapterCallback mAdapterCallback;

    public EvernoteFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        mFragmentManager = fm;
    }

    public void setPendingCallback(@Nullable PendingCallback callback) {
        mPendingCallback = callback;
    }

    public void setAdapterCallback(@Nullable AdapterCallback callback) {
        mAdapterCallback = callback;
    }

    /**
     * The fragment the fragment manager already holds for position, or null when the pager has not
     * created it yet.
     */
    @Nullable
    public Fragment findFragment(int position) {
        if (mContainerId == -1) {
            return null;
        }
        return mFragmentManager.findFragmentByTag("android:switcher:" + mContainerId + ":" + getItemId(position));
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        mContainerId = container.getId();
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (mPendingCallback != null) {
            mPendingCallback.onFragmentCreated(position, fragment);
        }
        if (mAdapterCallback != null) {
            mAdapterCallback.onFragmentCreated(position, fragment);
        }
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.destroyItem(container, position, object);
        if (mPendingCallback != null) {
            mPendingCallback.onFragmentsDestroyed();
        }
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        super.finishUpdate(container);
        if (mPendingCallback != null) {
            mPendingCallback.onFragmentsReady();
        }
        AdapterCallback adapterCallback = mAdapterCallback;
        if (adapterCallback != null) {
            mAdapterCallback = null;
            adapterCallback.onAdapterReady();
            adapterCallback.onAdapterDone();
        }
    }
}
