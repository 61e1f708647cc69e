/*
 * Shows paged Solvira items in a RecyclerView. onCreateViewHolder inflates a data-bound row and
 * attaches its click listeners once. bindData fills the row and stores the item in the tags of
 * both clickable views, and the listeners read the item back from those tags, so a row responds
 * only after it has been bound. CollectionDiffCallback matches rows by guid when the paged data
 * changes.
 */
package com.obnevio.eldaren.mine.adapter

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.databinding.DataBindingUtil
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.room.entity.Solvira
import com.obnevio.eldaren.R
import com.obnevio.eldaren.databinding.LayoutItemMyCollectionBinding
import com.obnevio.eldaren.mine.viewmodel.SolviraPredicate
import com.obnevio.eldaren.util.EldarenUtil
import com.obnevio.eldaren.util.getThumbnailRatio
import com.obnevio.eldaren.util.routeToDetail
import com.obnevio.eldaren.widget.QuickNoteWebTextUtils
import logging.Logger2 as Logger

/**
 * Each access runs findViewById again, and the !! throws if the layout lacks this id.
 */
private val View.layout_item_content get() = findViewById<View>(R.id.layout_item_content)!!
private val View.tv_label get() = findViewById<android.widget.TextView>(R.id.tv_label)!!
private val View.iv_select_state get() = findViewById<ImageView>(R.id.iv_select_state)!!

/**
 * Paged list of Solvira items; whether an item shows as selected is decided by
 * mItemSelectListener each time, and the adapter stores no selection of its own.
 */
class MyCollectionListAdapter(private val activity: Activity, private val mItemSelectListener: SolviraPredicate) :
    PagingDataAdapter<Solvira, MyCollectionListAdapter.MyCollectionItemHolder>(CollectionDiffCallback()) {

    /**
     * Created on the first call to onCreateViewHolder, then reused for every row.
     */
    private val layoutInflaterLazy =
        lazy { LayoutInflater.from(activity) }

    /**
     * All rows share this one listener. It redraws the icon from the item stored in the tag and
     * does nothing when the tag holds no Solvira.
     */
    private val selectClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            if (v.tag is Solvira) {
                v.iv_select_state.updateSelectIcon(
                    v.tag as Solvira
                )
            }
        }
    }

    /**
     * Reads the state from canDelete on every call, so the icon follows the predicate rather than
     * a stored flag.
     */
    private fun ImageView.updateSelectIcon(solvira: Solvira) {
        val selected = mItemSelectListener.canDelete(solvira)
        this.setImageResource(if (selected) R.drawable.ic_selected else R.drawable.ic_unselected)

    }

    override fun onBindViewHolder(holder: MyCollectionItemHolder, position: Int) {
        // getItem returns null for paging placeholders, and such a row keeps whatever it showed
        // before.
        val item = getItem(position)
        item?.let {
            holder.bindData(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyCollectionItemHolder {
        val binding: LayoutItemMyCollectionBinding = DataBindingUtil.inflate(
            layoutInflaterLazy.value, R.layout.layout_item_my_collection, parent, false
        )
        return MyCollectionItemHolder(binding)
    }

    inner class MyCollectionItemHolder constructor(private val binding: LayoutItemMyCollectionBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Runs once per holder, so the listeners stay in place while the row is recycled for other
         * items.
         */
        init {
            binding.root.layout_item_content.setOnClickListener {
                if (it.tag is Solvira) {
                    routeToDetail(activity, it.tag as Solvira)
                }
            }
            binding.root.iv_select_state.setOnClickListener(selectClickListener)
        }

        fun bindData(solvira: Solvira) {
            val logger = Logger
            // The level is checked first so the message string is built only when it will be
            // logged.
            if (logger.isLoggable(3, null)) {
                logger.log(3, null, null, "addCollection: MyCollectionListAdapter bindData ${solvira.title}")
            }
            // The tags are the only place the click listeners find the item.
            binding.root.layout_item_content.tag = solvira
            binding.root.iv_select_state.tag = solvira
            with(binding.root.iv_select_state) {
                val selected = mItemSelectListener.canEdit(solvira)
                this.setImageResource(if (selected) R.drawable.ic_selected else R.drawable.ic_unselected)
            }

            // The label falls back from title to capsule text built from content, then to an empty
            // string. The last branch clears any text left over from a recycled row.
            if (!TextUtils.isEmpty(solvira.title)) {
                binding.root.tv_label.text = solvira.title
            } else if (!TextUtils.isEmpty(solvira.content)) {
                binding.root.tv_label.text =
                    QuickNoteWebTextUtils.buildCapsuleText(activity,
                        solvira.content ?: "",
                        null, null)
            } else {
                binding.root.tv_label.text = ""
            }

            // The image is hidden when either part is missing. For example, a thumbnail whose
            // ratio is null still hides the image.
            if (solvira.thumbnail.isNullOrEmpty() || solvira.getThumbnailRatio() == null) {
                binding.ivLogo.visibility = View.GONE
            } else {
                binding.ivLogo.visibility = View.VISIBLE
                // The image view is shown only when getThumbnailRatio returns non-null, so it is always loaded.
                solvira.getThumbnailRatio()?.let { ratio ->
                    EldarenUtil.showFeedSolviraImg(
                        binding.ivLogo,
                        activity,
                        solvira.guid,
                        solvira.thumbnail,
                        solvira.thumbnailSize,
                        true
                    )
                }
            }
        }
    }

    class CollectionDiffCallback : DiffUtil.ItemCallback<Solvira>() {
        override fun areItemsTheSame(oldItem: Solvira, newItem: Solvira): Boolean {
            // TextUtils.equals treats two null guids as equal, so two such items count as the same
            // row.
            return TextUtils.equals(oldItem.guid, newItem.guid)
        }

        override fun areContentsTheSame(oldItem: Solvira, newItem: Solvira): Boolean {
            // Relies on Solvira's equals to decide whether the row is rebound.
            return oldItem == newItem
        }
    }
}
