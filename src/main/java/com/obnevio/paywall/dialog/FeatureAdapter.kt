/*
 * RecyclerView adapter that binds each FeatureInfo to an item_paywall_feature row, showing its
 * icon, title and description with a text color taken from the dialog's channel.
 */
package com.obnevio.paywall.dialog

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.eldaren.R
import com.obnevio.paywall.model.FeatureInfo

/** Lists the privileges of the feature dialog; peanut privileges sit on a dark card, AI ones on a light one. */
class FeatureAdapter(private val channel: FeatureInfo.Channel?, private val features: List<FeatureInfo>) :
        RecyclerView.Adapter<FeatureAdapter.FeatureHolder>() {

    /**
     * Holds the row's three views so they are looked up once per inflated row, not on each bind.
     */
    class FeatureHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.iv_feature_icon)
        val title: TextView = itemView.findViewById(R.id.tv_feature_title)
        val desc: TextView = itemView.findViewById(R.id.tv_feature_desc)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeatureHolder =
            FeatureHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_paywall_feature, parent, false))

    override fun onBindViewHolder(holder: FeatureHolder, position: Int) {
        val feature = features[position]
        holder.icon.setImageResource(feature.icon)
        holder.title.text = feature.title
        holder.desc.text = feature.desc
        // The text is white only for the PEANUT channel; any other channel, or none (null), gets
        // black.
        val textColor = if (channel == FeatureInfo.Channel.PEANUT) Color.WHITE else Color.BLACK
        holder.title.setTextColor(textColor)
        holder.desc.setTextColor(textColor)
    }

    override fun getItemCount(): Int = features.size
}
