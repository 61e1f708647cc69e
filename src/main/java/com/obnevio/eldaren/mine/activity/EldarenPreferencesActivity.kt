/*
 * Preferences screen for the clipboard-reading switch, the export-to-YXNote switch, the list view
 * mode and the entry to the dark mode screen. The clipboard and view mode values live under
 * per-account keys: a base name, then '_', then the account suffix when logged in or nothing when
 * logged out. Clicks and LiveData updates are handled by separate listener and observer classes
 * that receive this activity. The export config load is started only after its observers are
 * attached.
 */
package com.obnevio.eldaren.mine.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evernote.Evernote
import com.evernote.util.ActionBarUtils
import com.evernote.util.ServiceLocator
import com.obnevio.eldaren.R
import com.obnevio.eldaren.mine.dialog.LayoutType
import com.obnevio.eldaren.mine.viewmodel.EldarenPreferenceViewModel
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.util.toLayoutType
import com.obnevio.utils.PrefUtil
import logging.Logger2

/**
 * 素印速记-偏好设置页面
 */
class EldarenPreferencesActivity : BaseTitleBarActivity() {

    private val viewModel: EldarenPreferenceViewModel by viewModels()

    override fun getLayoutId() = R.layout.activity_eldaren_preferences

    override fun getTitleText(): String = getString(R.string.eldaren_preferences)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarGrayBg()

        // Despite its name, this holds the application context.
        val user = Evernote.getAppContext()
        // Example: logged in with suffix "7" gives "setting_read_clipboard_7". Logged out, or a
        // null suffix, gives "setting_read_clipboard_".
        val globalKey = StringBuilder("setting_read_clipboard").append('_')
            .append(if (ServiceLocator.accountManager().isLoggedIn()) ServiceLocator.accountManager().accountSuffix.orEmpty() else "").toString()
        // Defaults to true when nothing has been stored under the key.
        val readClipboard = PrefUtil.getBoolean(user, globalKey, true)
        EldarenTracker.track(AnalyticsEventBlock("show", readClipboard, "show"))
        findViewById<ImageView>(R.id.switch_read_clipboard_setting).apply {
            isSelected = readClipboard
        }
        // The key is rebuilt at click time, so the write goes to whichever account is signed in at
        // that moment.
        findViewById<ImageView>(R.id.switch_read_clipboard_setting).setOnClickListener {
            it.apply {
                // The selection is flipped first, then the new state is stored, so the icon and
                // the stored value agree.
                isSelected = !isSelected
                PrefUtil.putBoolean(
                    Evernote.getAppContext(), StringBuilder("setting_read_clipboard").append('_')
                        .append(if (ServiceLocator.accountManager().isLoggedIn()) ServiceLocator.accountManager().accountSuffix.orEmpty() else "")
                        .toString(), isSelected
                )
                EldarenTracker.track(AnalyticsEventBlock("click_auto_collect", it.isSelected, "click"))
            }
        }

        // The switch starts disabled; the export config request is sent at the end of onCreate.
        findViewById<ImageView>(R.id.iv_eldaren_auto_to_yxnote).isEnabled = false
        findViewById<ImageView>(R.id.iv_eldaren_auto_to_yxnote).setOnClickListener(
            ExportToYxNoteToggleListener(this)
        )

        findViewById<TextView>(R.id.tv_entry_export_statement).setOnClickListener(
            EldarenExplainClickListener(this)
        )

        // Uses the same per-account key pattern and falls back to the staggered grid value when
        // nothing is stored.
        val layoutType = PrefUtil.getInt(
            Evernote.getAppContext(),
            StringBuilder("setting_view_mode").append('_')
                .append(if (ServiceLocator.accountManager().isLoggedIn()) ServiceLocator.accountManager().accountSuffix.orEmpty() else "")
                .toString(),
            LayoutType.STAGGERED_GRID.type
        ).toLayoutType()

        // The label is set once here from the stored layout type.
        findViewById<TextView>(R.id.tv_view_mode).text = getModeLabel(layoutType)
        findViewById<ConstraintLayout>(R.id.cl_switch_view_mode).setOnClickListener(
            ViewModeClickListener(this)
        )
        findViewById<AppCompatTextView>(R.id.tv_mode_setting).setOnClickListener(
            DarkModeClickListener(this)
        )

        // These observers are attached before loadExportToYXNoteConfig is called below.
        viewModel.getLoading().observe(this, PreferencesLoadingObserver(this))
        viewModel.exportConfigLiveData.observe(this, ExportConfigObserver(this))
        viewModel.exportErrorLiveData.observe(this, ExportErrorObserver(this))

        viewModel.loadExportToYXNoteConfig()
    }

    /**
     * The when covers both LayoutType values without an else, so a new value would need a branch
     * here.
     */
    fun getModeLabel(layoutType: LayoutType): String {
        return when (layoutType) {
            LayoutType.STAGGERED_GRID -> getString(R.string.dialog_view_mode_staggered_grid)
            LayoutType.LIST -> getString(R.string.dialog_view_mode_list)
        }
    }

    /**
     * 切换记录和笔记数据同步
     */
    internal fun toggleExportToYXNote(isOpen: Boolean) {
        // The level is checked first so the message string is only built when that level is
        // logged.
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "EldarenExport# toggleExportToYXNoteSetting isOpen=$isOpen")
        }
        // Tracks the requested state before the open or close request has a result.
        EldarenTracker.track(ExportAutoTracker(isOpen))
        // The callback is given isOpen so it knows which direction was requested.
        val observer = PreferenceSwitchCallback(this, isOpen)

        if (isOpen) {
            viewModel.openExportToYXNoteConfig(observer)
        } else {
            viewModel.closeExportToYXNoteConfig(observer)
        }
    }

    /**
     * Same window color as the other settings screens.
     */
    override fun setStatusBarGrayBg() {
        ActionBarUtils.applyWindowColors(this, resources.getColor(R.color.eldaren_main_bg))
    }
}
