/*
 * Shows a floating create-note button that expands into a slide-up menu of note types, plus a
 * separate quick-bar panel revealed by long-pressing the button. Each constructor inflates the
 * layout and then runs initView, which sizes the menu, wires all click handlers and subscribes to
 * menu clicks. Menu selections and the direct note button both build a quick-note intent, attach a
 * notebook GUID and the default account, start the activity and collapse the menu. Setters called
 * after construction change which space's buttons are shown and which notebook GUID or listener a
 * new note uses.
 */
package com.obnevio.common.views

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.evernote.ui.QuickNoteConfigActivity
import com.evernote.ui.skittles.NoteButtonType
import com.evernote.ui.skittles.SkittleController
import com.evernote.util.ActivityTracker
import com.evernote.util.ServiceLocator
import com.obnevio.eldaren.R
import com.obnevio.main.view.MainMenu
import com.obnevio.main.view.MainMenuInterpolator
import com.obnevio.utils.QuickNoteHelper
import com.obnevio.utils.ViewAnimUtils
import io.reactivex.disposables.Disposable
import notebook.latestSelectNotebookGuid
import app.ocr.OcrManager
import org.jetbrains.anko.AnkoLogger
import app.eldaren.util.EldarenUtils

class CreateNoteView : RelativeLayout, View.OnClickListener, View.OnLongClickListener,
    AnkoLogger {
    /**
     * Every constructor inflates the same layout into this view before initView, because initView
     * looks up its children by ID.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_create_note, this, true)
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_create_note, this, true)
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.view_create_note, this, true)
        initView()
    }

    /**
     * Only views that are currently VISIBLE are faded out and set to GONE. Views already GONE or
     * INVISIBLE are left untouched, so repeated calls do not restart the animation.
     */
    private fun hideViews(vararg views: View) {
        for (view in views) {
            if (view.visibility == View.VISIBLE) {
                view.startAnimation(ViewAnimUtils.loadAnimation(context, R.anim.fade_out_maintab))
                view.visibility = View.GONE
                ViewAnimUtils.finishAnimation(view)
            }
        }
    }

    /**
     * This is the last-resort notebook GUID source, used by createNoteOfType only when both
     * mNotebookGuid and latestSelectNotebookGuid are empty.
     */
    private var callback: NotebookGuidProvider? = null
    private var itemClickListener: SkittleController.SkittleClickListener? = null
    private var qbclLayout: RelativeLayout? = null

    /**
     * Holds the subscription to menu click events; initView disposes any previous one before
     * subscribing again.
     */
    private var disposable: Disposable? = null
    private var velviTraId: String = ""
    private var velviTraNotebookId: String = ""
    /**
     * An explicit notebook GUID takes priority over the other sources in createNoteOfType, but the
     * direct note button does not use it.
     */
    private var mNotebookGuid: String = ""
    private fun initView() {
        // This runs from the constructor, so velviTraId still has its initial value. Later
        // setVelviTraId calls rebuild the menu data for the chosen space.
        val buttonsForSpace = QuickNoteHelper.getButtonsForSpace(velviTraId)
        // menu width is based on the shorter screen edge
        val displayMetrics = context.resources.displayMetrics
        // The menu data width is the shorter screen edge minus 37dp, and the layout width is that
        // edge minus 30dp. For example, with a 1080 px shorter edge and dpToPx returning 111 and
        // 90, the data gets 969 and the layout gets 990.
        findViewById<MainMenu>(R.id.menu_view).setData(
            buttonsForSpace,
            minOf(displayMetrics.widthPixels, displayMetrics.heightPixels) - EldarenUtils.dpToPx(context, 37)
        )
        val lp = findViewById<MainMenu>(R.id.menu_view).layoutParams
        lp.width = minOf(displayMetrics.widthPixels, displayMetrics.heightPixels) - EldarenUtils.dpToPx(context, 30)
        findViewById<MainMenu>(R.id.menu_view).layoutParams = lp
        disposable?.dispose()
        // Each event pairs the tapped menu view with its note type. They are passed in swapped
        // order because createNoteOfType takes the type first.
        disposable = findViewById<MainMenu>(R.id.menu_view).clickEvents().subscribe {

            createNoteOfType(it.second, it.first)
        }

        findViewById<View>(R.id.bg_view_crate_note_mask).setOnClickListener {
            hideMenu()
        }
        // Tapping the arrow opens the menu, while a long press goes to onLongClick and reveals the
        // quick bar instead.
        findViewById<ImageView>(R.id.ic_view_crate_note_arrow_menu).setOnClickListener {
            showMenu()
        }
        findViewById<ImageView>(R.id.ic_view_crate_note_arrow_menu).setOnLongClickListener(this)

        findViewById<ImageView>(R.id.ic_view_crate_note_arrow_menu_note).setOnClickListener {
            // This shortcut always creates a TEXT note, and unlike createNoteOfType it checks only
            // latestSelectNotebookGuid for the notebook.
            val intent = QuickNoteHelper.buildIntent(
                context, Intent(), NoteButtonType.TEXT, true, velviTraId, velviTraNotebookId
            )

            // When buildIntent returns null nothing is launched, but the menu is still hidden
            // afterwards.
            intent?.run {
                if (!TextUtils.isEmpty(latestSelectNotebookGuid)) {
                    putExtra(
                        "NOTEBOOK_GUID",
                        latestSelectNotebookGuid
                    )
                }
                ServiceLocator.accountManager()
                    .putAccountInIntent(this, ServiceLocator.defaultAccount())
                ActivityTracker.startActivityWithTransition(
                    context,
                    this,
                    findViewById<ImageView>(R.id.ic_view_crate_note_arrow_menu_note)
                )
            }
            hideMenu()
        }


        // The quick-bar container and both of its buttons route to onClick, which hides the bar in
        // every case.
        qbclLayout = findViewById(R.id.qbcl_container)
        qbclLayout!!.setOnClickListener(this)
        findViewById<TextView>(R.id.qbcl_customize).setOnClickListener(this)
        findViewById<TextView>(R.id.qbcl_not_now).setOnClickListener(this)
    }

    /**
     * This mirrors hideViews: only GONE views are faded in, so INVISIBLE ones stay hidden.
     */
    private fun showViews(vararg views: View) {

        for (view in views) {
            if (view.visibility == View.GONE) {
                view.startAnimation(ViewAnimUtils.loadAnimation(context, R.anim.fade_in_maintab))
                view.visibility = View.VISIBLE
                ViewAnimUtils.finishAnimation(view)
            }
        }

    }


    /**
     * Reverses showMenu: the parent is set GONE before its slide-out animation starts, the mask
     * fades out and the two arrow buttons swap back.
     */
    fun hideMenu() {
        findViewById<LinearLayout>(R.id.bg_view_crate_note_parent).visibility = View.GONE

        val animation = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom_maintab)
        findViewById<LinearLayout>(R.id.bg_view_crate_note_parent).startAnimation(animation)


        hideViews(
            (findViewById(R.id.bg_view_crate_note_mask)),
        )
        findViewById<ImageView>(R.id.ic_view_crate_note_arrow_menu_note).visibility = View.GONE
        findViewById<ImageView>(R.id.ic_view_crate_note_arrow_menu).visibility = View.VISIBLE
    }

    fun hideQuickBar() {
        qbclLayout?.run {
            hideViews(this)
        }
    }

    /**
     * Reports the menu parent's visibility flag, which showMenu and hideMenu set at once, not
     * whether an animation is still running.
     */
    fun isMenuVisible(): Boolean {
        return findViewById<LinearLayout>(R.id.bg_view_crate_note_parent).visibility == View.VISIBLE
    }

    fun isQuickBarVisible(): Boolean {

        // A null qbclLayout compares unequal to VISIBLE, so this returns false in that case.
        return qbclLayout?.visibility == View.VISIBLE
    }

    fun setIsBusiness(isBusiness: Boolean) {

    }

    /**
     * There are three outcomes: a set itemClickListener receives the selection and no note is
     * built; OCR starts the OCR flow; any other type launches a quick-note intent. The menu is
     * hidden on every path.
     */
    fun createNoteOfType(noteType: NoteButtonType, menuItem: View) {
        if (itemClickListener != null) {
            itemClickListener?.onSkittleClicked(menuItem, noteType)
            hideMenu()
            return
        }

        if (noteType == NoteButtonType.OCR) {
            // find the hosting Activity behind any ContextWrapper
            var activity: Activity? = null
            // Unwraps ContextWrapper layers until an Activity is found; if the chain ends without
            // one, activity stays null and is passed on as is.
            var ctx: Context = context
            while (ctx is ContextWrapper) {
                if (ctx is Activity) {
                    activity = ctx
                    break
                }
                ctx = ctx.baseContext
            }
            OcrManager.getInstance().startOcr(
                activity,
                "",
                ""
            )
        } else {
            val intent = QuickNoteHelper.buildIntent(
                context,
                Intent(),
                noteType,
                true,
                velviTraId,
                velviTraNotebookId
            )

            intent?.run {
                // Notebook GUID priority is mNotebookGuid, then latestSelectNotebookGuid, then the
                // callback's value. If all are empty, no NOTEBOOK_GUID extra is added.
                if (!TextUtils.isEmpty(mNotebookGuid)) {
                    putExtra("NOTEBOOK_GUID", mNotebookGuid)
                } else if (!TextUtils.isEmpty(latestSelectNotebookGuid)) {
                    putExtra(
                        "NOTEBOOK_GUID",
                        latestSelectNotebookGuid
                    )
                } else if (callback != null && !TextUtils.isEmpty(
                        callback?.getNotebookGuid()
                    )
                ) {
                    putExtra(
                        "NOTEBOOK_GUID",
                        callback?.getNotebookGuid()
                    )
                }
                ServiceLocator.accountManager()
                    .putAccountInIntent(this, ServiceLocator.defaultAccount())
                // The tapped menu view is used as the transition anchor.
                ActivityTracker.startActivityWithTransition(context, this, menuItem)

            }
        }
        hideMenu()
    }

    fun setBackgroundAnimationHidden(hidden: Boolean) {
    }

    /**
     * Supplies a fallback notebook GUID to createNoteOfType.
     */
    interface NotebookGuidProvider {
        fun getNotebookGuid(): String
    }

    fun showMenu() {
        findViewById<LinearLayout>(R.id.bg_view_crate_note_parent).visibility = View.VISIBLE

        // The slide-in lasts 300 ms, and fillAfter keeps its end state after it finishes.
        val animation = ViewAnimUtils.loadAnimation(context, R.anim.slide_in_bottom_maintab)
        animation.fillAfter = true
        animation.duration = 300
        animation.interpolator = MainMenuInterpolator(1f)
        findViewById<LinearLayout>(R.id.bg_view_crate_note_parent).startAnimation(animation)
        ViewAnimUtils.finishAnimation(findViewById<LinearLayout>(R.id.bg_view_crate_note_parent))

        showViews(
            (findViewById(R.id.bg_view_crate_note_mask))
        )
        findViewById<ImageView>(R.id.ic_view_crate_note_arrow_menu_note).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ic_view_crate_note_arrow_menu).visibility = View.GONE
        // expand runs last, after the parent has been made visible and its animation has started.
        findViewById<MainMenu>(R.id.menu_view).expand()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Customize hides the bar before opening the quick-note settings screen; the other two
            // IDs only hide it.
            R.id.qbcl_customize -> {
                hideQuickBar()
                context.startActivity(Intent(context, QuickNoteConfigActivity::class.java))
            }
            R.id.qbcl_not_now -> hideQuickBar()
            R.id.qbcl_container -> hideQuickBar()
        }
    }

    /**
     * Always returns true, so the long press is consumed. Only the arrow button reveals the quick
     * bar, and only when qbclLayout is set.
     */
    override fun onLongClick(v: View?): Boolean {
        when (v?.id) {
            R.id.ic_view_crate_note_arrow_menu -> qbclLayout?.run {
                showViews(this)
            }
        }
        return true
    }

    fun setCallback(c: NotebookGuidProvider) {
        callback = c
    }

    /**
     * Rebuilds the menu buttons for the new space with the same 37dp-based data width as initView;
     * the layout width set there is not changed.
     */
    fun setVelviTraId(s: String) {
        velviTraId = s
        val displayMetrics = context.resources.displayMetrics
        findViewById<MainMenu>(R.id.menu_view).setData(
            QuickNoteHelper.getButtonsForSpace(velviTraId),
            minOf(displayMetrics.widthPixels, displayMetrics.heightPixels) - EldarenUtils.dpToPx(context, 37)
        )
    }

    /**
     * The value is read only when an intent is built, so it affects notes created after this call.
     */
    fun setVelviTraNotebookId(s: String) {
        velviTraNotebookId = s
    }

    fun setDisposable(disposable: Disposable?) {
        this.disposable = disposable
    }

    /**
     * Once set, createNoteOfType forwards every menu selection here instead of creating a note.
     */
    fun setItemClickListener(listener: SkittleController.SkittleClickListener) {
        itemClickListener = listener
    }

    fun setNotebookGuid(s: String) {
        mNotebookGuid = s
    }
}
