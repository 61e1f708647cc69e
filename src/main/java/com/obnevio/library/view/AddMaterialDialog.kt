/*
 * Bottom sheet that lists one row per AttachAction, each with an icon and a title, and reports the
 * tapped row's action to the listener before dismissing itself. Each row is stored at its
 * constant's ordinal, so a list position and an ordinal identify the same action. Building the
 * dialog also logs an "add_material" page view.
 */
package com.obnevio.library.view

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.SimpleAdapter
import com.evernote.client.tracker.Tracker
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.obnevio.eldaren.R
import attach.AttachAction

class AddMaterialDialog(
    activity: Activity,
    private val listener: OnMaterialSourceSelectedListener
) : BottomSheetDialog(activity, R.style.Add_Material_Dialog) {

    init {
        Tracker.trackPageView("add_material")
        setContentView(R.layout.library_add_dialog)
        // Tapping outside the sheet cancels it without calling the listener.
        setCanceledOnTouchOutside(true)

        val data: MutableList<Map<String, Any>> = ArrayList(AttachAction.values().size)
        for (index in AttachAction.values().indices) {
            val d: MutableMap<String, Any> = HashMap()
            when (index) {
                AttachAction.ATTACH_PHOTO.ordinal -> {
                    d.apply {
                        put("icon", R.drawable.vd_library_bottom_sheet_photos)
                        put("title", activity.getString(R.string.library_add_from_photos))
                    }
                    // add(ordinal, d) needs ordinal to be at most the current size, so every lower
                    // ordinal must have a branch; the loop's ascending order then appends each row
                    // at the end.
                    data.add(AttachAction.ATTACH_PHOTO.ordinal, d)
                }
                AttachAction.ATTACH_FILE.ordinal -> {
                    d.apply {
                        put("icon", R.drawable.vd_library_bottom_sheet_file)
                        put("title", activity.getString(R.string.library_add_from_files))
                    }
                    data.add(AttachAction.ATTACH_FILE.ordinal, d)
                }
                AttachAction.RECORD_AUDIO.ordinal -> {
                    d.apply {
                        put("icon", R.drawable.vd_library_bottom_sheet_audiorec)
                        put("title", activity.getString(R.string.library_add_record_audio))
                    }
                    data.add(AttachAction.RECORD_AUDIO.ordinal, d)
                }
                AttachAction.TAKE_PHOTO.ordinal -> {
                    d.apply {
                        put("icon", R.drawable.vd_library_bottom_sheet_camera)
                        put("title", activity.getString(R.string.library_add_take_photo))
                    }
                    data.add(AttachAction.TAKE_PHOTO.ordinal, d)
                }
                AttachAction.TAKE_VIDEO.ordinal -> {
                    d.apply {
                        put("icon", R.drawable.ic_vd_library_bottom_sheet_video)
                        put("title", activity.getString(R.string.library_add_take_video))
                    }
                    data.add(AttachAction.TAKE_VIDEO.ordinal, d)
                }
                AttachAction.IMPORT_WECHAT.ordinal -> {
                    d.apply {
                        put("icon", R.drawable.ic_vd_library_bottom_sheet_wechat)
                        put("title", activity.getString(R.string.library_add_import_wechat))
                    }
                    data.add(AttachAction.IMPORT_WECHAT.ordinal, d)
                }
            }
        }

        val listView = delegate.findViewById<ListView>(R.id.bottom_sheet_list)!!
        // The from and to arrays pair by position: the "icon" value goes to R.id.icon and the
        // "title" value goes to R.id.title.
        listView.adapter = SimpleAdapter(
            activity,
            data,
            R.layout.library_add_item,
            arrayOf("icon", "title"),
            intArrayOf(R.id.icon, R.id.title)
        )
        // Row n is the constant whose ordinal is n, so tapping the third row reports the constant
        // with ordinal 2. The sheet dismisses after the callback, and the row view is assumed
        // non-null.
        listView.onItemClickListener =
            AdapterView.OnItemClickListener { _: AdapterView<*>?, view: View?, position: Int, _: Long ->
                for (action in AttachAction.values()) {
                    if (action.ordinal == position) {
                        listener.onMaterialSourceSelected(view!!, action)
                    }
                }
                dismiss()
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // Clears the status and navigation bar colours on the dialog's window once it is created.
        val window = this.window
        window?.statusBarColor = Color.TRANSPARENT
        window?.navigationBarColor = Color.TRANSPARENT
    }

    /**
     * Receives the tapped row view and the chosen AttachAction; ordinals are unique, so it is
     * called at most once per tap.
     */
    interface OnMaterialSourceSelectedListener {

        fun onMaterialSourceSelected(view: View, source: AttachAction)
    }

}
