/*
 * Turns in-app deep-link URL strings into Android intents or actions, matching them by string
 * prefix against two parallel custom schemes plus a third scheme used for a few launch and cashier
 * links. getIntentForDeepLink is the router. When a remote config flag is on, it hands every URL
 * to the Router proxy; otherwise it walks an ordered if/else chain where the first matching prefix
 * wins and builds an intent from query parameters. isSupportedUrl and getActionForLink separately
 * answer whether a URL is recognised and whether it means close, log out or start a purchase, and
 * the small helpers pull offer code, service level, item code and SKU out of query strings.
 * overrideUrlLoading ties this to message placements in AccountEngine, dismissing and reporting
 * any URL that UrlHandler does not handle.
 */
package app.deeplink

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LauncherApps
import android.net.Uri
import android.os.Bundle
import android.os.UserManager
import android.text.TextUtils
import com.evernote.Evernote
import com.evernote.billing.BillingFragmentInterface
import com.evernote.billing.GoogleBillingFragment
import com.evernote.billing.TransparentBillingActivity
import com.evernote.billing.WebBilling
import com.evernote.client.AbstractAccount
import com.evernote.client.tracker.Tracker
import com.evernote.clipper.ClipperEducationDialogActivity
import com.evernote.engine.ProxyIntentActivity
import com.evernote.messages.ExploreEvernoteActivity
import com.evernote.paymentNew.MultiTabPaymentActivity
import com.evernote.ui.HomePageActivity
import com.evernote.ui.NewTierCarouselActivity
import com.evernote.ui.TierCarouselActivity
import com.evernote.ui.WebActivity
import com.evernote.ui.landing.LandingActivityV7
import com.evernote.ui.skittles.NoteButtonType
import com.evernote.ui.templates.gallery.TemplateGalleryActivity
import com.evernote.util.ServiceLocator
import com.evernote.util.StringUtils
import app.notify.AppStoreUtils
import com.evernote.util.UrlUtils
import com.xiaojinzi.component.impl.Router
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity
import com.obnevio.discoveryinxiang.EverhubTopicListActivity
import com.obnevio.discoveryinxiang.college.EverHubCollegeActivity
import com.obnevio.eldaren.activity.KPaymentActivity
import com.obnevio.eldaren.activity.SolviraProxyActivity
import com.obnevio.eldaren.activity.EldarenMainActivity
import com.obnevio.eldaren.activity.PrivilegeActivity
import com.obnevio.login.LoginUtils
import com.obnevio.mine.activity.MineMessageActivity
import com.obnevio.promotion.AddCalendarEventActivity
import com.obnevio.space.VelviTraActivity
import com.obnevio.utils.QuickNoteHelper
import com.obnevio.wallet.TranscriptionsPaymentActivity
import com.obnevio.wallet.WalletRechargeActivity
import codes.ActionCodes
import java.lang.ref.WeakReference
import eldaren.nav.EldarenIntents
import logging.TaggedLogger
import app.config.ConfigManager
import share.ShareTargetKeys
import text2.ConstantUtils
import tiers.ServiceLevel
import payment.PackType
import engine.AccountEngine
import billingprovider.BillingProviderType
import placement.Placement as MessagePlacement

object DeepLinkHandler {
    /**
     * Shared tagged logger used by every method here; most warnings are logged with a null
     * throwable only to record which branch rejected or defaulted a URL.
     */
    @JvmField
    internal val logger: TaggedLogger = TaggedLogger.forClass(DeepLinkHandler::class.java)
    const val defaultAction = 0

