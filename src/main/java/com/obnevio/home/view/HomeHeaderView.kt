/*
 * Builds the home screen header: a greeting and avatar row, a banner icon, an OCR button, and a
 * grid of shortcut cards that exists twice in the layout, as a horizontal scroller and as a second
 * "_land" grid, with one of them shown at a time. Each constructor inflates the layout, sends
 * every card's clicks to onClick, sets card visibility from remote config and account state, then
 * calls setCardLP, which sizes the cards and calls refreshUserInfo. refreshUserInfo picks the
 * grid, reloads the config-driven icons and calls refreshBanner. refreshBanner records in
 * hasMarketingBanner whether a marketing image is on the banner icon, and onClick reads that flag
 * to decide where a banner tap goes. A pre-draw listener slides the header in only when more than
 * 24 hours have passed since the last recorded slide, which is kept in default preferences.
 */
package com.obnevio.home.view

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.ImageViewTarget
import com.evernote.Evernote
import com.evernote.PreferenceHelper
import com.evernote.client.MarketingPromotionCard
import com.evernote.client.tracker.Tracker
import com.evernote.ui.AccountInfoPreferenceFragment
import com.evernote.ui.EvernotePreferenceActivity
import com.evernote.ui.HomePageActivity
import com.evernote.ui.WebActivity
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.skittles.NoteButtonType
import com.evernote.ui.templates.gallery.TemplateGalleryActivity
import com.evernote.util.ActivityTracker
import com.evernote.util.ServiceLocator
import com.evernote.util.TabletUtils
import com.evernote.util.ToastUtils
import com.obnevio.common.views.ReboundHorizontalScrollView
import com.obnevio.discoveryinxiang.util.DiscoveryUtils
import com.obnevio.discoveryinxiang.util.UserProfileManager
import com.obnevio.eldaren.R
import com.obnevio.library.LibraryActivity
import com.obnevio.main.activity.MainActivity
import com.obnevio.space.VelviTraActivity
import com.obnevio.utils.QuickNoteHelper
import com.obnevio.utils.ToastUtils2
import com.obnevio.utils.currentTheme
import com.obnevio.utils.isDarkTheme
import app.config.ConfigManager
import app.deeplink.DeepLinkHandler
import app.eldaren.util.EldarenUtils
import app.ocr.OcrManager
import app.util.AppUtils
import text2.AppUtils2
import paywall.PayWallDiscounts
import tiers.ServiceLevel
import broadcast.Broadcaster
import org.json.JSONObject
import kotlin.math.min

/**
 * The greeting is built by string concatenation, which the SetTextI18n lint check would otherwise
 * flag on the setText calls.
 */
@SuppressLint("SetTextI18n")
class HomeHeaderView : RelativeLayout, View.OnClickListener, MarketingPromotionCard.Callback {

    /**
     * Preference key for the wall-clock time, in milliseconds, of the last header slide-in; the
     * constructors compare it with the current time, and HeaderSlideListener overwrites it when a
     * slide starts.
     */
    val animTimeKey = "HOME_HEADER_ANIM_TIME"
    /**
     * Remote config key for the audio card image, handed to loadCoverIcon for both the portrait
     * and the landscape audio card.
     */
    private val audioConfigKey = "home_audio"

    /**
     * Card width in pixels, written by setCardLP and read by setGridVisibility to test whether six
     * cards fit the display height; it is 0 until setCardLP has run.
     */
    private var cardWidth = 0

    /**
     * Called through MarketingPromotionCard.Callback; post queues refreshBanner on this view's
     * message queue, so the banner is rebuilt on the UI thread after the current callback has
     * returned rather than inside it.
     */
    override fun callback() {
        post { refreshBanner() }
    }

