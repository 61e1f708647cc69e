/*
 * Hosts a mind map/outline block editor as a fragment stacked over the note composer, reusing the
 * web-view editor it inherits from CeNoteFragment. openEditor packs the mode, ENML content and
 * note id into the arguments and adds the fragment to the back stack. onCreate reads them into
 * enml, noteId and the view model's mode; onViewCreated then overlays a custom toolbar, builds the
 * bottom bar, observes the view model, loads enml through the editor bridge and subscribes
 * handlers to editor events. The companion's accessors let those handler and listener classes
 * reach private state such as the bottom bar, composer and request code.
 */
package com.obnevio.supernote.outline.ui

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.balysv.materialmenu.MaterialMenuDrawable
import com.evernote.Evernote
import com.evernote.android.ce.event.MindMapModeChangedEvent
import com.evernote.android.ce.event.MindMapPayWallEvent
import com.evernote.android.ce.event.MindMapToolbarStatusEvent
import com.evernote.android.ce.event.NodeClickEvent
import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.evernote.note.composer.NewNoteActivity
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.note.composer.richtext.ce.executeCe
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.note.CeNoteFragment
import com.obnevio.eldaren.R
import com.obnevio.mindmap.EditorMode
import com.obnevio.mindmap.MindMapMode
import com.obnevio.mindmap.nodemenu.NodeMenuHelper
import com.obnevio.note.composer.richtext.ce.event.CommonEventHandler
import com.obnevio.supernote.outline.viewmodel.MindMapBlockEditorViewModel
import com.obnevio.utils.isDarkTheme
import logging.Logger2
import share.NoteType
import tracking.EventTracker
import kotlinx.coroutines.launch

/**
 * Turns off sharing, auto-save, comments, the footer and every menu item of the base note
 * fragment, so the overlaid toolbar and the bottom bar are its only controls.
 */
class MindMapBlockEditorFragment : CeNoteFragment() {


    /**
     * Set in onCreate; isMindMapMode, updateToolbarIcons and onViewCreated read it, so calling
     * them earlier throws the lateinit access error.
     */
    lateinit var viewModel: MindMapBlockEditorViewModel

    /**
     * mind map/outline webview content
     */
    var enml: String = (" \n" + """             <?xml version="1.0" encoding="UTF-8" standalone="no"?>
             <!DOCTYPE en-note SYSTEM 'http://xml.evernote.com/pub/enml2.dtd'>
             <en-note>
                <center style='display:none;'>""" + """
        {"id":"1","name":"${Evernote.getAppContext().getString(R.string.untitled_mindmap)}",
        "mode":"${MindMapMode.MINDMAP.value}","module":true
        }
    """.trimIndent() + """</center>
             </en-note>
            """).trimIndent()
        /**
         * The initial value always uses MINDMAP mode; only onCreate replaces it, with EXTRA_ENML
         * from the arguments or a template in the requested mode.
         */
        private set

    /**
     * Read only through getRequestCode.
     */
    private val paywallRequestCode = 1002

    /**
     * Assigned only when a toolbar exists in onViewCreated; otherwise it stays null and
     * updateToolbarIcons skips it through safe calls.
     */
    private var mindMapButton: ImageView? = null

    private var outlineButton: ImageView? = null

    /**
     * Created in onViewCreated; clearLinkEvent and getMindMapBottomBar throw if used before then.
     */
    private lateinit var mindMapBottomBar: MindMapBlockBottomBar

    /**
     * Copied from getNoteGuid in onCreate only when arguments exist, so it stays null otherwise;
     * it is the label passed to every tracked event.
     */
    private var noteId: String? = null

    override fun getNoteType(): NoteType = NoteType.MIND_MAP

    override fun isShareEnabled(): Boolean = false

    fun isBlockEditor(): Boolean = true

    override fun isAutoSaveEnabled(): Boolean = false

    override fun getMenuIconState(): MaterialMenuDrawable.IconState = MaterialMenuDrawable.IconState.ARROW

    override fun initFooterLayout() {
        super.initFooterLayout()
        mFooterLayout?.visibility = View.GONE
    }

