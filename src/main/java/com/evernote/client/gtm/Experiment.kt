/*
 * Maps each split test the tag manager container decides to the id it is keyed by and to the test
 * object that reads its group. The test is given as a lambda and read lazily through baseTest, and
 * each test object names its entry through a lambda too, so neither side needs the other while its
 * class is being initialised. No entry passes the last three arguments, so every entry keeps
 * isV2Test true, isFirebaseTest false and splitTestAction null.
 */
package com.evernote.client.gtm

import com.evernote.client.gtm.tests.AutofillTest
import com.evernote.client.gtm.tests.BaseTest
import com.evernote.client.gtm.tests.CollectTest
import com.evernote.client.gtm.tests.FreeTrialPlacementWithBasicExperiment
import com.evernote.client.gtm.tests.InAppVsWebBillingTest
import com.evernote.client.gtm.tests.OfflineNotebooksTest
import com.evernote.client.gtm.tests.PurchaseEligibilityTest
import com.evernote.client.gtm.tests.RegImagesTest
import com.evernote.client.gtm.tests.RegVisualCleanupTest
import com.evernote.client.gtm.tests.TiersDeviceFeatureHighlightTest
import com.evernote.client.gtm.tests.TiersNoPlusTest
import com.evernote.client.gtm.tests.TiersPriceCtaTest
import com.evernote.client.gtm.tests.TiersSingleViewTransitionTest
import com.evernote.client.gtm.tests.TiersVisualChangesTest
import com.evernote.client.gtm.tests.MultiShotCameraTest

/**
 * The split tests the tag manager container decides. Each is keyed in the container by its name,
 * and all of them are container (v2) tests whose device bucket ignores the app version.
 */
enum class Experiment(
    val id: String,
    test: () -> BaseTest<*>,
    val isV2Test: Boolean = true,
    val isFirebaseTest: Boolean = false,
    val splitTestAction: String? = null
) {
    /**
     * The id also forms the tester override key in BaseTest, so this entry's override is stored
     * under "override_collect".
     */
    COLLECT_TEST("collect", { CollectTest }),
    PURCHASE_ELIGIBILITY("purchase_eligibility", { PurchaseEligibilityTest }),
    IN_APP_VS_WEB_BILLING("in_app_vs_web_billing", { InAppVsWebBillingTest }),
    TIERS_NO_PLUS("tiers_no_plus", { TiersNoPlusTest }),
    TIERS_VISUAL_CHANGES("tiers_visual_changes", { TiersVisualChangesTest }),
    TIERS_SINGLE_VIEW_TRANSITION("tiers_single_view_transition", { TiersSingleViewTransitionTest }),
    TIERS_PRICE_CTA("tiers_price_cta", { TiersPriceCtaTest }),
    TIERS_DEVICE_FEATURE_HIGHLIGHT("tiers_device_feature_highlight", { TiersDeviceFeatureHighlightTest }),
    REG_VISUAL_CLEANUP("reg_visual_cleanup", { RegVisualCleanupTest }),
    REG_IMAGES("reg_images", { RegImagesTest }),
    AUTOFILL("autofill", { AutofillTest }),
    FREE_TRIAL_PLACEMENT_WITH_BASIC("free_trial_placement_with_basic", { FreeTrialPlacementWithBasicExperiment }),
    OFFLINE_NOTEBOOKS("offline_notebooks", { OfflineNotebooksTest }),
    MULTISHOT_CAMERA("multishot_camera", { MultiShotCameraTest });

    /**
     * The first read runs the lambda and reaches the test object; later reads return that same
     * object.
     */
    val baseTest: BaseTest<*> by lazy(test)

    /**
     * False for every entry, so a device's bucket stays the same across app versions.
     */
    fun useVersionCodeInBucketCalculation(): Boolean = false
}
