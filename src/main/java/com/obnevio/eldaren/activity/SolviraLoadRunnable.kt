/*
 * Rebuilds the detail screen each time a Solvira arrives: the value is stored on the activity, the
 * eight-entry more-menu grid is cleared and refilled, star and comment views are refreshed, a
 * detail show event is tracked, and onSolviraLoaded is called. Entries whose ids appear in
 * getRelatedIds are shown but disabled, and the activity itself handles their clicks by view id.
 * For regular web clips a step guide is inflated once per account, guarded by a stored flag. Since
 * each observer change posts a new run, the grid is rebuilt from scratch rather than added to.
 */
package com.obnevio.eldaren.activity

import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewStub
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import com.evernote.Evernote
import com.evernote.android.room.entity.Solvira
import com.evernote.android.room.types.KollectionType
import com.obnevio.eldaren.R
import com.obnevio.eldaren.activity.BaseSolviraDetailActivity.IdTriple
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.util.EldarenUtil
import com.obnevio.eldaren.util.RxUtils
import com.obnevio.eldaren.util.getPVLabel
import com.obnevio.eldaren.util.isRegularWebClipper
import com.obnevio.utils.PrefUtil
import com.obnevio.utils.ThemeUtils.isDarkTheme
import ui.DisplayUtil

/**
 * Applies a freshly loaded Solvira to the detail screen. SolviraObserver posts it to the UI
 * thread, so every view access below runs there.
 */
