/*
 * Registers the deep-link routes for the "app" host by filling the inherited routerBeanMap inside
 * initMap, one RouterBean per "scheme:/path" key. Each bean holds an anonymous CustomerIntentCall
 * whose get turns a RouterRequest into an Intent at the moment the route is resolved. Parameters
 * arrive as strings in request.bundle, and each handler checks them, applies a default and passes
 * them to an activity factory or one of the imported app.deeplink builders, with
 * QueryUtils.getRouterContext(request) as the context. Many paths are registered under two schemes
 * with matching bodies, so a change to one usually belongs in its twin as well. A few handlers
 * return null rather than an Intent, either when a precondition fails or because their work is
 * done as a side effect.
 */
package com.xiaojinzi.component.impl

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LauncherApps
import android.net.Uri
import android.os.UserManager
import android.text.TextUtils

import androidx.annotation.Keep

import com.evernote.billing.TransparentBillingActivity
import com.evernote.client.AccountManager
import com.evernote.client.AppAccountInfo
import com.evernote.clipper.ClipperEducationDialogActivity
import com.evernote.messages.ExploreEvernoteActivity
import com.evernote.paymentNew.MultiTabPaymentActivity
import com.evernote.ui.HomePageActivity
import com.evernote.ui.WebActivity
import com.evernote.ui.skittles.NoteButtonType
import com.evernote.ui.templates.gallery.TemplateGalleryActivity
import com.evernote.util.ServiceLocator
import com.evernote.util.QueryUtils
import com.evernote.util.UrlUtils
import com.xiaojinzi.component.anno.support.ComponentGeneratedAnno
import com.xiaojinzi.component.bean.RouterBean
import com.xiaojinzi.component.support.CustomerIntentCall
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity
import com.obnevio.discoveryinxiang.EverhubTopicListActivity
import com.obnevio.discoveryinxiang.college.EverHubCollegeActivity
import com.obnevio.eldaren.activity.SolviraProxyActivity
import com.obnevio.eldaren.activity.EldarenMainActivity
import com.obnevio.login.LoginUtils
import com.obnevio.mine.activity.MineMessageActivity
import com.obnevio.promotion.AddCalendarEventActivity
import com.obnevio.space.VelviTraActivity
import com.obnevio.utils.QuickNoteHelper
import com.obnevio.wallet.TranscriptionsPaymentActivity
import com.obnevio.wallet.WalletRechargeActivity
import logging.Logger2
import share.ShareTargetKeys
import eldaren.nav.EldarenIntents
import app.config.ConfigManager as ConfigurationManager
import tiers.ServiceLevel
import app.deeplink.buildChoiceScreenIntent
import app.deeplink.buildLandingIntent
import app.deeplink.buildNotebookIntent
import app.deeplink.buildServiceLevelIntent
import app.deeplink.buildTierIntent
import app.deeplink.buildWebIntent
import app.deeplink.handleEvernoteUpdate
import app.deeplink.handleObnevioUpdate
import payment.PackType

/**
 * Keep tells code shrinking tools to leave this class and its name in place.
 */
@Keep
@ComponentGeneratedAnno
class AppRouterGenerated : ModuleRouterImpl() {

    /**
     * The keys in initMap hold only a scheme and a path, so this fixed host is the one part that
     * ties the whole set of routes to this module.
     */
    override fun getHost(): String {
        return "app"
    }

