/*
 * Builds the account screen, which shows a settings fragment, the user's avatar and name, a
 * collection count, today's reading time and a heat map web view. onCreate observes
 * MineViewModel's statistics LiveData and only then requests the data. A successful result goes to
 * onUserInfoLoaded, which fills the views and stores the info. The heat map draws only when both
 * statisticsInfo is set and pageLoaded is true, so updateHeatMap is called from the data path and
 * from onHeatMapPageLoaded. Listener and observer classes reach the activity's private state
 * through the companion's static functions.
 */
package com.obnevio.eldaren.mine.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import com.evernote.util.ServiceLocator
import com.evernote.util.ActionBarUtils as StatusBarUtil
import com.obnevio.discoveryinxiang.util.CommonUserInfoManager
import com.obnevio.eldaren.R
import com.obnevio.eldaren.fragment.SolviraSettingFragment
import com.obnevio.eldaren.membership.KMembershipDisplayInfoVM
import com.obnevio.eldaren.mine.bean.UserStatisticsInfo
import com.obnevio.eldaren.mine.viewmodel.MineViewModel
import com.obnevio.eldaren.notice.RedeemHandler
import com.obnevio.eldaren.util.EldarenTracker
import java.text.SimpleDateFormat
import java.util.Date

class NewMineActivity : BaseTitleBarActivity() {
    /**
     * Each getter calls findViewById on every access instead of caching the view, and the !!
     * throws if the current layout lacks that id.
     */
    private val iv_option get() = findViewById<View>(R.id.iv_option)!!
    private val iv_user_avatar get() = findViewById<com.evernote.ui.avatar.AvatarImageView>(R.id.iv_user_avatar)!!
    private val tv_user_name get() = findViewById<android.widget.TextView>(R.id.tv_user_name)!!
    private val tv_collect_num get() = findViewById<android.widget.TextView>(R.id.tv_collect_num)!!
    private val tv_read_time get() = findViewById<android.widget.TextView>(R.id.tv_read_time)!!
    private val ll_content get() = findViewById<View>(R.id.ll_content)!!
    private val tvCollectLabel get() = findViewById<View>(R.id.tvCollectLabel)!!
    private val ivCollectDes get() = findViewById<View>(R.id.ivCollectDes)!!
    private val tvCollectDes get() = findViewById<View>(R.id.tvCollectDes)!!
    private val wvHeatMap get() = findViewById<com.obnevio.eldaren.widget.HeatMapWebView>(R.id.wvHeatMap)!!

    /**
     * Both delegates are kept as Lazy objects and read through .value, so each view model is
     * resolved on first access.
     */
    private val mineViewModelLazy = viewModels<MineViewModel>()
    private val membershipViewModelLazy = viewModels<KMembershipDisplayInfoVM>()
    /**
     * This is a single instance, so every call to getCollectDesHider returns the same Runnable
     * object.
     */
    val collectDesHider = Runnable { setCollectDesVisible(this, false) }

    /**
     * The handler is built on its first .value read, at the end of onCreate, because it needs
     * resources and the iv_option view from the inflated layout.
     */
    private val redeemHandlerLazy = lazy {
        val marginEnd = resources.getDimensionPixelSize(R.dimen.d_8)
        val optionBtn = iv_option
        RedeemHandler(this, marginEnd, optionBtn)
    }

    override fun setStatusBarGrayBg() {
        StatusBarUtil.setStatusBarColor(this, resources.getColor(R.color.eldaren_main_bg))
    }

    override fun getTitleText(): String = getString(R.string.main_tab_account)

    override fun getLayoutId(): Int = R.layout.activity_new_mine

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarGrayBg()

        showFragment(SolviraSettingFragment())
        // set default value
        setReadTimeText(-1)
        tv_collect_num.text = "---"
        wvHeatMap.pageLoadFinish = AppContext(this)
        wvHeatMap.initView(getAccount())

