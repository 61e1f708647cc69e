/*
 * Shows a profile screen in a right-drawer popup with the user's name, avatar, premium badge,
 * today's reading time, collection and archive counts, and a reading heat map in a web view.
 * onCreate fills in placeholders, wires click handlers and LiveData observers, then asks
 * MineViewModel for statistics. A successful result fills the views and keeps the statistics for
 * the heat map. The heat map draws only once the statistics have arrived and the web page has
 * loaded, so whichever event comes second triggers loadHeatMap. onResume refreshes the avatar and
 * name each time, and onDestroy releases the web view.
 */
package com.obnevio.eldaren.mine.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.View
import androidx.activity.viewModels
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import app.config.ConfigManager
import com.evernote.ui.RightDrawerPopupActivity
import com.evernote.ui.WebActivity
import com.evernote.util.ServiceLocator
import com.obnevio.discoveryinxiang.util.CommonUserInfoManager
import com.obnevio.eldaren.R
import com.obnevio.eldaren.clip.EldarenClipSourceUtil
import com.obnevio.eldaren.membership.KMembershipDisplayInfoVM
import com.obnevio.eldaren.mine.bean.UserStatisticsInfo
import com.obnevio.eldaren.mine.viewmodel.MineViewModel
import com.obnevio.eldaren.util.EldarenTracker
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MineActivity : RightDrawerPopupActivity() {
    /**
     * Each view getter runs findViewById on every access instead of caching the view, and the !!
     * throws if the layout lacks that id.
     */
    private val iv_setting get() = findViewById<View>(R.id.iv_setting)!!
    private val iv_user_avatar get() = findViewById<com.evernote.ui.avatar.AvatarImageView>(R.id.iv_user_avatar)!!
    private val tv_user_name get() = findViewById<android.widget.TextView>(R.id.tv_user_name)!!
    private val ivPremiumIcon get() = findViewById<View>(R.id.ivPremiumIcon)!!
    private val tvPremiumFlag get() = findViewById<View>(R.id.tvPremiumFlag)!!
    private val tv_collect_num get() = findViewById<android.widget.TextView>(R.id.tv_collect_num)!!
    private val tv_read_time get() = findViewById<android.widget.TextView>(R.id.tv_read_time)!!
    private val ll_content get() = findViewById<View>(R.id.ll_content)!!
    private val tvCollectLabel get() = findViewById<View>(R.id.tvCollectLabel)!!
    private val ivCollectDes get() = findViewById<View>(R.id.ivCollectDes)!!
    private val tvCollectDes get() = findViewById<View>(R.id.tvCollectDes)!!
    private val wvHeatMap get() = findViewById<com.obnevio.eldaren.widget.HeatMapWebView>(R.id.wvHeatMap)!!
    private val rlArchive get() = findViewById<View>(R.id.rlArchive)!!
    private val tvArchiveNum get() = findViewById<android.widget.TextView>(R.id.tvArchiveNum)!!
    private val tvHelpCenter get() = findViewById<View>(R.id.tvHelpCenter)!!
    private val tvContactMe get() = findViewById<android.widget.TextView>(R.id.tvContactMe)!!
    private val tvJoinUserGroup get() = findViewById<View>(R.id.tvJoinUserGroup)!!
    private val tvAbout get() = findViewById<View>(R.id.tvAbout)!!

    private val mineViewModel: MineViewModel by viewModels()
    // Membership display info view model
    internal val membershipViewModel: KMembershipDisplayInfoVM by viewModels()
    /**
     * Holds the last successful statistics. It stays null until the observer delivers data, and
     * loadHeatMap uses it both as a gate and as the source of the start date.
     */
    private var statistics: UserStatisticsInfo? = null

    // Support page's url, a H5 page link
    private var supportUrl: String = "https://www.support.example/contact/support/favorit/?"

    /**
     * Set to true by the web view's page-load callback or by setHeatMapVisible. It is the second
     * gate that loadHeatMap checks.
     */
    private var heatMapVisible = false

    /**
     * The config flags are read once, on first access. LazyThreadSafetyMode.NONE means they must
     * only be touched from one thread, here the main thread in onCreate.
     */
    private val helpCenterHidden by lazy(LazyThreadSafetyMode.NONE) {
        ConfigManager.getInstance().getConfig("isHelpCenterHidden", true)
    }

    private val hideWorkOrder by lazy(LazyThreadSafetyMode.NONE) {
        ConfigManager.getInstance().getConfig("isHideWorkOrder", true)
    }

    // User Group's url, a H5 page link
    internal val joinUserGroupUrl by lazy(LazyThreadSafetyMode.NONE) {
        ConfigManager.getInstance().getConfig("mine_user_group_url", "")
    }

    override fun getLayoutId() = R.layout.activity_mine

    override fun isPinLockable(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A negative value makes setReadTime show "---" until real statistics arrive.
        setReadTime(-1L)
        tv_collect_num.text = "---"

        // The callback is installed before initView. It marks the page as ready and redraws if
        // statistics are already stored; otherwise updateStatistics draws later.
        wvHeatMap.pageLoadFinish = {
            heatMapVisible = true
            loadHeatMap()
        }
        wvHeatMap.initView(getAccount())

        tvHelpCenter.isVisible = !helpCenterHidden

        tvContactMe.isVisible = !hideWorkOrder

        // The entry is shown only when the configured URL is non-empty and EldarenClipSourceUtil
        // accepts it as a web link.
        tvJoinUserGroup.isVisible =
            !joinUserGroupUrl.isNullOrEmpty() && EldarenClipSourceUtil.isWebLink(joinUserGroupUrl)

        // Refresh premium display icon with the newest membership status
        membershipViewModel.getAccountLiveData().observe(this, Observer {
            // A premium account shows the premium icon and flag.
            ivPremiumIcon.isVisible = membershipViewModel.isPremium()
            tvPremiumFlag.isVisible = membershipViewModel.isPremium()
        })

        tv_user_name.setOnClickListener {
            startActivity(Intent(this, StatusActivity::class.java))
        }
        // Setting even an empty listener makes the content view clickable, so taps on it are
        // consumed there.
        ll_content.setOnClickListener { }
        iv_setting.setOnClickListener(MineSettingsClickListener(this))
        rlArchive.setOnClickListener(ArchiveClickListener(this))
        tvHelpCenter.setOnClickListener(HelpClickListener(this))
        tvAbout.setOnClickListener(MineAboutClickListener(this))
        tvContactMe.setOnClickListener { openSupportPage() }
        tvJoinUserGroup.setOnClickListener(JoinUserGroupClickListener(this))
        tvCollectLabel.setOnClickListener(CollectLabelStartClickListener(this))
        tvCollectDes.setOnClickListener(CollectLabelStopClickListener(this))

        mineViewModel.userStatisticsLiveData.observe(this, Observer { json ->
            val innerStats = json.data
            // The view is updated only on success with no error and non-null data. Any failure
            // leaves the placeholders or earlier values in place.
            if (json.isSuccess() && json.error == null && innerStats != null) {
                updateStatistics(innerStats as UserStatisticsInfo)
            }
        })

        EldarenTracker.trackMine("show")

        // Get user statistics information
        mineViewModel.getUserStatisticsInfo(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        wvHeatMap.release()
    }

    /**
     * Fresh user statistics display information, avatar, nick name, read time, collection total.
     * @param statistics User statistics display information, wanted to show.
     * */
    private fun updateStatistics(statistics: UserStatisticsInfo) {
        // Both updateStatistics and onResume write the name view, so whichever runs last decides
        // the text shown.
        setReadTime(statistics.todayReadingTime)
        iv_user_avatar.loadAvatar(statistics.avatarUrl)
        tv_collect_num.text = statistics.collectionTotal.toString()
        tv_user_name.text = statistics.nickName
        tvArchiveNum.text = statistics.archiveTotal.toString()
        this.statistics = statistics
        loadHeatMap()
    }

    /**
     *  To show user's today read time.
     *  @param readTimeSec readTimeSec unit is seconds.
     * */
    private fun setReadTime(readTimeSec: Long) {
        // Three cases: negative shows "---"; above 60 seconds shows whole minutes by integer
        // division, so 125 gives "2" plus the minute unit; 0 to 60 shows seconds, so exactly 60
        // gives "60" plus the second unit.
        if (readTimeSec < 0) {
            tv_read_time.text = "---"
        } else if (readTimeSec > 60) {
            val readTimeMin = readTimeSec / 60
            val min = getString(R.string.mine_read_time_min)
            val readTime = "$readTimeMin $min"
            val spannableString = SpannableString(readTime)
            // The span covers only the unit suffix, from the text length minus the unit length to
            // the end, and sets it to 16dp because the dip flag is true.
            spannableString.setSpan(
                AbsoluteSizeSpan(16, true),
                readTime.length - min.length,
                readTime.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            tv_read_time.text = spannableString
        } else {
            val sec = getString(R.string.mine_read_time_sec)
            val readTime = "$readTimeSec $sec"
            val spannableString = SpannableString(readTime)
            spannableString.setSpan(
                AbsoluteSizeSpan(16, true),
                readTime.length - sec.length,
                readTime.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            tv_read_time.text = spannableString
        }
    }

    /** Opens the support page with the account's parameters and today's date. */
    fun openSupportPage() {
        val uri = Uri.parse(supportUrl).buildUpon()
        // The account parameters are appended inside runCatching, so any exception from the
        // account manager just drops uid, em and un while the page still opens.
        runCatching {
            if (ServiceLocator.accountManager() != null && ServiceLocator.accountManager().isLoggedIn()) {
                val info = ServiceLocator.accountManager().account.info()
                uri
                    .appendQueryParameter("uid", info.userId.toString())
                    .appendQueryParameter("em", info.email)
                    .appendQueryParameter("un", info.username)
            }
        }
        // The date is always appended, formatted yyyyMMdd in the default locale, for example
        // 20240105.
        uri.appendQueryParameter(
            "createdate", SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())
        )
        // The web page title is taken from the contact entry's visible text.
        val startWebIntent = WebActivity.createIntent(this, uri.build(), true, tvContactMe.text.toString())
        startActivity(startWebIntent)
    }

    @SuppressLint("SimpleDateFormat")
    private fun loadHeatMap() {
        // registerTime goes to Date as epoch milliseconds and becomes a yyyy-MM-dd start date for
        // the heat map.
        if (statistics != null && heatMapVisible) {
            val formatter = SimpleDateFormat("yyyy-MM-dd")
            val heatStartDate = formatter.format(Date(statistics!!.registerTime))
            wvHeatMap.setupHeatMap(getAccount(), heatStartDate)
        }
    }

    /**
     * This only sets the flag; nothing redraws until refreshHeatMap or the next updateStatistics
     * calls loadHeatMap.
     */
    fun setHeatMapVisible(visible: Boolean) {
        heatMapVisible = visible
    }

    /** Draws the heat map once both the statistics and the page load are there. */
    fun refreshHeatMap() = loadHeatMap()

    override fun onResume() {
        super.onResume()
        // The avatar comes from CommonUserInfoManager when it reports a login, otherwise from the
        // account manager's account info.
        val avatar = if (CommonUserInfoManager.isLoggedIn()) {
            CommonUserInfoManager.getInstance().avatarUrl
        } else {
            ServiceLocator.accountManager().account.info().avatarUrl
        }
        iv_user_avatar.loadAvatar(avatar)
        tv_user_name.text = getAccount().info().displayName
    }

    /**
     * Hiding is wrapped in a Runnable so it can be handed to code that schedules or posts it.
     */
    val collectDesHider = Runnable {
        setCollectDesVisible(false)
    }

    internal fun setCollectDesVisible(visible: Boolean) {
        // GONE, not INVISIBLE, so the two description views give up their layout space while
        // hidden.
        ivCollectDes.visibility = if (visible) View.VISIBLE else View.GONE
        tvCollectDes.visibility = if (visible) View.VISIBLE else View.GONE
    }

}
