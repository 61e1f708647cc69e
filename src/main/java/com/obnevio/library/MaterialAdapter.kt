/*
 * Shows paged ThirdPartyMaterial items as waterfall tiles. Each holder receives its item and the
 * one shared click listener when it is bound.
 */
package com.obnevio.library

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.eldaren.R
import com.obnevio.library.bean.ThirdPartyMaterial

class MaterialAdapter(private val clickListener: ThirdPartyMaterialClickListener) :
    PagedListAdapter<ThirdPartyMaterial, RecyclerView.ViewHolder>(
        DIFF_CALLBACK
    ) {

    companion object {
        /**
         * Items match by id; a matched item is rebound only when equals reports a change in
         * content.
         */
        private val DIFF_CALLBACK = object :
            DiffUtil.ItemCallback<ThirdPartyMaterial>() {
            override fun areItemsTheSame(oldItem: ThirdPartyMaterial, newItem: ThirdPartyMaterial): Boolean =
                oldItem.id == newItem.id

            override fun areContentsTheSame(
                oldItem: ThirdPartyMaterial,
                newItem: ThirdPartyMaterial
            ): Boolean = oldItem == newItem
        }
    }

    /**
     * Null items, which paged lists can hold as placeholders, are skipped and leave the holder as
     * it was.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MaterialViewHolder).bind(getItem(position) ?: return, clickListener)
    }

    /* Inflates the item view and returns a MaterialViewHolder. */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The image and needBuy views are looked up once here rather than on every bind.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_water_fall, parent, false)
        val image = view.findViewById<ImageView>(R.id.image)
        val needBuyView = view.findViewById<View>(R.id.needBuy)
        return MaterialViewHolder(view, image, needBuyView)
    }

}