    /**
     * Constructor for creating the header in code. The order of steps matters: clicks are wired
     * first, the config-driven visibility rules follow, and setCardLP runs last because it calls
     * refreshUserInfo, whose grid choice needs the cardWidth that setCardLP sets and which can
     * override the promotion card's visibility.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context)
            .inflate(R.layout.home_header_view, this, true)
        // Thirty-two views send their clicks to this view: banner icon, OCR button, avatar, name
        // and both copies of every card; onClick tells them apart by view id.
        arrayOf<View>(
            findViewById(R.id.icon_home_header_tire),
            findViewById(R.id.icon_home_header_ocr),
            findViewById(R.id.home_header_view_avatar),
            findViewById(R.id.home_header_view_name),
            findViewById(R.id.home_header_view_velvitra),
            findViewById(R.id.home_header_view_task),
            findViewById(R.id.home_header_view_material),
            findViewById(R.id.home_header_view_everpen),
            findViewById(R.id.home_header_view_explore),
            findViewById(R.id.home_header_view_everscan),
            findViewById(R.id.home_header_view_headset),
            findViewById(R.id.home_header_view_academy),
            findViewById(R.id.home_header_view_supernote),
            findViewById(R.id.home_header_view_template),
            findViewById(R.id.home_header_view_mindmap),
            findViewById(R.id.home_header_view_promotion),
            findViewById(R.id.home_header_view_everpin),
            findViewById(R.id.home_header_view_audio),

            findViewById(R.id.home_header_view_velvitra_land),
            findViewById(R.id.home_header_view_task_land),
            findViewById(R.id.home_header_view_material_land),
            findViewById(R.id.home_header_view_everpen_land),
            findViewById(R.id.home_header_view_explore_land),
            findViewById(R.id.home_header_view_everscan_land),
            findViewById(R.id.home_header_view_headset_land),
            findViewById(R.id.home_header_view_academy_land),
            findViewById(R.id.home_header_view_supernote_land),
            findViewById(R.id.home_header_view_template_land),
            findViewById(R.id.home_header_view_mindmap_land),
            findViewById(R.id.home_header_view_promotion_land),
            findViewById(R.id.home_header_view_everpin_land),
            findViewById(R.id.home_header_view_audio_land)
        ).forEach {
            it.setOnClickListener(this)
        }
        // 发现页
        val exploreVisibility = if (DiscoveryUtils.isDiscoveryEnabled()) View.VISIBLE else View.GONE
        // The explore card, its landscape copy and the landscape holder view all get the same
        // visibility from DiscoveryUtils.
        findViewById<LinearLayout>(R.id.home_header_view_explore).visibility = exploreVisibility
        findViewById<LinearLayout>(R.id.home_header_view_explore_land).visibility =
            exploreVisibility
        findViewById<View>(R.id.home_header_view_explore_land_holder).visibility = exploreVisibility
        // 扫描笔
        val everscanHidden =
            ConfigManager.getInstance().getConfig("reviewVersion", -1) == 1482 ||
                    ConfigManager.getInstance().getConfig("is_scan_pen_entrance_hidden", false) ||
                    !ServiceLocator.accountManager().account.info().isPersonalUser ||
                    ServiceLocator.accountManager().account.isInvalid
        // Any one of four conditions hides the scan-pen card: the version config value equal to
        // 1482, the is_scan_pen_entrance_hidden flag, a non-personal account, or an invalid
        // account. The || chain stops at the first true condition, so later account lookups are
        // skipped once one holds.
        val everscanVisibility = if (everscanHidden) View.GONE else View.VISIBLE
        findViewById<FrameLayout>(R.id.home_header_view_everscan).visibility = everscanVisibility
        findViewById<FrameLayout>(R.id.home_header_view_everscan_land).visibility =
            everscanVisibility
        findViewById<View>(R.id.home_header_view_everscan_land_holder).visibility =
            everscanVisibility
        // 耳机
        val earphoneActive = try {
            if (ConfigManager.getInstance().getConfig("reviewVersion", -1) == 1482) {
                false
            } else {
                val config =
                    ConfigManager.getInstance().getConfig("home_top_earphone_entrance", "")
                if (!TextUtils.isEmpty(config)) {
                    JSONObject(config).optBoolean("active")
                } else {
                    true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            true
        }
        val headsetVisibility = if (earphoneActive) View.VISIBLE else View.GONE
        findViewById<FrameLayout>(R.id.home_header_view_headset).visibility = headsetVisibility
        findViewById<FrameLayout>(R.id.home_header_view_headset_land).visibility = headsetVisibility
        // 课程
        val courseActive = try {
            if (ConfigManager.getInstance().getConfig("reviewVersion", -1) == 1482) {
                false
            } else {
                val config =
                    ConfigManager.getInstance().getConfig("home_top_course_entrance", "")
                if (!TextUtils.isEmpty(config)) {
                    JSONObject(config).optBoolean("active")
                } else {
                    true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            true
        }
        val academyVisibility = if (courseActive) View.VISIBLE else View.GONE
        findViewById<FrameLayout>(R.id.home_header_view_academy).visibility = academyVisibility
        findViewById<FrameLayout>(R.id.home_header_view_academy_land).visibility =
            academyVisibility
        // 双11
        val promotionVisibility =
            if (TextUtils.isEmpty(ConfigManager.getInstance().getConfig("home_promotion", ""))) {
                View.GONE
            } else {
                View.VISIBLE
            }
        // The promotion card is shown for any non-empty home_promotion string here; whether it
        // parses as JSON and whether the account qualifies is decided later in loadPromotionIcon,
        // which can hide the card again.
        findViewById<LinearLayout>(R.id.home_header_view_promotion).visibility = promotionVisibility
        findViewById<LinearLayout>(R.id.home_header_view_promotion_land).visibility =
            promotionVisibility
        // Sizes every card, then fills in name, badge, icons and banner through refreshUserInfo;
        // it must stay after the visibility rules above so its account checks get the last word on
        // the cards it touches.
        setCardLP()
        // 1000*60*60*24 is 86,400,000 ms, one day. On first run the stored time defaults to 0, so
        // the difference is the whole current epoch time and the slide-in always runs then.
        if (System.currentTimeMillis() - PreferenceHelper.getDefaultPreferences().getLong(animTimeKey, 0) > 1000 * 60 * 60 * 24) {
            val view = findViewById<LinearLayout>(R.id.home_header_container)
            // The listener waits for the first pre-draw pass, so the container already has its
            // measured height and laid-out y when the animation reads them.
            view.viewTreeObserver.addOnPreDrawListener(HeaderSlideListener(view))
        }
    }

    /**
     * Constructor that LayoutInflater calls when the header is declared in XML. It repeats the
     * context-only constructor step for step, so a change to the setup has to be made in all three
     * constructors to keep the two ways of creating the header alike.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context)
            .inflate(R.layout.home_header_view, this, true)
        arrayOf<View>(
            findViewById(R.id.icon_home_header_tire),
            findViewById(R.id.icon_home_header_ocr),
            findViewById(R.id.home_header_view_avatar),
            findViewById(R.id.home_header_view_name),
            findViewById(R.id.home_header_view_velvitra),
            findViewById(R.id.home_header_view_task),
            findViewById(R.id.home_header_view_material),
            findViewById(R.id.home_header_view_everpen),
            findViewById(R.id.home_header_view_explore),
            findViewById(R.id.home_header_view_everscan),
            findViewById(R.id.home_header_view_headset),
            findViewById(R.id.home_header_view_academy),
            findViewById(R.id.home_header_view_supernote),
            findViewById(R.id.home_header_view_template),
            findViewById(R.id.home_header_view_mindmap),
            findViewById(R.id.home_header_view_promotion),
            findViewById(R.id.home_header_view_everpin),
            findViewById(R.id.home_header_view_audio),

            findViewById(R.id.home_header_view_velvitra_land),
            findViewById(R.id.home_header_view_task_land),
            findViewById(R.id.home_header_view_material_land),
            findViewById(R.id.home_header_view_everpen_land),
            findViewById(R.id.home_header_view_explore_land),
            findViewById(R.id.home_header_view_everscan_land),
            findViewById(R.id.home_header_view_headset_land),
            findViewById(R.id.home_header_view_academy_land),
            findViewById(R.id.home_header_view_supernote_land),
            findViewById(R.id.home_header_view_template_land),
            findViewById(R.id.home_header_view_mindmap_land),
            findViewById(R.id.home_header_view_promotion_land),
            findViewById(R.id.home_header_view_everpin_land),
            findViewById(R.id.home_header_view_audio_land)
        ).forEach {
            // Both grids are wired even though only one is visible, since setGridVisibility can
            // switch between them later without rewiring.
            it.setOnClickListener(this)
        }
        // 发现页
        val exploreVisibility = if (DiscoveryUtils.isDiscoveryEnabled()) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.home_header_view_explore).visibility = exploreVisibility
        findViewById<LinearLayout>(R.id.home_header_view_explore_land).visibility =
            exploreVisibility
        // The landscape holder gets the explore visibility too, exactly as in the context-only
        // constructor.
        findViewById<View>(R.id.home_header_view_explore_land_holder).visibility = exploreVisibility
        // 扫描笔
        val everscanHidden =
            ConfigManager.getInstance().getConfig("reviewVersion", -1) == 1482 ||
                    ConfigManager.getInstance().getConfig("is_scan_pen_entrance_hidden", false) ||
                    !ServiceLocator.accountManager().account.info().isPersonalUser ||
                    ServiceLocator.accountManager().account.isInvalid
        val everscanVisibility = if (everscanHidden) View.GONE else View.VISIBLE
        findViewById<FrameLayout>(R.id.home_header_view_everscan).visibility = everscanVisibility
        findViewById<FrameLayout>(R.id.home_header_view_everscan_land).visibility =
            everscanVisibility
        findViewById<View>(R.id.home_header_view_everscan_land_holder).visibility =
            everscanVisibility
        // 耳机
        val earphoneActive = try {
            // Example for this rule: {"active":true} shows the headset card, {} hides it because
            // optBoolean returns false for a missing key, and an empty string shows it.
            if (ConfigManager.getInstance().getConfig("reviewVersion", -1) == 1482) {
                false
            } else {
                val config =
                    ConfigManager.getInstance().getConfig("home_top_earphone_entrance", "")
                if (!TextUtils.isEmpty(config)) {
                    JSONObject(config).optBoolean("active")
                } else {
                    true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            true
        }
        val headsetVisibility = if (earphoneActive) View.VISIBLE else View.GONE
        findViewById<FrameLayout>(R.id.home_header_view_headset).visibility = headsetVisibility
        findViewById<FrameLayout>(R.id.home_header_view_headset_land).visibility = headsetVisibility
        // 课程
        val courseActive = try {
            // Worked case for the course card: with the version config value 1482 the branch
            // yields false and both course cards become GONE before any JSON is read.
            if (ConfigManager.getInstance().getConfig("reviewVersion", -1) == 1482) {
                false
            } else {
                val config =
                    ConfigManager.getInstance().getConfig("home_top_course_entrance", "")
                if (!TextUtils.isEmpty(config)) {
                    JSONObject(config).optBoolean("active")
                } else {
                    true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            true
        }
        val academyVisibility = if (courseActive) View.VISIBLE else View.GONE
        findViewById<FrameLayout>(R.id.home_header_view_academy).visibility = academyVisibility
        findViewById<FrameLayout>(R.id.home_header_view_academy_land).visibility =
            academyVisibility
        // 双11
        val promotionVisibility =
            if (TextUtils.isEmpty(ConfigManager.getInstance().getConfig("home_promotion", ""))) {
                View.GONE
            } else {
                View.VISIBLE
            }
        findViewById<LinearLayout>(R.id.home_header_view_promotion).visibility = promotionVisibility
        findViewById<LinearLayout>(R.id.home_header_view_promotion_land).visibility =
            promotionVisibility
        // As in the other constructors, setCardLP runs after all visibility rules so
        // refreshUserInfo and the icon loaders see the final state.
        setCardLP()
        if (System.currentTimeMillis() - PreferenceHelper.getDefaultPreferences().getLong(animTimeKey, 0) > 1000 * 60 * 60 * 24) {
            val view = findViewById<LinearLayout>(R.id.home_header_container)
            view.viewTreeObserver.addOnPreDrawListener(HeaderSlideListener(view))
        }
    }

    /**
     * Constructor with a default style attribute; it runs the same inflation, click wiring,
     * visibility rules, sizing and slide-in check as the other two.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context)
            .inflate(R.layout.home_header_view, this, true)
        arrayOf<View>(
            findViewById(R.id.icon_home_header_tire),
            findViewById(R.id.icon_home_header_ocr),
            findViewById(R.id.home_header_view_avatar),
            findViewById(R.id.home_header_view_name),
            findViewById(R.id.home_header_view_velvitra),
            findViewById(R.id.home_header_view_task),
            findViewById(R.id.home_header_view_material),
            findViewById(R.id.home_header_view_everpen),
            findViewById(R.id.home_header_view_explore),
            findViewById(R.id.home_header_view_everscan),
            findViewById(R.id.home_header_view_headset),
            findViewById(R.id.home_header_view_academy),
            findViewById(R.id.home_header_view_supernote),
            findViewById(R.id.home_header_view_template),
            findViewById(R.id.home_header_view_mindmap),
            findViewById(R.id.home_header_view_promotion),
            findViewById(R.id.home_header_view_everpin),
            findViewById(R.id.home_header_view_audio),

            findViewById(R.id.home_header_view_velvitra_land),
            findViewById(R.id.home_header_view_task_land),
            findViewById(R.id.home_header_view_material_land),
            findViewById(R.id.home_header_view_everpen_land),
            findViewById(R.id.home_header_view_explore_land),
            findViewById(R.id.home_header_view_everscan_land),
            findViewById(R.id.home_header_view_headset_land),
            findViewById(R.id.home_header_view_academy_land),
            findViewById(R.id.home_header_view_supernote_land),
            findViewById(R.id.home_header_view_template_land),
            findViewById(R.id.home_header_view_mindmap_land),
            findViewById(R.id.home_header_view_promotion_land),
            findViewById(R.id.home_header_view_everpin_land),
            findViewById(R.id.home_header_view_audio_land)
        ).forEach {
            // Every wired view, in both grids, routes to the same onClick handler.
            it.setOnClickListener(this)
        }
        // 发现页
        val exploreVisibility = if (DiscoveryUtils.isDiscoveryEnabled()) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.home_header_view_explore).visibility = exploreVisibility
        findViewById<LinearLayout>(R.id.home_header_view_explore_land).visibility =
            exploreVisibility
        findViewById<View>(R.id.home_header_view_explore_land_holder).visibility = exploreVisibility
        // 扫描笔
        val everscanHidden =
            ConfigManager.getInstance().getConfig("reviewVersion", -1) == 1482 ||
                    ConfigManager.getInstance().getConfig("is_scan_pen_entrance_hidden", false) ||
                    !ServiceLocator.accountManager().account.info().isPersonalUser ||
                    ServiceLocator.accountManager().account.isInvalid
        val everscanVisibility = if (everscanHidden) View.GONE else View.VISIBLE
        findViewById<FrameLayout>(R.id.home_header_view_everscan).visibility = everscanVisibility
        findViewById<FrameLayout>(R.id.home_header_view_everscan_land).visibility =
            everscanVisibility
        findViewById<View>(R.id.home_header_view_everscan_land_holder).visibility =
            everscanVisibility
        // 耳机
        val earphoneActive = try {
            if (ConfigManager.getInstance().getConfig("reviewVersion", -1) == 1482) {
                false
            } else {
                val config =
                    ConfigManager.getInstance().getConfig("home_top_earphone_entrance", "")
                if (!TextUtils.isEmpty(config)) {
                    // Only a literal boolean true under "active" keeps the card shown when the
                    // config is non-empty.
                    JSONObject(config).optBoolean("active")
                } else {
                    true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            true
        }
        val headsetVisibility = if (earphoneActive) View.VISIBLE else View.GONE
        findViewById<FrameLayout>(R.id.home_header_view_headset).visibility = headsetVisibility
        findViewById<FrameLayout>(R.id.home_header_view_headset_land).visibility = headsetVisibility
        // 课程
        val courseActive = try {
            if (ConfigManager.getInstance().getConfig("reviewVersion", -1) == 1482) {
                false
            } else {
                val config =
                    ConfigManager.getInstance().getConfig("home_top_course_entrance", "")
                if (!TextUtils.isEmpty(config)) {
                    JSONObject(config).optBoolean("active")
                } else {
                    true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            true
        }
        val academyVisibility = if (courseActive) View.VISIBLE else View.GONE
        findViewById<FrameLayout>(R.id.home_header_view_academy).visibility = academyVisibility
        findViewById<FrameLayout>(R.id.home_header_view_academy_land).visibility =
            academyVisibility
        // 双11
        val promotionVisibility =
            if (TextUtils.isEmpty(ConfigManager.getInstance().getConfig("home_promotion", ""))) {
                View.GONE
            } else {
                View.VISIBLE
            }
        findViewById<LinearLayout>(R.id.home_header_view_promotion).visibility = promotionVisibility
        findViewById<LinearLayout>(R.id.home_header_view_promotion_land).visibility =
            promotionVisibility
        setCardLP()
        // Example: a stored time 25 hours old gives 90,000,000 ms, more than 86,400,000, so the
        // slide runs; one 23 hours old gives 82,800,000 ms and the header appears without
        // animation.
        if (System.currentTimeMillis() - PreferenceHelper.getDefaultPreferences().getLong(animTimeKey, 0) > 1000 * 60 * 60 * 24) {
            val view = findViewById<LinearLayout>(R.id.home_header_container)
            view.viewTreeObserver.addOnPreDrawListener(HeaderSlideListener(view))
        }
    }

    /**
     * A getter rather than a stored field, so each use asks ServiceLocator again and sees
     * whichever account it reports at that moment.
     */
    private val defaultAccount get() = ServiceLocator.defaultAccount()

