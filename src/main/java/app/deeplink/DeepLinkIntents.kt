/*
 * Builds the Android intents that router requests resolve to, reading string values from the
 * request bundle. The choice-screen, tier, web and landing builders open upgrade or landing
 * screens for the current account. The notebook builder picks a fragment screen and attaches
 * auto-open extras. The two annotated update routes open an app store page and return null, so the
 * router has nothing to start. Missing or malformed bundle values fall back to defaults instead of
 * failing.
 */
package app.deeplink

import android.content.Intent
import app.notify.AppStoreUtils
import android.text.TextUtils
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.ui.NewTierCarouselActivity
import com.evernote.ui.TierCarouselActivity
import com.evernote.ui.WebActivity
import com.evernote.ui.landing.LandingActivityV7
import com.evernote.util.ServiceLocator
import com.evernote.util.StringUtils
import com.evernote.util.routerContext
import com.xiaojinzi.component.anno.RouterAnno
import com.xiaojinzi.component.impl.RouterRequest
import eldaren.nav.EldarenIntents
import tiers.ServiceLevel

internal fun buildChoiceScreenIntent(request: RouterRequest): Intent {
    val bundle = request.bundle
    // May be null; in that case getServiceLevelFromUrl receives null.
    val deepLink = bundle.getString("DEEP_LINK_URL")
    // When the key is absent the offer code defaults to "choice_screen"; a present key can still
    // map to null or an empty string, which the next line replaces.
    val offerCode =
        if (bundle.containsKey("offerCode")) bundle.getString("offerCode") else "choice_screen"
    val defeatOfferCode = if (!TextUtils.isEmpty(offerCode)) offerCode else "choice_screen"
    var serviceLevel: ServiceLevel? = null
    // Offer codes starting with "ctxt_" skip service-level parsing, so the carousel opens with a
    // null level.
    val isCTxt = defeatOfferCode?.startsWith("ctxt_") ?: false
    if (!defeatOfferCode.isNullOrEmpty() && !isCTxt) {
        val serviceLevelStr = DeepLinkHandler.getServiceLevelFromUrl(deepLink)
        if (!TextUtils.isEmpty(serviceLevelStr)) {
            // Matching ignores case, so "Premium" gives PREMIUM; any other value leaves
            // serviceLevel null.
            if ("plus".equals(serviceLevelStr, ignoreCase = true)) {
                serviceLevel = ServiceLevel.PLUS
            } else if ("premium".equals(serviceLevelStr, ignoreCase = true)) {
                serviceLevel = ServiceLevel.PREMIUM
            } else if ("professional".equals(serviceLevelStr, ignoreCase = true)) {
                serviceLevel = ServiceLevel.PRO
            }
        }
    }
    val intent = TierCarouselActivity.createOpaqueCarouselIntent(
        ServiceLocator.accountManager().account,
        request.routerContext,
        true,
        serviceLevel,
        defeatOfferCode
    )
    // Marks the intent after it is created, so the carousel can tell it was opened from the choice
    // screen.
    TierCarouselActivity.markFromChoiceScreen(intent)
    return intent
}

internal fun buildLandingIntent(request: RouterRequest): Intent {
    val bundle = request.bundle
    val intent = Intent(request.routerContext, LandingActivityV7::class.java)
    // Set on every landing intent, whatever the bundle holds.
    intent.putExtra("FROM_ENGINE_HELPER_EXTRA", true)
    if (bundle.containsKey("action")) {
        val action = bundle.getString("action")
        // Only "login" and "register" add an extra; other actions give a plain landing intent.
        if ("login" == action) {
            intent.putExtra("EXTRA_LAND_ON_LOGIN", true)
        } else if ("register" == action) {
            intent.putExtra("EXTRA_LAND_ON_REGISTER", true)
        }
    }
    if (bundle.containsKey("group")) {
        try {
            val group = bundle.getString("group")
            // A null or non-numeric group throws here and is swallowed, so the override extra is
            // left out; "3" becomes 3.
            intent.putExtra("EXTRA_OVERRIDE_LANDING_GROUP", group!!.toInt())
        } catch (e: Exception) {
        }
    }
    return intent
}

internal fun buildNotebookIntent(request: RouterRequest, shortcut: Boolean, isOpenNote: Boolean): Intent {
    val bundle = request.bundle
    // Shortcut or open-note requests get the 2100 fragment intent; all others get the 75 fragment
    // intent.
    val intent: Intent =
        if (shortcut || isOpenNote) EldarenIntents.createFragment2100Intent(request.routerContext) else EldarenIntents.createFragment75Intent(
            request.routerContext
        )
    // Shortcuts never auto-open a notebook by name.
    if (!shortcut && bundle.containsKey("notebookName")) {
        intent.putExtra(
            "AUTO_OPEN_NOTEBOOK_NAME",
            bundle.getString("notebookName")
        )
        if (bundle.containsKey("skittle")) {
            // Puts the literal string "skittle" whatever the bundle's skittle value is.
            intent.putExtra("AUTO_OPEN_NOTEBOOK_WITH_SKITTLE", "skittle")
        }
    }
    // Checked apart from the notebook branch, so a shortcut can still set the skittle flag, but
    // only when the value is exactly "open".
    if (bundle.containsKey("skittle")) {
        if ("open" == bundle.getString("skittle")) {
            intent.putExtra("AUTO_OPEN_SKITTLE_EXTRA", true)
        }
    }
    if (bundle.containsKey("_from")) {
        val from = bundle.getString("_from")
        // Any _from value containing "calendar" records a tracking event; it does not change the
        // intent.
        if (!TextUtils.isEmpty(from) && from?.contains("calendar") == true) {
            Tracker.trackEvent("2020_double_11_promotion", "click_calendar_open_app", "", null)
        }
    }
    intent.putExtra("FROM_ENGINE_HELPER_EXTRA", true)
    return intent
}

