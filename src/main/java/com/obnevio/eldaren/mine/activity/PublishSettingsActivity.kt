/*
 * Shows the publish settings screen: a list of collectors as selectable rows, where the user picks
 * which one is the default. onCreate attaches the view model, starts loading the config and
 * registers observers on the view model's LiveData. bindCollectorInfo rebuilds the rows from a
 * list. It records the default row in defaultItemView and copies that row's guid into the view
 * model's config. A row click asks the view model to change the default, then moves the selection
 * on a 200 result or calls restoreDefaultCollector otherwise.
 */
package com.obnevio.eldaren.mine.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import com.evernote.util.ActionBarUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.databinding.LayoutActivityPublishSettingBinding
import com.obnevio.eldaren.mine.bean.CollectorSimpleInfo
import com.obnevio.eldaren.mine.viewmodel.PublishSettingsViewModel
import com.obnevio.eldaren.widget.SelectItemView
import logging.Logger2

class PublishSettingsActivity : BaseTitleBarActivity() {

    internal val viewModel by viewModels<PublishSettingsViewModel>()

    /**
     * The binding is created lazily from mRootView on first access, and the result is nullable, so
     * every use goes through safe calls.
     */
    val binding by lazy { DataBindingUtil.bind<LayoutActivityPublishSettingBinding>(mRootView) }

    /**
     * Holds the row currently shown as default. It stays null until bindCollectorInfo meets a
     * default-flagged item, and the click listener replaces it after a successful change.
     */
    private var defaultItemView: SelectItemView? = null

    /**
     * One listener is shared by every row and finds the clicked collector through the row's tag.
     */
    private val itemClickListener = CollectorClickListener(this)

    override fun getTitleText(): String {
        return resources.getString(R.string.txt_publish_setting)
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_activity_publish_setting
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding?.viewModel = viewModel
        binding?.backButton?.setOnClickListener(PublishPreviewClickListener(this))
        binding?.title?.setOnClickListener(PublishSubmitClickListener(this))
        // Observers are registered after the load starts; LiveData gives each new active observer
        // its latest value, so a result set earlier is still delivered.
        viewModel.loadConfigInfo()
        viewModel.getLoading().observe(this, PublishSettingsLoadingObserver(this))
        viewModel.getErrorMessage().observe(this, ToastMessageObserver)
        viewModel.getCollectorInfosLiveData().observe(this, PublishListObserver(this))
        viewModel.getCollectorPublishLiveData().observe(this, PublishVisibilityObserver(this))
    }

    override fun setStatusBarGrayBg() {
        ActionBarUtils.setStatusBarColor(this, resources.getColor(R.color.eldaren_main_bg))
    }

    companion object {

        @JvmStatic
        fun start(context: Context) {
            // Starts the screen with a plain intent that carries no extras.
            context.startActivity(Intent(context, PublishSettingsActivity::class.java))
        }

        @JvmStatic
        fun bindCollectorInfo(activity: PublishSettingsActivity, collectorInfos: List<CollectorSimpleInfo>) {
            if (Logger2.isLoggable(3, null)) {
                Logger2.log(
                    3, null, null,
                    "publishSetting: bindCollectorInfo " +
                        "collector size=${collectorInfos.size}, " +
                        "collectorViewSize ${activity.binding?.container?.childCount}"
                )
            }
            // Clears the old rows first, so calling this again replaces the list instead of
            // appending to it.
            activity.binding?.container?.removeAllViews()
            val margin: Int = activity.resources.getDimensionPixelSize(R.dimen.d_10)
            // If several items are flagged default, each one overwrites the last; with flags
            // [false, true, true] the third row ends up as defaultItemView and its guid goes into
            // the config.
            collectorInfos.forEach { it ->
                val collectorItemView = SelectItemView(activity)
                collectorItemView.bindItem(activity.resources.getString(R.string.format_label_publish, it.collectionName), it.isDefaultSelect)
                collectorItemView.tag = it
                collectorItemView.setOnClickListener(activity.itemClickListener)
                if (it.isDefaultSelect) {
                    if (Logger2.isLoggable(3, null)) {
                        Logger2.log(
                            3, null, null,
                            "publishSetting: " +
                                "bindCollectorInfo " +
                                "find default collector: ${it.collectionName}"
                        )
                    }
                    activity.defaultItemView = collectorItemView
                    val configInfo = activity.viewModel.getConfigInfo()
                    // When the config is null, the guid is not recorded, but the row is still
                    // treated as default.
                    configInfo?.defaultCollectionGuid = it.collectionGuid
                }
                collectorItemView.setPadding(0, margin, 0, margin)
                activity.binding?.container?.addView(collectorItemView)
            }
        }
    }

    private class CollectorClickListener(private val activity: PublishSettingsActivity) : View.OnClickListener {
        override fun onClick(v: View) {
            // Only views whose tag is a CollectorSimpleInfo are handled; clicks on other views are
            // ignored.
            val tag = v.tag
            if (tag is CollectorSimpleInfo) {
                // 切换默认收藏集
                if (tag.isDefaultSelect) {
                    // Clicking the row that is already default only logs and sends no request.
                    if (Logger2.isLoggable(3, null)) {
                        Logger2.log(3, null, null, "publishSetting: CollectorClickListener click default item guid: ${tag.collectionGuid}")
                    }
                    return
                }
                // Only a result of exactly 200 counts as success; null or any other code takes the
                // restore branch.
                activity.viewModel.changeDefaultCollector(tag.collectionGuid) { ret ->
                    if (ret != null && ret == 200) {
                        if (Logger2.isLoggable(3, null)) {
                            Logger2.log(3, null, null, "publishSetting: CollectorClickListener success new guid: ${tag.collectionGuid}, isMainThread=${Looper.myLooper() == Looper.getMainLooper()}")
                        }
                        // The old row is deselected and its model flag cleared before the new one
                        // is marked, so the selection moves instead of doubling.
                        activity.defaultItemView?.setSelectState(false)
                        if (activity.defaultItemView?.tag is CollectorSimpleInfo) {
                            (activity.defaultItemView?.tag as CollectorSimpleInfo).isDefaultSelect = false
                        }
                        tag.isDefaultSelect = true
                        // Rows are created as SelectItemView in bindCollectorInfo, which is why
                        // this cast holds for tagged rows.
                        activity.defaultItemView = v as SelectItemView
                        activity.defaultItemView?.setSelectState(true)
                    } else {
                        if (Logger2.isLoggable(3, null)) {
                            Logger2.log(3, null, null, "publishSetting: CollectorClickListener change failed restore,isMainThread=${Looper.myLooper() == Looper.getMainLooper()}")
                        }
                        // On failure, the previous default's guid is passed to
                        // restoreDefaultCollector, and no row's selection state is changed here.
                        if (activity.defaultItemView?.tag is CollectorSimpleInfo) {
                            activity.viewModel.restoreDefaultCollector((activity.defaultItemView?.tag as CollectorSimpleInfo).collectionGuid)
                        }
                    }
                }
            }
        }
    }
}
