/*
 * Builds a horizontal time picker with three PickerView columns, for am/pm, hour and minute, from
 * an inflated layout. A selection in any column makes notifyTimeChanged read all three selected
 * indexes and pass them to the one TimeSelectListener, if one is set. The hour style sets the hour
 * column's content. Style 1 lists 00 to 23 and hides am/pm. Any other style lists 01 to 12 and
 * shows am/pm. notifyTimeChanged turns the hour index back into an hour to match.
 */
package com.evernote.ui.datetimepicker.materialcalendarview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.obnevio.eldaren.R

class HourPickView(private val mContext: Context, attrs: AttributeSet?) : LinearLayout(mContext, attrs) {
    /**
     * Looked up again on every access rather than cached. The !! throws if the inflated layout
     * lacks the id, so these can only be read after the inflate in init.
     */
    private val pv_am_pm get() = findViewById<PickerView>(R.id.pv_am_pm)!!
    private val pv_hour get() = findViewById<PickerView>(R.id.pv_hour)!!
    private val pv_minute get() = findViewById<PickerView>(R.id.pv_minute)!!

    private val amPmItems by lazy { listOf(mContext.getString(R.string.am_), mContext.getString(R.string.pm_)) }
    /**
     * buildHourItems clears and refills this same list and hands it to the hour picker.
     */
    private val hourItems = mutableListOf<String>()
    private var hourStyle = 0
    private var timeListener: TimeSelectListener? = null

    init {
        gravity = Gravity.CENTER
        orientation = HORIZONTAL
        // Inflation has to come first, because the picker getters above find their views among
        // this view's children.
        LayoutInflater.from(mContext).inflate(R.layout.merge_time_pick_layout, this)

        //view----------------------------------------
        pv_am_pm.checkColor = resources.getColor(R.color.yxcommon_day_ff333333_5)
        pv_am_pm.textColor = resources.getColor(R.color.yxcommon_day_cccccc)

        pv_minute.checkColor = resources.getColor(R.color.yxcommon_day_ff333333_5)
        pv_minute.textColor = resources.getColor(R.color.yxcommon_day_cccccc)

        pv_hour.checkColor = resources.getColor(R.color.yxcommon_day_ff333333_5)
        pv_hour.textColor = resources.getColor(R.color.yxcommon_day_cccccc)

        //事件---------------------------------
        pv_am_pm.setOnSelectListener(object : PickerView.onSelectListener {
            override fun onSelect(view: View?, selected: String) {
                notifyTimeChanged(this@HourPickView)
            }
        })
        pv_hour.setOnSelectListener(object : PickerView.onSelectListener {
            override fun onSelect(view: View?, selected: String) {
                notifyTimeChanged(this@HourPickView)
            }
        })
        pv_minute.setOnSelectListener(object : PickerView.onSelectListener {
            override fun onSelect(view: View?, selected: String) {
                notifyTimeChanged(this@HourPickView)
            }
        })

        //数据----------------------------------------
        pv_am_pm.setLoop(false)
        setHourStyle(0)
        pv_am_pm.setDataList(amPmItems)
        pv_hour.setDataList(buildHourItems())
        // Minutes are zero-padded from 00 to 59, so the selected index equals the minute value.
        pv_minute.setDataList((0..59).map {
            String.format("%02d", it)
        })
    }


    /**
     * Style 1 gives the 24-hour column and hides am/pm. Every other value gives twelve hours with
     * am/pm shown.
     */
    fun setHourStyle(style: Int) {
        hourStyle = style
        pv_am_pm.visibility = if (style == 1) View.GONE else View.VISIBLE
        pv_hour.setDataList(buildHourItems())
    }


    /**
     * Returns the hourItems list itself, so every call hands out the same mutable instance with
     * new contents.
     */
    private fun buildHourItems() = with(hourItems) {
        clear()
        if (hourStyle == 1) {
            for (i in 0..23) {
                add(String.format("%02d", i))
            }
        } else {
            for (i in 1..12) {
                add(String.format("%02d", i))
            }
        }
        this
    }

    fun setOnSelectListener(listener: TimeSelectListener?) {
        timeListener = listener
    }

    companion object {

        /**
         * In style 0 the column starts at 01, so index 11 ("12") reports hour 12. In style 1,
         * index 13 reports 13. The minute is the index unchanged, and am/pm is the raw index of
         * its column.
         */
        private fun notifyTimeChanged(view: HourPickView) {
            val hour =
                    if (view.hourStyle == 0) {
                        view.pv_hour.getSelectedIndex() + 1
                    } else {
                        view.pv_hour.getSelectedIndex()
                    }
            val minute = view.pv_minute.getSelectedIndex()
            view.timeListener?.onTimeSelected(view.pv_am_pm.getSelectedIndex(), hour, minute)
        }
    }

    interface TimeSelectListener {
        fun onTimeSelected(amPm: Int, hour: Int, minute: Int)
    }

}