    /**
     * Decides whether the banner icon shows the static upgrade drawable. Restricted and
     * non-personal accounts hide it whatever isHide says; a paid account hides it only when isHide
     * is true and either auto-renew is off, or auto-renew is on with an active VIP and a SKU
     * containing "year". Example: a paid, auto-renewing, VIP-active account whose SKU lacks "year"
     * keeps the icon even with isHide true; an unpaid personal account always keeps it.
     */
    @SuppressLint("CheckResult")
    private fun updateTireImage(tireIcon: ImageView?, isHide: Boolean) {
        val currentSku = defaultAccount.info().currentSku
        if (defaultAccount.info().isRestrictedUser || !defaultAccount.info().isPersonalUser ||
            (defaultAccount.info().isPaid && (!defaultAccount.info().isAutoRenew ||
                    (defaultAccount.info().isAutoRenew && defaultAccount.info().isVipActive &&
                            !TextUtils.isEmpty(currentSku) && currentSku.contains("year"))) && isHide)
        ) {
            tireIcon?.visibility = View.GONE
            return
        }
        // Clearing deeplink means a later banner tap without a marketing banner takes the
        // empty-deeplink path in onClick and opens the default purchase flow.
        deeplink = ""
        if (tireIcon != null) {
            // Wrap-content LinearLayout params in both directions, so the static drawable is shown
            // at its intrinsic size.
            tireIcon.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            tireIcon.setImageResource(R.drawable.icon_home_header_tire)
            tireIcon.visibility = View.VISIBLE
        }
    }

