/*
 * RecyclerView adapter that shows wallpaper images from a list of strings, loaded by Glide with 4
 * dp rounded corners and a cross-fade, plus a dot marking the selected item. Tapping an image
 * stores its position and rebinds every item, so only that item's dot is selected. setWallpapers
 * replaces the list and redraws everything, and the stored selection index is left as it was.
 */
package com.evernote.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.eldaren.R;

import java.util.ArrayList;
import java.util.List;

import text2.AppUtils2;
import views.InflaterUtils;

public class HomePageWallpaperAdapter extends RecyclerView.Adapter {

    /**
     * Each entry is handed to Glide's load as it is.
     */
    private List<String> wallpapers = new ArrayList<>();

    /**
     * -1 means no item is selected.
     */
    private int selectedPosition = -1;

    public void setWallpapers(List<String> wallpapers) {
        // Keeps the caller's list as given and rebinds every item.
        this.wallpapers = wallpapers;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        HomePageWallpaperViewHolder wallpaperHolder = (HomePageWallpaperViewHolder) holder;
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                .transform(new com.bumptech.glide.load.resource.bitmap.RoundedCorners(AppUtils2.dpToPx(wallpaperHolder.backgroundView.getContext(), 4.0F)));
        com.bumptech.glide.RequestBuilder<Drawable> requestBuilder = com.bumptech.glide.Glide.with(wallpaperHolder.backgroundView)
                .load(wallpapers.get(position))
                .apply(options);
        com.bumptech.glide.TransitionOptions<com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions, Drawable> transitionOptions = new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions();
        transitionOptions.transition(new com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder().build());
        requestBuilder.transition(transitionOptions).into(wallpaperHolder.backgroundView);

        // The dot's selected state is set on each bind, so a recycled view never keeps an old
        // selection.
        wallpaperHolder.dotView.setSelected(selectedPosition == position);

        wallpaperHolder.backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the one captured at bind time; rebinding all items clears the
                // previously selected dot.
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The item is inflated without attaching it, as RecyclerView attaches it itself.
        View v = InflaterUtils.inflate(parent, R.layout.home_page_wallpaper_item, parent, false);
        return new HomePageWallpaperViewHolder(v);
    }

    public static class HomePageWallpaperViewHolder extends RecyclerView.ViewHolder {
        public ImageView backgroundView;
        public ImageView dotView;

        public HomePageWallpaperViewHolder(@NonNull View itemView) {
            super(itemView);

            backgroundView = itemView.findViewById(R.id.wallpaper_bg);
            dotView = itemView.findViewById(R.id.dot);
        }
    }
}
