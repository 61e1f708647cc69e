/*
 * A dialog for inserting or updating a LaTeX formula inside a rich-text note. It hosts a WebView
 * editor, which loads the ComposerType.LATEX page and talks to the app through a JsBridge wrapped
 * by LatexBridge. Below the editor sit custom keyboards: three symbol adapters share one
 * RecyclerView, and a formula adapter has its own. Every adapter sends taps through
 * commandListener. Replies from the page come back through onLatexEvent, which toggles the apply
 * button or writes the formula into richTextEditor. The companion object holds a pending formula
 * id shared by all instances, plus accessors that let separate helper classes reach the dialog's
 * private views.
 */
package com.obnevio.supernote.views

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import basedialog.BaseDialog
import com.evernote.Evernote
import com.evernote.android.ce.event.GetLatexInfoEvent
import com.evernote.android.ce.event.LatexEvent
import com.evernote.android.ce.event.LatexEventParser
import com.evernote.android.ce.event.ParseLatexInfoEvent
import com.google.android.exoplayer2.util.UiUtils
import com.google.gson.Gson
import com.squareup.moshi.Moshi
import com.obnevio.eldaren.R
import com.obnevio.note.composer.richtext.command.CeCommandDispatcher
import com.obnevio.supernote.latex.LatexCommand
import com.obnevio.supernote.latex.LatexLoader
import com.obnevio.supernote.latex.LatexManager
import com.obnevio.supernote.latex.LatexWebView
import com.obnevio.supernote.latex.adapter.LatexFormulaAdapter
import com.obnevio.supernote.latex.adapter.LatexSymbolAdapter
import com.obnevio.supernote.latex.bean.LatexCache
import com.obnevio.supernote.latex.bean.LatexEditorSetup
import com.obnevio.utils.isDarkTheme
import composer.ComposerType
import text2.AppUtils2
import latexbridge.JsBridge
import latexbridge.LatexBridge
import latexbridge.LatexEditorCallback
import logging.Logger2
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * callback receives plain event names ("show_formula_edit_window", "click_cancel", "click_sure")
 * rather than formula data, and both constructor collaborators may be null.
 */
