/*
 * Row holder for a titled group of cards shown in a horizontal RecyclerView. bind colors the row
 * by its position and shows or hides the title. It then fills the inner adapter either from cards
 * already on the info or from CardGroupCache, which can return a cached group at once and also
 * report a loaded group later through a listener. updateAdapter is the single path into the
 * adapter, and it skips the reset when the group's first card is unchanged.
 */
package com.obnevio.discoveryinxiang.ui.item;

import text2.AppUtils2;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.discoveryinxiang.CardGroupCache;
import com.obnevio.discoveryinxiang.model.CardGroupInfo;
import com.obnevio.discoveryinxiang.model.EverhubCardItem;
import com.obnevio.discoveryinxiang.ui.adapter.CardGroupAdapter;
import com.obnevio.eldaren.R;

import java.util.List;

public class CardGroupHolder extends RecyclerView.ViewHolder {
    /**
     * The background and title palettes are indexed with the same adapterPosition modulo, so each
     * row's title color pairs with its background. For example, position 4 picks index 1 from both
     * arrays.
     */
    private static final int[] BG_COLORS = {R.color.everhub_card_bg_color_light_blue,
            R.color.everhub_card_bg_color_light_purple, R.color.everhub_card_bg_color_light_cyan};
    private static final int[] TITLE_COLORS = {R.color.everhub_card_title_color_light_blue,
            R.color.everhub_card_title_color_light_purple, R.color.everhub_card_title_color_light_cyan};

    public View rootView;
    public TextView titleView;
    public RecyclerView recyclerView;
    public CardGroupAdapter adapter;
    /**
     * Holds the group most recently passed to bind. Async cache callbacks compare against it, so a
     * recycled holder ignores results for a group it no longer shows.
     */
    private CardGroupInfo boundInfo;

    public CardGroupHolder(@NonNull View itemView) {
        super(itemView);
        rootView = itemView;
        titleView = itemView.findViewById(R.id.card_title);
        recyclerView = itemView.findViewById(R.id.card_group_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CardGroupAdapter();
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                       @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // Only the first card gets a 10dp left inset, so the horizontal list starts
                // indented while later cards sit flush against each other.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.set(AppUtils2.dpToPx(recyclerView.getContext(), 10), 0, 0, 0);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public void bind(final CardGroupInfo info, int adapterPosition) {
        boundInfo = info;
        rootView.setBackgroundColor(rootView.getResources().getColor(BG_COLORS[adapterPosition % BG_COLORS.length]));
        if (!TextUtils.isEmpty(info.name)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(info.name);
            titleView.setTextColor(rootView.getResources().getColor(TITLE_COLORS[adapterPosition % TITLE_COLORS.length]));
        } else {
            titleView.setVisibility(View.GONE);
        }

        // Cards already on the info are shown directly. Otherwise the cache lookup is handled both
        // ways: a non-null return is used at once, and the listener fills the cards when it fires.
        if (info.card != null && info.card.size() != 0) {
            updateAdapter(info);
        } else {
            CardGroupInfo cashalbe = CardGroupCache.getInstance().getCardGroupInfo(
                    info.CardHolderId, new CardGroupCache.CardGroupListener() {
                        @Override
                        public void onCardGroupLoaded(CardGroupInfo res) {
                            // The loaded cards are stored on info even after the holder has moved
                            // on, so a later bind of the same info takes the direct path.
                            info.card = res.card;
                            // This is an identity check, so the adapter is updated only if this
                            // exact info object is still bound.
                            if (boundInfo == info) {
                                updateAdapter(info);
                            }
                        }
                    });
            if (cashalbe != null) {
                info.card = cashalbe.card;
                updateAdapter(info);
            }
        }
    }

    /**
     * Replaces the adapter's group only when the first card's id differs from what the adapter
     * holds. Rebinding the same group therefore skips a full notifyDataSetChanged.
     */
    private void updateAdapter(CardGroupInfo info) {
        if (info != null && info.card != null && info.card.size() != 0) {
            CardGroupInfo preGroup = adapter.getGroupInfo();
            // A previous group that is null, has a null card list or is empty is always replaced.
            if (preGroup == null || preGroup.card == null || preGroup.card.size() <= 0
                    || preGroup.card.get(0).cardId != info.card.get(0).cardId) {
                adapter.setGroupInfo(info);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
