/*
 * Implements a formatting toolbar for a rich-text note editor that switches between the soft
 * keyboard and a style panel (the FontStyleView container) sized to the keyboard's height. Every
 * global layout of the root view posts onRootLayoutChanged, which measures the keyboard from the
 * visible display frame, tracks whether it is shown, resizes the panel and tells the dispatcher.
 * The font and highlight buttons hide the keyboard and open the panel, using a one-shot layout
 * listener to wait for the keyboard to close first; the block buttons forward insert commands to
 * the dispatcher's command handler. The editor pushes the current style through notifyUpdate,
 * which tints the icons and refreshes the panel. The host wires the dispatcher, the keyboard
 * callback and the tracking callbacks through setters; until then the callbacks do nothing and
 * dispatcher calls are skipped.
 */
package com.obnevio.supernote.views

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.graphics.drawable.DrawableCompat
import colors.SupernoteColors
import com.obnevio.eldaren.R
import com.obnevio.note.composer.richtext.command.CeCommandHandler
import com.obnevio.note.composer.richtext.command.CeStyleInfo
import com.obnevio.note.composer.richtext.command.CeStyleUpdateListener
import logging.Logger2
import utils.HighlightColorUtils

class FormattingBarView : LinearLayout, View.OnClickListener, CeStyleUpdateListener {
    /**
     * Active only between a font or highlight click made while the keyboard was up and the first
     * layout that finds the keyboard gone.
     */
    private var keyboardLayoutListener: OnGlobalLayoutListener? = null
    private var rootLayoutListener: OnGlobalLayoutListener? = null
    /**
     * Keyboard state as last seen by onRootLayoutChanged; keyboardHeight is heightPixels minus the
     * visible frame's bottom, and lastKeyboardHeight is the height recorded when the keyboard was
     * last handled as shown.
     */
    private var keyboardVisible = false
    private var keyboardHeight = 0
    private var lastKeyboardHeight = 0
    /**
     * Extra pixels added to the panel height, taken from a frame whose bottom lies below
     * heightPixels; only ever set, never cleared.
     */
    private var keyboardOffset = 0
    private var ceCommandDispatcher: CeCommandDispatcher? = null
    private var concernKeyboard = true

    /**
     * Lazy so the lookup runs after the constructor has inflated the layout.
     */
    private val container by lazy { findViewById<FontStyleView>(R.id.container) }
    // when false, the next keyboard hide keeps the style container open
    private var restoreOnShow = true
    /**
     * Last highlight colour reported by the editor; preselected when the highlight palette opens.
     */
    private var highlightColor = Color.WHITE
    private var showKeyboardCallback: () -> Unit = {}
    private var trackCallback: (String) -> Unit = {}

    private val numListView by lazy { findViewById<ImageView>(R.id.numlist) }
    private val projectListView by lazy { findViewById<ImageView>(R.id.projectlist) }
    private val calloutView by lazy { findViewById<ImageView>(R.id.callout) }
    private val commentNewIcon by lazy { findViewById<ImageView>(R.id.comment_new) }
    private val commentViewIcon by lazy { findViewById<ImageView>(R.id.comment_view) }
    private val highlightColorView by lazy { findViewById<View>(R.id.highlight_color) }
    private val modulesView by lazy { findViewById<ImageView>(R.id.modules) }

    constructor(context: Context?) : super(context) {
        // Inflates with attachToRoot, so the layout's views become children of this bar; every id
        // in the array below must exist in that layout for setOnClickListener to succeed.
        LayoutInflater.from(this.context).inflate(R.layout.view_formattingbar, this, true)
        for (id in arrayOf(
            R.id.font,
            R.id.divider,
            R.id.projectlist,
            R.id.numlist,
            R.id.todo,
            R.id.checkbox,
            R.id.callout,
            R.id.highlight,
            R.id.comment_new,
            R.id.comment_view
        )) {
            findViewById<View>(id).setOnClickListener(this)
        }
        observeRootLayout()
    }

    constructor(context: Context?, attributeSet: AttributeSet?) : super(
        context,
        attributeSet
    ) {
        LayoutInflater.from(this.context).inflate(R.layout.view_formattingbar, this, true)
        for (id in arrayOf(
            R.id.font,
            R.id.divider,
            R.id.projectlist,
            R.id.numlist,
            R.id.todo,
            R.id.checkbox,
            R.id.callout,
            R.id.highlight,
            R.id.comment_new,
            R.id.comment_view
        )) {
            findViewById<View>(id).setOnClickListener(this)
        }
        observeRootLayout()
    }