    /**
     * Returns an intent to start for urlString, or null when nothing should be started. Branch
     * order matters because the first startsWith match wins. A few branches act immediately
     * instead of returning an intent (launching the home activity, opening the app store) and then
     * fall through to the final null. The upgrade branches dereference account with !!, so a null
     * account is only tolerated by branches that do not read it.
     */
    @JvmStatic
    fun getIntentForDeepLink(account: AbstractAccount?, context: Context, urlString: String): Intent? {
        // When the remote flag old_deeplink_enabled is true, every URL bypasses the prefix chain
        // below and is wrapped in a Router proxy intent, so none of the per-prefix handling
        // applies in that mode.
        if (ConfigManager.getInstance().getConfig("old_deeplink_enabled", false)!!) {
            val uri =Uri.parse(urlString)
            var hostAndPath = "${uri.scheme}://${uri.host}"
            try {
                uri.path?.let {
                    if (!it.trim().equals("/")) {
                        hostAndPath = hostAndPath + it
                    }
                }
            } catch (e: Exception) {
                // A failure while reading the path only logs; routing continues with the scheme
                // and host alone.
                TaggedLogger.error("hostAndPath getPath error ")
            }

            // Every parsed query parameter is copied into the bundle as a string extra, and the
            // untouched URL is added under DEEP_LINK_URL so the target also receives the full
            // original string.
            val b = Bundle()
            for (entry in UrlUtils.parseQueryParamsSafely(urlString).entries) {
                val key = entry.key
                val value = entry.value
                b.putString(key, value)
            }
            b.putString("DEEP_LINK_URL", urlString)
            // The builder gets the route key, the proxy activity class and all extras;
            // buildProxyIntent produces the intent that is returned directly to the caller.
            return Router.newProxyIntentBuilder()
                .hostAndPath(hostAndPath)
                .proxyActivity(ProxyIntentActivity::class.java)
                .putAll(b)
                .buildProxyIntent()
        }
        // Purchase by item code requires an itemCode parameter and opens the transparent billing
        // activity for it. Without the key, the branch logs an error and returns null rather than
        // falling through to later prefixes.
        if (urlString.startsWith("evernote://commeng/purchase")
            || urlString.startsWith("obnevio://commeng/purchase")
        ) {
            val queryParams: MutableMap<String, String?> = UrlUtils.parseQueryParamsSafely(urlString)
            return if (queryParams.keys.contains("itemCode")) {
                val itemCode = queryParams["itemCode"]
                val intent: Intent = TransparentBillingActivity.createIntent(context, itemCode!!, null)
                intent
            } else {
                logger.errorWithThrowable("No itemCode found when handling CE_CHECKOUT", null)
                null
            }
        } else if (urlString.startsWith("solvira://openApp")) {
            try {
                // Launches the home activity directly through LauncherApps using the first user
                // profile instead of returning an intent. Any exception is printed, and the method
                // then reaches the final return null in both cases.
                val launcherApps = context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps
                val userManager  = context.getSystemService(Context.USER_SERVICE) as UserManager
                launcherApps.startMainActivity(
                    ComponentName(context.packageName,"com.evernote.ui.HomeActivity")
                    , userManager.userProfiles[0], null, null
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }else if(urlString.startsWith("obnevio://yesterday")){
            try {
                // Opens SolviraProxyActivity with data_type 2; if building the intent throws,
                // execution drops to the final return null.
                return Intent(context, SolviraProxyActivity::class.java).apply {
                    putExtra("data_type", 2)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }else if (urlString.startsWith("evernote://upgradeToProfessional") ||
            urlString.startsWith("obnevio://upgradeToProfessional") ||
            urlString.startsWith("evernote://upgradeToPremium") ||
            urlString.startsWith("obnevio://upgradeToPremium") ||
            urlString.startsWith("evernote://upgradeToPlus") ||
            urlString.startsWith("obnevio://upgradeToPlus") ||
            urlString.startsWith("obnevio://super/paywall")
        ) {
            // Upgrade and paywall links share one parameter map, and the prefix picks the target
            // tier before any offer handling.
            val queryParams: MutableMap<String, String?> = UrlUtils.parseQueryParamsSafely(urlString)
            var serviceLevel: ServiceLevel
            // Example: upgradeToProfessional yields PRO, but becomes PREMIUM when the account's
            // new tier carousel is disabled. upgradeToPlus and super/paywall both land in the PLUS
            // default here.
            if (urlString.startsWith("evernote://upgradeToProfessional") ||
                urlString.startsWith("obnevio://upgradeToProfessional")
            ) {
                serviceLevel = ServiceLevel.PRO
            } else if (urlString.startsWith("evernote://upgradeToPremium") ||
                urlString.startsWith("obnevio://upgradeToPremium")
            ) {
                serviceLevel = ServiceLevel.PREMIUM
            } else {
                serviceLevel = ServiceLevel.PLUS
            }
            if (serviceLevel == ServiceLevel.PRO && !account!!.info().isNewTierCarouselEnabled()) {
                serviceLevel = ServiceLevel.PREMIUM
            }
            val superPromoCode = queryParams["superPromoCode"]
            val superPaywall = urlString.startsWith("obnevio://super/paywall")
            // This override runs after the PRO downgrade, so a super paywall link stays PRO even
            // for accounts without the new tier carousel. Swapping the two checks would change
            // that outcome.
            if (superPaywall) {
                serviceLevel = ServiceLevel.PRO
            }
            // With an offerCode, accounts on the new tier carousel get the opaque Svip intent with
            // whatever promo fields are present. Older accounts get the classic carousel intent
            // with only the offer code.
            return if (queryParams.containsKey("offerCode")) {
                if (account!!.info().isNewTierCarouselEnabled()) {
                    // revokable is true only when incentiveRevokable is exactly the string true.
                    // TextUtils.equals is case-sensitive, so True yields false, and a missing key
                    // also yields false.
                    val revokable = TextUtils.equals(
                        queryParams["incentiveRevokable"],
                        "true"
                    )
                    // Either superPromoCode or promoCode, together with activityCode and
                    // incentiveRevokable, passes the full promo set including the revokable flag.
                    // A promoCode alone keeps the promo but sends a null activity code and
                    // revokable false; with neither, only the offer code, the super paywall flag
                    // and superPromoCode go through.
                    if (queryParams.containsKey("superPromoCode") &&
                        queryParams.containsKey("activityCode") &&
                        queryParams.containsKey("incentiveRevokable")
                    ) {

                        NewTierCarouselActivity.buildOpaqueSvipIntentWithPromo(
                            account, context, true, serviceLevel,
                            queryParams["offerCode"],
                            queryParams["promoCode"],
                            queryParams["activityCode"], revokable,
                            superPaywall, superPromoCode
                        )
                    } else if (queryParams.containsKey("promoCode") &&
                        queryParams.containsKey("activityCode") &&
                        queryParams.containsKey("incentiveRevokable")
                    ) {
                        NewTierCarouselActivity.buildOpaqueSvipIntentWithPromo(
                            account, context, true, serviceLevel,
                            queryParams["offerCode"],
                            queryParams["promoCode"],
                            queryParams["activityCode"], revokable,
                            superPaywall, superPromoCode
                        )
                    } else if (queryParams.containsKey("promoCode")) {

                        NewTierCarouselActivity.buildOpaqueSvipIntentWithPromo(
                            account, context, true, serviceLevel,
                            queryParams["offerCode"], queryParams["promoCode"],
                            null, false, superPaywall, superPromoCode
                        )
                    } else {
                        NewTierCarouselActivity.buildOpaqueSvipIntentWithPromo(
                            account, context, true, serviceLevel,
                            queryParams["offerCode"], null, null, false,
                            superPaywall, superPromoCode
                        )
                    }
                } else {
                    TierCarouselActivity.createOpaqueCarouselIntent(
                        account,
                        context,
                        true,
                        serviceLevel,
                        queryParams["offerCode"]
                    )
                }
            } else {
                // Without an offerCode the link still opens a paywall after logging a warning,
                // passing the literal engine where the offer code would go in both carousel
                // variants.
                logger.warnWithThrowable(
                    "getIntentForDeepLink"
                            + " - UPGRADE_TO_PREMIUM_PREFIX url missing offer code query param", null
                )
                if (account!!.info().isNewTierCarouselEnabled()) {
                    NewTierCarouselActivity.buildOpaqueSvipDisplayIntent(
                        account, context, true, serviceLevel,
                        "engine", superPaywall, superPromoCode
                    )
                } else {
                    TierCarouselActivity.createOpaqueCarouselIntent(
                        account, context, true, serviceLevel, "engine"
                    )
                }
            }
        } else if (urlString.startsWith("evernote://openWebActivity")
            || urlString.startsWith("obnevio://openWebActivity")
        ) {
            // The target page comes from the url parameter. isSupportedUrl accepts this prefix
            // only when UrlUtils.queryParamsMapContainsValidUrl approves that parameter; this
            // branch itself parses whatever value is present.
            val queryParams: Map<String?, String> = UrlUtils.parseQueryParamsSafely(urlString)
            var intent: Intent = WebActivity.createIntent(
                context,
                Uri.parse(queryParams["url"])
            )
            // The page header is forced on for redeem pages and for any link carrying can_share,
            // even can_share=false.
            if (queryParams["url"] != null &&
                queryParams["url"]!!
                    .contains("/redeem/index.html")
            ) {
                intent.putExtra("EXTRA_SHOW_HEADER", true)
            }
            if (queryParams.containsKey("title")) {
                val titleQueryParamValue: String? =
                    queryParams["title"]
                intent.putExtra("title_extra", titleQueryParamValue)
            }
            if (queryParams.containsKey("can_share")) {
                val canShareQueryParamValue: String? =
                    queryParams["can_share"]
                // can_share is compared ignoring case, so TRUE and true both enable sharing; any
                // other value stores false.
                val canShare: Boolean =
                    canShareQueryParamValue!!.equals("true", true)
                intent.putExtra("can_share_extra", canShare)
                intent.putExtra("EXTRA_SHOW_HEADER", true)
            }
            return intent
        } else if (urlString.startsWith("evernote://upgradeViaWebActivity") ||
            urlString.startsWith("obnevio://upgradeViaWebActivity")
        ) {
            // There are three outcomes. Non-empty item and offer codes use the item-specific
            // upgrade; an offer code alone uses the plain upgrade; anything else gets a plain
            // upgrade with a null offer. Example: itemCode=x without offerCode drops the item code
            // and takes the last path.
            val queryParams: Map<String?, String> = UrlUtils.parseQueryParamsSafely(urlString)
            val itemCode: String? = queryParams["itemCode"]
            val offerCode: String? = queryParams["offerCode"]
            if (!TextUtils.isEmpty(itemCode) && !TextUtils.isEmpty(offerCode)) {
                return WebActivity.createUpgradeIntentWithItem(account, context, itemCode, offerCode)
            } else if (!TextUtils.isEmpty(offerCode)) {
                return WebActivity.createUpgradeIntent(account, context, offerCode)
            } else {
                return WebActivity.createUpgradeIntent(account, context, null)
            }
        } else if (urlString.startsWith("evernote://newNote") ||
            urlString.startsWith("obnevio://newNote")
        ) {
            // New-note links return an implicit action intent with no component, so Android intent
            // resolution picks the target activity that declares this action string.
            return Intent("com.obnevio.action.CREATE_NEW_NOTE")
        } else if (urlString.startsWith("evernote://mindmap") ||
            urlString.startsWith("obnevio://mindmap")
        ) {
            // Mind-map notes reuse the implicit-action pattern and add a content-class extra taken
            // from ShareTargetKeys.
            val intent = Intent("com.obnevio.action.NEW_MINDMAP_NOTE")
            intent.putExtra(
                "CONTENT_CLASS",
                ShareTargetKeys.targetU
            )
            return intent
        } else if (urlString.startsWith("evernote://create_supernote") ||
            urlString.startsWith("obnevio://create_supernote")
        ) {
            val queryParams: Map<String?, String> = UrlUtils.parseQueryParamsSafely(urlString)
            // Defaults to a super note. type=audio (any case) switches the button type to AUDIO,
            // and type=fonts (any case) puts type=fonts into the base intent handed to
            // QuickNoteHelper. Other type values are ignored.
            var noteButtonType = NoteButtonType.SUPER_NOTE
            val intent = Intent()
            if (queryParams.containsKey("type")) {
                val typeActionValue: String? = queryParams["type"]
                val isAudioNote = "audio".equals(typeActionValue, true)
                if (isAudioNote) {
                    noteButtonType = NoteButtonType.AUDIO
                }
                val isFonts = "fonts".equals(typeActionValue, true)
                if (isFonts) {
                    intent.putExtra("type", "fonts")
                }
            }
            return QuickNoteHelper.buildIntent(context, intent, noteButtonType, false, "", "")
        } else if (urlString.startsWith("evernote://exploreEvernote") ||
            urlString.startsWith("obnevio://exploreEvernote")
        ) {
            // Explore, space and invite links open fixed screens with no parameters. Because
            // matching is by prefix, any query string on them is ignored.
            return Intent(context, ExploreEvernoteActivity::class.java)
        } else if (urlString.startsWith("evernote://space") ||
            urlString.startsWith("obnevio://space")
        ) {
            return Intent(context, VelviTraActivity::class.java)
        } else if (urlString.startsWith("evernote://invite") ||
            urlString.startsWith("obnevio://invite")
        ) {
            return MineMessageActivity.newIntent(context)
        } else if (urlString.startsWith("evernote://camera") ||
            urlString.startsWith("obnevio://camera")
        ) {

            var queryParams: MutableMap<String, String?> = UrlUtils.parseQueryParamsSafely(urlString)
            // The raw type value is copied into CAMERA_OCR_KEY without checking; without a type
            // parameter the extra is absent.
            var intent = Intent("com.obnevio.action.NEW_PAGE_CAMERA_SNAPSHOT")
            if (queryParams.containsKey("type")) {
                var ocr = queryParams.get("type")
                intent.putExtra("CAMERA_OCR_KEY", ocr)

            }

            return intent
        } else if (urlString.startsWith("evernote://clipperEducation") ||
            urlString.startsWith("obnevio://clipperEducation")
        ) {
            return Intent(context, ClipperEducationDialogActivity::class.java)
        } else if (urlString.startsWith("evernote://register")
            || urlString.startsWith("obnevio://register")
        ) {
            // Landing links mark the intent as coming from the engine helper. action must be
            // exactly login or register (case-sensitive) to set the matching landing flag; any
            // other value logs and opens the default landing.
            val registerIntent = Intent(context, LandingActivityV7::class.java)
            registerIntent.putExtra("FROM_ENGINE_HELPER_EXTRA", true)
            val queryParams: MutableMap<String, String?> = UrlUtils.parseQueryParamsSafely(urlString)
            if (queryParams.containsKey("action")) {
                val actionValue = queryParams["action"]
                if ("login".equals(actionValue)) {
                    registerIntent.putExtra("EXTRA_LAND_ON_LOGIN", true)
                } else if ("register".equals(actionValue)) {
                    registerIntent.putExtra("EXTRA_LAND_ON_REGISTER", true)
                } else {
                    logger.warnWithThrowable(
                        ("getIntentForDeepLink"
                                + " - unsupported value for REGISTER_ACTION_QUERY_PARAM_KEY: "
                                + actionValue),
                        null
                    )
                }
            }
            // group must parse as an Int. A non-numeric value throws, which is caught and logged,
            // and the override extra is then simply not set.
            if (queryParams.containsKey("group")) {
                try {
                    registerIntent.putExtra(
                        "EXTRA_OVERRIDE_LANDING_GROUP",
                        queryParams["group"]!!.toInt()
                    )
                } catch (throwable: Exception) {
                    logger.warnWithThrowable(
                        "getIntentForDeepLink - exception thrown parsing REGISTER_LANDING_GROUP_QUERY_PARAM_KEY: ",
                        throwable
                    )
                }
            }
            return registerIntent
        } else if (urlString.startsWith("evernote://notebooks") ||
            urlString.startsWith("evernote://allNotes") ||
            urlString.startsWith("obnevio://allNotes") ||
            urlString.startsWith("obnevio://notebooks")
        ) {
            // allNotes and notebooks open different EldarenIntents fragments. The allNotes test is
            // repeated below because only notebooks links honour notebookName.
            val landingMainIntent: Intent =
                if (urlString.startsWith("evernote://allNotes") ||
                    urlString.startsWith("obnevio://allNotes")
                ) {
                    EldarenIntents.createFragment2100Intent(context)
                } else {
                    EldarenIntents.createFragment75Intent(context)
                }

            val queryParams: MutableMap<String, String?> = UrlUtils.parseQueryParamsSafely(urlString)
            if (!(urlString.startsWith("evernote://allNotes") || urlString.startsWith("obnevio://allNotes")) && queryParams.containsKey(
                    "notebookName"
                )
            ) {
                landingMainIntent.putExtra(
                    "AUTO_OPEN_NOTEBOOK_NAME",
                    queryParams.get("notebookName")
                )
                // Inside the notebook case, skittle sets the per-notebook flag: skittle=open gives
                // true and any other value false. Without notebookName this extra is never
                // written.
                if (queryParams.containsKey("skittle")) {
                    val skittleValue = queryParams.get("skittle")
                    landingMainIntent.putExtra(
                        "AUTO_OPEN_NOTEBOOK_WITH_SKITTLE",
                        "open".equals(skittleValue)
                    )
                }
            }
            // Independently of notebookName, skittle=open (exact case) also sets the general
            // auto-open skittle flag, for both prefixes.
            if (queryParams.containsKey("skittle")
                && "open".equals(
                    queryParams.get("skittle")
                )
            ) {
                landingMainIntent.putExtra("AUTO_OPEN_SKITTLE_EXTRA", true)
            }
            //日历打开app的统计埋点
            if (queryParams.containsKey("_from")) {
                val calendar = queryParams.get("_from")
                // Only the exact value calendar fires the tracking event; other values, or no
                // _from key, do nothing.
                if (!TextUtils.isEmpty(calendar) && calendar == "calendar") {
                    Tracker.trackEvent("2020_double_11_promotion", "click_calendar_open_app", "", null)
                }
            }
            // The engine-helper marker is added last so it is present on either fragment intent.
            landingMainIntent.putExtra("FROM_ENGINE_HELPER_EXTRA", true)
            return landingMainIntent
        } else if (urlString.startsWith("evernote://discoverPublicNotebook")
            || urlString.startsWith("obnevio://discoverPublicNotebook")) {
            val intent = EldarenIntents.createFragment6375Intent(context)
            return intent
        } else if (urlString.startsWith("evernote://choice/purchase") ||
            urlString.startsWith("obnevio://choice/purchase")
        ) {
            // The offer code starts at the choice_screen default and is replaced by the parameter
            // when present. It reverts to the default if the parameter was empty. Example:
            // offerCode= with no value ends as choice_screen.
            val queryParams: MutableMap<String, String?> = UrlUtils.parseQueryParamsSafely(urlString)
            //get offer code
            var offerCode: String? = "choice_screen"
            if (queryParams.containsKey("offerCode")) {
                offerCode =
                    queryParams["offerCode"]
            }
            if (TextUtils.isEmpty(offerCode)) {
                logger.warnWithThrowable("getIntentForDeepLink - offer code pulled from url is empty; defaulting to stub", null)
                offerCode = "choice_screen"
            }
            val serviceLevel: tiers.ServiceLevel?
            if (offerCode.isNullOrEmpty()) {
                serviceLevel = null
            } else if (offerCode.startsWith("ctxt_")) {
                // Offer codes starting with ctxt_ are contextual, so the serviceLevel parameter is
                // ignored and the carousel receives a null tier.
                logger.debugWithThrowable(
                    "getIntentForDeepLink - offer code is contextual; ignoring service level query param",
                    null
                )
                serviceLevel = null
            } else {
                //get service level
                val serviceLevelStr: String? = getServiceLevelFromUrl(urlString)
                // getServiceLevelFromUrl already clears values other than plus, premium and
                // professional. The mapping here ignores case, turns professional into PRO, and
                // leaves null when the parameter is absent.
                if (!TextUtils.isEmpty(serviceLevelStr)) {
                    if ("plus".equals(serviceLevelStr, true)) {
                        serviceLevel = tiers.ServiceLevel.PLUS
                    } else if ("premium".equals(serviceLevelStr, true)) {
                        serviceLevel = tiers.ServiceLevel.PREMIUM
                    } else if ("professional".equals(serviceLevelStr, true)) {
                        serviceLevel = tiers.ServiceLevel.PRO
                    } else {
                        serviceLevel = null
                        logger.warnWithThrowable(
                            "getIntentForDeepLink - unhandled service level in url = $serviceLevelStr",
                            null
                        )
                    }
                } else {
                    serviceLevel = null
                }
            }
            // markFromChoiceScreen is applied to this same intent instance after creation, so it
            // must run before the intent is returned.
            val layerZeroTierCarouselIntent = TierCarouselActivity.createOpaqueCarouselIntent(
                account,
                context,
                true,
                serviceLevel,
                offerCode
            )
            TierCarouselActivity.markFromChoiceScreen(layerZeroTierCarouselIntent)
            return layerZeroTierCarouselIntent
        } else if (urlString.startsWith("evernote://mobileBinding") ||
            urlString.startsWith("obnevio://mobileBinding")
        ) {
            // The from value defaults to deeplink when the parameter is absent or empty.
            val queryParam = UrlUtils.parseQueryParamsSafely(urlString)
            val phoneFrom = queryParam["from"]
            val from = if (TextUtils.isEmpty(phoneFrom)) "deeplink" else phoneFrom
            return LoginUtils.createPhoneNumberIntent(context, from)
        } else if (urlString.startsWith("evernote://update") ||
            urlString.startsWith("obnevio://update")
        ) {
            // Opens the store page instead of returning an intent, then falls through to the final
            // null. The first package name is chosen only when pkg equals the short form and the
            // running application's package equals that full package name; every other combination
            // opens the alternative package.
            val queryParams = UrlUtils.parseQueryParamsSafely(urlString)
            val csType: String? = queryParams["pkg"]
            val evernote = StringUtils.contentEquals(csType, "evernote")
            val currentEvernote =
                StringUtils.contentEquals(Evernote.getEvernoteApplicationContext().getPackageName(), "com.evernote")
            var packageName: String
            if (evernote && currentEvernote) {
                packageName = "com.evernote"
            } else {
                packageName = "com.obnevio"
            }
            AppStoreUtils.openAppStore(packageName)
        } else if (
            urlString.startsWith("obnevio://openDiscoveryNoteDetail")) {
            // widgetUrl decides the intent. When it is empty, the original note detail opens with
            // the full deep-link string; otherwise the clipper view opens for that widget.
            val queryParams = UrlUtils.parseQueryParamsSafely(urlString)
            val noteGuid = queryParams["noteGuid"]
            val userId = queryParams["userId"]
            val widget = queryParams["widgetUrl"]
            if (TextUtils.isEmpty(widget)) {
                return EverHubNoteDetailWebActivity.createOriginIntent(
                    context,
                    noteGuid,
                    3,
                    urlString
                )
            } else {
                return EverHubNoteDetailWebActivity.createClipperIntent(
                    context,
                    noteGuid,
                    widget,
                    3
                )
            }
        }
        else if (
            urlString.startsWith("obnevio://openDiscoveryList")) {
            // Opens the main activity on fragment 6975 without clearing the task, unlike
            // discovery/index below.
            return Intent().apply {
                putExtra("FRAGMENT_ID", 6975)
                `setClass`(context, EldarenMainActivity::class.java)
            }
        } else if (urlString.startsWith("obnevio://openDiscoveryHomePage")
            && ConfigManager.getInstance()
                .getConfig("discovery_homepage_visible", false)
        ) {
            // Reached only while the discovery_homepage_visible flag is on; with the flag off this
            // prefix matches nothing else and ends at the final null. The id parameter is spelled
            // userID with capitals.
            val queryParams = UrlUtils.parseQueryParamsSafely(urlString)
            val userId = queryParams["userID"]
            val encryptedUserId = queryParams["encryptedUserId"]
            // With neither id, the current account's own page opens. A numeric userID wins over
            // encryptedUserId. A non-numeric userID throws NumberFormatException, which is caught
            // and falls back to the current user. Example: userID=abc opens the current account's
            // page and ignores any encryptedUserId.
            if (TextUtils.isEmpty(userId) && StringUtils.isEmptyText(encryptedUserId)) {
                return HomePageActivity.newIntentForUserId(context, ServiceLocator.accountManager().account.userId)
            } else {
                try {
                    val intent = if (!StringUtils.isEmptyText(userId)) {
                        HomePageActivity.newIntentForUserId(context, userId!!.toInt())
                    } else if (!StringUtils.isEmptyText(encryptedUserId)) {
                        HomePageActivity.newIntentByEncryptedId(context, encryptedUserId, "")
                    } else {
                        null
                    }
                    if (intent != null) {
                        return intent
                    }
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
                // fall back to the current user's home page
                return HomePageActivity.newIntentForUserId(context, ServiceLocator.accountManager().account.userId)
            }
        }
        else if (
            urlString.startsWith("obnevio://discovery/subject")) {
            // The topic list takes the guid parameter as is; a missing guid is passed as null.
            val queryParams = UrlUtils.parseQueryParamsSafely(urlString)
            return EverhubTopicListActivity.getTopicIntent(context, queryParams["guid"])
        } else if (urlString.startsWith("obnevio://addCalendarEvent?from=calendar")) {
            val intent = Intent(context, AddCalendarEventActivity::class.java)
            return intent
        } else if (
            urlString.startsWith("obnevio://superTemplate")) {
            val queryParam = UrlUtils.parseQueryParamsSafely(urlString)
            // promo is true only for the exact string true; the series, sub-series and template
            // ids may each be null.
            val promo = queryParam["promo"] == "true"
            val seriesId = queryParam["seriesId"]
            val subSeriesId = queryParam["subseriesId"]
            val templateId = queryParam["templateId"]
            return TemplateGalleryActivity.newIntent(context, promo, seriesId, subSeriesId, templateId)
        } else if (urlString.startsWith("obnevio://discovery/course")) {
            val queryParams = UrlUtils.parseQueryParamsSafely(urlString)
            // The course URL is taken with UrlUtils.substringAfter on the whole link after url=,
            // not from the parsed map. An empty result opens the college home with key_from.
            // Otherwise createIntent receives the url and from, which defaults to the empty
            // string.
            val url = UrlUtils.substringAfter(urlString, "url=")
            var from = ""
            if (!TextUtils.isEmpty(queryParams["from"])) {
                from = queryParams["from"].toString()
            }

            return if (TextUtils.isEmpty(url)) {
                val intent = Intent(context, EverHubCollegeActivity::class.java)
                intent.putExtra("key_from", from)
                intent
            } else {
                EverHubCollegeActivity.createIntent(context, url!!, from)
            }
        }
        else if (
            urlString.startsWith("obnevio://wallet/recharge")) {
            val queryParam = UrlUtils.parseQueryParamsSafely(urlString)
            // promoCode may be null and is passed straight to the recharge screen.
            return WalletRechargeActivity.newIntent(context, queryParam["promoCode"], true)
        }
        else if (
            urlString.startsWith("obnevio://voice/transcriptions")) {
            return TranscriptionsPaymentActivity.createIntent(context)
        }
        else if (
            urlString.startsWith("obnevio://material/paywall")) {
            // material/paywall and aipack/paywall differ only in PackType. The offer, promo and
            // super promo codes are passed through as parsed and may be null.
            val queryParam = UrlUtils.parseQueryParamsSafely(urlString)
            val offerCode = queryParam["offerCode"]
            val promoCode = queryParam["promoCode"]
            val superPromoCode = queryParam["superPromoCode"]
            return MultiTabPaymentActivity.createIntent(context, offerCode, promoCode, superPromoCode, PackType.RES_PACK)
        }
        else if (
            urlString.startsWith("obnevio://aipack/paywall")) {
            val queryParam = UrlUtils.parseQueryParamsSafely(urlString)
            val offerCode = queryParam["offerCode"]
            val promoCode = queryParam["promoCode"]
            val superPromoCode = queryParam["superPromoCode"]
            return MultiTabPaymentActivity.createIntent(context, offerCode, promoCode, superPromoCode, PackType.AI_PACK)
        }
        else if (
            urlString.startsWith("obnevio://discovery/index")) {
            // discovery/index adds FLAG_ACTIVITY_CLEAR_TOP so an existing main activity is reused
            // with activities above it cleared. channels below adds extra_show_all_channel
            // instead.
            return Intent().apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                putExtra("FRAGMENT_ID", 6975);
                `setClass`(context, EldarenMainActivity::class.java);
            }
        }
        else if (
            urlString.startsWith("obnevio://discovery/channels")) {
            return Intent().apply {
                putExtra("FRAGMENT_ID", 6975);
                putExtra("extra_show_all_channel", true);
                `setClass`(context, EldarenMainActivity::class.java);
            }
        }
        else if (
            urlString.startsWith("solvira://openCashier")) {
            // offerCode falls back to an empty string when absent. Accounts reporting
            // hasEldarenPrivilege go to PrivilegeActivity with the code under OfferCode; the rest
            // go to KPaymentActivity.
            val queryParam = UrlUtils.parseQueryParamsSafely(urlString)
            val offerCode = if (queryParam.containsKey("offerCode")) queryParam["offerCode"] else ""
            val accountInfo = ServiceLocator.accountManager().account.info();
            return if (accountInfo.hasEldarenPrivilege()) {
                androidx.appcompat.app.SqlUtils.intentWithExtra(context, PrivilegeActivity::class.java, "OfferCode", offerCode ?: "")
            } else {
                val resultIntent = KPaymentActivity.createIntent(context, offerCode)
                resultIntent
            }
        }
        else if (
            urlString.startsWith("solvira://oppoRedeemVipFree")) {
            // Logs the full URL at warn level, then opens a web page on the static subdomain of
            // the current account's service host, with the extra boolean argument set.
            logger.warnWithThrowable("getIntentForDeepLink - OPPO_FREE_VIP_REDEEM receive deep link urlString= $urlString", null)
            return WebActivity.createIntent(
                context, Uri.parse(
                    ("https://static." + ServiceLocator.accountManager().account.info().serviceHost
                            + "/events/collector-30days-code")
                ), true
            )
        }
        // Reached for unmatched URLs and for branches that act directly or fail: openApp, update,
        // a failed yesterday intent, and discovery home page links while their config flag is off.
        return null
    }

    /**
     * Determines the action to take for a link.
     * @return 1 (close), 2 (log out), 3 (start purchase) or 4 (default action)
     */
    @JvmStatic
    fun getActionForLink (
        urlString: String,
        billingFragment: BillingFragmentInterface?,
        billingProvider: BillingProviderType?,
        flags: Int,
    ): Int {
        // Close links return 1 whatever the flags are. The choice links below are only examined
        // when ActionCodes.isSet reports flag 2 in flags.
        if (urlString.startsWith("evernote://close")
            || urlString.startsWith("obnevio://close")
        ) {
            return 1
        }
        if (ActionCodes.isSet(2, flags)) {
            if (urlString.startsWith("evernote://choice/close")
                || urlString.startsWith("obnevio://choice/close")
            ) {
                return 1
            }
            if (urlString.startsWith("evernote://choice/logout")
                || urlString.startsWith("obnevio://choice/logout")
            ) {
                return 2
            } else if (urlString.startsWith("evernote://choice/purchase")
                || urlString.startsWith("obnevio://choice/purchase")
            ) {
                // A purchase needs either a derivable internal SKU paired with the Google billing
                // fragment and provider, or an itemCode paired with the web billing fragment and
                // provider. The SKU check runs first. Example:
                // serviceLevel=premium&subscriptionPeriod=yearly with Google billing returns 3;
                // with web billing and no itemCode it logs and ends at 4.
                if (!TextUtils.isEmpty(
                        getInternalSkuForPurchaseFromUrl(urlString))
                ) {
                    if (billingFragment is GoogleBillingFragment && billingProvider == BillingProviderType.GOOGLE) {
                        val errorMessage = "getActionForLink - returning START_PURCHASE for GOOGLE"
                        logger.debugWithThrowable(errorMessage, null)
                        return 3
                    } else {
                        val message = "getActionForLink - found purchaseSku but not GOOGLE billing"
                        logger.warnWithThrowable(message, null)
                    }
                }
                if (!TextUtils.isEmpty(
                        getItemCodeFromUrl(urlString))
                ) {
                    if (billingFragment is WebBilling && billingProvider==BillingProviderType.WEB) {
                        val errorMessage = "getActionForLink - returning START_PURCHASE for WEB"
                        logger.debugWithThrowable(errorMessage, null)
                        return 3
                    } else {
                        val message = "getActionForLink - found itemCode but not WEB billing"
                        logger.warnWithThrowable(message, null)
                    }
                }
            }
        }
        // Also returned for unmatched URLs and for purchase links that fail both billing checks.
        return 4
    }

    @JvmStatic
    fun isHandledUrl(
        url: String?,
        billingFragment: BillingFragmentInterface?,
        billingProvider: BillingProviderType?,
        flags: Int,
    ): Boolean {
        // Null or empty URLs are rejected before getActionForLink is consulted. Otherwise the
        // result is true for close, logout or purchase.
        if (url.isNullOrEmpty()) {
            return false
        }
        val actionForLink = getActionForLink(url, billingFragment, billingProvider, flags)
        return actionForLink != 4
    }

    /**
     * Uses flags 1; whether that enables the choice/purchase case in isSupportedUrl depends on
     * ActionCodes.isSet.
     */
    @JvmStatic
    fun isSupportedUrlDefault(url: String?): Boolean {
        return isSupportedUrl(url, 1)
    }

    /**
     * Same answer as isSupportedUrlDefault, as is canHandle below.
     */
    @JvmStatic
    fun isDeepLink(url: String?): Boolean = isSupportedUrlDefault(url)

    /** An app-update link (evernote://update or obnevio://update). */
    @JvmStatic
    fun isUpdateUrl(url: String?): Boolean =
        url != null && (url.startsWith("evernote://update") || url.startsWith("obnevio://update"))

    @JvmStatic
    fun canHandle(url: String?): Boolean = isSupportedUrlDefault(url)

    /**
     * Delegates to getIntentForDeepLink with the same arguments and result.
     */
    @JvmStatic
    fun buildIntent(account: AbstractAccount?, context: Context, urlString: String): Intent? =
        getIntentForDeepLink(account, context, urlString)

    /**
     * Reports whether a URL is recognised, independently of building an intent. A prefix routed by
     * getIntentForDeepLink is still reported unsupported here unless it is also listed in this
     * method.
     */
    @JvmStatic
    fun isSupportedUrl(url: String?, flags: Int): Boolean {
        if (url.isNullOrEmpty()) {
            return false
        }
        if (ActionCodes.isSet(2, flags)) {
            if (url.startsWith("evernote://choice/purchase")
                || url.startsWith("obnevio://choice/purchase")
            ) {
                return true
            }
        }
        // openWebActivity is supported only when the url parameter holds a URL that
        // UrlUtils.queryParamsMapContainsValidUrl accepts.
        if (url.startsWith("evernote://openWebActivity")
            || url.startsWith("obnevio://openWebActivity")
        ) {
            val queryParams: Map<String, String> = UrlUtils.parseQueryParamsSafely(url)
            return UrlUtils.queryParamsMapContainsValidUrl(queryParams, "url")
        } else if (url.startsWith("evernote://register")||
            url.startsWith("obnevio://register")) {
            // Register links are supported only while no account is logged in.
            return !ServiceLocator.accountManager().isLoggedIn();
        } else {
            // Everything else is a plain prefix test. choice/purchase is absent from this list, so
            // it is supported only through the flag check above.
            return url.startsWith("solvira://openApp") ||
                    url.startsWith("evernote://upgradeToProfessional") ||
                url.startsWith("obnevio://upgradeToProfessional") ||
                url.startsWith("evernote://upgradeToPremium")||
                url.startsWith("obnevio://upgradeToPremium")||
                url.startsWith("evernote://upgradeToPlus")||
                url.startsWith("obnevio://upgradeToPlus")||
                url.startsWith("evernote://upgradeViaWebActivity")||
                url.startsWith("obnevio://upgradeViaWebActivity")||
                url.startsWith("evernote://newNote")||
                url.startsWith("obnevio://newNote")||
                url.startsWith("evernote://camera")||
                url.startsWith("obnevio://camera")||
                url.startsWith("evernote://clipperEducation")||
                url.startsWith("obnevio://clipperEducation")||
                url.startsWith("evernote://allNotes")||
                url.startsWith("obnevio://allNotes")||
                url.startsWith("evernote://notebooks")||
                url.startsWith("obnevio://notebooks")||
                url.startsWith("evernote://everpen")||
                url.startsWith("obnevio://everpen")||
                url.startsWith("evernote://discoverPublicNotebook")||
                url.startsWith("obnevio://discoverPublicNotebook")||
                url.startsWith("evernote://todoLists")||
                url.startsWith("obnevio://todoLists")||
                url.startsWith("evernote://exploreEvernote")||
                url.startsWith("obnevio://exploreEvernote")||
                url.startsWith("evernote://space")||
                url.startsWith("obnevio://space")||
                url.startsWith("evernote://library")||
                url.startsWith("obnevio://library")||
                url.startsWith("evernote://mindmap")||
                url.startsWith("obnevio://mindmap")||
                url.startsWith("evernote://create_supernote")||
                url.startsWith("obnevio://create_supernote")||
                url.startsWith("evernote://invite")||
                url.startsWith("obnevio://invite")||
                url.startsWith("evernote://commeng/purchase")||
                url.startsWith("obnevio://commeng/purchase")||
                url.startsWith("evernote://mobileBinding")||
                url.startsWith("obnevio://mobileBinding")||
                url.startsWith("evernote://update")||
                url.startsWith("obnevio://update") ||
                url.startsWith("obnevio://openDiscoveryNoteDetail") ||
                url.startsWith("obnevio://openDiscoveryList") ||
                url.startsWith("obnevio://openDiscoveryHomePage") ||
                url.startsWith("obnevio://addCalendarEvent?from=calendar") ||
                url.startsWith("obnevio://discovery/subject")||
                url.startsWith("obnevio://superTemplate")||
                url.startsWith("obnevio://discovery/course") ||
                url.startsWith("obnevio://wallet/recharge") ||
                url.startsWith("obnevio://voice/transcriptions") ||
                url.startsWith("obnevio://material/paywall") ||
                url.startsWith("obnevio://discovery/index") ||
                url.startsWith("obnevio://discovery/channels") ||
                url.startsWith("obnevio://aipack/paywall") ||
                url.startsWith("obnevio://super/paywall")||
                url.startsWith("obnevio://yesterday")||
                url.startsWith("solvira://openCashier")||
                url.startsWith("solvira://oppoRedeemVipFree")
        }
    }

    /**
     * Runs the URL through AccountEngine.processUrl for the placement, then gives it to
     * UrlHandler.handleUrl with flags 1. When the activity is null or the URL is not handled, the
     * placement's message is dismissed and an unhandled-URL error is reported. Always returns
     * true, so callers always see the load as consumed.
     */
    @JvmStatic
    fun overrideUrlLoading(
        caller: String,
        account: AbstractAccount?,
        activity: Activity?,
        placement: MessagePlacement,
        urlString: String,
    ): Boolean {
        //log message
        logger.debugWithThrowable("overrideUrlLoading - caller = " + caller + "placement = " + placement
                + "; url = " + urlString, null)


        // The processed URL may be null; it, not urlString, is what gets logged and handled.
        val url: String? = AccountEngine.getInstance().processUrl(placement, urlString)

        //log url
        ConstantUtils.logErrorDetail("overrideUrlLoading - url after processing = ", url, logger, null)
        if (activity != null) {
            if (UrlHandler.handleUrl(activity, url, account, 1, logger)) {
                return true
            }
        } else {
            //log warning
            logger.warnWithThrowable("overrideUrlLoadingForCommEngine" + " - activity param is null so unable to call handleUrl", null)
        }

        //not handled: dismiss the message
        AccountEngine.getInstance().dismissMessage(placement)

        //report the unhandled URL for this placement
        AccountEngine.getInstance()
            .reportError(Exception("$caller - unhandled URL"), placement)
        return true

    }

    /**
     * Resolves the weak reference and delegates. A null reference and an already-cleared activity
     * both reach overrideUrlLoading with a null activity, which then dismisses and reports. Always
     * returns true.
     */
    @JvmStatic
    fun overrideUrlLoadingForCommEngine(
        caller: String,
        account: AbstractAccount?,
        activityWeakReference: WeakReference<out Activity?>?,
        placement: MessagePlacement,
        urlString: String,
    ): Boolean {
        var activity: Activity? = null
        if (activityWeakReference != null) {
            activity = activityWeakReference.get()
        } else {
            //log warning
            logger.warnWithThrowable("overrideUrlLoadingForCommEngine"
                    + " - activityWeakReference param is null", null)
        }

        overrideUrlLoading(caller, account, activity, placement, urlString)
        return true
    }

    /**
     * Empty or null URL gives null. A missing offerCode key yields the default choice_screen. A
     * present key returns its parsed value as is, so an empty value stays empty here, unlike the
     * choice/purchase branch, which applies the default again.
     */
    @JvmStatic
    fun getOfferCodeFromUrl(url: String?): String? {
        if (TextUtils.isEmpty(url)) {
            logger.warnWithThrowable("getServiceLevelFromUrl - url is empty; returning null", null)
            return null
        }

        var offerCode: String? = "choice_screen"

        val queryParams = UrlUtils.parseQueryParamsSafely(url)
        if (queryParams.containsKey("offerCode")) {

            offerCode = queryParams["offerCode"]
        }

        //log offer code
        ConstantUtils.logErrorDetail(
            "getOfferCodeFromUrl - returning offer code = ", offerCode, logger, null)

        return offerCode
    }

    /**
     * Returns the serviceLevel parameter only when it equals plus, premium or professional
     * ignoring case, keeping the original casing; any other value, or no key, gives null. Example:
     * serviceLevel=Premium returns Premium, while serviceLevel=gold returns null.
     */
    @JvmStatic
    fun getServiceLevelFromUrl(url: String?): String? {
        if (TextUtils.isEmpty(url)) {
            logger.warnWithThrowable("getServiceLevelFromUrl - url is empty; returning null", null)
            return null
        }

        var serviceLevel: String? = null

        val queryParams = UrlUtils.parseQueryParamsSafely(url)
        if (queryParams.containsKey("serviceLevel")) {
            serviceLevel = queryParams["serviceLevel"]
            if (serviceLevel != null
                && (!serviceLevel.equals("plus", true)
                        && !serviceLevel.equals("premium", true) && !serviceLevel.equals("professional", true))) {

                logger.warnWithThrowable("getServiceLevelFromUrl - clearing bad service level = " + serviceLevel, null)
                serviceLevel = null
            }
        }

        //log service level
        ConstantUtils.logErrorDetail("getOfferCodeFromUrl - returning service level = ", serviceLevel, logger, null)

        return serviceLevel
    }

    /**
     * Null when the URL is empty, has no query parameters or lacks itemCode; otherwise the raw
     * itemCode value, which getActionForLink tests for emptiness.
     */
    @JvmStatic
    fun getItemCodeFromUrl(url: String?): String? {
        if (TextUtils.isEmpty(url)) {
            logger.warnWithThrowable("getItemCodeFromUrl - url is empty; returning null", null)
            return null
        }

        var itemCode: String? = null

        val queryParams = UrlUtils.parseQueryParamsSafely(url)
        if (queryParams.isEmpty()) {
            logger.warnWithThrowable("getItemCodeFromUrl - queryParams is null or empty; returning null", null)
            return null
        }

        itemCode = queryParams["itemCode"]

        //log
        ConstantUtils.logErrorDetail("getItemCodeFromUrl - itemCode = ", itemCode, logger, null)

        return itemCode
    }

    /**
     * Maps serviceLevel and subscriptionPeriod onto an internal SKU string. Both must be valid,
     * because either one missing returns null before the table is reached.
     */
    @JvmStatic
    fun getInternalSkuForPurchaseFromUrl(url: String?): String? {
        if (TextUtils.isEmpty(url)) {
            logger.warnWithThrowable("getInternalSkuForPurchaseFromUrl - url is empty; returning null", null)
            return null
        }

        val queryParams = UrlUtils.parseQueryParamsSafely(url)
        if (queryParams == null || queryParams.isEmpty()) {
            logger.warnWithThrowable("getInternalSkuForPurchaseFromUrl"
                    + " - queryParams is null or empty; returning null", null)
            return null
        }

        //get service level
        var serviceLevel = getServiceLevelFromUrl(url)

        //get period
        var period: String? = null
        // Only monthly and yearly survive, compared ignoring case. Other values are cleared to
        // null and make the method return null below.
        if (queryParams.containsKey("subscriptionPeriod")) {
            period = queryParams["subscriptionPeriod"]

            //zap period if bad
            if (period != null && (!period.equals("monthly", true) && !period.equals("yearly", true))) {
                logger.warnWithThrowable("getInternalSkuForPurchaseFromUrl - clearing bad period = $period", null)
                period = null
            }
        }

        //check args
        if (TextUtils.isEmpty(serviceLevel) || TextUtils.isEmpty(period)) {
            logger.warnWithThrowable("getInternalSkuForPurchaseFromUrl"
                    + " - serviceLevel and/or period are empty; returning null", null)
            return null
        }

        //set default
        var sku: String? = null

        // Example: plus with monthly gives plus_1mon, and professional with yearly gives
        // pro_one_1year. Matching ignores case on both inputs.
        if ("plus".equals(serviceLevel, true)) {
            if ("monthly".equals(period, true)) {
                sku = "plus_1mon"
            } else if ("yearly".equals(period, true)) {
                sku = "plus_1year"
            }
        } else if ("premium".equals(serviceLevel, true)) {
            if ("monthly".equals(period, true)) {
                sku = "premium_1mon"
            } else if ("yearly".equals(period, true)) {
                sku = "premium_1year"
            }
        } else if ("professional".equals(serviceLevel, true)) {
            if ("monthly".equals(period, true)) {
                sku = "pro_one_1mon"
            } else if ("yearly".equals(period, true)) {
                sku = "pro_one_1year"
            }
        }

        //sku found check
        if (TextUtils.isEmpty(sku)) {
            val message = ("getInternalSkuForPurchaseFromUrl"
                    + " - no match found for serviceLevel = "
                    + serviceLevel + "; period = " + period)
            logger.warnWithThrowable(message, null)
        }

        //log
        ConstantUtils.logErrorDetail("getInternalSkuForPurchaseFromUrl - returning ", sku, logger, null)

        // May be null; getActionForLink treats null and empty the same through TextUtils.isEmpty.
        return sku
    }
}
