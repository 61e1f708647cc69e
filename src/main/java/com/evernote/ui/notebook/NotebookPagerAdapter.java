package com.evernote.ui.notebook;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

/**
 * The pages of the notebook screen: one NotebookListPageFragment of the given page type (1 business
 * tab, 2 all notebooks, 3 custom title) in the given sort order.
 */
public class NotebookPagerAdapter extends FragmentStatePagerAdapter {

    private final NotebookFragment parent;
    private final int pageType;
    private final String title;
    private final int sortBy;
    private final boolean inlineTitle;
    private NotebookListPageFragment page;

    public NotebookPagerAdapter(FragmentManager fm, NotebookFragment parent, int pageType, String title, int sortBy, boolean inlineTitle) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.parent = parent;
        this.pageType = pageType;
        this.title = title;
        this.sortBy = sortBy;
        this.inlineTitle = inlineTitle;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return NotebookListPageFragment.newInstance(parent, pageType, sortBy);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        page = (NotebookListPageFragment) super.instantiateItem(container, position);
        return page;
    }

    /** The page at this position once the pager has made it, else null. */
    public NotebookListPageFragment getPageFragment(int position) {
        return position == 0 ? page : null;
    }

    /** The page's label: shown as the page title only when the title is inline. */
    @Override
    public CharSequence getPageTitle(int position) {
        return inlineTitle ? title : null;
    }
}
