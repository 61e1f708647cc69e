package com.evernote.ui.cooperation.itemview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.util.ConfigUtil
import com.obnevio.c2t.bean.C2tSingleTextBean
import com.obnevio.eldaren.R
import me.drakeet.multitype.ItemViewBinder
import java.util.Locale

/**
 * The banner row at the top of the co-space list: its text in the device language (Chinese or
 * English); a tap on the row hands the banner's url to the listener, the close button closes it.
 */
class CooperationSpaceBannerBinder(private val listener: BannerListener) :
    ItemViewBinder<C2tSingleTextBean, CooperationSpaceBannerBinder.ViewHolder>() {

    interface BannerListener {
        fun onCreateAccount(url: String)

        fun onClose()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val text: TextView = itemView.findViewById(R.id.co_space_banner_text)
        val close: View = itemView.findViewById(R.id.co_space_banner_close)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder =
        ViewHolder(inflater.inflate(R.layout.cooperation_space_banner_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, item: C2tSingleTextBean) {
        val text = item.text
        holder.text.text = when {
            text == null -> ""
            ConfigUtil.isChineseLocale(Locale.getDefault()) -> text.cn
            else -> text.en
        }
        holder.itemView.setOnClickListener { listener.onCreateAccount(item.url ?: "") }
        holder.close.setOnClickListener { listener.onClose() }
    }
}
