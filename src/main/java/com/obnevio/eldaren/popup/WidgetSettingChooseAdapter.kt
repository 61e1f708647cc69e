/*
 * RecyclerView adapter that lists WidgetSettingChooseOption rows. onCreateViewHolder inflates each
 * row, and onBindViewHolder shows the option's title resource and attaches a
 * WidgetSettingChooseItemListener built from this adapter and that option. The onItemClick
 * callback is internal, so it can be reached from outside this class through the adapter instance.
 */
package com.obnevio.eldaren.popup

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.eldaren.R
import com.obnevio.eldaren.R.id as ViewIds

class WidgetSettingChooseAdapter(private val activity: Activity,
                                 private val items: List<WidgetSettingChooseOption>,
                                 internal val onItemClick: (WidgetSettingChooseOption) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The holder keeps no view references, so the title is looked up on every bind.
     */
    inner class WidgetSettingChooseViwHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This cast holds because onCreateViewHolder only ever creates this holder type.
        val cho = holder as WidgetSettingChooseViwHolder
        val option = items[position]

        val title = cho.itemView.findViewById<TextView>(ViewIds.tv_widget_setting_title)
        title.text = activity.getText(option.titleRes)

        // A new listener is set on every bind, so a recycled row always reports the option it
        // currently shows.
        cho.itemView.setOnClickListener(WidgetSettingChooseItemListener(this@WidgetSettingChooseAdapter,option))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflated with the parent for correct layout params but not attached, because
        // RecyclerView attaches rows itself.
        val rootView: View = LayoutInflater.from(activity).inflate(R.layout.item_widget_setting, parent, false)
        return WidgetSettingChooseViwHolder(rootView)
    }
}
