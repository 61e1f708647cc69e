/*
 * Feeds a banner carousel from the ad list read when the adapter is created. Each Credentials
 * entry supplies an image URL through getUsername, a background color through getSecret and a
 * click target through getToken. With two or more entries the adapter reports Integer.MAX_VALUE
 * items and maps every position back to an entry by modulo, so the banners appear to repeat
 * without end; with zero or one entry it reports the real count. A click opens an in-app deep link
 * or a web page, then logs a tracking event.
 */
package com.obnevio.mine.ad;

import views.InflaterUtils;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.credentials.Credentials;
import app.deeplink.DeepLinkHandler;
import app.eldaren.util.EldarenUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.WebActivity;
import com.evernote.util.ServiceLocator;
import com.obnevio.eldaren.R;

import java.util.HashMap;
import java.util.List;

public class AdsAdapter extends RecyclerView.Adapter {
    /**
     * Read once at construction and may be null, which getAdCount treats as an empty list.
     */
    private List<Credentials> adItems = EldarenUtils.INSTANCE.getAdBannerList();

    @Override
    public int getItemCount() {
        // Example: with 3 ads the pager gets Integer.MAX_VALUE positions and position 7 later
        // binds ad 7 % 3 = 1; a single ad is shown once and not repeated.
        return getAdCount() <= 1 ? getAdCount() : Integer.MAX_VALUE;
    }

    public int getAdCount() {
        return adItems == null ? 0 : adItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        AdViewHolder adViewHolder = (AdViewHolder) holder;
        // Binding only happens when getItemCount is positive, which needs a non-null, non-empty
        // list, so this modulo never divides by zero.
        final int index = position % adItems.size();
        if (adItems != null && adItems.size() > index) {
            final Credentials ad = adItems.get(index);
            {
                final RequestOptions requestOptions = new RequestOptions().
                        placeholder(R.drawable.vd_album_default).
                        error(R.drawable.vd_album_default);
                Glide.with(adViewHolder.imageView).
                        load(ad.getUsername()).
                        apply(requestOptions).
                        into(adViewHolder.imageView);
            }
            String colorStr = TextUtils.isEmpty(ad.getSecret())
                    ? "#1A00B548" /* a simple 10% alpha green */ : ad.getSecret();
            int bgColor;
            try {
                // A # string goes straight to Color.parseColor, and a 0x prefix is rewritten
                // first, e.g. 0x1A00B548 becomes #1A00B548; any other form, or text that
                // parseColor rejects, falls back to the green alpha-10 color resource.
                bgColor = colorStr.startsWith("#") ? Color.parseColor(colorStr) :
                        (colorStr.startsWith("0x") ? Color.parseColor(colorStr.replace("0x", "#"))
                                : holder.itemView.getContext().getResources().getColor(R.color.redesign_color_green_alpha_10));
            } catch (Exception e) {
                e.printStackTrace();
                bgColor = holder.itemView.getContext().getResources().getColor(R.color.redesign_color_green_alpha_10);
            }
            adViewHolder.backgroundView.setBackgroundColor(bgColor);
            // The listener captures this binding's ad and index, so a recycled view gets a new
            // listener on each rebind and never opens a stale ad.
            adViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    String url = ad.getToken();
                    if (!TextUtils.isEmpty(url)) {
                        try {
                            // URLs the deep-link handler recognizes open in the app for the
                            // default account, and all others open in a WebActivity; a failure to
                            // start either is only logged, and the tracking below still runs.
                            if (DeepLinkHandler.isSupportedUrlDefault(url)) {
                                context.startActivity(DeepLinkHandler.getIntentForDeepLink(ServiceLocator.defaultAccount(),
                                        context, url));
                            } else {
                                context.startActivity(WebActivity.createIntent(context, Uri.parse(url), null));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Tracking also runs when the URL is empty; carousels holds the 1-based slot,
                    // e.g. index 0 is logged as 1.
                    HashMap<String, String> properties = new HashMap<>();
                    properties.put("carousels", String.valueOf(index + 1));
                    Tracker.trackEvent("my_banner", "click_banner", "", null, properties);
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = InflaterUtils.inflate(parent, R.layout.mine_ad_item_layout, null, false);
        // Replaces the inflated view's layout params to fill the parent, with equal left and right
        // margins taken from the item padding dimension.
        ViewGroup.MarginLayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = layoutParams.rightMargin =
                parent.getContext().getResources().getDimensionPixelSize(R.dimen.redesign_item_padding_left);
        view.setLayoutParams(layoutParams);
        return new AdViewHolder(view);
    }
}
