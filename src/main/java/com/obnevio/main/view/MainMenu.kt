/*
 * Builds a horizontal row of image buttons from a list of note types and publishes taps on a hot
 * stream. setData rebuilds the row each time it is called, gives each button an equal share of the
 * width and picks an icon per type. expand then animates the current buttons in with staggered
 * delays. A PublishSubject keeps no past events, so taps made before anyone subscribes to
 * clickEvents are lost.
 */
package com.obnevio.main.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.evernote.ui.skittles.NoteButtonType
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The create-note menu: one button per note type, spread evenly over the given width. A tap is
 * reported through [clickEvents] as the tapped view and its note type.
 */
class MainMenu @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val clicks = PublishSubject.create<Pair<View, NoteButtonType>>()

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
    }

    fun setData(types: List<NoteButtonType>, width: Int) {
        removeAllViews()
        // An empty list leaves the row empty and avoids dividing by zero.
        if (types.isEmpty()) return
        // Integer division drops the remainder: 1000 px over 3 types gives 333 px each, leaving 1
        // px unused.
        val itemWidth = width / types.size
        for (type in types) {
            val item = ImageView(context)
            item.setImageResource(iconOf(type))
            item.contentDescription = type.name
            item.scaleType = ImageView.ScaleType.CENTER
            item.setOnClickListener { clicks.onNext(Pair(it, type)) }
            addView(item, LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT))
        }
    }

    fun clickEvents(): Observable<Pair<View, NoteButtonType>> = clicks

    /** Brings the buttons in one after another. */
    fun expand() {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.alpha = 0f
            // Each button starts transparent and half its own height lower. With a 30 ms step, the
            // fourth button (i = 3) starts 90 ms after the first.
            child.translationY = child.height.toFloat() / 2
            child.animate().alpha(1f).translationY(0f).setStartDelay(i * 30L).setDuration(200)
                    .setInterpolator(MainMenuInterpolator(1f)).start()
        }
    }

    /**
     * OCR shares the camera icon, and any type not listed gets the generic add icon.
     */
    private fun iconOf(type: NoteButtonType): Int = when (type) {
        NoteButtonType.CAMERA, NoteButtonType.OCR -> android.R.drawable.ic_menu_camera
        NoteButtonType.AUDIO -> android.R.drawable.ic_btn_speak_now
        NoteButtonType.HANDWRITING -> android.R.drawable.ic_menu_edit
        NoteButtonType.ATTACH -> android.R.drawable.ic_menu_upload
        NoteButtonType.REMINDER -> android.R.drawable.ic_menu_recent_history
        NoteButtonType.LIBRARY -> android.R.drawable.ic_menu_gallery
        NoteButtonType.MIND_MAP -> android.R.drawable.ic_menu_mapmode
        else -> android.R.drawable.ic_menu_add
    }
}
