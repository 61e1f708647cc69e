/*
 * Makes two view-level checks on the discovery feed. A page of two notes followed, after
 * markRefreshPending, by a refreshed page of one note must leave the adapter with the banner, the
 * new note, both older notes and the footer. The banner indicator, rebuilt for five banners after
 * showing three, must mark only the active dot as selected.
 */
package com.obnevio.discoveryinxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.obnevio.discoveryinxiang.model.NoteFeedsBannerInfo;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.model.NoteFeedsModel;
import com.obnevio.discoveryinxiang.ui.FeedsBannerIndicator;
import com.obnevio.discoveryinxiang.ui.adapter.NoteFeedsAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

/** The discovery feed's rows as its pages and pull-to-refresh fill them. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryFeedRowsTest {

    /**
     * Builds one feed page with a single empty banner entry and the given number of empty notes.
     */
    private static NoteFeedsModel page(int notes) {
        NoteFeedsModel model = new NoteFeedsModel();
        model.banner = Collections.singletonList(new NoteFeedsBannerInfo());
        model.blogNote = new ArrayList<>();
        for (int i = 0; i < notes; i++) {
            model.blogNote.add(new NoteFeedsItem());
        }
        return model;
    }

    @Test
    public void aPullToRefreshKeepsTheNotesLoadedBefore() {
        // These are static fields the adapter's row layout depends on; they are set before any
        // page is added so the item count is computed with known values.
        EverHubRecommendFragment.cardHolderInterval = 6; // as the feed screen reads them from the config
        EverHubRecommendFragment.curriculumInterval = 3;
        NoteFeedsAdapter feed = new NoteFeedsAdapter(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        feed.updateFeeds(false, page(2));
        feed.markRefreshPending();
        // true marks this page as the refresh; with the pending mark set, its note goes ahead of
        // the notes already loaded instead of replacing them, giving 5 items rather than 3.
        feed.updateFeeds(true, page(1));
        assertEquals(1 + 1 + 2 + 1, feed.getItemCount()); // banner, the new note, both older notes, footer
    }

    @Test
    public void moreBannersSelectOnlyTheActiveDot() {
        FeedsBannerIndicator dots = new FeedsBannerIndicator(RuntimeEnvironment.getApplication());
        // The first call builds three dots with index 2 active; the second rebuilds for five with
        // index 0 active, so dot 2 must have lost its selection.
        dots.updateIndicator(3, 2);
        dots.updateIndicator(5, 0);
        assertTrue(dots.getChildAt(0).isSelected());
        assertFalse(dots.getChildAt(2).isSelected());
    }
}