    fun isCommentEnabled(): Boolean = false

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed only when popFragment really popped an entry; if not, false is returned
        // and super never sees the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return popFragment()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun hideToolbars() {
        // The bottom bar card is hidden along with the inherited toolbars.
        super.hideToolbars()
        (findCachedView(R.id.mindmap_block_editor_bottom_bar) as CardView?)?.isVisible = false

    }

    override fun onUserLevelChanged()  {
        // userLevelChanged runs in a coroutine of lifecycleScope, so it is cancelled once the
        // fragment is destroyed.
        lifecycleScope.launch { userLevelChanged() }
    }

    override fun prepareMenuItem(menu: Menu?, menuItem: MenuItem?) {
        // Hides each item the base class prepares, leaving the overlaid toolbar as the only action
        // surface.
        menuItem?.isVisible = false
    }

    /**
     * Toolbar click event
     */
    override fun onMenuItemClicked(menuItem: MenuItem?): Boolean {
        // Every click is reported as handled without acting on it or calling super.
        return true
    }


    fun isMindMapMode(): Boolean {
        // False both in outline mode and while the mode LiveData has no value yet.
        return viewModel.modeLiveData.value == MindMapMode.MINDMAP
    }

    fun clearLinkEvent() {
        mindMapBottomBar.clearLinkEvent()
    }

    override fun runUiChange(runnable: Runnable?, delayUiChange: Boolean) {
        super.runUiChange(runnable, delayUiChange)
    }


    override fun clearFocusAndActiveThreads(threadIds: MutableList<String>?) {
        if (Logger2.isLoggable(Log.WARN, null)) {
            Logger2.log(Log.WARN, null, null, "【MindMapBlockEditorFragment】【clearFocusAndActiveThreads】: Not yet implemented")
        }
    }

    override fun showNewComment() {
        if (Logger2.isLoggable(Log.WARN, null)) {
            Logger2.log(Log.WARN, null, null, "【MindMapBlockEditorFragment】【showNewComment】: Not yet implemented")
        }
    }

    override fun switchDarkMode(isDarkMode: Boolean) {
        // The theme name is passed as a quoted JavaScript string, for example true gives 'dark';
        // nothing is sent when the composer or its bridge is null.
        val theme = if (isDarkMode) "dark" else "light"
        lifecycleScope.launch {
            mEditTextContent?.apply {
                bridge?.executeCe(CeJavascriptCommand.CeCommand.MIND_MAP_SWITCH_THEME, params = "'$theme'")
            }
        }
    }

    protected override fun createRootView(
        inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?
    ): ViewGroup {
        // super inflates getLayoutResId (layout_mind_map_block_editor) into mContainerView and
        // binds the editor's views.
        val viewGroup = super.createRootView(inflater, container, savedInstanceState)

        // Cast without a null check, so the layout from getLayoutResId must contain R.id.toolbar.
        val toolbar = viewGroup.findViewById<View>(R.id.toolbar) as Toolbar
        initToolbar(toolbar)


        return viewGroup
    }

    protected override fun getLayoutResId() = R.layout.layout_mind_map_block_editor


    override fun getNoteGuid(): String {
        arguments?.let {
            // Gives an empty string both when there are no arguments and when the id key is
            // missing.
            return it.getString(EXTRA_NOTE_ID, "")
        }
        return ""
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(
            this
        ).get(MindMapBlockEditorViewModel::class.java)
        arguments?.let {
            val createNewMindMapBlock = it.getBoolean(EXTRA_CREATE_MIND_MAP_BLOCK)
            // A missing key reads as 0; any value other than EditorMode.OUTLINE.value selects
            // MINDMAP.
            val mindMapModeValue = it.getInt(EXTRA_MIND_MAP_MODE)
            val mode =
                if (mindMapModeValue == EditorMode.OUTLINE.value) MindMapMode.OUTLINE else MindMapMode.MINDMAP
            // Fallback used only when EXTRA_ENML is absent; unlike the property's default, its
            // JSON mode follows the requested mode, and trimIndent drops the blank first line and
            // the common indent.
            val content =
                (" \n" + """             <?xml version="1.0" encoding="UTF-8" standalone="no"?>
             <!DOCTYPE en-note SYSTEM 'http://xml.evernote.com/pub/enml2.dtd'>
             <en-note>
                <center style='display:none;'>""" + """
        {"id":"1","name":"${Evernote.getAppContext().getString(R.string.untitled_mindmap)}",
        "mode":"${mode.value}","module":true
        }
    """.trimIndent() + """</center>
             </en-note>
            """).trimIndent()
            enml = it.getString(EXTRA_ENML, content)
            noteId = getNoteGuid()
            // Set before onViewCreated attaches ModeObserver, which then receives this value as
            // soon as it starts observing.
            viewModel.modeLiveData.value = if (mindMapModeValue == EditorMode.OUTLINE.value) {
                MindMapMode.OUTLINE
            } else {
                MindMapMode.MINDMAP
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = createRootView(inflater, container, savedInstanceState)

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the cache releases views of the destroyed hierarchy, so a recreated view is
        // looked up afresh instead of returning stale views.
        viewCache?.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Applies the current theme to the web editor before content is loaded further down.
        switchDarkMode(isDarkTheme)

        /**
         * Adjust the layout, add "MindMap/Outline" buttons
         */
        toolbar?.let {

            val llContainer = view.findViewById<RelativeLayout>(R.id.ce_new_note_layout_container)

            val inflater =
                requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

            val layoutMindMapBlockEditorToolbar =
                inflater.inflate(R.layout.layout_mind_map_block_editor_toolbar, null)

            // The overlay takes the toolbar's measured height and is aligned to its top and
            // bottom, so it sits exactly over the inherited toolbar.
            val height = it.measuredHeight
            val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
            params.addRule(RelativeLayout.ALIGN_TOP, R.id.toolbar)
            params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.toolbar)
            layoutMindMapBlockEditorToolbar.layoutParams = params
            // Must happen before the findCachedView calls below: they search from the fragment's
            // root, and the buttons exist there only after this view is added; a miss would fail
            // the non-null casts.
            llContainer?.addView(layoutMindMapBlockEditorToolbar)

            mindMapButton =
                layoutMindMapBlockEditorToolbar.findViewById<ImageView?>(R.id.mind_map_block_btn_mindmap)
            outlineButton =
                layoutMindMapBlockEditorToolbar.findViewById<ImageView?>(R.id.mind_map_block_btn_outline)

            (findCachedView(
                R.id.mind_map_block_btn_back
            ) as ImageView).setOnClickListener(FinishClickListener(this))
            // Each mode's button takes the listener of the mode it leaves.
            (findCachedView(
                R.id.mind_map_block_btn_mindmap
            ) as ImageView).setOnClickListener(OutlineTabClickListener(this))
            (findCachedView(
                R.id.mind_map_block_btn_outline
            ) as ImageView).setOnClickListener(MindMapTabClickListener(this))
            (findCachedView(
                R.id.mind_map_block_btn_ok
            ) as TextView).setOnClickListener(SureClickListener(this))
        }

        // Gets the bottom bar card, the composer and the note id, and is added as a fragment
        // lifecycle observer so it follows this fragment's lifecycle.
        mindMapBottomBar = MindMapBlockBottomBar(
            findCachedView(R.id.mindmap_block_editor_bottom_bar) as CardView,
            mEditTextContent,
            this,
            getNoteGuid()
        ).also {
            lifecycle.addObserver(it)
        }

        // Both observers are bound to viewLifecycleOwner, so they stop with the view while the
        // view model and its values survive.
        viewModel.eventLiveData.observe(viewLifecycleOwner, BottomBarStateObserver(this))
        viewModel.modeLiveData.observe(viewLifecycleOwner, ModeObserver(this))
        // Content is loaded only when the composer and its bridge both exist; otherwise the editor
        // stays empty.
        mEditTextContent?.let { c ->
            c.bridge?.also {
                viewModel.loadContent(it, enml)
            }
        }
        mEditTextContent?.setEditable(true, ComposerCallback(this))
        mEditTextContent?.webView?.run {
            isHorizontalScrollBarEnabled = true
            isVerticalScrollBarEnabled = true
        }

        // Each editor event type gets its own handler that receives this fragment, from which the
        // companion accessors reach its private state.
        CommonEventHandler.run {
            register(MindMapToolbarStatusEvent::class.java, this@MindMapBlockEditorFragment).subscribe(ToolbarStatusHandler(this@MindMapBlockEditorFragment))
            register(NodeClickEvent::class.java, this@MindMapBlockEditorFragment).subscribe(NodeClickHandler(this@MindMapBlockEditorFragment))
            register(OpenNodeLinkEvent::class.java, this@MindMapBlockEditorFragment).subscribe(OpenNodeLinkHandler(this@MindMapBlockEditorFragment))
            register(MindMapModeChangedEvent::class.java, this@MindMapBlockEditorFragment).subscribe(MindMapModeChangedHandler(this@MindMapBlockEditorFragment))
            register(MindMapPayWallEvent::class.java, this@MindMapBlockEditorFragment).subscribe(MindMapPayWallHandler(this@MindMapBlockEditorFragment))
        }

        // One shared listener instance is set on the layer that showViewLayer toggles.
        findCachedView(R.id.mindmap_block_editor_view_layer)?.setOnTouchListener(NodeMenuDismissTouchListener.instance)
        // The event name follows the mode set in onCreate, so the outline and mind map editors are
        // counted separately.
        if (viewModel.modeLiveData.value == MindMapMode.OUTLINE) {
            EventTracker.trackEvent(
                this,
                "note_editor_block",
                "show_outline_editwindow",
                noteId
            )
        } else {
            EventTracker.trackEvent(
                this,
                "note_editor_block",
                "show_mindmap_editwindow",
                noteId
            )
        }
    }

    /**
     * Reactivates the editor host and gives it the focus
     */
    fun activateEditor() {
        mEditTextContent?.ceHost?.setActive(true)
        // Both steps are skipped when the composer or its host is null.
        mEditTextContent?.ceHost?.focus()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Any open node menu is closed when the configuration changes instead of being kept.
        NodeMenuHelper.dismiss()
    }

    /**
     * Passes height changes on to the node menu
     */
    override fun onSizeChanged(newWidth: Int, newHeight: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight)
        // Only height changes matter: for example a height going from 1000 to 800 passes -200,
        // while width-only changes pass nothing.
        if (newHeight != oldHeight) {
            mEditTextContent?.webView?.apply {
                NodeMenuHelper.onWidthChanged(newHeight - oldHeight)
            }
        }
    }

    /**
     * Pops this editor off the back stack
     */
    private fun popFragment(): Boolean {
        // The cancel click is tracked even when nothing ends up being popped.
        EventTracker.trackEvent(
            this, "note_editor_block",
            "click_cancel",
            noteId
        )
        // The return inside this inline block leaves popFragment itself with true; false means an
        // empty back stack or a thrown exception, which is logged.
        runCatching {
            requireActivity().supportFragmentManager.let { fm ->
                if (fm.backStackEntryCount > 0) {
                    fm.popBackStack()
                    // Runs the pop at once, so the fragment is already removed when true is
                    // returned.
                    fm.executePendingTransactions()
                    return true
                }
            }
        }.onFailure {
            if (Logger2.isLoggable(Log.ERROR, null)) {
                Logger2.log(Log.ERROR, null, null, "popFragment throw exception: ${it.message}")
            }
        }
        return false
    }

    /**
     * Widget cache
     */

    private var viewCache: HashMap<Int, View?>? = null

    fun findCachedView(id: Int): View? {
        // The map is made lazily on first use and again after onDestroyView cleared it.
        val cache = viewCache ?: HashMap<Int, View?>().also {
            viewCache = it
        }
        var cached = cache[id]
        // A null entry is searched again each time, so ids missing at one moment can be found
        // later; with no root view nothing is cached and null is returned.
        if (cached == null) {
            val root = view ?: return null
            cached = root.findViewById(id)
            cache[id] = cached
        }
        return cached
    }

    companion object {

        const val DEFAULT_FLAG = 0

        /**
         * Create "MindMapBlockEditorFragment" and add it to the back stack
         */
        fun openEditor(
            activity: EvernoteFragmentActivity,
            mode: EditorMode,
            createNewMindMapBlock: Boolean,
            enml: String?,
            noteIdentifier: String?
        ) {
            val fragmentTransaction = activity.supportFragmentManager.beginTransaction()
            val fragment = MindMapBlockEditorFragment()
            val bundle = Bundle()
            // This MindMapMode value goes only into the default template's JSON, while the bundle
            // stores the EditorMode value that onCreate compares against.
            val value = if (mode == EditorMode.OUTLINE) {
                MindMapMode.OUTLINE.value
            } else {
                MindMapMode.MINDMAP.value
            }
            bundle.putBoolean(EXTRA_CREATE_MIND_MAP_BLOCK, createNewMindMapBlock)
            bundle.putInt(EXTRA_MIND_MAP_MODE, mode.value)
            bundle.putString(
                EXTRA_ENML, (if (TextUtils.isEmpty(enml)) (" \n" + """             <?xml version="1.0" encoding="UTF-8" standalone="no"?>
             <!DOCTYPE en-note SYSTEM 'http://xml.evernote.com/pub/enml2.dtd'>
             <en-note>
                <center style='display:none;'>""" + """
        {"id":"1","name":"${Evernote.getAppContext().getString(R.string.untitled_mindmap)}",
        "mode":"${value}","module":true
        }
    """.trimIndent() + """</center>
             </en-note>
            """).trimIndent() else enml)
            )
            bundle.putString(EXTRA_NOTE_ID, noteIdentifier ?: "")

            fragment.arguments = bundle
                fragmentTransaction.setCustomAnimations(R.anim.tranlate_dialog_in, R.anim.tranlate_dialog_out)
            // Added rather than replaced, so the composer's content under it stays in place; the
            // class's simple name serves as both tag and back-stack name.
            fragmentTransaction.add(
                R.id.new_note_content,
                fragment,
                MindMapBlockEditorFragment::class.java.simpleName
            )
            fragmentTransaction.addToBackStack(MindMapBlockEditorFragment::class.java.simpleName)
            // Commits even when the activity's state is already saved, where a plain commit would
            // throw.
            fragmentTransaction.commitAllowingStateLoss()

            // Only a NewNoteActivity is told about the new fragment.
            if (activity is NewNoteActivity) {
                activity.setBlockEditorFragment(fragment)
            }
        }

        /**
         * Shows or hides the layer above the editor
         */
        fun showViewLayer(fragment: MindMapBlockEditorFragment, show: Boolean) {
            runCatching {
                // Any failure while finding or toggling the layer is caught here and not passed to
                // the caller.
                fragment.findCachedView(R.id.mindmap_block_editor_view_layer)?.isVisible =
                    show
            }.onFailure {
                // While the boot flag is set, failures are dropped without logging.
                if (Evernote.isBootFlag())
                    return@onFailure
                if (Logger2.isLoggable(Log.WARN, null)) {
                    Logger2.log(Log.WARN, null, it, "mind map log :MindMapBlock showViewLayer error")
                }
            }
        }

        /**
         * Get "MindMapBlockEditorFragment"' request code
         */
        fun getRequestCode(fragment: MindMapBlockEditorFragment): Int {
            return fragment.paywallRequestCode
        }

        /**
         * Get current context
         */
        fun getContext(fragment: MindMapBlockEditorFragment): Context {
            // Returns the context field inherited from the base fragment.
            return fragment.mContext
        }

        /**
         * Get the instance of composer from the parent class
         */
        fun getComposer(fragment: MindMapBlockEditorFragment): RichTextComposerCe? {
            return fragment.mEditTextContent
        }

        /**
         * Get the bottombar
         */
        fun getMindMapBottomBar(fragment: MindMapBlockEditorFragment): MindMapBlockBottomBar {
            return fragment.mindMapBottomBar
        }

        /**
         * Get noteId
         */
        fun getNoteId(fragment: MindMapBlockEditorFragment): String? {
            return fragment.noteId
        }

        fun handleBackPress(fragment: MindMapBlockEditorFragment): Boolean {
            // Uses the same path as the back key, including the cancel tracking.
            return fragment.popFragment()
        }

        fun updateToolbarIcons(fragment: MindMapBlockEditorFragment) {
            fragment.apply {
                // The active mode's button gets the first color and the other button the second;
                // for example in OUTLINE mode the outline button is tinted "#00BF66" and the mind
                // map button "#4D4D4D", and with no mode value the mind map button is the one
                // tinted "#00BF66".
                val isInOutlineMode = viewModel.modeLiveData.value == MindMapMode.OUTLINE
                outlineButton?.drawable?.setTint(Color.parseColor(if (isInOutlineMode) "#00BF66" else "#4D4D4D"))
                mindMapButton?.drawable?.setTint(Color.parseColor(if (isInOutlineMode) "#4D4D4D" else "#00BF66"))
            }
        }

        /**
         * mind map / outline mode of the editor
         */
        const val EXTRA_MIND_MAP_MODE = "extra_mind_map_mode"

        /**
         * whether a new mind map block is created
         */
        const val EXTRA_CREATE_MIND_MAP_BLOCK = "extra_create_mind_map_block"

        /**
         * content for mind map/outline webview
         */
        const val EXTRA_ENML = "extra_enml"

        /**
         * Read by getNoteGuid; openEditor stores an empty string when no identifier is given.
         */
        const val EXTRA_NOTE_ID = "extra_note_id"
    }
}
