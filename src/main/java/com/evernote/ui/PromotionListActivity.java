/*
 * Shows the account's promotion banners as a tappable list while the list itself is fetched off
 * the main thread. onCreate builds the adapter and the row click handler, then starts the fetch
 * thread last. Results come back as messages to the main-looper handler, which reads the static
 * promotions list and either refills the adapter or shows the empty view. onDestroy drops any
 * pending messages, so a late result never reaches a screen that is gone.
 */
package com.evernote.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import app.image.ImageLoader;
import com.obnevio.eldaren.R;

import java.util.ArrayList;
import java.util.List;

import w5.PromotionItem;

/**
 * The account's promotions (perks): {@link PromotionFetchRunnable} fills {@link #promotions} on a
 * background thread and reports to {@link #handler}; each row shows the promotion's banner and
 * opens its page when tapped.
 */
public class PromotionListActivity extends EvernoteActivity {

    /**
     * Static so the fetch runnable can fill it and the handler can read it. Being static, it is
     * shared by every instance of this screen, so a newly opened screen can still read a list left
     * by an earlier one.
     */
    static List<PromotionItem> promotions;

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread even though results are
     * sent from the fetch thread; that is what makes touching views here allowed.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            // A result that arrives while the screen is finishing is dropped instead of updating
            // views that are going away.
            if (isFinishing()) {
                return;
            }
            // 1 and 3 bring a list; 2 means empty or failed.
            boolean empty = msg.what == 2 || promotions == null || promotions.isEmpty();
            findViewById(R.id.promotion_empty).setVisibility(empty ? View.VISIBLE : View.GONE);
            // Clearing first means a second message, such as 1 followed by 3, replaces the rows
            // rather than appending a duplicate set.
            adapter.clear();
            if (!empty) {
                adapter.addAll(promotions);
            }
        }
    };

    /**
     * Assigned in onCreate before the fetch thread starts, so the handler never sees it null.
     */
    private ArrayAdapter<PromotionItem> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promotion_list_activity);
        findViewById(R.id.promotion_close).setOnClickListener(new PromotionCloseListener(this));
        ListView list = findViewById(R.id.promotion_list);
        // The resource id is 0 because getView is overridden and never inflates a layout.
        adapter = new ArrayAdapter<PromotionItem>(this, 0, new ArrayList<>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled ImageView is reused; adjustViewBounds lets each banner keep its
                // aspect ratio within the row height.
                ImageView banner = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
                banner.setAdjustViewBounds(true);
                ImageLoader.showImage(banner, getItem(position).getPageBannerUrl());
                return banner;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            String url = adapter.getItem(position).getUrl();
            // A promotion with no page URL does nothing when tapped.
            if (!TextUtils.isEmpty(url)) {
                startActivity(WebActivity.createIntent(this, Uri.parse(url)));
            }
        });
        new Thread(new PromotionFetchRunnable(this)).start();
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending message and callback on this handler.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