    constructor(context: Context?, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    ) {
        LayoutInflater.from(this.context).inflate(R.layout.view_formattingbar, this, true)
        for (id in arrayOf(
            R.id.font,
            R.id.divider,
            R.id.projectlist,
            R.id.numlist,
            R.id.todo,
            R.id.checkbox,
            R.id.callout,
            R.id.highlight,
            R.id.comment_new,
            R.id.comment_view
        )) {
            findViewById<View>(id).setOnClickListener(this)
        }
        observeRootLayout()
    }

    /**
     * Each global layout posts the check rather than running it at once, so it reads the visible
     * frame after the current layout pass has finished.
     */
    private fun observeRootLayout() {
        val listener = object : OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                rootView.post(object : Runnable {
                    override fun run() {
                        onRootLayoutChanged.invoke()
                    }
                })
            }
        }
        rootLayoutListener = listener
        rootView.viewTreeObserver.addOnGlobalLayoutListener(listener)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Constructors already register a listener, so this only re-registers after
        // onDetachedFromWindow has cleared it, keeping a single listener per attachment.
        if (rootLayoutListener == null) {
            observeRootLayout()
        }
    }

    override fun onDetachedFromWindow() {
        rootLayoutListener?.let { rootView.viewTreeObserver.removeOnGlobalLayoutListener(it) }
        rootLayoutListener = null
        super.onDetachedFromWindow()
    }

    private fun showContainer() {
        if (container.visibility != View.VISIBLE) {
            container.visibility = View.VISIBLE
        }
    }

    /**
     * One-shot listener: on each layout it checks the keyboard height and, once it is zero or
     * less, shows the panel and removes itself, so the panel never appears while the keyboard
     * still covers that space.
     */
    private fun observeKeyboardLayout() {
        keyboardLayoutListener = object : OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val r = Rect()
                rootView.getWindowVisibleDisplayFrame(r)
                val screenHeight: Int = resources.displayMetrics.heightPixels
                val keyboardHeight = screenHeight - r.bottom
                if (keyboardHeight <= 0) {
                    showContainer()

                    val rootView = rootView
                    rootView.viewTreeObserver.removeOnGlobalLayoutListener(keyboardLayoutListener)
                    keyboardLayoutListener = null
                }
            }
        }
        val rootView = rootView
        rootView.viewTreeObserver.addOnGlobalLayoutListener(keyboardLayoutListener)
    }

    // Derives the keyboard height from the visible frame and keeps the style container in sync with it
    private val onRootLayoutChanged: (() -> Unit) = check@{
        // Turned off through setConcernKeyboardListener; keyboard state then stays frozen at its
        // last values.
        if (!concernKeyboard) return@check
        val r = Rect()
        rootView.getWindowVisibleDisplayFrame(r)
        // An empty frame gives no usable bottom edge, so no height is derived from it.
        if (r.bottom <= r.top) {
            return@check
        }
        // Example: heightPixels 2000 and a frame bottom of 1200 give a keyboard height of 800; a
        // bottom of 2080 gives -80, recorded as an offset of 80.
        this.keyboardHeight = resources.displayMetrics.heightPixels - r.bottom
        if (this.keyboardHeight < 0) {
            this.keyboardOffset = 0 - this.keyboardHeight
        }
        if (this.keyboardHeight <= 0) {
            if (this.keyboardVisible) {
                this.keyboardVisible = false
                if (container.visibility != View.GONE) {
                    // restoreOnShow is false only after a font or highlight click opened the panel
                    // while typing, so the panel stays open for that one hide and the flag is
                    // reset.
                    if (restoreOnShow) {
                        hideContainer()
                    } else {
                        restoreOnShow = true
                    }
                }
                updateFontIconTint()
                updateContainerHeight()
            }
            return@check
        } else if (!keyboardVisible || lastKeyboardHeight != 0 && lastKeyboardHeight != keyboardHeight) {
            this.keyboardVisible = true
            hideContainer()
            container.hideHighlight()
            updateFontIconTint()
            updateContainerHeight()
            ceCommandDispatcher?.onKeyboardShown()
            lastKeyboardHeight = keyboardHeight
        }
    }

    /**
     * With keyboard height 800 and offset 80 the panel becomes 880 pixels tall; when the keyboard
     * is hidden the height is left as it was.
     */
    private fun updateContainerHeight() {
        var height = keyboardHeight
        if (height > 0) {
            if (keyboardOffset > 0) {
                height += keyboardOffset
            }
            container.layoutParams.height = height

            SupernoteColors.setTintColor(height)
        }
    }

    fun hideContainer() {
        if (container.visibility != GONE) {
            container.visibility = GONE
        }
    }

    /** Closes the style panel and brings the keyboard back, as it was before a dialog covered the bar. */
    fun restoreState() {
        hideContainer()
        showKeyboardCallback.invoke()
    }

    /**
     * An empty value resets the swatch to white and returns to the keyboard; otherwise
     * Color.parseColor takes forms like #RRGGBB and throws IllegalArgumentException on a string it
     * cannot read.
     */
    private fun applyHighlightColor(highlightValue: String?) {
        if (TextUtils.isEmpty(highlightValue)) {
            hideContainer()
            showKeyboardCallback.invoke()
            highlightColorView.setBackgroundColor(resources.getColor(android.R.color.white))
        } else {
            highlightColorView.setBackgroundColor(Color.parseColor(highlightValue))
        }
    }

    private fun updateFontIconTint() {
        val fontView = findViewById<ImageView>(R.id.font)
        // The font icon shows as active only while the panel is open with its font styles, meaning
        // the highlight palette is not showing and the keyboard is hidden.
        val enabled = container.visibility == View.VISIBLE
                && !container.isHighlightVisible && !keyboardVisible
        val drawable = DrawableCompat.wrap(
            context.resources.getDrawable(R.drawable.ic_note_formatting_bar_font)
        )
        drawable.setTint(SupernoteColors.getEditBarIconColor(fontView.context, enabled))
        fontView.setImageDrawable(drawable)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.font -> {
                trackCallback.invoke("click_a")

                // Opens the font panel when the keyboard is up, the panel is closed, or the
                // highlight palette is showing; otherwise the open font panel is closed and the
                // keyboard is requested again.
                if ((keyboardVisible || container.visibility == View.GONE)
                    || container.isHighlightVisible
                ) {
                    // With the keyboard up, the panel is shown only after the keyboard has gone,
                    // and restoreOnShow keeps onRootLayoutChanged from closing it on that hide.
                    if (keyboardVisible) {
                        restoreOnShow = false
                        observeKeyboardLayout()
                    } else {
                        showContainer()
                    }
                    hideKeyboard()
                    if (container.isHighlightVisible) {
                        container.hideHighlight()
                    }
                } else {
                    hideContainer()
                    showKeyboardCallback.invoke()
                }
                updateFontIconTint()
            }
            R.id.highlight -> {
                trackCallback.invoke("click_highlight_color")

                if (keyboardVisible) {
                    restoreOnShow = false
                    observeKeyboardLayout()
                } else {
                    showContainer()
                }
                // showHighlight reports whether the palette opened; if it did not, the bar falls
                // back to closing the panel and bringing the keyboard back.
                if (container.showHighlight(highlightColor, object : FontHighlightView.OnColorSelectedListener {
                        override fun onColorSelected(color: String) {
                            applyHighlightColor(color)
                            hideContainer()
                            showKeyboardCallback.invoke()
                        }
                    })) {
                    hideKeyboard();
                } else {
                    hideContainer()
                    showKeyboardCallback.invoke()
                }
                updateFontIconTint()
            }
            R.id.projectlist -> {
                trackCallback.invoke("insert_block_bulleted_list")

                // Insert commands go to whatever handler the dispatcher returns; a missing
                // dispatcher or handler makes these buttons do nothing apart from tracking.
                ceCommandDispatcher?.getCommandHandler()?.insertBulletedList()
            }
            R.id.numlist -> {
                trackCallback.invoke("insert_block_numbered_list")

                ceCommandDispatcher?.getCommandHandler()?.insertNumberedList()
            }
            R.id.checkbox -> {
                trackCallback.invoke("insert_block_checkbox")
                
                ceCommandDispatcher?.getCommandHandler()?.insertCheckbox()
            }
            R.id.todo -> {
                trackCallback.invoke("insert_block_todo_list")

                ceCommandDispatcher?.getCommandHandler()?.insertTodoList()
            }
            R.id.callout -> {
                trackCallback.invoke("insert_block_callout")

                ceCommandDispatcher?.getCommandHandler()?.insertCallout()
            }
            R.id.divider -> {
                trackCallback.invoke("insert_block_divider")

                ceCommandDispatcher?.getCommandHandler()?.insertDivider()
            }
        }
    }

    /**
     * Called with the editor's style at the cursor: list and callout icons are tinted by whether
     * each style is active, and the comment button follows its enabled state.
     */
    override fun notifyUpdate(style: CeStyleInfo) {
        if (Logger2.isLoggable(Log.DEBUG, null)) {
            Logger2.log(
                Log.DEBUG,
                null,
                null,
                """
             "notifyUpdate
             ==========
             style.styleEnabledState: ${style.styleEnabledState}
             ==========
             style.styleState: ${style.styleState}
             ==========
             style.styleValue: ${style.styleValue}"
        """.trimIndent()
            )
        }
        val state = style.styleState
        numListView.drawable.setTint(
            SupernoteColors.getEditBarIconColor(
                numListView.context,
                state.insertOrderedList
            )
        )
        projectListView.drawable.setTint(
            SupernoteColors.getEditBarIconColor(
                projectListView.context,
                state.insertUnorderedList
            )
        )
        calloutView.drawable.setTint(
            SupernoteColors.getEditBarIconColor(
                calloutView.context,
                state.callOut
            )
        )
        val enableState = style.styleEnabledState
        commentNewIcon.setEnabled(enableState.comment)
        // With no highlight value the swatch and stored colour keep their previous values.
        style.styleValue.highlight?.let {
            highlightColor = HighlightColorUtils.parseHighlightColor(it)
            highlightColorView.setBackgroundColor(highlightColor)
        }
        container.updateState(style)
    }

    fun setCeCommandDispatcher(dispatcher: CeCommandDispatcher) {
        ceCommandDispatcher = dispatcher
        container.setDispatcher(dispatcher)
    }

    /**
     * The first callback serves this bar's own clicks; the other two are handed to the style
     * panel.
     */
    fun setTrackDataCallback(
        callback: (String) -> Unit,
        trackCallbackForNoteAction: (String) -> Unit,
        trackFontNoteAction: (String) -> Unit
    ) {
        trackCallback = callback
        container.setTrackDataCallback(trackCallbackForNoteAction, trackFontNoteAction)
    }

    fun setModulesBlock(block: () -> Unit) {
        // The modules view is not in the constructor's id list, so this block is its only click
        // handler.
        modulesView.setOnClickListener { block.invoke() }
    }

    /** What the bar asks of its screen: the editor's command dispatcher, and closing the modules sheet. */
    interface Callback {
        fun getDispatcher(): com.obnevio.note.composer.richtext.command.CeCommandDispatcher
        fun onBottomSheetHide()
    }

    /**
     * Contract the host supplies through setCeCommandDispatcher; onKeyboardShown is called each
     * time onRootLayoutChanged handles the keyboard as shown.
     */
    interface CeCommandDispatcher {
        fun getCommandHandler(): CeCommandHandler?
        fun getCommandDispatcher(): com.obnevio.note.composer.richtext.command.CeCommandDispatcher?
        fun onKeyboardShown()
    }

    /**
     * Hides the soft keyboard for this view's window token; the resulting layout change is what
     * onRootLayoutChanged and observeKeyboardLayout react to.
     */
    fun hideKeyboard() {
        val imm =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(windowToken, 0)
    }

    fun setConcernKeyboardListener(enable: Boolean) {
        concernKeyboard = enable
    }

    fun setCommentNewBlock(block: () -> Unit) {
        // Replaces the bar's own click listener attached in the constructor, so onClick no longer
        // sees clicks on this icon.
        commentNewIcon.setOnClickListener { block.invoke() }
    }

    fun setCommentHistoryBlock(block: () -> Unit) {
        commentViewIcon.setOnClickListener { block.invoke() }
    }

    fun showCommentIcons() {
        commentNewIcon.visibility = View.VISIBLE
        commentViewIcon.visibility = View.VISIBLE
    }

    fun hideCommentIcons() {
        commentNewIcon.visibility = View.GONE
        commentViewIcon.visibility = View.GONE
    }

    fun setShowKeyBoardBlock(block: () -> Unit) {
        // Invoked whenever the bar closes its panel and wants typing to resume.
        showKeyboardCallback = block
    }

    fun showCloudFontDialog() {
        container.showCloudFontDialog()
    }

    fun updateCurrentFontName(fontName: String) = container.updateCurrentFontName(fontName)
}
