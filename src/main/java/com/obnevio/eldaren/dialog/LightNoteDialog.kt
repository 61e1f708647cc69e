package com.obnevio.eldaren.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.evernote.android.ce.eldaren.OnContentStatusChangeEvent
import com.evernote.android.ce.eldaren.SetToolbarStatusEvent
import com.obnevio.eldaren.R
import com.obnevio.eldaren.editor.quicknote.QuickNoteEditorComposer
import io.reactivex.subjects.PublishSubject
import listener.QuickNoteListener

/**
 * A bottom dialog holding a quick-note editor (R.id.light_note_composer). The editor is set up
 * once its height is known and again whenever that height changes; subclasses react to the
 * editor's ready and tags events.
 */
abstract class LightNoteDialog(private val activity: AppCompatActivity) : Dialog(activity), QuickNoteListener {

    /** The last editor height handed to the composer's setUp, in page units. */
    var editorHeight: Float = 0f

    private val heightSubject = PublishSubject.create<Float>()

    fun hostActivity(): AppCompatActivity = activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_light_note)
        window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.BOTTOM)
        }
        val composer = findViewById<QuickNoteEditorComposer>(R.id.light_note_composer)
        composer.setListener(this)
        heightSubject.subscribe(EditorHeightConsumer(this))
        composer.viewTreeObserver.addOnGlobalLayoutListener(EditorHeightListener(this, heightSubject))
    }

    override fun onContentStatusChanged(event: OnContentStatusChangeEvent) = Unit

    override fun onToolbarStatus(event: SetToolbarStatusEvent) = Unit
}