        iv_option.isVisible = true
        iv_option.background = ContextCompat.getDrawable(this, R.drawable.icon_message_top)
        membershipViewModelLazy.value.getAccountLiveData().observe(this, PremiumBadgeObserver(this))
        // click events
        tv_user_name.setOnClickListener(PrivilegeClickListener(this))
        ll_content.setOnClickListener(DummyClickListener)
        tvCollectLabel.setOnClickListener(CollectTipShowClickListener(this))
        tvCollectDes.setOnClickListener(CollectTipHideClickListener(this))
        iv_option.setOnClickListener(MessageClickListener(this))
        // load data
        mineViewModelLazy.value.userStatisticsLiveData.observe(this, Observer {
            // A result counts as a failure if it is not successful, carries an error, or has null
            // data; only a result that passes all three checks reaches onUserInfoLoaded, which is
            // why data!! is guarded here.
            if (!it.isSuccess() || it.error != null || it.data == null) {
                UserStatisticsErrorCallback.invoke(it)
            } else {
                onUserInfoLoaded(this, it.data!!)
            }
        })
        EldarenTracker.trackMine("show")
        // The request goes out after the observer is registered, so its result is delivered to
        // that observer.
        mineViewModelLazy.value.getUserStatisticsInfo(this)
        redeemHandlerLazy.value.initRedeemView()
    }

    private var statisticsInfo: UserStatisticsInfo? = null

    // The heat map needs both the statistics and a loaded page before it can be drawn
    @SuppressLint("SimpleDateFormat")
    private fun updateHeatMap() {
        statisticsInfo?.let {
            if (pageLoaded) {
                // Date takes epoch milliseconds, and SimpleDateFormat formats them in the device's
                // default time zone as a year-month-day start date for the heat map.
                val dateFormat = SimpleDateFormat("yyyy-MM-dd")
                val startDate = dateFormat.format(Date(it.registerTime))
                wvHeatMap.setupHeatMap(getAccount(), startDate)
            }
        }
    }

    /**
     * Values above 60 show whole minutes by integer division, so 125 gives "2 " plus the minute
     * unit, while exactly 60 gives "60 " plus the second unit. Negative values show "---".
     */
    private fun setReadTimeText(readTimeSeconds: Long) {
        if (readTimeSeconds >= 0) {
            val spString = if (readTimeSeconds > 60) {
                val strUnit = getString(R.string.mine_read_time_min)
                val str = "${readTimeSeconds / 60}${" "}$strUnit"
                val ss = SpannableString(str)
                // The 16 dip size applies only to the trailing unit text, from str.length -
                // strUnit.length to the end.
                ss.setSpan(AbsoluteSizeSpan(16, true), str.length - strUnit.length, str.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                ss
            } else {
                val strUnit = getString(R.string.mine_read_time_sec)
                val str = "${readTimeSeconds}${" "}$strUnit"
                val ss = SpannableString(str)
                ss.setSpan(AbsoluteSizeSpan(16, true), str.length - strUnit.length, str.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                ss
            }
            tv_read_time.text = spString
        } else {
            tv_read_time.text = "---"
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        wvHeatMap.release()
        // The handler was already created in onCreate, so this unregisters that same instance from
        // the bus.
        redeemHandlerLazy.run {
            bus.RxBus.getDefault().unregister(value)
        }
    }

    override fun onResume() {
        super.onResume()
        // The avatar source depends on login state. Because this runs on every resume, the name
        // and avatar set here can later be overwritten by onUserInfoLoaded.
        val urlAvatar = if (CommonUserInfoManager.isLoggedIn()) {
            CommonUserInfoManager.getInstance().getAvatarUrl()
        } else {
            val evernoteAccount = ServiceLocator.accountManager().account
            evernoteAccount.info().avatarUrl
        }
        iv_user_avatar.loadAvatar(urlAvatar)
        tv_user_name.text = getAccount().info().userName
    }

    /**
     * This stays false until setPageLoaded sets it, and while it is false updateHeatMap does
     * nothing.
     */
    private var pageLoaded = false

    // Static entry points used by the listener and observer classes of this screen
    companion object {

        @JvmStatic
        fun onUserInfoLoaded(activity: NewMineActivity, info: UserStatisticsInfo) = activity.let {
            it.setReadTimeText(info.todayReadingTime)
            it.iv_user_avatar.loadAvatar(info.avatarUrl)
            it.tv_collect_num.text = info.collectionTotal.toString()
            it.tv_user_name.text = info.nickName
            // The info is stored before updateHeatMap runs, so the heat map check sees the new
            // data.
            it.statisticsInfo = info
            it.updateHeatMap()
        }

        @JvmStatic
        fun getCollectDesHider(activity: NewMineActivity): Runnable = activity.collectDesHider

        @JvmStatic
        fun getMembershipViewModel(activity: NewMineActivity): KMembershipDisplayInfoVM =
            activity.membershipViewModelLazy.value

        @JvmStatic
        fun setCollectDesVisible(activity: NewMineActivity, visible: Boolean) = activity.let {
            // The icon and the text are toggled together, and GONE also removes them from the
            // layout.
            it.ivCollectDes.visibility = if (visible) View.VISIBLE else View.GONE
            it.tvCollectDes.visibility = if (visible) View.VISIBLE else View.GONE
        }

        @JvmStatic
        fun setPageLoaded(activity: NewMineActivity, isLoaded: Boolean) {
            activity.pageLoaded = isLoaded
        }

        @JvmStatic
        fun onHeatMapPageLoaded(activity: NewMineActivity) {
            activity.updateHeatMap()
        }

    }

}
