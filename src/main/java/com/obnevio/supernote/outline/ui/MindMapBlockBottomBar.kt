/*
 * Drives the mind map editing bottom bar. Bound buttons dismiss the node menu, send their command
 * through the composer's JavaScript bridge and then let onCommand log undo or redo. updateState
 * takes a link event plus a flag map keyed like viewsByKey and shows, dims or enables each button
 * and the whole bar. setMode swaps the indent buttons for the sibling and child buttons and hides
 * the bar until the next updateState. Every view lookup goes through a lazily built id cache.
 */
package com.obnevio.supernote.outline.ui

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.LifecycleObserver
import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.obnevio.eldaren.R
import com.obnevio.mindmap.MindMapMode
import com.obnevio.mindmap.link.NodeLinkRunnable
import com.obnevio.mindmap.nodemenu.NodeMenuHelper
import guide.GuideHelper
import org.jetbrains.anko.sdk27.coroutines.onClick
import tracking.EventTracker

open class MindMapBlockBottomBar(
    private val rootView: View,
    private val composer: RichTextComposerCe,
    private val fragment: MindMapBlockEditorFragment?,
    private val noteGuid: String
) : LifecycleObserver {
    /**
     * Set by updateState or by the NodeLinkRunnable callback, passed into the next link click, and
     * reset by clearLinkEvent.
     */
    private var linkEvent: OpenNodeLinkEvent? = null
    /**
     * Id-to-view cache, created on the first findViewById call.
     */
    private var viewCache: HashMap<Int, View>? = null
    /**
     * Keys are the flag names read from the state map in updateState.
     */
    private val viewsByKey = hashMapOf<String, View>()
    private var mode: MindMapMode = MindMapMode.MINDMAP

    init {
        // The root view is stored under "hidden", so a true flag hides the whole bar rather than
        // one button.
        viewsByKey["hidden"] = rootView
        val increaseIndent = (findViewById(R.id.increase_indent) as AppCompatImageView).also {
            it.bindCommand(CeJavascriptCommand.CeCommand.MIND_MAP_INCREASEINDENT)
        }
        viewsByKey["canIncreaseIndent"] = increaseIndent

        val decreaseIndent = (findViewById(R.id.decrease_indent) as AppCompatImageView).also {
            it.bindCommand(CeJavascriptCommand.CeCommand.MIND_MAP_DESCREASEINDENT)
        }
        viewsByKey["canDecreaseIndent"] = decreaseIndent

        val addSibling = (findViewById(R.id.sibling) as AppCompatImageView).also {
            it.bindCommand(CeJavascriptCommand.CeCommand.MIND_MAP_ADD_SIBLING)
        }
        viewsByKey["canAddSibling"] = addSibling

        val addChild = (findViewById(R.id.child) as AppCompatImageView).also {
            it.bindCommand(CeJavascriptCommand.CeCommand.MIND_MAP_ADD_CHILD)
        }
        viewsByKey["canAddChild"] = addChild

        // Link gets no bound command; its click is handled by LinkClickListener, set at the end of
        // init.
        val link = findViewById(R.id.link) as AppCompatImageView
        viewsByKey["canEditLink"] = link

        val undo = (findViewById(R.id.undo) as AppCompatImageView).also {
            it.bindCommand(CeJavascriptCommand.CeCommand.MIND_MAP_UNDO)
        }
        viewsByKey["undo"] = undo

        val redo = (findViewById(R.id.redo) as AppCompatImageView).also {
            it.bindCommand(CeJavascriptCommand.CeCommand.MIND_MAP_REDO)
        }
        viewsByKey["redo"] = redo

        val delete = (findViewById(R.id.delete) as AppCompatImageView).also {
            it.bindCommand(CeJavascriptCommand.CeCommand.MIND_MAP_DELETE_NODE)
        }
        viewsByKey["canDeleteNode"] = delete

        (findViewById(R.id.link) as AppCompatImageView).setOnClickListener(LinkClickListener())
    }

    /**
     * Dismisses the node menu. Then, only when a fragment was given, posts a NodeLinkRunnable on
     * the UI thread carrying the current link event. The runnable's callback stores the event it
     * hands back, so the next click continues from that event.
     */
    private inner class LinkClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            NodeMenuHelper.dismiss()
            fragment?.run {
                requireActivity().runOnUiThread(
                    NodeLinkRunnable(
                        this,
                        this@MindMapBlockBottomBar.composer,
                        this@MindMapBlockBottomBar.linkEvent
                    ) { this@MindMapBlockBottomBar.linkEvent = it }
                )
            }
        }
    }

    /**
     * Adds a click handler. If the bridge is null the command is not executed, but onCommand still
     * runs and undo or redo is still tracked.
     */
    private fun AppCompatImageView.bindCommand(command: CeJavascriptCommand.CeCommand): AppCompatImageView {
        onClick {
            NodeMenuHelper.dismiss()
            composer.bridge?.execute(CeJavascriptCommand.Builder(command), true, null)
            onCommand(command)
        }
        return this
    }

    fun clearLinkEvent() {
        linkEvent = null
    }

    /**
     * OUTLINE shows the indent buttons and hides sibling and child; MINDMAP does the reverse. Any
     * other mode hides all four.
     */
    fun setMode(newMode: MindMapMode) {
        mode = newMode
        val hideViews = arrayOf(
            findViewById(R.id.decrease_indent) as AppCompatImageView,
            findViewById(R.id.increase_indent) as AppCompatImageView
        )
        hideViews.forEach { it.visibility = if (newMode == MindMapMode.OUTLINE) View.VISIBLE else View.GONE }

        val keepViews = arrayOf(
            findViewById(R.id.sibling) as AppCompatImageView,
            findViewById(R.id.child) as AppCompatImageView
        )
        keepViews.forEach { it.visibility = if (newMode == MindMapMode.MINDMAP) View.VISIBLE else View.GONE }
        // The bar stays hidden until updateState receives a state whose "hidden" flag is not true.
        rootView.visibility = View.GONE
    }

    /**
     * Only redo and undo are tracked, tagged with the current mode and note guid; other commands
     * do nothing here.
     */
    fun onCommand(command: CeJavascriptCommand.CeCommand) {
        when (command) {
            CeJavascriptCommand.CeCommand.MIND_MAP_REDO ->
                EventTracker.trackDisplayModeEvent(
                    mode,
                    "note_editor_block",
                    "tab_with_back",
                    noteGuid
                )
            CeJavascriptCommand.CeCommand.MIND_MAP_UNDO ->
                EventTracker.trackDisplayModeEvent(
                    mode,
                    "note_editor_block",
                    "tab_with_repeal",
                    noteGuid
                )
            else -> {}
        }
    }

    fun updateState(state: Pair<OpenNodeLinkEvent?, Map<String, Boolean>?>) {
        linkEvent = state.first
        viewsByKey.forEach { (key, view) ->
            when (view) {
                is AppCompatImageView -> {
                    // A missing flag hides the button. false keeps it visible at 0.3 alpha and
                    // disabled. true shows it at full alpha, enabled. For example, {"canAddChild":
                    // false} leaves only a dimmed child button, and a null map hides every button.
                    view.visibility =
                        if (state.second?.get(key) == null) View.GONE else View.VISIBLE
                    view.alpha =
                        if (state.second?.get(key) == true) 1f else 0.3f
                    view.isEnabled =
                        state.second?.get(key) ?: false
                }
                else -> {
                    // A "hidden" flag that is true hides the bar; false, a missing flag or a null
                    // map shows it, and then the mode-specific guide is requested against
                    // ll_mode_menu.
                    view.visibility =
                        if (state.second?.get(key) == true) View.GONE else View.VISIBLE
                    if (view.visibility == View.VISIBLE) {
                        (rootView.context as? Activity)?.run {
                            GuideHelper.showGuide(
                                findViewById<LinearLayout>(R.id.ll_mode_menu),
                                this,
                                if (mode == MindMapMode.MINDMAP) "guide_add_node" else "guide_adjust_indent",
                                null
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * A cache hit returns at once. On a miss the root view is searched, and only non-null results
     * are stored, so ids that are not found are searched again on every call.
     */
    fun findViewById(@IdRes id: Int): View? {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }
        return viewCache?.get(id)
            ?: run {
                rootView.findViewById<View>(id)?.also {
                    viewCache?.put(id, it)
                }
            }
    }
}