class SolviraLoadRunnable(
        private val owner: SolviraObserver<*>,
        private val solvira: Solvira
) : Runnable {

    override fun run() {
        val activity = owner.activity
        // Stored first because the menu and later calls read activity.solvira rather than the
        // constructor argument.
        activity.solvira = solvira
        with(activity) {
            // The tag icon stays visible unless the edit-tag id is among getRelatedIds; a null
            // list counts as not containing it.
            activity.findViewById<ImageView>(R.id.iv_tag).visibility =
                    if (getRelatedIds() == null || getRelatedIds()?.contains(R.id.eldaren_detail_menu_edit_tag) == false) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
            // Clearing first matters because this runs on every change; without it, each reload
            // would append another eight entries.
            activity.findViewById<GridLayout>(R.id.grid_more_menu).removeAllViews()
            activity.findViewById<GridLayout>(R.id.grid_more_menu).columnCount = 4
            val isArchive = activity.solvira.isArchive
            // Eight entries in four columns make two rows; the first entry edits title and
            // description only for PictureNoteActivity, and the archive entry's label flips with
            // isArchive.
            arrayOf(
                    if (activity is PictureNoteActivity) {
                        IdTriple(R.string.eldaren_detail_menu_edit_title_and_desc, R.drawable.ic_collector_detail_menu_edit_title, R.id.eldaren_detail_menu_edit_title_and_desc)
                    } else {
                        IdTriple(R.string.eldaren_detail_menu_edit_title, R.drawable.ic_collector_detail_menu_edit_title, R.id.eldaren_detail_menu_edit_title)
                    },
                    IdTriple(
                            R.string.eldaren_detail_menu_access_web,
                            R.drawable.ic_collector_detail_menu_access_web,
                            R.id.eldaren_detail_menu_access_web
                    ),
                    IdTriple(
                            R.string.eldaren_detail_menu_original_link,
                            R.drawable.ic_collector_detail_menu_original_link,
                            R.id.eldaren_detail_menu_original_link
                    ),
                    IdTriple(
                            R.string.eldaren_detail_menu_format_style,
                            R.drawable.ic_collector_detail_menu_resize_font,
                            R.id.eldaren_detail_menu_resize_font
                    ),
                    IdTriple(
                            R.string.eldaren_detail_menu_edit_tag,
                            R.drawable.ic_collector_detail_menu_edit_tag,
                            R.id.eldaren_detail_menu_edit_tag
                    ),
                    IdTriple(
                            if (isArchive) {
                                R.string.eldaren_detail_menu_cancel_archive
                            } else {
                                R.string.eldaren_detail_menu_archive
                            },
                            R.drawable.ic_collector_detail_menu_archive,
                            R.id.eldaren_detail_menu_archive
                    ),
                    IdTriple(
                            R.string.eldaren_detail_refresh,
                            R.drawable.ic_eldaren_detail_menu_refresh,
                            R.id.eldaren_detail_refresh
                    ),//手动刷新
                    IdTriple(
                            R.string.eldaren_detail_menu_delete,
                            R.drawable.ic_collector_detail_menu_delete,
                            R.id.eldaren_detail_menu_delete
                    )
            ).forEachIndexed { i, t ->
                val layoutParams = GridLayout.LayoutParams()
                // The column is the index modulo four with equal weight, so index 5 lands in
                // column 1 and GridLayout flows it onto the second row.
                layoutParams.columnSpec = GridLayout.spec(i % 4, 1f)
                activity.findViewById<GridLayout>(R.id.grid_more_menu).addView(
                        TextView(activity).also { textView ->
                            val isDisabledEditDesc = getRelatedIds()?.any { it == t.third }
                            textView.isEnabled = isDisabledEditDesc != true
                            // Text color is picked from four choices: dark or light theme, crossed
                            // with disabled or enabled.
                            textView.setTextColor(Color.parseColor(if (isDarkTheme()) if (isDisabledEditDesc == true) "#76767C" else "#9FA3A9" else if (isDisabledEditDesc == true) "#DEDFDF" else "#757779"))

                            // The view id is the menu id, so the activity's shared click handler
                            // can tell entries apart.
                            textView.id = t.third
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                            textView.gravity = Gravity.CENTER
                            textView.setPadding(0, DisplayUtil.dp2Px(activity, 36), 0, 0)
                            textView.setText(t.first)
                            textView.setOnClickListener(activity)
                            // The icon is tinted with the same theme and disabled choice and
                            // placed above the label; a missing drawable leaves the entry
                            // text-only.
                            AppCompatResources.getDrawable(activity, t.second)?.run {
                                val wrapDrawable = DrawableCompat.wrap(this)
                                wrapDrawable.setTint(Color.parseColor(if (isDarkTheme()) if (isDisabledEditDesc == true) "#76767C" else "#ffffff" else if (isDisabledEditDesc == true) "#BFBFC0" else "#282829"))
                                textView.compoundDrawablePadding = DisplayUtil.dp2Px(activity, 8)
                                textView.setCompoundDrawablesWithIntrinsicBounds(null, this, null, null)
                            }
                        },
                        layoutParams
                )
            }
            updateStarIcon(solvira)
            updateCommentCount(false, 0)
            val baseCollection = solvira

            // Tracking varies by kind: web clips of type CHAR_RECORD send page, event type and
            // guid; other web clips send an ai_summary flag of 1 or 0 plus the note id; everything
            // else sends only the note id.
            if (isRegularWebClipper(baseCollection)) {
                if (baseCollection.type == KollectionType.CHAR_RECORD) {
                    val pageName = baseCollection.getPVLabel()
                    EldarenTracker.sendEvent(
                            "detail", "show", pageName,
                            Pair("page", "detail"),
                            Pair("event_type", "show"),
                            Pair("itemid", baseCollection.guid),
                    )
                } else {
                    val pageName = baseCollection.getPVLabel()
                    EldarenTracker.sendEvent(
                            "detail",
                            "show",
                            pageName,
                            Pair("ai_summary", (if (isAiSummaryEnabled()) 1 else 0).toString()),
                            getNoteIdPair()
                    )
                }
            } else {
                EldarenTracker.sendEvent("detail", "show", baseCollection.getPVLabel(), getNoteIdPair())
            }
            // Called only after the menu is rebuilt and the show event sent.
            onSolviraLoaded(solvira)

            showEntryAiGuide()
            if (isRegularWebClipper(solvira)) {
                // The guide shows once per account: the flag is written before the stub is
                // inflated, so later reloads skip it; inflating the same ViewStub a second time
                // would fail because the stub is gone after the first inflate.
                if (!PrefUtil.getBoolean(
                                Evernote.getAppContext(),
                                EldarenUtil.accountScopedKey("detail_guide_v2"), false
                        )
                ) {
                    PrefUtil.putBoolean(Evernote.getAppContext(), EldarenUtil.accountScopedKey("detail_guide_v2"), true)

                    // The guide stub is inflated here, and the three step images are looked up
                    // inside the inflated view.
                    val guidView = findViewById<ViewStub>(R.id.collection_detail_guid).inflate()
                    val stepFirstView = guidView.findViewById<ImageView>(R.id.collection_detail_guid_step_1)
                    val stepSecondView =
                            guidView.findViewById<ImageView>(R.id.collection_detail_guid_step_2)

                    val stepThirdView = guidView.findViewById<ImageView>(R.id.collection_detail_guid_step_3)

                    // If the older detail_guide flag is already set, the first two steps are
                    // hidden and the guide opens at step three.
                    if (PrefUtil.getBoolean(
                                    Evernote.getAppContext(),
                                    EldarenUtil.accountScopedKey("detail_guide"),
                                    false
                            )
                    ) {
                        stepFirstView.visibility = View.GONE
                        stepSecondView.visibility = View.GONE
                        stepThirdView.visibility = View.VISIBLE
                    }

                    // Each step's listener gets that step and the next one; the last gets the
                    // whole inflated guide.
                    stepFirstView.setOnClickListener(StepSwitchClickListener(stepFirstView, stepSecondView))
                    stepSecondView.setOnClickListener(GuideNextClickListener(stepSecondView, stepThirdView))
                    stepThirdView.setOnClickListener(GuidStubClickListener(guidView))
                }
            }


            // Cleanup runs through RxUtils.runIo and its result is not observed.
            RxUtils.runIo(CollectionCleanupAction(activity)).subscribe()
            // 数据刷新后重新开始计时
            resumeTimeMillis = System.currentTimeMillis()
        }
    }
}
