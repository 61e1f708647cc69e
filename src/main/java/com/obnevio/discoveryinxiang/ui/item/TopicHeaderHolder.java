/*
 * Holds the topic header row's image and description views, looked up once from the item view so
 * the adapter can fill them without further searches.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.eldaren.R;

public class TopicHeaderHolder extends RecyclerView.ViewHolder {
    public ImageView image;
    public TextView desc;

    public TopicHeaderHolder(@NonNull View v) {
        super(v);
        image = v.findViewById(R.id.single_img);
        desc = v.findViewById(R.id.topic_desc);
    }
}