class InsertLatexDialog(
    context: Context,
    private val richTextEditor: CeCommandDispatcher?,
    private val callback: ((String) -> Unit)?
) : BaseDialog(context), LatexEditorCallback {
    /**
     * Apply-button changes in onLatexEvent are posted through this handler, so view updates run on
     * the main thread whichever thread delivers the event; JsBridge also receives it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private lateinit var eventParser: LatexEventParser

    /**
     * Created and bound to jsBridge in setupViews, then unbound in onDetachedFromWindow, so it is
     * null-safe only by the ?. calls used on it.
     */
    internal var editorBridge: LatexBridge? = null

    private var jsBridge: JsBridge? = null

    /**
     * Defaults to INSERT with empty content; onLatexEvent reads operationType to choose insertMath
     * or updateMath.
     */
    private var operationType: LatexCommand = LatexCommand.INSERT

    private var latexContent: String = ""

    /**
     * The page's JavaScript sees jsBridge under this global name.
     */
    private val jsInterfaceName = "noteEditor"

    private val latexUrlType = ComposerType.LATEX

    /**
     * These lazy lookups resolve on first use, so they must not be read before the layout from
     * getLayoutId is attached.
     */
    private val rootView by lazy { findViewById<LinearLayout>(R.id.ll_root) }
    private val cancelButton by lazy { findViewById<TextView>(R.id.cancel) }
    private val applyButton by lazy { findViewById<TextView>(R.id.apply) }
    internal val latexWebView by lazy { findViewById<LatexWebView>(R.id.latex_input_webview) }
    internal val tabGroup by lazy { findViewById<RadioGroup>(R.id.rg_tab) }
    private val keyboardIcon by lazy { findViewById<ImageView>(R.id.iv_keyboard) }
    private val keyboardContainer by lazy { findViewById<FrameLayout>(R.id.fl_keyboard_container) }
    private val symbolKeyboard by lazy { findViewById<ConstraintLayout>(R.id.cl_keyboard_symbol) }
    internal val symbolRecycler by lazy { findViewById<RecyclerView>(R.id.rv_symbol) }
    private val formulaRecycler by lazy { findViewById<RecyclerView>(R.id.rv_formula) }

    /**
     * Three separate instances, because showKeyboardTab swaps whole adapters into the single
     * symbolRecycler instead of changing item lists.
     */
    private val specialAdapter: LatexSymbolAdapter by lazy { LatexSymbolAdapter() }
    private val operatorAdapter: LatexSymbolAdapter by lazy { LatexSymbolAdapter() }
    private val relationAdapter: LatexSymbolAdapter by lazy { LatexSymbolAdapter() }
    private val formulaAdapter: LatexFormulaAdapter by lazy { LatexFormulaAdapter() }

    internal val commandListener: (String) -> Unit by lazy { FormulaTabSelectionHandler(this) }

    /**
     * Assigned in setupViews; the companion accessor throws if it is read earlier.
     */
    private lateinit var checkedChangeListener: RadioGroup.OnCheckedChangeListener

    override fun getTitleText(showTitle: Boolean): String {
        return ""
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_math_latex
    }

    /**
     * latexContent is only pushed to the editor in injectSetupScript, so call this before that
     * runs.
     */
    fun setOperation(operationType: LatexCommand, latexContent: String) {
        this.operationType = operationType
        this.latexContent = latexContent
    }

    override fun setupViews() {
        setCanceledOnTouchOutside(true)

        // Posting delays the measurement until after layout, when rootView.height is real.
        // Example: a 2400 px screen with an 80 px status bar gives 2320 available; a 1900 px root
        // then adds 420 px to the WebView height.
        rootView.post {
            val screenHeight = context.resources.displayMetrics.heightPixels

            // 获取状态栏高度
            var statusBarHeight = 0
            // getIdentifier returns 0 when the resource is absent, which leaves statusBarHeight at
            // 0.
            val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                statusBarHeight = context.resources.getDimensionPixelSize(resourceId)
            }

            // 可用屏幕高度 = 屏幕总高 - 状态栏高
            val availableHeight = screenHeight - statusBarHeight

            val currentRootHeight = rootView.height
            val diff = availableHeight - currentRootHeight

            // The WebView is only ever enlarged, never shrunk, when the root already fills the
            // space.
            if (diff > 0) {
                val params = latexWebView.layoutParams
                // 直接叠加差值，不需要再考虑状态栏（因为 availableHeight 已经排除了）
                params.height = params.height + diff
                latexWebView.layoutParams = params
            }
        }

        editorBridge = LatexBridge()

        eventParser =
            LatexEventParser(
                Moshi.Builder().build()
            )

        jsBridge = JsBridge(this, eventParser, mainHandler, latexWebView)
        editorBridge?.bindJsBridge(jsBridge)

        // The interface is registered before loadUrl because WebView exposes added JavaScript
        // interfaces only to pages loaded afterwards.
        latexWebView.addJavascriptInterface(jsBridge ?: throw NullPointerException(), jsInterfaceName)

        latexWebView.loadUrl(ComposerType.toValue(latexUrlType))

        cancelButton.setOnClickListener {
            callback?.invoke("click_cancel")
            dismiss()
        }

        // The dialog dismisses right after confirm. Any reply handled in onLatexEvent may
        // therefore arrive after dismissal, and the GetLatexInfoEvent branch does not check
        // isShowing.
        applyButton.setOnClickListener {
            callback?.invoke("click_sure")
            editorBridge?.confirm()
            dismiss()
        }

        checkedChangeListener =
            RadioGroup.OnCheckedChangeListener { _, checkedId -> showKeyboardTab(checkedId) }
        tabGroup.setOnCheckedChangeListener(checkedChangeListener)

        // Switches to the system keyboard: marks the icon selected, hides the custom keyboard and
        // toggles the soft input. showKeyboardTab undoes this when a tab is chosen.
        keyboardIcon.setOnClickListener {
            keyboardIcon.isSelected = !keyboardIcon.isSelected
            keyboardContainer.visibility = View.GONE
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.toggleSoftInputFromWindow(latexWebView.windowToken, InputMethodManager.SHOW_FORCED, 0)
        }

        // Posted so the recycler has a measured width, which symbolColumnCountOf divides to get
        // the column count.
        symbolRecycler.post(InitLatexSymbolKeyboardRunnable(this))

        findViewById<View>(R.id.fl_delete).setOnClickListener(DeleteClickListener(this))
        findViewById<View>(R.id.fl_up).setOnClickListener(PageUpClickListener(this))
        findViewById<View>(R.id.fl_down).setOnClickListener(SymbolScrollClickListener(this))
        findViewById<View>(R.id.fl_enter).setOnClickListener(NewlineClickListener(this))
        findViewById<View>(R.id.fl_space).setOnClickListener(SpaceClickListener(this))

        formulaRecycler.post(InitLatexFormulaKeyboardRunnable(this))
        formulaRecycler.adapter = formulaAdapter
        formulaAdapter.setOnItemClickListener(commandListener)
    }

    override fun initKeyboards() {
        // The operator, relation and formula lists load off the main thread, and failures go to
        // ErrorLogger. Only the special characters load synchronously, so the default tab works at
        // once and the other tabs appear later through populateSymbols.
        doAsync(ErrorLogger, LatexCacheLoader(this))

        specialAdapter.setOnItemClickListener(commandListener)
        specialAdapter.setItems(LatexLoader.loadSpecialCharacters(context))

        showKeyboardTab(R.id.rb_special_character)
    }

    /**
     * The formula tab shows formulaRecycler; any other id shows the symbol keyboard. An id not in
     * the when keeps the current adapter. INVISIBLE rather than GONE keeps both panes' layout
     * size.
     */
    private fun showKeyboardTab(checkedId: Int) {
        keyboardContainer.visibility = View.VISIBLE
        if (checkedId == R.id.rb_common_formula) {
            symbolKeyboard.visibility = View.INVISIBLE
            formulaRecycler.visibility = View.VISIBLE
        } else {
            symbolKeyboard.visibility = View.VISIBLE
            formulaRecycler.visibility = View.INVISIBLE
            when (checkedId) {
                R.id.rb_special_character -> symbolRecycler.adapter = specialAdapter
                R.id.rb_operator -> symbolRecycler.adapter = operatorAdapter
                R.id.rb_relation_symbol -> symbolRecycler.adapter = relationAdapter
            }
        }
        // Choosing a tab while the system keyboard is active hides the IME and clears the icon
        // state.
        if (keyboardIcon.isSelected) {
            keyboardIcon.isSelected = false
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(latexWebView.windowToken, 0)
        }
        // Setting FLAG_ALT_FOCUSABLE_IM on this focusable window stops the IME from showing over
        // the custom keyboard; restoreWindowFlags clears it again.
        window?.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
    }

    override fun injectSetupScript() {
        // Falls back to "zh_CN" both when the locale lookup throws and when it yields null.
        val language = try {
            UiUtils.primaryLocale(Evernote.getEvernoteApplicationContext().resources.configuration).language
        } catch (e: Throwable) {
            null
        } ?: "zh_CN"
        // The setup script is injected before the content is set, and the WebView takes focus
        // between those two steps.
        val payload = LatexEditorSetup(language, isDarkTheme)
        val setupScript = Gson().toJson(payload)
        editorBridge?.injectScript(setupScript)
        latexWebView.requestFocus()
        editorBridge?.setLatexContent(latexContent)
    }

    override fun onLatexEvent(event: LatexEvent) {
        try {
            when (event) {
                is ParseLatexInfoEvent -> {
                    // The apply button's enabled and clickable state follows the page's parse
                    // result, and it is skipped once the dialog is no longer showing.
                    mainHandler.post {
                        if (isShowing) {
                            applyButton.isEnabled = event.result
                            applyButton.isClickable = event.result
                        }
                    }
                }
                is GetLatexInfoEvent -> {
                    // UPDATE targets the shared companion pendingLatexId, which is DEFAULT_ID (0)
                    // unless setPendingLatexId was called earlier.
                    if (operationType == LatexCommand.UPDATE) {
                        richTextEditor?.updateMath(
                            event.result,
                            pendingLatexId
                        )
                    } else {
                        richTextEditor?.insertMath(event.result)
                    }
                }
                else -> {
                    val logger = Logger2.shared
                    if (logger.isLoggable(4, null)) {
                        logger.log(4, null, null, "ceEvent not handled")
                    }
                }
            }
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
    }

    /**
     * Releasing jsBridge, unbinding editorBridge and clearing the LatexManager listener keep stale
     * references from outliving the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        jsBridge?.release()
        editorBridge?.bindJsBridge(null)
        LatexManager.sharedInstance.setListener(null)
    }

    override fun show() {
        super.show()
        callback?.invoke("show_formula_edit_window")
    }

    override fun onClick(view: View) {}

    companion object {
        /**
         * This id is stored on the companion, so it carries over between dialog instances until it
         * is set again.
         */
        private var pendingLatexId: Int = DEFAULT_ID
        /**
         * default latex id
         */
        const val DEFAULT_ID = 0

        fun setPendingLatexId(id: Int) {
            pendingLatexId = id
        }

        /**
         * 清除 FLAG_ALT_FOCUSABLE_IM，并在 WebView 上投递显示键盘的任务
         *
         * @param dialog InsertLatexDialog 实例
         */
        fun restoreWindowFlags(dialog: InsertLatexDialog) {
            val window: Window? = dialog.window

            // 1️⃣ 去掉 FLAG_ALT_FOCUSABLE_IM
            window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
            // Posting lets the flag change take effect before ShowKeyboardRunnable tries to show
            // the keyboard.
            dialog.latexWebView.post(ShowKeyboardRunnable(dialog))
        }

        fun callbackOf(dialog: InsertLatexDialog): ((String) -> Unit)? = dialog.callback
        fun symbolRecycler(dialog: InsertLatexDialog): RecyclerView = dialog.symbolRecycler
        fun formulaRecycler(dialog: InsertLatexDialog): RecyclerView = dialog.formulaRecycler
        fun latexWebView(dialog: InsertLatexDialog): LatexWebView = dialog.latexWebView

        fun rootView(dialog: InsertLatexDialog) = dialog.rootView

        /**
         * 处理主 Tab 的选中变化。
         *
         */
        fun onTabChecked(
            dialog: InsertLatexDialog,
            checkedId: Int
        ) {
            dialog.showKeyboardTab(checkedId)
        }

        fun tabGroup(
            dialog: InsertLatexDialog
        ): RadioGroup {
            return dialog.tabGroup
        }

        fun checkedChangeListener(dialog: InsertLatexDialog): RadioGroup.OnCheckedChangeListener = dialog.checkedChangeListener

        fun keyboardIcon(dialog: InsertLatexDialog): ImageView = dialog.keyboardIcon

        fun editorBridge(dialog: InsertLatexDialog): LatexBridge? = dialog.editorBridge

        fun formulaAdapter(dialog: InsertLatexDialog): LatexFormulaAdapter = dialog.formulaAdapter

        fun keyboardContainer(dialog: InsertLatexDialog): FrameLayout = dialog.keyboardContainer

        /**
         * 填充各个常用符号 / 分组的适配器，使底部模块与页签联动。
         *
         */
        fun populateSymbols(
            dialog: InsertLatexDialog,
            cache: LatexCache
        ) {
            // Make tabs visible
            dialog.findViewById<View>(R.id.rb_operator).setVisibility(View.VISIBLE)
            dialog.findViewById<View>(R.id.rb_relation_symbol).setVisibility(View.VISIBLE)
            dialog.findViewById<View>(R.id.rb_common_formula).setVisibility(View.VISIBLE)

            dialog.operatorAdapter.setOnItemClickListener(dialog.commandListener)
            dialog.relationAdapter.setOnItemClickListener(dialog.commandListener)
            dialog.formulaAdapter.setOnItemClickListener(dialog.commandListener)

            dialog.operatorAdapter.setItems(cache.operatorList)
            dialog.relationAdapter.setItems(cache.relationSymbolList)
            dialog.formulaAdapter.updateItems(cache.mediumFormulaList, cache.largeFormulaList)
        }

        /**
         * Integer division gives whole 50 dp columns. Example: a 1080 px width at density 3 is
         * 1080 / 150 = 7 columns, and a zero width before layout gives 0.
         */
        fun symbolColumnCountOf(dialog: InsertLatexDialog): Int =
            dialog
                .symbolRecycler
                .width / AppUtils2.dpToPx(
                dialog.context,
                50.0f
            )
        /**
         * The same approach with 69 dp cells: 1080 px at density 3 is 1080 / 207 = 5 columns.
         */
        fun formulaColumnCountOf(dialog: InsertLatexDialog): Int =
            dialog
                .formulaRecycler
                .width / AppUtils2.dpToPx(
                dialog.context,
                69.0f
            )

        fun applyButtonOf(dialog: InsertLatexDialog): TextView = dialog.applyButton
    }
}