    /**
     * Loads the course card image from the "3x" object of home_top_course_entrance. Empty config,
     * restricted users and non-personal accounts hide the image; otherwise it is made visible
     * before parsing, so any exception in the try block is printed and leaves the image visible
     * with whatever it showed before.
     */
    private fun loadCourseIcon(ivIcon: ImageView?) {
        ivIcon ?: return
        val config = ConfigManager.getInstance().getConfig("home_top_course_entrance", "")
        if (TextUtils.isEmpty(config) || defaultAccount.info().isRestrictedUser || !defaultAccount.info().isPersonalUser) {
            ivIcon.visibility = View.GONE
            return
        }
        ivIcon.visibility = View.VISIBLE
        try {
            val json = JSONObject(config)
            val bean = json.optJSONObject("3x")
            val iconDark = bean.optString("dark")
            val iconLight = bean.optString("light")
            // The "dark" URL is used only in the dark theme and only when non-empty; every other
            // case loads "light".
            if (isDarkTheme && iconDark.isNotEmpty()) {
                Glide.with(context).load(iconDark).into(ivIcon)
            } else {
                Glide.with(context).load(iconLight).into(ivIcon)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shared loader for the config-driven card images: the key's value must be a JSON object
     * containing a "3x" object. An empty value hides the image; otherwise it is made visible
     * before parsing, so malformed JSON leaves it visible with no new image loaded.
     */
    private fun loadCoverIcon(ivIcon: ImageView?, configKey: String) {
        ivIcon ?: return
        val config = ConfigManager.getInstance().getConfig(configKey, "")
        if (TextUtils.isEmpty(config)) {
            ivIcon.visibility = View.GONE
            return
        }
        ivIcon.visibility = View.VISIBLE
        try {
            val json = JSONObject(config)
            val bean = json.optJSONObject("3x")
            // The "3x" object is keyed by the theme name, currentTheme.
            Glide.with(context).load(bean?.optString(currentTheme)).into(ivIcon)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * This wrapper and the two after it differ only in the config key given to loadCoverIcon;
     * unlike the course and earphone loaders they apply no account checks.
     */
    private fun loadEverPenIcon(ivIcon: ImageView?) {
        loadCoverIcon(ivIcon, "home_ever_pen_cover_icon")
    }

    private fun loadEverRecPenIcon(ivIcon: ImageView?) {
        loadCoverIcon(ivIcon, "home_everrec_pen_cover_icon")
    }

    private fun loadScanPenIcon(ivIcon: ImageView?) {
        loadCoverIcon(ivIcon, "home_scan_pen_cover_icon")
    }

    /**
     * Unlike loadCourseIcon, this starts from GONE and shows the image only once a usable URL is
     * picked. A missing "3x" object, or an empty "light" URL outside the dark theme, keeps it
     * hidden; in the dark theme an empty "dark" URL falls back to "light".
     */
    private fun loadEarphoneIcon(ivIcon: ImageView?) {
        ivIcon ?: return
        val config = ConfigManager.getInstance().getConfig("home_top_earphone_entrance", "")
        if (TextUtils.isEmpty(config) || defaultAccount.info().isRestrictedUser || !defaultAccount.info().isPersonalUser) {
            ivIcon.visibility = View.GONE
            return
        }
        ivIcon.visibility = View.GONE
        try {
            val json = JSONObject(config)
            val bean = json.optJSONObject("3x") ?: return
            val iconDark = bean.optString("dark")
            val iconLight = bean.optString("light")
            if (isDarkTheme && iconDark.isNotEmpty()) {
                ivIcon.visibility = View.VISIBLE
                Glide.with(context).load(iconDark).into(ivIcon)
            } else if (!TextUtils.isEmpty(iconLight)) {
                ivIcon.visibility = View.VISIBLE
                Glide.with(context).load(iconLight).into(ivIcon)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Controls the whole promotion card, not only its image: empty home_promotion, restricted or
     * non-personal accounts hide hostView. The JSON carries top-level "icon" and "icon_dark" URLs
     * instead of a "3x" object, and "icon_dark" is used only in the dark theme when non-empty.
     */
    private fun loadPromotionIcon(ivIcon: ImageView?, hostView: LinearLayout?) {
        ivIcon ?: return
        hostView ?: return
        val config = ConfigManager.getInstance().getConfig("home_promotion", "")
        if (TextUtils.isEmpty(config) || defaultAccount.info().isRestrictedUser || !defaultAccount.info().isPersonalUser) {
            hostView.visibility = View.GONE
            return
        }
        // The show event is recorded every time the card is made visible; refreshUserInfo calls
        // this once per grid, so a single refresh with a visible promotion records it twice.
        Tracker.trackEvent("2020_double_11_promotion", "show_home_ad_cube", "", null)
        hostView.visibility = View.VISIBLE
        try {
            val json = JSONObject(config)
            val iconNormal = json.optString("icon")
            val iconDark = json.optString("icon_dark")
            if (isDarkTheme && iconDark.isNotEmpty()) {
                Glide.with(context).load(iconDark).into(ivIcon)
            } else {
                Glide.with(context).load(iconNormal).into(ivIcon)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Chooses which grid receives the requested visibility and sets the other one to GONE in every
     * branch. When the screen is neither large nor a tablet, the scroller is used. A large-screen
     * tablet hosted by a MainActivity whose home fragment has a header view also uses it.
     * Otherwise six cards plus 20dp are compared with the display height: with cardWidth 234 px at
     * density 3, 6*234 + 60 = 1464 exceeds a 1080 px tall display, so the _land grid is used.
     */
    private fun setGridVisibility(visibility: Int) {
        if (Broadcaster.isLargeScreen(context)
            || if (TabletUtils.isTablet() || TabletUtils.isXLarge()) true else false
        ) {
            if ((if (TabletUtils.isTablet() || TabletUtils.isXLarge()) true else false) && Broadcaster.isLargeScreen(
                    context
                ) && context is MainActivity && (context as MainActivity).homeFragment?.headerView != null
            ) {
                findViewById<ReboundHorizontalScrollView>(R.id.home_header_grid).visibility = visibility
                findViewById<LinearLayout>(R.id.home_header_grid_land).visibility = View.GONE
            } else {
                if (cardWidth * 6 + EldarenUtils.dpToPx(context, 20) > AppUtils2.getWindowManager(
                        context
                    ).defaultDisplay.height
                ) {
                    findViewById<ReboundHorizontalScrollView>(R.id.home_header_grid).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.home_header_grid_land).visibility = visibility
                } else {
                    findViewById<ReboundHorizontalScrollView>(R.id.home_header_grid).visibility = visibility
                    findViewById<LinearLayout>(R.id.home_header_grid_land).visibility = View.GONE
                }
            }
        } else {
            findViewById<ReboundHorizontalScrollView>(R.id.home_header_grid).visibility = visibility
            findViewById<LinearLayout>(R.id.home_header_grid_land).visibility = View.GONE
        }
    }


    /**
     * A user logged in through UserProfileManager goes to their own home page. Anyone else gets
     * the preference activity opened on AccountInfoPreferenceFragment with the default account
     * attached. FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing instance of that
     * activity in the task instead of stacking another.
     */
    private fun openProfile() {
        if (UserProfileManager.isLoggedIn()) {
            Tracker.trackEvent("redesign", "homepage", "profile_click", null)
            HomePageActivity.startOwnHomePage(context, "")
        } else {
            val intent = Intent()
            intent.setClass(
                context,
                EvernotePreferenceActivity::class.java
            )
            // ":android:show_fragment" is the extra name that PreferenceActivity reads to choose
            // its initial fragment.
            intent.putExtra(":android:show_fragment", AccountInfoPreferenceFragment::class.java.name)
            ServiceLocator.accountManager().putAccountInIntent(intent, defaultAccount)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(intent)
        }
    }

    /**
     * Starts the tier carousel for the default account. A null or empty promotionCode is replaced
     * by a fixed code, so the carousel always gets a non-empty one; targetTiers may be null, as
     * the default banner paths pass. The current activity comes from ServiceLocator.visibility(),
     * while the intent is started from this view's context.
     */
    private fun openPurchaseFlow(promotionCode: String?, targetTiers: ServiceLevel?) {
        Tracker.trackEvent("internal_android_option", "NoteListFragment", "upgrade", 0L)
        val promo = if (TextUtils.isEmpty(promotionCode)) {
            "perm_allnotes_toolbar_1B_DRDNOTE-24261_carousel"
        } else {
            promotionCode
        }
        context.startActivity(
            AppUtils.buildTierCarouselIntent(
                defaultAccount,
                ServiceLocator.visibility().currentActivity, targetTiers, promo, false
            )
        )
    }

    /**
     * Link for a banner tap when no marketing banner is set. updateTireImage resets it to an empty
     * string, and null or empty both lead onClick to the default purchase flow.
     */
    private var deeplink: String? = null

    /**
     * True only after refreshBanner has started loading a top-banner image into the banner icon;
     * every refreshBanner call resets it first, and onClick reads it to choose the banner tap's
     * branch.
     */
    private var hasMarketingBanner = false

    /**
     * Rebuilds everything that depends on the account: greeting, tier badge, grid choice,
     * account-gated cards, avatar, banner and every config-driven icon. It calls
     * setGridVisibility, so cardWidth should already be set; the constructors meet this by
     * reaching it through setCardLP.
     */
    @SuppressLint("CheckResult")
    fun refreshUserInfo() {
        findViewById<TextView>(R.id.home_header_view_name).text =
            "Hi " + UserProfileManager.getInstance().nickname
        // Tiers 3 and 4 get a service-level badge; tier 4 then hides the grid and the OCR button.
        // Tier 1 clears the badge, hides the grid and shows the business avatar; tier 2 clears the
        // badge and shows the grid. Any other tier matches no branch and leaves these views as
        // they were.
        when {
            AppUtils.getAccountTier() == 3 || AppUtils.getAccountTier() == 4 -> {
                // This first grid call is overridden by the tier-specific call later in this
                // branch, so the final state depends only on whether the tier is 4.
                setGridVisibility(View.VISIBLE)
                val info = defaultAccount.info()
                // Only BASIC, PLUS, PREMIUM and PRO map to a badge; any other level yields null,
                // the let block is skipped, and the name keeps whatever compound drawable it
                // already had.
                when (info.serviceLevel) {
                    ServiceLevel.BASIC -> R.drawable.ic_account_basic
                    ServiceLevel.PLUS -> R.drawable.ic_account_plus
                    ServiceLevel.PREMIUM -> R.drawable.ic_account_premium
                    ServiceLevel.PRO -> R.drawable.ic_account_pro
                    else -> null
                }?.let {
                    // setCompoundDrawables draws with the drawable's own bounds, so they are set
                    // to its minimum size first; a drawable with no bounds set would be drawn at
                    // zero size.
                    val drawable = resources.getDrawable(it, null).also {
                        it.setBounds(
                            0,
                            0,
                            it.minimumWidth,
                            it.minimumHeight
                        )
                    }
                    findViewById<TextView>(R.id.home_header_view_name).setCompoundDrawables(
                        null,
                        null,
                        drawable,
                        null
                    )
                    findViewById<TextView>(R.id.home_header_view_name).visibility = View.VISIBLE
                }

                findViewById<ImageView>(R.id.home_header_view_avatar_business).visibility = View.GONE
                if (AppUtils.getAccountTier() == 4) {
                    setGridVisibility(View.GONE)
                    findViewById<ImageView>(R.id.icon_home_header_ocr).visibility = View.GONE
                } else {
                    setGridVisibility(View.VISIBLE)
                    findViewById<ImageView>(R.id.icon_home_header_ocr).visibility = View.VISIBLE
                }
            }
            AppUtils.getAccountTier() == 1 -> {
                // Clearing the compound drawables removes a badge left by an earlier refresh under
                // tier 3 or 4.
                findViewById<TextView>(R.id.home_header_view_name).setCompoundDrawables(
                    null,
                    null,
                    null,
                    null
                )
                setGridVisibility(View.GONE)
                findViewById<ImageView>(R.id.home_header_view_avatar_business).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.icon_home_header_ocr).visibility = View.VISIBLE
            }
            AppUtils.getAccountTier() == 2 -> {
                findViewById<TextView>(R.id.home_header_view_name).setCompoundDrawables(
                    null,
                    null,
                    null,
                    null
                )
                setGridVisibility(View.VISIBLE)
                findViewById<ImageView>(R.id.home_header_view_avatar_business).visibility = View.GONE
                findViewById<ImageView>(R.id.icon_home_header_ocr).visibility = View.VISIBLE
            }
        }

        // Super note and template cards show only when the current account is valid, no account in
        // the manager is invalid, and the current account is personal. The when yields 3 exactly
        // in that case; 1, 2 and 4 all hide the cards.
        listOf<ViewGroup>(
            findViewById<FrameLayout>(R.id.home_header_view_supernote),
            findViewById<FrameLayout>(R.id.home_header_view_supernote_land),
            findViewById<LinearLayout>(R.id.home_header_view_template),
            findViewById<LinearLayout>(R.id.home_header_view_template_land)
        ).forEach {
            it.visibility = if (when {
                    ServiceLocator.accountManager().account.isInvalid -> 1
                    ServiceLocator.accountManager().accounts.any { it.isInvalid } -> 2
                    else -> if (ServiceLocator.accountManager().account.info().isPersonalUser) 3 else 4
                } == 3) View.VISIBLE else View.GONE
        }

        // Mind map cards follow the same four-way rule as the super note and template cards.
        arrayOf(
            findViewById<FrameLayout>(R.id.home_header_view_mindmap),
            findViewById<FrameLayout>(R.id.home_header_view_mindmap_land)
        ).forEach {
            it.visibility = if (when {
                    ServiceLocator.accountManager().account.isInvalid -> 1
                    ServiceLocator.accountManager().accounts.any { it.isInvalid } -> 2
                    else -> if (ServiceLocator.accountManager().account.info().isPersonalUser) 3 else 4
                } == 3) View.VISIBLE else View.GONE
        }

        // Icons are loaded for both grids because both copies of every card stay inflated
        // whichever grid is visible.
        setAvatar()
        refreshBanner()
        loadEverPenIcon(findViewById<ImageView>(R.id.home_header_view_everpen_iv))
        loadEverPenIcon(findViewById<ImageView>(R.id.home_header_view_everpen_land_iv))
        loadScanPenIcon(findViewById<ImageView>(R.id.home_header_view_everscan_iv))
        loadScanPenIcon(findViewById<ImageView>(R.id.home_header_view_everscan_land_iv))
        loadEarphoneIcon(findViewById<ImageView>(R.id.home_header_view_headset_iv))
        loadEarphoneIcon(findViewById<ImageView>(R.id.home_header_view_headset_land_iv))
        loadCourseIcon(findViewById<ImageView>(R.id.home_header_view_academy_iv))
        loadCourseIcon(findViewById<ImageView>(R.id.home_header_view_academy_land_iv))
        loadPromotionIcon(
            findViewById<ImageView>(R.id.home_header_view_promotion_img),
            findViewById<LinearLayout>(R.id.home_header_view_promotion)
        )
        loadPromotionIcon(
            findViewById<ImageView>(R.id.home_header_view_promotion_land_img),
            findViewById<LinearLayout>(R.id.home_header_view_promotion_land)
        )
        loadEverRecPenIcon(findViewById<ImageView>(R.id.home_header_view_everpin_iv))
        loadEverRecPenIcon(findViewById<ImageView>(R.id.home_header_view_everpin_land_iv))
        loadCoverIcon(findViewById<ImageView>(R.id.home_header_view_supernote_iv), "home_super_note_cover_icon")
        loadCoverIcon(findViewById<ImageView>(R.id.home_header_view_supernote_land_iv), "home_super_note_cover_icon")
        loadCoverIcon(findViewById<ImageView>(R.id.home_header_view_mindmap_iv), "home_mind_map_cover_icon")
        loadCoverIcon(findViewById<ImageView>(R.id.home_header_view_mindmap_land_iv), "home_mind_map_cover_icon")
        loadCoverIcon(findViewById<ImageView>(R.id.home_header_view_task_iv), "home_task_cover_icon")
        loadCoverIcon(findViewById<ImageView>(R.id.home_header_view_task_land_iv), "home_task_cover_icon")
        loadCoverIcon(findViewById<ImageView>(R.id.home_header_view_library_iv), "home_libary_cover_icon")
        loadCoverIcon(findViewById<ImageView>(R.id.home_header_view_library_iv_land), "home_libary_cover_icon")
        loadCoverIcon(findViewById<ImageView>(R.id.home_header_view_audio_iv), audioConfigKey)
        loadCoverIcon(findViewById<ImageView>(R.id.home_header_view_audio_iv_land), audioConfigKey)
    }

    /**
     * Dispatches every wired view by id. When ToastUtils2.isRapidClick reports true the tap is
     * dropped before the id is looked at.
     */
    override fun onClick(view: View?) {
        if (ToastUtils2.isRapidClick()) {
            return
        }
        if (view == null) {
            return
        }
        when (view.id) {
            // Banner icon tap. With the recommend-banner preference on (default true), a new-user
            // discount with a promotion code comes first: PREMIUM when its target account type is
            // "premium", PRO for anything else. Next, a marketing banner opens its link; otherwise
            // deeplink opens, or the default purchase flow when deeplink is empty. With the
            // preference off, the default purchase flow always opens.
            R.id.icon_home_header_tire -> {
                if (PreferenceHelper.getPackagePreferences(Evernote.getAppContext())
                        .getBoolean("HOME_RECOMMEND_BANNER_ON_OFF", true)
                ) {
                    val bean = PayWallDiscounts.getNewUserDiscount()
                    if (bean != null && !TextUtils.isEmpty(bean.promotionCode)) {
                        openPurchaseFlow(
                            bean.promotionCode,
                            when (bean.targetAccountType) {
                                "premium" -> ServiceLevel.PREMIUM
                                else -> ServiceLevel.PRO
                            }
                        )
                        Tracker.trackEvent(
                            "new_user_discount_banner",
                            "click_new_user_discount_banner", " ", null
                        )
                        true
                    } else {
                        false
                    }.let {
                        // This return leaves onClick entirely, so the flash_click event at the end
                        // of the branch is recorded only on the fallback paths, not after a
                        // discount or a marketing banner tap.
                        if (it) {
                            return
                        }
                        if (hasMarketingBanner) {
                            // A link DeepLinkHandler supports is resolved in-app; any other opens
                            // in WebActivity with the banner title. A null intent is skipped
                            // without notice, but the click event below is still recorded with the
                            // banner id.
                            val intent =
                                if (DeepLinkHandler.isSupportedUrlDefault(MarketingPromotionCard.getTopBannerInstance().linkUrl)) {
                                    DeepLinkHandler.getIntentForDeepLink(
                                        defaultAccount,
                                        context, MarketingPromotionCard.getTopBannerInstance().linkUrl!!
                                    )
                                } else {
                                    WebActivity.createIntent(
                                        context,
                                        Uri.parse(MarketingPromotionCard.getTopBannerInstance().linkUrl),
                                        MarketingPromotionCard.getTopBannerInstance().title
                                    )
                                }
                            if (intent != null) {
                                // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when the
                                // view's context is not an Activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                context.startActivity(intent)
                            }

                            Tracker.trackEvent(
                                "2020_double_11_promotion",
                                "click_home_promotion_banner",
                                MarketingPromotionCard.getTopBannerInstance().bannerId.toString(),
                                null
                            )
                            return
                        } else {
                            if (TextUtils.isEmpty(deeplink)) {
                                openPurchaseFlow("", null)
                            } else {
                                val intent =
                                    if (DeepLinkHandler.isSupportedUrlDefault(deeplink)) {
                                        DeepLinkHandler.getIntentForDeepLink(
                                            ServiceLocator.accountManager().account,
                                            context,
                                            deeplink!!
                                        )!!
                                    } else {
                                        // Only the web fallback gets FLAG_ACTIVITY_NEW_TASK on
                                        // this path; the deep-link intent is started as
                                        // DeepLinkHandler returned it.
                                        WebActivity.createIntent(
                                            context,
                                            Uri.parse(deeplink)
                                        ).also { it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
                                    }
                                context.startActivity(intent)
                                Tracker.trackEvent(
                                    "2020_double_11_promotion",
                                    "click_home_promotion_banner", "", null
                                )
                            }
                        }
                    }
                } else {
                    // With the preference off, refreshBanner has left the icon either hidden or
                    // showing the static upgrade drawable, so a tap goes straight to the default
                    // purchase flow.
                    openPurchaseFlow("", null)
                }
                Tracker.trackEvent("redesign", "homepage", "flash_click", null)
            }
            R.id.icon_home_header_ocr -> {
                // the nearest Activity wrapped by this view's context, or null
                var ctx: Context = context
                var activity: Activity? = null
                // The loop ends at the first Activity found or at the first context that is not a
                // ContextWrapper; in the second case activity stays null and that null is what
                // startOcr receives.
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
                Tracker.trackEvent("redesign", "homepage", "ocr_click", null)
            }
            // Avatar and name share one handler and have no landscape copies.
            R.id.home_header_view_avatar, R.id.home_header_view_name -> openProfile()
            R.id.home_header_view_velvitra, R.id.home_header_view_velvitra_land -> {
                val intent = Intent()
                intent.setClass(context, VelviTraActivity::class.java)
                context.startActivity(intent)
                Tracker.trackEvent("redesign", "homepage", "space_click", null)
            }
            R.id.home_header_view_material, R.id.home_header_view_material_land -> {
                val intent = Intent()
                intent.setClass(context, LibraryActivity::class.java)
                context.startActivity(intent)
                Tracker.trackEvent("redesign", "homepage", "library_click", null)
            }
            // The explore cards only record an event in this handler.
            R.id.home_header_view_explore, R.id.home_header_view_explore_land -> Tracker.trackEvent(
                "redesign",
                "homepage",
                "reading_click",
                null
            )
            // The "deeplink" field is read from home_promotion at tap time. An empty link opens
            // nothing and records nothing, and any exception while parsing or starting the
            // activity is printed and swallowed.
            R.id.home_header_view_promotion, R.id.home_header_view_promotion_land -> {
                val config = ConfigManager.getInstance().getConfig("home_promotion", "")
                if (!TextUtils.isEmpty(config)) {
                    try {
                        val link = JSONObject(config).optString("deeplink")
                        if (!TextUtils.isEmpty(link)) {
                            if (DeepLinkHandler.isSupportedUrlDefault(link)) {
                                context.startActivity(
                                    DeepLinkHandler.getIntentForDeepLink(
                                        ServiceLocator.accountManager().account,
                                        context,
                                        link
                                    )
                                )
                            } else {
                                context.startActivity(
                                    WebActivity.createIntent(
                                        context,
                                        Uri.parse(link),
                                        true
                                    )
                                )
                            }
                            Tracker.trackEvent(
                                "2020_double_11_promotion",
                                "click_home_ad_cube", "", null
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            // The scan-pen cards only record an event in this handler.
            R.id.home_header_view_everscan, R.id.home_header_view_everscan_land -> {
                Tracker.trackEvent("EverSCAN", "click_EverSCAN", "", null)
            }
            // Opens the "fallback" URL from home_top_earphone_entrance. An empty config or a parse
            // failure yields null and opens nothing; a failure to start the activity shows a toast
            // instead. The top_entrance event is recorded on every tap, whether or not anything
            // opened.
            R.id.home_header_view_headset, R.id.home_header_view_headset_land -> {
                try {
                    val config =
                        ConfigManager.getInstance().getConfig("home_top_earphone_entrance", "")
                    if (!TextUtils.isEmpty(config)) {
                        JSONObject(config).optString("fallback")
                    } else {
                        null
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }?.let {
                    try {
                        if (DeepLinkHandler.isSupportedUrlDefault(it)) {
                            context.startActivity(
                                DeepLinkHandler.getIntentForDeepLink(
                                    ServiceLocator.accountManager().account,
                                    context,
                                    it
                                )
                            )
                        } else {
                            context.startActivity(
                                WebActivity.createIntent(
                                    context,
                                    Uri.parse(it),
                                    true
                                )
                            )
                        }
                    } catch (e: Exception) {
                        ToastUtils.makeToast(R.string.something_went_wrong_title, 1)
                    }
                }
                Tracker.trackEvent("top_entrance", "erji", "erji", null)
            }
            // Same flow as the headset cards but using the course config's "deeplink" field; here
            // the event is recorded inside the let, so a tap with empty or unparseable config
            // records nothing.
            R.id.home_header_view_academy, R.id.home_header_view_academy_land -> {
                try {
                    val config =
                        ConfigManager.getInstance().getConfig("home_top_course_entrance", "")
                    if (!TextUtils.isEmpty(config)) {
                        JSONObject(config).optString("deeplink")
                    } else {
                        null
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }?.let {
                    try {
                        if (DeepLinkHandler.isSupportedUrlDefault(it)) {
                            context.startActivity(
                                DeepLinkHandler.getIntentForDeepLink(
                                    ServiceLocator.accountManager().account,
                                    context,
                                    it
                                )
                            )
                        } else {
                            context.startActivity(
                                WebActivity.createIntent(
                                    context,
                                    Uri.parse(it),
                                    true
                                )
                            )
                        }
                    } catch (e: Exception) {
                        ToastUtils.makeToast(R.string.something_went_wrong_title, 1)
                    }
                    Tracker.trackEvent(
                        "top_entrance",
                        "course", "course", null
                    )
                }
            }
            // buildIntent's result is nullable here; the safe call starts nothing when it is null
            // and otherwise tags the intent with from=main_page.
            R.id.home_header_view_mindmap, R.id.home_header_view_mindmap_land -> {
                QuickNoteHelper.buildIntent(
                    context,
                    Intent(),
                    NoteButtonType.MIND_MAP,
                    false,
                    null,
                    null
                )?.apply {
                    putExtra("from", "main_page")
                    context.startActivity(this)
                }
            }
            // The intent gets the notebook extra and, after the non-null assertion, the default
            // account, then is started through ActivityTracker with this view passed along.
            R.id.home_header_view_supernote, R.id.home_header_view_supernote_land -> QuickNoteHelper.buildIntent(
                context,
                Intent(),
                NoteButtonType.SUPER_NOTE,
                true,
                "",
                ""
            ).also {
                QuickNoteHelper.putNotebookExtra(it)
                ServiceLocator.accountManager().putAccountInIntent(
                    it!!,
                    ServiceLocator.defaultAccount()
                )
                Tracker.trackEvent("supernote", "new_supernote", "top_entrance", null)

                ActivityTracker.startActivityWithTransition(context, it, this)
            }
            // Needs this view's context to be a MainActivity: the cast throws ClassCastException
            // otherwise, and its homeFragment is what launch receives.
            R.id.home_header_view_template, R.id.home_header_view_template_land -> {
                Tracker.trackEvent("s_Templates", "show_yx_templates_entrance", "click_top_templates", null)
                TemplateGalleryActivity.launch((context as MainActivity).homeFragment, "", "", null, null, true, false, false)
            }
            // The audio intent is built with the same buildIntent helper and started at once; the
            // event is recorded after the start call.
            R.id.home_header_view_audio, R.id.home_header_view_audio_land -> {
                QuickNoteHelper.buildIntent(
                    context, Intent(), NoteButtonType.AUDIO, false, null, null
                ).also { context.startActivity(it) }
                Tracker.trackEvent("redesign", "homepage", "audio_click", null)
            }
        }
    }

    /**
     * Decides what the banner icon shows and whether a tap should follow a marketing banner.
     * Premium users lose the icon while hide_home_recommend_banner is on (default true); new-user
     * discount eligibility hands the icon to PayWallDiscounts; otherwise a non-empty top-banner
     * URL, dark or light by theme, is loaded and sets hasMarketingBanner, and an empty one falls
     * back to updateTireImage.
     */
    fun refreshBanner() {
        // Cleared first so a banner flagged by an earlier call cannot steer a later tap once its
        // image is gone.
        hasMarketingBanner = false
        if (PreferenceHelper.getPackagePreferences(Evernote.getAppContext())
                .getBoolean("HOME_RECOMMEND_BANNER_ON_OFF", true)
        ) {
            if (ConfigManager.getInstance().getConfig("hide_home_recommend_banner", true) && ServiceLocator.accountManager().account.info().isPremium
            ) {
                findViewById<ImageView>(R.id.icon_home_header_tire).visibility = View.GONE
            } else {
                findViewById<ImageView>(R.id.icon_home_header_tire).visibility = View.VISIBLE
                // On the discount path hasMarketingBanner stays false; a tap then reaches the
                // discount branch of onClick first.
                if (PayWallDiscounts.isNewUserDiscountEligible()) {
                    PayWallDiscounts.loadNewUserBanner(findViewById(R.id.icon_home_header_tire))
                } else {
                    findViewById<ImageView>(R.id.icon_home_header_tire)?.run {
                        val imageUrl = if (isDarkTheme) {
                            MarketingPromotionCard.getTopBannerInstance().darkImageUrl
                        } else {
                            MarketingPromotionCard.getTopBannerInstance().imageUrl
                        }
                        val hasImage = !TextUtils.isEmpty(imageUrl)
                        if (hasImage) {
                            hasMarketingBanner = true
                            visibility = View.VISIBLE
                            // The qualified this selects the header's context, since inside run an
                            // unqualified context would resolve to the ImageView's; BannerTarget
                            // puts the loaded drawable on the icon.
                            Glide.with(this@HomeHeaderView.context).load(imageUrl).into(BannerTarget(this))
                        } else {
                            // hasImage is always false here, so updateTireImage receives isHide
                            // true and paid accounts matching its rule lose the icon.
                            updateTireImage(this, !hasImage)
                        }
                    }
                }
            }
        } else {
            // Preference off also passes isHide true, so the icon shows the static drawable only
            // for accounts that updateTireImage does not hide.
            updateTireImage(findViewById<ImageView>(R.id.icon_home_header_tire), true)
        }
    }

    /**
     * Uses the profile manager's avatar URL when it reports a login, and the account info's avatar
     * URL otherwise.
     */
    fun setAvatar() {
        findViewById<AvatarImageView>(R.id.home_header_view_avatar).loadAvatar(if (UserProfileManager.isLoggedIn()) UserProfileManager.getInstance().avatarUrl else ServiceLocator.accountManager().account.info().avatarUrl)
    }

    /**
     * Card width is 10/46 of a base length, capped at 94dp, and height keeps a 92:82 ratio.
     * Example: a 1080 x 2340 display gives 1080*10/46 = 234 px after integer division; if 94dp
     * converts to 282 px at density 3, the cap does not apply, and height is 234*92/82 = 262 px.
     * The method ends in refreshUserInfo, so each call also re-chooses the grid with the new
     * width.
     */
    fun setCardLP() {
        // The base is 360dp on a large-screen tablet and the display's shorter side everywhere
        // else.
        cardWidth =
            (if ((TabletUtils.isTablet() || TabletUtils.isXLarge()) && Broadcaster.isLargeScreen(
                    context
                )
            ) {
                EldarenUtils.dpToPx(context, 360)
            } else {
                // Display width and height swap with rotation, so taking the smaller side gives
                // the same card size in portrait and landscape.
                AppUtils2.getWindowManager(context).defaultDisplay.let {
                    if (it.width > it.height) it.height else it.width
                }
            }) * 10 / 46
        cardWidth = min(EldarenUtils.dpToPx(context, 94), cardWidth)
        val cardHeight = cardWidth * 92 / 82
        arrayOf<View>(
            findViewById(R.id.home_header_view_velvitra),
            findViewById(R.id.home_header_view_task),
            findViewById(R.id.home_header_view_material),
            findViewById(R.id.home_header_view_everpen),
            findViewById(R.id.home_header_view_explore),
            findViewById(R.id.home_header_view_everscan),
            findViewById(R.id.home_header_view_headset),
            findViewById(R.id.home_header_view_academy),
            findViewById(R.id.home_header_view_supernote),
            findViewById(R.id.home_header_view_template),
            findViewById(R.id.home_header_view_mindmap),
            findViewById(R.id.home_header_view_promotion),
            findViewById(R.id.home_header_view_everpin),
            findViewById(R.id.home_header_view_audio),

            findViewById(R.id.home_header_view_velvitra_land),
            findViewById(R.id.home_header_view_task_land),
            findViewById(R.id.home_header_view_material_land),
            findViewById(R.id.home_header_view_everpen_land),
            findViewById(R.id.home_header_view_explore_land),
            findViewById(R.id.home_header_view_everscan_land),
            findViewById(R.id.home_header_view_headset_land),
            findViewById(R.id.home_header_view_academy_land),
            findViewById(R.id.home_header_view_supernote_land),
            findViewById(R.id.home_header_view_template_land),
            findViewById(R.id.home_header_view_mindmap_land),
            findViewById(R.id.home_header_view_promotion_land),
            findViewById(R.id.home_header_view_everpin_land),
            findViewById(R.id.home_header_view_audio_land)
        ).forEach {
            // Each card's existing layout params are changed in place, and both grids' copies of a
            // card get the same size.
            it.layoutParams.width = cardWidth
            it.layoutParams.height = cardHeight
        }
        refreshUserInfo()
    }

    /**
     * Glide target that puts the loaded drawable straight on the image view; a null resource
     * clears the image.
     */
    private class BannerTarget(imageView: ImageView) : ImageViewTarget<Drawable>(imageView) {

        override fun setResource(resource: Drawable?) {
            view.setImageDrawable(resource)
        }
    }

    /**
     * One-shot pre-draw listener for the slide-in. It records the current time under animTimeKey,
     * detaches itself, then animates y from one container height above the laid-out position back
     * to that position over 600 ms with an overshoot. Returning true lets the current frame draw.
     */
    inner class HeaderSlideListener(private val view: LinearLayout) : ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
            // The time is written when the slide starts, so a header created within the next 24
            // hours skips the animation.
            PreferenceHelper.getDefaultPreferences().edit()
                .putLong(animTimeKey, System.currentTimeMillis()).apply()
            // Removing the listener on its first call keeps the timestamp write and the animation
            // to one run; isAlive is checked because removing from a dead observer throws
            // IllegalStateException.
            if (view.viewTreeObserver.isAlive) view.viewTreeObserver.removeOnPreDrawListener(this)
            // Example: a container laid out at y = 0 with measured height 300 px starts at y =
            // -300 and settles at 0, briefly passing it because of the overshoot.
            ObjectAnimator.ofFloat(view, "y", view.y - view.measuredHeight, view.y)?.apply {
                duration = 600L
                interpolator = OvershootInterpolator()
                start()
            }
            return true
        }

    }
}
