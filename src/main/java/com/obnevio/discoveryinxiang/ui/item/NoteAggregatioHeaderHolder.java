/*
 * Header row with one ImageView that loadImage fills from a URL through Glide. The loaded bitmap
 * is rescaled so its width equals the screen width while the aspect ratio is kept.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evernote.ui.helper.ScreenUtils;
import com.obnevio.eldaren.R;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.transition.Transition;

public class NoteAggregatioHeaderHolder extends RecyclerView.ViewHolder {

    private ImageView imageView;

    public NoteAggregatioHeaderHolder(@NonNull View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.imageview);
        itemView.getContext();
    }

    public void loadImage(String url) {
        Glide.with(imageView).load(url).into(new SimpleTarget() {
            @Override
            public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                // The loaded resource must be a BitmapDrawable for this cast.
                Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();

                // Scale the image so that its width matches the screen width
                double factor = 1.0f * bitmap.getWidth() / ScreenUtils.getScreenWidth();
                // For example, a 540x300 bitmap on a 1080-wide screen gives a factor of 0.5, which
                // scales it to 1080x600.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(
                        bitmap,
                        (int) (bitmap.getWidth() / factor), (int) (bitmap.getHeight() / factor),
                        true);
                imageView.setImageBitmap(scaledBitmap);
            }

            // A failed load leaves the ImageView as it was.
            @Override
            public void onLoadFailed(@Nullable Drawable placeholder) {

            }
        });
    }

}
