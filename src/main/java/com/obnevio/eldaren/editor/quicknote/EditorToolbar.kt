/*
 * Inflates the quick-note editor toolbar and wires each button to a QuickNoteEditorComposer. The
 * tag, bold, to-do, undo and redo buttons send editor commands, and the picture button hides the
 * keyboard and then calls a callback supplied by the host. The composer and the picture callback
 * are set after construction, so taps before setEditorComposer or setPicClickCallback do nothing.
 * findCachedView stores each findViewById result by id.
 */
package com.obnevio.eldaren.editor.quicknote

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.obnevio.eldaren.R
import com.obnevio.eldaren.editor.EldarenRichTextCommands

class EditorToolbar : LinearLayout {

    /**
     * Checked with ?. on every tap. setEditorComposer accepts null, which detaches the toolbar
     * from the editor while leaving the click listeners in place.
     */
    private var editorComposer: QuickNoteEditorComposer? = null

    private var picClickCallback: (() -> Unit)? = null

    /**
     * Maps a view id to the view found for it. It is created on the first findCachedView call and
     * lives as long as the toolbar.
     */
    private var viewCache: HashMap<Int, View>? = null

    constructor(context: Context?) : super(context) {
        // Inflating with attachToRoot set to true adds the layout's views as children of this
        // LinearLayout, so the lookups below can find them by id.
        LayoutInflater.from(context).inflate(R.layout.layout_quick_note_editor_toolbar, this, true)

        findCachedView<ImageView>(R.id.editorTag).setOnClickListener {
            editorComposer?.execCommand(EldarenRichTextCommands.EditorCommand.NEW_TAG)
        }

        findCachedView<ImageView>(R.id.editorBold).setOnClickListener {
            editorComposer?.execCommand(EldarenRichTextCommands.EditorCommand.BOLD)
        }

        findCachedView<ImageView>(R.id.editorTodo).setOnClickListener {
            // The to-do button sends BULLET_LIST to the editor.
            editorComposer?.execCommand(EldarenRichTextCommands.EditorCommand.BULLET_LIST)
        }

        findCachedView<ImageView>(R.id.editorPic).setOnClickListener {
            // Hides the keyboard first and only then hands control to the host's callback.
            editorComposer?.hideKeyboard()
            picClickCallback?.invoke()
        }

        findCachedView<ImageView>(R.id.editorUndo).setOnClickListener {
            editorComposer?.execCommand(EldarenRichTextCommands.EditorCommand.UNDO)
        }

        findCachedView<ImageView>(R.id.editorRedo).setOnClickListener {
            editorComposer?.execCommand(EldarenRichTextCommands.EditorCommand.REDO)
        }
    }

    /**
     * Repeats the one-argument constructor's wiring exactly, so all three constructors must be
     * changed together when a button is added or changed.
     */
    constructor(context: Context?, attributeSet: AttributeSet?) : super(context, attributeSet) {
        LayoutInflater.from(context).inflate(R.layout.layout_quick_note_editor_toolbar, this, true)

        findCachedView<ImageView>(R.id.editorTag).setOnClickListener {
            editorComposer?.execCommand(EldarenRichTextCommands.EditorCommand.NEW_TAG)
        }

        findCachedView<ImageView>(R.id.editorBold).setOnClickListener {
            editorComposer?.execCommand(EldarenRichTextCommands.EditorCommand.BOLD)
        }

        findCachedView<ImageView>(R.id.editorTodo).setOnClickListener {
            editorComposer?.execCommand(EldarenRichTextCommands.EditorCommand.BULLET_LIST)
        }

        findCachedView<ImageView>(R.id.editorPic).setOnClickListener {
            editorComposer?.hideKeyboard()
            picClickCallback?.invoke()
        }

        findCachedView<ImageView>(R.id.editorUndo).setOnClickListener {
            editorComposer?.execCommand(EldarenRichTextCommands.EditorCommand.UNDO)
        }

        findCachedView<ImageView>(R.id.editorRedo).setOnClickListener {
            editorComposer?.execCommand(EldarenRichTextCommands.EditorCommand.REDO)
        }
    }

    /**
     * Same wiring again for the style-attribute constructor; keep it in step with the other two
     * constructors.
     */
    constructor(context: Context?, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_quick_note_editor_toolbar, this, true)

        findCachedView<ImageView>(R.id.editorTag).setOnClickListener {
            editorComposer?.execCommand(EldarenRichTextCommands.EditorCommand.NEW_TAG)
        }

        findCachedView<ImageView>(R.id.editorBold).setOnClickListener {
            editorComposer?.execCommand(EldarenRichTextCommands.EditorCommand.BOLD)
        }

        findCachedView<ImageView>(R.id.editorTodo).setOnClickListener {
            editorComposer?.execCommand(EldarenRichTextCommands.EditorCommand.BULLET_LIST)
        }

        findCachedView<ImageView>(R.id.editorPic).setOnClickListener {
            editorComposer?.hideKeyboard()
            picClickCallback?.invoke()
        }

        findCachedView<ImageView>(R.id.editorUndo).setOnClickListener {
            editorComposer?.execCommand(EldarenRichTextCommands.EditorCommand.UNDO)
        }

        findCachedView<ImageView>(R.id.editorRedo).setOnClickListener {
            editorComposer?.execCommand(EldarenRichTextCommands.EditorCommand.REDO)
        }
    }

    fun setEditorComposer(composer: QuickNoteEditorComposer?) {
        this.editorComposer = composer
    }

    fun setPicClickCallback(callback: () -> Unit) {
        this.picClickCallback = callback
    }

    /**
     * Each id is looked up once and then reused. The cast to T is unchecked because of erasure, so
     * asking for the wrong view type fails with ClassCastException where the result is used, not
     * inside this method.
     */
    fun <T : View> findCachedView(id: Int): T {
        var cache = viewCache
        if (cache == null) {
            cache = HashMap()
            viewCache = cache
        }
        return cache.getOrPut(id, { findViewById(id) }) as T
    }
}