internal fun buildServiceLevelIntent(request: RouterRequest, serviceLevel: ServiceLevel): Intent {
    // Same as a tier intent with fromTrialPage false.
    return buildTierIntent(request, serviceLevel, false)
}

internal fun buildTierIntent(
    request: RouterRequest,
    serviceLevel: ServiceLevel,
    fromTrialPage: Boolean
): Intent {
    val bundle = request.bundle
    val accountManager = ServiceLocator.accountManager()
    val account = accountManager.account
    // This account flag picks between the NewTierCarouselActivity builders and the
    // TierCarouselActivity builder.
    val isInChineseMainland = account.info().isNewTierCarouselEnabled
    // Read whether or not the key exists; null when absent, and passed to every
    // NewTierCarouselActivity builder.
    val wxOfferCode = bundle.getString("superPromoCode")
    return if (bundle.containsKey("offerCode")) {
        if (isInChineseMainland) {
            // True only for the exact string "true"; "TRUE" or a missing key gives false.
            val revokable =
                TextUtils.equals(bundle.getString("incentiveRevokable"), "true")
            // Needs superPromoCode, activityCode and incentiveRevokable together; promoCode is
            // passed as read, so it may be null here.
            if (bundle.containsKey("superPromoCode") && bundle.containsKey("activityCode") && bundle.containsKey(
                    "incentiveRevokable"
                )
            ) {
                NewTierCarouselActivity.buildOpaqueSvipIntentWithPromo(
                    account, request.routerContext, true, serviceLevel,
                    bundle.getString("offerCode"), bundle.getString("promoCode"),
                    bundle.getString("activityCode"), revokable, fromTrialPage, wxOfferCode
                )
            } else if (bundle.containsKey("promoCode") && bundle.containsKey("activityCode") && bundle.containsKey(
                    "incentiveRevokable"
                )
            ) {
                NewTierCarouselActivity.buildOpaqueSvipIntentWithPromo(
                    account, request.routerContext, true, serviceLevel,
                    bundle.getString("offerCode"), bundle.getString("promoCode"),
                    bundle.getString("activityCode"), revokable, fromTrialPage, wxOfferCode
                )
            } else if (bundle.containsKey("promoCode")) {
                NewTierCarouselActivity.buildOpaqueSvipIntentWithPromo(
                    account, request.routerContext, true, serviceLevel,
                    bundle.getString("offerCode"), bundle.getString("promoCode"), null, false, fromTrialPage, wxOfferCode
                )
            } else {
                NewTierCarouselActivity.buildOpaqueSvipIntentWithPromo(
                    account, request.routerContext, true, serviceLevel,
                    bundle.getString("offerCode"), null, null, false, fromTrialPage, wxOfferCode
                )
            }
        } else {
            // Without the account flag only the offer code is used; promo, activity and
            // superPromoCode values are ignored.
            TierCarouselActivity.createOpaqueCarouselIntent(
                account,
                request.routerContext,
                true,
                serviceLevel,
                bundle.getString("offerCode")
            )
        }
    } else {
        // With no offerCode key, both paths use the fixed offer code "engine".
        if (isInChineseMainland) {
            NewTierCarouselActivity.buildOpaqueSvipDisplayIntent(
                account,
                request.routerContext,
                true,
                serviceLevel,
                "engine",
                fromTrialPage,
                wxOfferCode
            )
        } else {
            TierCarouselActivity.createOpaqueCarouselIntent(
                account,
                request.routerContext,
                true,
                serviceLevel,
                "engine"
            )
        }
    }
}

internal fun buildWebIntent(request: RouterRequest): Intent {
    val bundle = request.bundle
    val itemCode = bundle.getString("itemCode")
    val offerCode = bundle.getString("offerCode")
    // Needs both codes non-empty; an itemCode with no offerCode is ignored and falls to the last
    // branch.
    return if (!TextUtils.isEmpty(itemCode) && !TextUtils.isEmpty(offerCode)) {
        WebActivity.createUpgradeIntentWithItem(
            ServiceLocator.accountManager().account,
            request.routerContext,
            itemCode,
            offerCode
        )
    } else if (!TextUtils.isEmpty(offerCode)) {
        WebActivity.createUpgradeIntent(ServiceLocator.accountManager().account, request.routerContext, offerCode)
    } else {
        WebActivity.createUpgradeIntent(ServiceLocator.accountManager().account, request.routerContext, null)
    }
}

private fun openAppStore(request: RouterRequest): Intent? {
    val pkg = request.bundle.getString("pkg")
    // Only a pkg of "evernote" can give "com.evernote", and only when the running app's own
    // package name is exactly that; every other case uses "com.obnevio".
    val currentPackageName = if (StringUtils.contentEquals(pkg, "evernote")) {
        val appContext = Evernote.getEvernoteApplicationContext()
        if (StringUtils.contentEquals(appContext.packageName, "com.evernote")) "com.evernote" else "com.obnevio"
    } else {
        "com.obnevio"
    }
    AppStoreUtils.openAppStore(currentPackageName)
    // Returns null because the store is opened directly, so the router gets no intent to start.
    return null
}

/**
 * Both update routes share one handler; the target package comes from the pkg value, not from
 * which route matched.
 */
@RouterAnno(hostAndPath = "evernote://update")
internal fun handleEvernoteUpdate(request: RouterRequest): Intent? {
    return openAppStore(request)
}

@RouterAnno(hostAndPath = "obnevio://update")
internal fun handleObnevioUpdate(request: RouterRequest): Intent? {
    return openAppStore(request)
}