    /**
     * Builds every route once, in a fixed order; nothing here starts an activity, because each
     * callback runs only when its route is resolved, and each call to get builds a new Intent from
     * that request's bundle.
     */
    override fun initMap() {
        // Runs first, so any key the base class put in the map under the same string would be
        // replaced by the assignment made here.
        super.initMap()
        // 定义跳转Bean
        var routerBean: RouterBean
        
        // Every entry below follows this pattern: a new bean, an empty description, one callback
        // and an empty interceptor list, where ArrayList(0) only sets the starting capacity to
        // zero.
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // The route is gated on a remote config flag that defaults to false, so while
                    // the flag is missing or off the route builds nothing.
                    val discovery_homepage_visible = ConfigurationManager.getInstance().getConfig("discovery_homepage_visible", false)
                    return if (discovery_homepage_visible) {
                        val userID: Int = try {
                            // A missing userID gives null and so 0; a value such as "42" gives 42,
                            // while "abc" or "3000000000", which is too big for Int, throws and is
                            // caught below.
                            request.bundle.getString("userID")?.toInt() ?: 0
                        } catch (e: NumberFormatException) {
                            // The parse failure is only printed; the route still opens, using user
                            // id 0.
                            e.printStackTrace()
                            0
                        }
                        HomePageActivity.newIntentForUserId(QueryUtils.getRouterContext(request), userID)
                    } else {
                        // With the flag off, get returns null rather than an Intent.
                        null
                    }
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        // The key holds the whole "scheme:/path" string, and no other scheme has an entry for this
        // path.
        routerBeanMap["obnevio:/openDiscoveryHomePage"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // The first of three notebook routes; this is the only one that passes
                    // shortcut = true, while its twin under the other scheme passes isOpenNote =
                    // true instead.
                    return buildNotebookIntent(request = request, shortcut = true, isOpenNote = false)
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["evernote:/allNotes"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // The guid is passed through as read and may be null when the link has no guid
                    // parameter; nothing here checks it.
                    return EverhubTopicListActivity.getTopicIntent(
                        QueryUtils.getRouterContext(request),
                        request.bundle.getString("guid")
                    )
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["obnevio:/discovery/subject"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // The same body appears under the other scheme; both must change together to
                    // keep the two links in step.
                    val extras = request.bundle
                    // SUPER_NOTE stays the choice unless the type parameter asks for audio.
                    var noteButtonType = NoteButtonType.SUPER_NOTE
                    val intent = Intent()
                    // Without a type key both defaults hold: a SUPER_NOTE button and an Intent
                    // with no extras.
                    if (extras.containsKey("type")) {
                        val value = extras.getString("type")
                        // The match ignores case, so "Audio" or "AUDIO" picks the audio button;
                        // values other than audio and fonts are ignored.
                        if ("audio".equals(value, ignoreCase = true)) {
                            noteButtonType = NoteButtonType.AUDIO
                        }
                        //选择字体
                        if ("fonts".equals(value, ignoreCase = true)) {
                            // Fonts leaves the button type at SUPER_NOTE and only adds the extra;
                            // the two checks cannot both match, since one value cannot equal both
                            // words.
                            intent.putExtra("type", "fonts")
                        }
                    }
                    // The Intent built above, which carries at most the fonts extra, goes in as
                    // the base for the helper, along with fixed false and empty-string arguments.
                    return QuickNoteHelper.buildIntent(
                        QueryUtils.getRouterContext(request),
                        intent,
                        noteButtonType,
                        false,
                        "",
                        ""
                    )
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["obnevio:/create_supernote"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    val extras = request.bundle
                    // Only the presence of the key is checked, so an empty itemCode still goes on
                    // to the billing activity.
                    val itemCode = extras.getString("itemCode")
                    return if (itemCode != null) {
                        // The third argument is always null on this route.
                        TransparentBillingActivity.createIntent(QueryUtils.getRouterContext(request), itemCode, null)
                    } else {
                        // A link without itemCode gets null instead of an Intent.
                        null
                    }
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        // The key spells the path "commeng"; a link written any other way will not match this
        // exact string.
        routerBeanMap["obnevio:/commeng/purchase"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // Shares its body with the twin key under the other scheme; only the
                    // ServiceLevel argument tells the upgrade routes apart.
                    return buildServiceLevelIntent(request, ServiceLevel.PREMIUM)
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["obnevio:/upgradeToPremium"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // Routes for this path under both schemes open the message screen, even though
                    // the key names an invite.
                    return MineMessageActivity.newIntent(QueryUtils.getRouterContext(request))
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["evernote:/invite"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // All three values may be null; none is checked before use except widgetUrl,
                    // whose check picks the branch.
                    val noteGuid = request.bundle.getString("noteGuid")
                    val widgetUrl = request.bundle.getString("widgetUrl")
                    val deepLinkUrl = request.bundle.getString("DEEP_LINK_URL")
                    // isEmpty treats null and "" alike, so a link with no widgetUrl, or an empty
                    // one, takes the origin branch and passes the deep-link URL along.
                    return if (TextUtils.isEmpty(widgetUrl)) {
                        // The number 3 is passed on as a fixed value, the same in both branches.
                        EverHubNoteDetailWebActivity.createOriginIntent(QueryUtils.getRouterContext(request), noteGuid, 3, deepLinkUrl)
                    } else {
                        // A non-empty widgetUrl switches to the clipper variant, which takes the
                        // widget URL and leaves out the deep-link URL.
                        EverHubNoteDetailWebActivity.createClipperIntent(QueryUtils.getRouterContext(request), noteGuid, widgetUrl, 3)
                    }
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["obnevio:/openDiscoveryNoteDetail"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // The body is shared with its twin key; the imported builder reads whatever it
                    // needs straight from the request.
                    return buildWebIntent(request)
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["evernote:/upgradeViaWebActivity"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    val extras = request.bundle
                    val itemCode = extras.getString("itemCode")
                    return if (itemCode != null) {
                        // Same as the earlier purchase route: the code checks only that itemCode
                        // is not null, and a missing one gives null.
                        TransparentBillingActivity.createIntent(QueryUtils.getRouterContext(request), itemCode, null)
                    } else {
                        null
                    }
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["evernote:/commeng/purchase"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    val logger = Logger2.DEFAULT
                    // The level check comes before the message is built, so the string
                    // interpolation of the request is skipped when level 4 is not loggable.
                    if (logger.isLoggable(4, null)) {
                        logger.log(4, null, null, "RouterLauncherProxy startOppoRedeemVipFreePage request=$request")
                    }
                    val activityContext = QueryUtils.getRouterContext(request)
                    // The URL is put together as the fixed prefix, then the current account's
                    // service domain, then the fixed events path, so it follows whatever domain
                    // the account reports.
                    val urlBuilder = StringBuilder("https://static.")
                    // The account is read at the moment the route is resolved, not when the map is
                    // built, so a change of account between calls is picked up.
                    val accountManager: AccountManager = ServiceLocator.accountManager()
                    val accountInfo: AppAccountInfo = accountManager.account.info()
                    urlBuilder.append(accountInfo.serviceDomain()).append("/events/collector-30days-code")
                    // Uri.parse does no checking here; whatever text comes from joining the parts
                    // becomes the page URI.
                    val uri = Uri.parse(urlBuilder.toString())
                    return WebActivity.createIntent(activityContext, uri)
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        // Only this scheme registers this path.
        routerBeanMap["solvira:/oppoRedeemVipFree"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    val extras = request.bundle
                    // This duplicates the earlier create_supernote body; the defaults and the
                    // rules for matching type are the same.
                    var noteButtonType = NoteButtonType.SUPER_NOTE
                    val intent = Intent()
                    if (extras.containsKey("type")) {
                        val value = extras.getString("type")
                        if ("audio".equals(value, ignoreCase = true)) {
                            noteButtonType = NoteButtonType.AUDIO
                        }
                        //选择字体
                        if ("fonts".equals(value, ignoreCase = true)) {
                            // As in its twin, fonts is passed only as an extra, and the note
                            // button stays SUPER_NOTE.
                            intent.putExtra("type", "fonts")
                        }
                    }
                    return QuickNoteHelper.buildIntent(
                        QueryUtils.getRouterContext(request),
                        intent,
                        noteButtonType,
                        false,
                        "",
                        ""
                    )
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["evernote:/create_supernote"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // Opens the activity by explicit class, so no request parameter affects where
                    // the Intent goes.
                    return Intent(QueryUtils.getRouterContext(request), VelviTraActivity::class.java)
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["evernote:/space"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // Unlike the upgradeTo routes, this one goes through buildTierIntent and marks
                    // the entry as coming from the trial page.
                    return buildTierIntent(request = request, serviceLevel = ServiceLevel.PRO, fromTrialPage = true)
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["obnevio:/super/paywall"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // Same builder and same input as its twin key, so both links behave the same.
                    return buildWebIntent(request)
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["obnevio:/upgradeViaWebActivity"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                // The parameter type here is nullable, and the body never reads the request, so it
                // works even when no request is given.
                override fun get(request: RouterRequest?): Intent? {
                    // The Intent carries only an action and no component or context, so which
                    // activity opens is left to the system's matching of that action.
                    return Intent("com.obnevio.action.CREATE_NEW_NOTE")
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["evernote:/newNote"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    buildServiceLevelIntent(request, ServiceLevel.PLUS)
                    // The Intent returned here is built with the PLUS level; every upgradeTo route
                    // passes its level to the same builder.
                    return buildServiceLevelIntent(request, ServiceLevel.PLUS)
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["obnevio:/upgradeToPlus"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // Shares its body with the first upgradeToPremium route.
                    return buildServiceLevelIntent(request, ServiceLevel.PREMIUM)
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["evernote:/upgradeToPremium"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest?): Intent? {
                    // Same as the other newNote entry: a bare action Intent with no extras.
                    return Intent("com.obnevio.action.CREATE_NEW_NOTE")
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["obnevio:/newNote"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // Both choice/purchase keys hand the request to this one builder unchanged.
                    return buildChoiceScreenIntent(request)
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["evernote:/choice/purchase"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // Both notebooks routes pass shortcut = false and isOpenNote = false, which
                    // sets them apart from the two allNotes routes.
                    return buildNotebookIntent(request = request, shortcut = false, isOpenNote = false)
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["evernote:/notebooks"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // Matches the other space route exactly; neither reads the bundle.
                    return Intent(QueryUtils.getRouterContext(request), VelviTraActivity::class.java)
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["obnevio:/space"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // A plain explicit Intent with no extras, the same as its twin key.
                    return Intent(QueryUtils.getRouterContext(request), ExploreEvernoteActivity::class.java)
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["obnevio:/exploreEvernote"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // The whole Intent comes from EldarenIntents; this route adds no extras of its
                    // own.
                    val intent: Intent = EldarenIntents.createFragment6375Intent(QueryUtils.getRouterContext(request))
                    return intent
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["obnevio:/discoverPublicNotebook"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest?): Intent? {
                    // Like newNote, this is an action-only Intent, with no target class or context
                    // set.
                    val intent = Intent("com.obnevio.action.NEW_MINDMAP_NOTE")
                    // The content class extra is taken from ShareTargetKeys rather than from the
                    // request, so every mindmap link sends the same value.
                    intent.putExtra("CONTENT_CLASS", ShareTargetKeys.targetU)
                    return intent
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["evernote:/mindmap"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // promoCode may be null when the link has none; fromWebClipper is always true
                    // on this route, whatever the link came from.
                    return WalletRechargeActivity.createIntent(
                        context = QueryUtils.getRouterContext(request),
                        promoCode = request.bundle.getString("promoCode"),
                        fromWebClipper = true
                    )
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["obnevio:/wallet/recharge"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest?): Intent? {
                    // Same as the other mindmap entry; the two bodies have to match.
                    val intent = Intent("com.obnevio.action.NEW_MINDMAP_NOTE")
                    intent.putExtra("CONTENT_CLASS", ShareTargetKeys.targetU)
                    return intent
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["obnevio:/mindmap"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // Each of the three codes is read separately and may be null; the only
                    // difference between this route and the AI pack paywall is PackType.RES_PACK.
                    return MultiTabPaymentActivity.createIntent(
                        context = QueryUtils.getRouterContext(request),
                        offerCode = request.bundle.getString("offerCode"),
                        promoCode = request.bundle.getString("promoCode"),
                        superPromoCode = request.bundle.getString("superPromoCode"),
                        packType = PackType.RES_PACK
                    )
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["obnevio:/material/paywall"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // Same as the other choice/purchase entry.
                    return buildChoiceScreenIntent(request)
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["obnevio:/choice/purchase"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    val extras = request.bundle
                    // The camera Intent is built by action alone, like the note and mindmap
                    // routes.
                    val intent = Intent("com.obnevio.action.NEW_PAGE_CAMERA_SNAPSHOT")
                    if (extras.containsKey("type")) {
                        // Presence of the type key is what is checked, so a type given with an
                        // empty value still sets CAMERA_OCR_KEY, and it is copied without change.
                        intent.putExtra("CAMERA_OCR_KEY", extras.getString("type"))
                    }
                    return intent
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["evernote:/camera"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    val extras = request.bundle
                    // Unlike most comparisons in this file, this one is exact and case-sensitive:
                    // only "true" gives true, while "True", a missing key or any other value gives
                    // false.
                    val promo = extras.getString("promo") == "true"
                    // The series, subseries and template ids are passed through as read, and each
                    // may be null.
                    return TemplateGalleryActivity.createIntent(
                        QueryUtils.getRouterContext(request),
                        promo,
                        extras.getString("seriesId"),
                        extras.getString("subseriesId"),
                        extras.getString("templateId")
                    )
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["obnevio:/superTemplate"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // The same as the first exploreEvernote route.
                    return Intent(QueryUtils.getRouterContext(request), ExploreEvernoteActivity::class.java)
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["evernote:/exploreEvernote"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    val extras = request.bundle
                    // Duplicates the other camera route, including copying the type value
                    // unchecked.
                    val intent = Intent("com.obnevio.action.NEW_PAGE_CAMERA_SNAPSHOT")
                    if (extras.containsKey("type")) {
                        intent.putExtra("CAMERA_OCR_KEY", extras.getString("type"))
                    }
                    return intent
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["obnevio:/camera"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // Same as its twin key: the PRO level passed to buildServiceLevelIntent.
                    return buildServiceLevelIntent(request, ServiceLevel.PRO)
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["obnevio:/upgradeToProfessional"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    val intent = Intent()
                    // The fragment number is a fixed constant shared with openDiscoveryList; only
                    // this route also adds extra_show_all_channel.
                    intent.putExtra("FRAGMENT_ID", 6975)
                    intent.putExtra("extra_show_all_channel", true)
                    // setClass runs after the extras are added; the order does not matter for an
                    // Intent, and the result is an explicit Intent to EldarenMainActivity.
                    intent.setClass(QueryUtils.getRouterContext(request), EldarenMainActivity::class.java)
                    return intent
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["obnevio:/discovery/channels"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // The data_type value 2 is fixed, so every link on this path sends the same
                    // value.
                    return Intent(QueryUtils.getRouterContext(request), SolviraProxyActivity::class.java).putExtra("data_type", 2)
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["obnevio:/yesterday"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // The course URL is taken from the raw deep-link string held in the bundle,
                    // using the text after the "url=" marker found by UrlUtils.
                    val courseUrl = UrlUtils.substringAfter(request.bundle.getString("DEEP_LINK_URL"), "url=")
                    var from = request.bundle.getString("from")
                    // A missing or empty from becomes "", so from is never null by the time it is
                    // forced with !! below.
                    if (TextUtils.isEmpty(from)) {
                        from = ""
                    }
                    return if (TextUtils.isEmpty(courseUrl)) {
                        // Without a course URL the college screen opens at its default place,
                        // carrying only the source key.
                        Intent(QueryUtils.getRouterContext(request), EverHubCollegeActivity::class.java).putExtra("key_from", from!!)
                    } else {
                        // This branch runs only when courseUrl is not empty, and TextUtils.isEmpty
                        // returns true for null, so courseUrl is never null here.
                        EverHubCollegeActivity.createIntent(QueryUtils.getRouterContext(request), courseUrl!!, from!!)
                    }
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["obnevio:/discovery/course"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest?): Intent? {
                    try {
                        // The request is forced non-null here; if it were null, the exception
                        // would land in the catch block below.
                        val launcher = QueryUtils.getRouterContext(request!!).getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps
                        val userManager = QueryUtils.getRouterContext(request).getSystemService(Context.USER_SERVICE) as UserManager
                        // The main activity is started straight through LauncherApps, as a side
                        // effect, for the first profile in the user's profile list, using this
                        // app's own package name and a fixed class name.
                        launcher.startMainActivity(
                            ComponentName(QueryUtils.getRouterContext(request).packageName, "com.evernote.ui.HomeActivity"),
                            userManager.userProfiles[0], null, null
                        )
                    } catch (e: Exception) {
                        // Any failure, such as a missing service or an empty profile list, is only
                        // printed, and the route still returns null.
                        e.printStackTrace()
                    }
                    // Returns null in every case, whether or not the launch above worked, so the
                    // router never gets an Intent from this route.
                    return null
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["solvira:/openApp"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // Unlike its twin, this allNotes route passes isOpenNote = true and shortcut =
                    // false.
                    return buildNotebookIntent(request = request, shortcut = false, isOpenNote = true)
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["obnevio:/allNotes"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // Same PRO level call as the other upgradeToProfessional route.
                    return buildServiceLevelIntent(request, ServiceLevel.PRO)
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["evernote:/upgradeToProfessional"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    val extras = request.bundle
                    // The url parameter is parsed as is, with no check that it is present or well
                    // formed.
                    val webIntent = WebActivity.createIntent(QueryUtils.getRouterContext(request), Uri.parse(extras.getString("url")))
                    if (extras.containsKey("title")) {
                        // The title is copied only when the key is present, and its value may
                        // still be null.
                        webIntent.putExtra("title_extra", extras.getString("title"))
                    }
                    if (extras.containsKey("can_share")) {
                        // The comparison ignores case and is also true for "TRUE"; a null value
                        // compares as false, because Kotlin's String?.equals accepts a null
                        // receiver.
                        webIntent.putExtra("can_share_extra", true == extras.getString("can_share").equals("true", ignoreCase = true))
                        // The header flag follows the presence of the key, not its value, so
                        // can_share=false still shows the header while setting can_share_extra to
                        // false.
                        webIntent.putExtra("EXTRA_SHOW_HEADER", true)
                    }
                    return webIntent
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["obnevio:/openWebActivity"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // Same as the first invite route: the message screen, with no parameters.
                    return MineMessageActivity.newIntent(QueryUtils.getRouterContext(request))
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["obnevio:/invite"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    val intent = Intent()
                    // Same fixed fragment number as discovery/channels, but without the
                    // show-all-channel extra.
                    intent.putExtra("FRAGMENT_ID", 6975)
                    intent.setClass(QueryUtils.getRouterContext(request), EldarenMainActivity::class.java)
                    return intent
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["obnevio:/openDiscoveryList"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // The update handler does its work as a side effect; the route then returns
                    // null, so there is no Intent to launch.
                    handleEvernoteUpdate(request)
                    return null
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["evernote:/update"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    val extras = request.bundle
                    var from = extras.getString("from")
                    // Missing or empty from falls back to "deeplink", unlike the course route,
                    // which falls back to "".
                    if (TextUtils.isEmpty(from)) {
                        from = "deeplink"
                    }
                    // The value passed as from is never null here, because of the fallback just
                    // above.
                    return LoginUtils.createPhoneNumberIntent(QueryUtils.getRouterContext(request), from)
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["evernote:/mobileBinding"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // Shares its level and builder with the first upgradeToPlus route.
                    return buildServiceLevelIntent(request, ServiceLevel.PLUS)
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["evernote:/upgradeToPlus"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // An explicit Intent for the education dialog, with no extras.
                    return Intent(QueryUtils.getRouterContext(request), ClipperEducationDialogActivity::class.java)
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["obnevio:/clipperEducation"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // Uses a different update handler from its twin key, though like it, this
                    // route returns null.
                    handleObnevioUpdate(request)
                    return null
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["obnevio:/update"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // Both register routes hand the whole request to buildLandingIntent.
                    return buildLandingIntent(request)
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["evernote:/register"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // Same as the other register route.
                    return buildLandingIntent(request)
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["obnevio:/register"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // The same three optional codes as the resource pack paywall; only
                    // PackType.AI_PACK tells the two apart.
                    return MultiTabPaymentActivity.createIntent(
                        context = QueryUtils.getRouterContext(request),
                        offerCode = request.bundle.getString("offerCode"),
                        promoCode = request.bundle.getString("promoCode"),
                        superPromoCode = request.bundle.getString("superPromoCode"),
                        packType = PackType.AI_PACK
                    )
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["obnevio:/aipack/paywall"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // Same as the first clipperEducation route.
                    return Intent(QueryUtils.getRouterContext(request), ClipperEducationDialogActivity::class.java)
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["evernote:/clipperEducation"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // Same as the other discoverPublicNotebook route; all it does is wrap
                    // EldarenIntents.
                    val intent: Intent = EldarenIntents.createFragment6375Intent(QueryUtils.getRouterContext(request))
                    return intent
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["evernote:/discoverPublicNotebook"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    val extras = request.bundle
                    // Duplicates the other openWebActivity body; both read url, title and
                    // can_share the same way.
                    val webIntent = WebActivity.createIntent(QueryUtils.getRouterContext(request), Uri.parse(extras.getString("url")))
                    if (extras.containsKey("title")) {
                        webIntent.putExtra("title_extra", extras.getString("title"))
                    }
                    if (extras.containsKey("can_share")) {
                        // Like its twin, a value such as "True" gives true and any other value,
                        // null included, gives false.
                        webIntent.putExtra("can_share_extra", true == extras.getString("can_share").equals("true", ignoreCase = true))
                        // As before, the header extra is set whenever can_share is present,
                        // whatever its value.
                        webIntent.putExtra("EXTRA_SHOW_HEADER", true)
                    }
                    return webIntent
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["evernote:/openWebActivity"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // A plain explicit Intent with nothing taken from the request.
                    return Intent(QueryUtils.getRouterContext(request), AddCalendarEventActivity::class.java)
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        // The query text is part of the stored key, so this entry is a different string from a
        // bare addCalendarEvent path and is found only when the whole key matches.
        routerBeanMap["obnevio:/addCalendarEvent?from=calendar"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // Matches the other notebooks route: both flags false.
                    return buildNotebookIntent(request = request, shortcut = false, isOpenNote = false)
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["obnevio:/notebooks"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    val extras = request.bundle
                    // Same fallback as the other mobileBinding route: a missing or empty from
                    // becomes "deeplink".
                    var from = extras.getString("from")
                    if (TextUtils.isEmpty(from)) {
                        from = "deeplink"
                    }
                    return LoginUtils.createPhoneNumberIntent(QueryUtils.getRouterContext(request), from)
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["obnevio:/mobileBinding"] = routerBean
        
        routerBean = RouterBean().also {
            it.desc = ""
            it.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // The last entry, whose single factory call takes only the context; nothing is
                    // read from the bundle.
                    return TranscriptionsPaymentActivity.createIntent(QueryUtils.getRouterContext(request))
                }
            }
            it.pageInterceptors = ArrayList(0)
        }
        routerBeanMap["obnevio:/voice/transcriptions"] = routerBean
    }
}
