/*
 * Builds fixed per-tier Feature lists (basic, plus, premium, pro), three name-keyed Feature maps
 * and an upsell list once at class load, then answers lookups against them. The third static block
 * reads two ConfigManager values and isChinaService() to decide which rows each tier list gets;
 * the getters return lists produced by CollectionUtils.copyList, and getBasicFeatures also drops
 * the OCR row based on the current account. Membership checks match rows by their featureClass
 * string, and getFeatureList and getUpsellFeatures reorder their result with moveFeatureToTop so a
 * requested class comes first. Tier colors come from fixed color resources, and tierColorIds drops
 * to two entries when the plus tier is disabled.
 */
package com.evernote.tiers;

import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.config.ConfigManager;
import com.evernote.Evernote;
import com.evernote.client.gtm.tests.TiersNoPlusTest;
import com.evernote.util.CollectionUtils;
import com.evernote.util.ServiceLocator;
import com.obnevio.eldaren.R;
import logging.TaggedLogger;
import tiers.ServiceLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Central data structure that returns the following based on ServiceLevel:
 *  - getUpsellFeatures(ServiceLevel, String) - features shown on the upsell screen
 *  - getFeatureList(ServiceLevel, String) - all features of a service level
 *  - getFeatureByName(ServiceLevel, String) - a single feature of a service level
 */
public class TierFeatures {

    /**
     * Used by the lookup methods to warn, with a null throwable, whenever they fall back to false
     * or an empty list.
     */
    protected static final TaggedLogger LOG = TaggedLogger.forName(TierFeatures.class.getSimpleName());
    /**
     * The four tier lists are filled only by the third static block, and their insertion order is
     * the order callers receive unless moveFeatureToTop reorders the result. Many rows (for
     * example shareFeature and passcodeFeature) are the same object in several lists, so changing
     * a field on such a row shows in every tier that holds it.
     */
    private static List<Feature> basicFeatures = new ArrayList<>();
    private static List<Feature> plusFeatures = new ArrayList<>();
    private static List<Feature> premiumFeatures = new ArrayList<>();
    /**
     * The pro tier has no name-keyed map, so getFeatureByName answers PRO from basicFeatureMap.
     */
    private static List<Feature> proFeatures = new ArrayList<>();

    /**
     * Each map holds the same nine keys, and each key equals the featureClass of its value; these
     * rows are separate objects from the rows in the tier lists.
     */
    private static Map<String, Feature> basicFeatureMap = new HashMap<>();
    private static Map<String, Feature> plusFeatureMap = new HashMap<>();
    private static Map<String, Feature> premiumFeatureMap = new HashMap<>();

    /**
     * Holds color resource ids, not resolved colors as getTierColor returns. The order is basic,
     * plus, premium, pro, or only basic and premium when the plus tier is disabled, so index
     * positions mean different tiers in the two cases.
     */
    public static final int[] tierColorIds;
    /**
     * Holds ten rows built with -1 for both the description and icon resources, each tagged with a
     * ServiceLevel. Because the list is unmodifiable, getUpsellFeatures can return it as is, but
     * it must copy it before moving a row.
     */
    public static final List<Feature> upsellFeatures;

    /**
     * The static block stores these rows here because they are referenced again after
     * construction; syncDeviceFeature is always the first basic row.
     */
    private static Feature syncDeviceFeature;
    /**
     * plusDeviceCountFeature and premiumDeviceCountFeature are built from identical arguments but
     * are distinct objects; the premium one is also the first row of the pro list.
     */
    private static Feature plusDeviceCountFeature;
    private static Feature premiumDeviceCountFeature;
    /**
     * This is the ConfigManager key whose value, read once at class load, decides between the
     * short and full basic list.
     */
    private static String privilegeFlagKey;
    /**
     * Kept so getBasicFeatures can remove this exact object from its copy of the basic list.
     */
    private static Feature basicOcrFeature;

    static {
        // Evaluated once when the class loads; if disablePlusTier() later returns something else,
        // the array keeps the length chosen here.
        if (!TiersNoPlusTest.disablePlusTier()) {
            tierColorIds = new int[] {
                    R.color.basic_tier_gray,
                    R.color.plus_tier_blue,
                    R.color.premium_tier_green,
                    R.color.pro_tier_ship_gray
            };
        } else {
            // With the plus tier disabled, index 1 is the premium color, not the plus color.
            tierColorIds = new int[] {
                    R.color.basic_tier_gray,
                    R.color.premium_tier_green
            };
        }
    }

    static {
        // The anonymous ArrayList subclass adds its rows in an instance initializer, and the
        // wrapper is built before any caller can see the list. The order below is what
        // getUpsellFeatures returns when no row is moved.
        upsellFeatures = Collections.unmodifiableList(new ArrayList<Feature>() {{
            add(new Feature("DEVICE_COUNT", R.string.unlimited_device_count_upsell, -1, -1, ServiceLevel.BASIC));
            add(new Feature("QUOTA_LEVEL", R.string.basic_quota_upsell, -1, -1, ServiceLevel.BASIC));
            add(new Feature("OFFLINE", R.string.offline_access_upsell, -1, -1, ServiceLevel.PLUS));
            add(new Feature("EMAIL", R.string.save_email, -1, -1, ServiceLevel.PLUS));
            add(new Feature("SEARCH", R.string.search_feature_upsell, -1, -1, ServiceLevel.PREMIUM));
            add(new Feature("PRESENTATION", R.string.presentation_feature_upsell, -1, -1, ServiceLevel.PREMIUM));
            add(new Feature("ANNOTATE_PDFS", R.string.annotation_feature, -1, -1, ServiceLevel.PREMIUM));
            add(new Feature("SCAN_BIZ_CARDS", R.string.scan_biz_cards_feature, -1, -1, ServiceLevel.PREMIUM));
            add(new Feature("NOTE_VERSIONING", R.string.note_versioning_feature, -1, -1, ServiceLevel.PREMIUM));
            add(new Feature("CONTEXT", R.string.context_feature, -1, -1, ServiceLevel.PREMIUM));
        }});
    }

    static {
        // Rows built here are added by reference to several tier lists further down, so one object
        // can appear in up to four tiers.
        Feature passcodeFeature = new Feature("PASSCODE", R.string.passcode, R.string.passcode_description, R.string.puck_skittles_lock);
        Feature shareFeature = new Feature("SHARE", R.string.sharing_feature, R.string.sharing_description, R.string.puck_shared);
        Feature emailFeature = new Feature("EMAIL", R.string.save_email, R.string.save_email_description, R.string.puck_forward_email);
        Feature clipperFeature = new Feature("CLIPPER", R.string.clipper_feature, R.string.clipper_description, R.string.puck_clipper);
        Feature templateFeature = new Feature("TEMPLATE", R.string.custom_templates, R.string.custom_templates_description, R.string.puck_custom_template, true);
        Feature multiPlatformFeature = new Feature("MULTI_PLATFORM", R.string.platforms, R.string.platforms_description, R.string.puck_evernote_logo);
        Feature everPenFeature = new Feature("EVER_PEN", R.string.ever_pen, R.string.ever_pen_description, R.string.puck_ever_pen, true);
        Feature everScanFeature = new Feature("EVER_SCAN", R.string.ever_scan, R.string.ever_scan_description, R.string.puck_ever_scan, true);
        Feature offlineFeature = new Feature("OFFLINE", R.string.offline_access, R.string.offline_description, R.string.puck_offline_notebook);
        Feature noAdsFeature = new Feature("NO_ADS", R.string.no_ads, R.string.no_ads_description, R.string.puck_ads);
        Feature boutiqueBookFeature = new Feature("BOUTIQUE_BOOK_READING", R.string.boutique_book_reading_feature, R.string.boutique_book_reading_description, R.string.puck_zhangyue_reader);
        Feature cooperationSpaceFeature = new Feature("COOPERATION_SPACE",R.string.cooperation_space_feature,R.string.cooperation_space_description,R.string.puck_cooperation_space,true);
        Feature moreCooperationSpaceFeature = new Feature("MORE_COOPERATION_SPACE_SIZE",R.string.cooperation_space_size_feature,R.string.cooperation_space_size_description,R.string.puck_cooperation_space,true);
        Feature proTaskFeature = new Feature("PRO_TASK", R.string.pro_task_feature, R.string.pro_task_feature_description, R.string.puck_task_pro, true);

        // SUPER_NOTE
        Feature superNoteBasicFeature = new Feature("SUPER_NOTE", R.string.supernote_basic, R.string.supernote_basic_description, R.string.puck_super_note,true);
        // All three SUPER_NOTE rows share one class. Plus reuses the basic row object, while
        // premium and pro each get their own, so within a single list a class match finds one row.
        Feature superNotePremiumFeature = new Feature("SUPER_NOTE", R.string.supernote_premium, R.string.supernote_premium_description, R.string.puck_super_note,true);
        Feature superNoteProFeature = new Feature("SUPER_NOTE", R.string.supernote_pro, R.string.supernote_pro_description, R.string.puck_super_note,true);

        // SUPER_NOTE_TEMPLATE
        Feature superNoteTemplateBasicFeature = new Feature("SUPER_NOTE_TEMPLATE", R.string.supernote_template_basic, R.string.supernote_template_basic_description, R.string.puck_super_note_template,false);
        // Of the four SUPER_NOTE_TEMPLATE rows, only the basic one passes false for the trailing
        // flag, and its enabled field is then set from the config below.
        Feature superNoteTemplatePlusFeature = new Feature("SUPER_NOTE_TEMPLATE", R.string.supernote_template_plus, R.string.supernote_template_plus_description, R.string.puck_super_note_template,true);
        Feature superNoteTemplatePremiumFeature = new Feature("SUPER_NOTE_TEMPLATE", R.string.supernote_template_premium, R.string.supernote_template_premium_description, R.string.puck_super_note_template,true);
        Feature superNoteTemplateProFeature = new Feature("SUPER_NOTE_TEMPLATE", R.string.supernote_template_pro, R.string.supernote_template_pro_description, R.string.puck_super_note_template,true);



        // The basic DEVICE_COUNT row uses different strings and icon from the plus and premium
        // rows built next.
        syncDeviceFeature = new Feature("DEVICE_COUNT", R.string.sync_feature, R.string.sync_description, R.string.puck_laptop_mobile);
        plusDeviceCountFeature = new Feature("DEVICE_COUNT", R.string.unlimited_device_count, R.string.unlimited_device_count_description, R.string.puck_laptop_mobile_plus);

        // Uses the same arguments as plusDeviceCountFeature, but is a separate object that premium
        // and pro share.
        premiumDeviceCountFeature = new Feature("DEVICE_COUNT", R.string.unlimited_device_count, R.string.unlimited_device_count_description, R.string.puck_laptop_mobile_plus);

        // Stored in a static field so the key is the same one used by the read just below.
        privilegeFlagKey = "simplify_basic_plus_tier_privilege";
        // Read once here. It adds rows only to the plus, premium and pro lists (OCR,
        // OCR_IMAGES_PDF, task counts, PRO_TASK, EVER_PEN, EVER_SCAN, MORE_COOPERATION_SPACE_SIZE)
        // and never changes the basic list.
        final boolean isAdvancedTiersExperimentEnabled = androidx.appcompat.graphics.drawable.TextColorUtils.isChinaService();
        // Defaults to true when the config has no value, which gives the short basic list.
        // Example: true yields four rows (DEVICE_COUNT, QUOTA_LEVEL, SUPER_NOTE_TEMPLATE, OCR);
        // false yields ten, adding SUPER_NOTE, OCR_IMAGE, MULTI_PLATFORM, CLIPPER, SHARE and
        // PASSCODE.
        final boolean simplifyPrivileges = ConfigManager.getInstance().getConfig(privilegeFlagKey, Boolean.TRUE).booleanValue();
        // BASIC FEATURES

        basicFeatures.add(syncDeviceFeature);
        Feature basicQuotaFeature = new Feature("QUOTA_LEVEL", R.string.basic_quota, R.string.basic_quota_description, R.string.puck_super_size_uploads);
        basicFeatures.add(basicQuotaFeature);
        // When privileges are simplified, the basic list leaves SUPER_NOTE out entirely, so
        // membership checks for that class fail for BASIC.
        if (!simplifyPrivileges) {
            basicFeatures.add(superNoteBasicFeature);
        }
        // The template row stays in the basic list in both cases; only its enabled flag follows
        // the config, and it is false when privileges are simplified.
        superNoteTemplateBasicFeature.enabled = !simplifyPrivileges;
        basicFeatures.add(superNoteTemplateBasicFeature);

        // The OCR row is always kept here; getBasicFeatures drops it when the current account
        // does not allow it.
        basicOcrFeature = new Feature("OCR", R.string.basic_ocr, R.string.basic_ocr_description, R.string.puck_ocr);
        basicFeatures.add(basicOcrFeature);

        if (!simplifyPrivileges) {
            // OCR_IMAGE is built only in this branch and appears in no other tier list.
            Feature ocrImageFeature = new Feature("OCR_IMAGE", R.string.text_in_images, R.string.text_in_images_description, R.string.puck_image_search);
            basicFeatures.add(ocrImageFeature);
            basicFeatures.add(multiPlatformFeature);
            basicFeatures.add(clipperFeature);
            basicFeatures.add(shareFeature);
            basicFeatures.add(passcodeFeature);
        }


        // PLUS FEATURES
        Feature plusDeviceCountFeature = TierFeatures.plusDeviceCountFeature;
        // The local declared just above shadows the static field of the same name, so the
        // class-qualified read is what fetches the stored row. The premium section repeats this
        // pattern.
        plusFeatures.add(plusDeviceCountFeature);

        Feature plusQuotaFeature = new Feature("QUOTA_LEVEL", R.string.plus_quota, R.string.plus_quota_description, R.string.puck_super_size_uploads);
        plusFeatures.add(plusQuotaFeature);
        // This is the same SUPER_NOTE object the basic list holds when privileges are not
        // simplified.
        plusFeatures.add(superNoteBasicFeature);
        plusFeatures.add(superNoteTemplatePlusFeature);
        // Plus has 12 rows without the China-service flag, 16 with it, and one more when
        // showAdsInPricingTier is true.
        if (isAdvancedTiersExperimentEnabled) {
            Feature plusOcrFeature = new Feature("OCR", R.string.plus_ocr, R.string.plus_ocr_description, R.string.puck_ocr);
            plusFeatures.add(plusOcrFeature);
            // OCR_IMAGES_PDF is added to no other tier, which is what lets
            // getServiceLevelForFeature return PLUS for it.
            Feature plusOcrLetterFeature = new Feature("OCR_IMAGES_PDF", R.string.plus_ocr_letter, R.string.plus_ocr_letter_description, R.string.puck_image_search);
            plusFeatures.add(plusOcrLetterFeature);
        }
        plusFeatures.add(multiPlatformFeature);
        if (isAdvancedTiersExperimentEnabled) {
            plusFeatures.add(everPenFeature);
            plusFeatures.add(everScanFeature);
        }
        plusFeatures.add(offlineFeature);
        plusFeatures.add(clipperFeature);
        plusFeatures.add(emailFeature);
        Feature emailCsFeature = new Feature("EMAIL_CS", R.string.email_cs, R.string.email_cs_description, R.string.puck_premium_support);
        plusFeatures.add(emailCsFeature);
        plusFeatures.add(shareFeature);
        plusFeatures.add(passcodeFeature);
        plusFeatures.add(boutiqueBookFeature);

        // Uses the same key and false default as the premium and pro checks. When the value is
        // true, NO_ADS is the last row of each paid list, and the basic list never gets it.
        if (ConfigManager.getInstance().getConfig("showAdsInPricingTier", Boolean.FALSE).booleanValue()) {
            plusFeatures.add(noAdsFeature);
        }

        // PREMIUM FEATURES
        Feature premiumDeviceCountFeature = TierFeatures.premiumDeviceCountFeature;
        // The pro section adds this same object as its first row.
        premiumFeatures.add(premiumDeviceCountFeature);

        Feature premiumQuotaFeature = new Feature("QUOTA_LEVEL", R.string.premium_quota, R.string.premium_quota_description, R.string.puck_super_size_uploads);
        premiumFeatures.add(premiumQuotaFeature);
        premiumFeatures.add(superNotePremiumFeature);
        premiumFeatures.add(superNoteTemplatePremiumFeature);
        // These three rows exist only when the flag is true, so TASK_LIST_COUNT and TASK_COUNT are
        // absent from premium otherwise.
        if (isAdvancedTiersExperimentEnabled) {
            Feature premiumTaskListFeature = new Feature("TASK_LIST_COUNT", R.string.premium_task_list, R.string.premium_task_list_description, R.string.puck_task_list, true);
            premiumFeatures.add(premiumTaskListFeature);
            Feature premiumTaskFeature = new Feature("TASK_COUNT", R.string.premium_task, R.string.premium_task_description, R.string.puck_task, true);
            premiumFeatures.add(premiumTaskFeature);
            Feature premiumOcrFeature = new Feature("OCR", R.string.premium_ocr, R.string.premium_ocr_description, R.string.puck_ocr, true);
            premiumFeatures.add(premiumOcrFeature);
        }
        Feature premiumSearchFeature = new Feature("SEARCH", R.string.search_feature, R.string.search_feature_description, R.string.puck_document_search);
        premiumFeatures.add(premiumSearchFeature);
        premiumFeatures.add(templateFeature);
        // COOPERATION_SPACE is added only to premium; pro instead gets
        // MORE_COOPERATION_SPACE_SIZE, and only under the China-service flag.
        premiumFeatures.add(cooperationSpaceFeature);
        premiumFeatures.add(multiPlatformFeature);
        if (isAdvancedTiersExperimentEnabled) {
            premiumFeatures.add(everPenFeature);
            premiumFeatures.add(everScanFeature);
        }
        premiumFeatures.add(offlineFeature);
        premiumFeatures.add(clipperFeature);
        premiumFeatures.add(emailFeature);
        // Premium builds its own EMAIL_CS row with different strings from the plus one; pro builds
        // another with the premium strings.
        Feature premiumEmailCsFeature = new Feature("EMAIL_CS", R.string.premium_email_cs, R.string.premium_email_cs_description, R.string.puck_premium_support);
        premiumFeatures.add(premiumEmailCsFeature);
        Feature annotateFeature = new Feature("ANNOTATE_PDFS", R.string.annotation_feature, R.string.annotation_description, R.string.puck_annotate);
        premiumFeatures.add(annotateFeature);
        Feature scanBizCardsFeature = new Feature("SCAN_BIZ_CARDS", R.string.scan_biz_cards_feature, R.string.scan_biz_cards_description, R.string.puck_skittles_biz_cam);
        premiumFeatures.add(scanBizCardsFeature);

        Feature presentationFeature = new Feature("PRESENTATION", R.string.presentation_feature, R.string.presentation_description, R.string.puck_presentation_mode);
        premiumFeatures.add(presentationFeature);

        Feature noteVersioningFeature = new Feature("NOTE_VERSIONING", R.string.note_versioning_feature, R.string.note_versioning_description, R.string.puck_clip_again);
        premiumFeatures.add(noteVersioningFeature);

        Feature contextFeature = new Feature("CONTEXT", R.string.context_feature, R.string.context_description, R.string.puck_context);
        premiumFeatures.add(contextFeature);

        premiumFeatures.add(shareFeature);
        premiumFeatures.add(passcodeFeature);
        premiumFeatures.add(boutiqueBookFeature);

        if (ConfigManager.getInstance().getConfig("showAdsInPricingTier", Boolean.FALSE).booleanValue()) {
            premiumFeatures.add(noAdsFeature);
        }

        // PRO FEATURES
        Feature proDeviceCountFeature = premiumDeviceCountFeature;
        // Pro's first row is premium's device-count object, not a newly built one.
        proFeatures.add(proDeviceCountFeature);

        Feature proQuotaFeature = new Feature("QUOTA_LEVEL", R.string.pro_quota, R.string.pro_quota_description, R.string.puck_super_size_uploads);
        proFeatures.add(proQuotaFeature);
        proFeatures.add(superNoteProFeature);
        proFeatures.add(superNoteTemplateProFeature);
        if (isAdvancedTiersExperimentEnabled) {
            Feature proTaskListFeature = new Feature("TASK_LIST_COUNT", R.string.pro_task_list, R.string.pro_task_list_description, R.string.puck_task_list, true);
            proFeatures.add(proTaskListFeature);
            Feature proTaskCountFeature = new Feature("TASK_COUNT", R.string.pro_task, R.string.pro_task_description, R.string.puck_task, true);
            proFeatures.add(proTaskCountFeature);
            // PRO_TASK is added only to the pro list and only under the China-service flag.
            proFeatures.add(proTaskFeature);
            Feature proOcrFeature = new Feature("OCR", R.string.pro_ocr, R.string.pro_ocr_description, R.string.puck_ocr, true);
            proFeatures.add(proOcrFeature);
        }
        // From here on, pro builds its own rows with the same constructor arguments as premium, so
        // they match premium's rows by class but are distinct objects.
        Feature proSearchFeature = new Feature("SEARCH", R.string.search_feature, R.string.search_feature_description, R.string.puck_document_search);
        proFeatures.add(proSearchFeature);
        proFeatures.add(templateFeature);
        if (isAdvancedTiersExperimentEnabled) {
            // Without the flag, pro has no cooperation-space row at all.
            proFeatures.add(moreCooperationSpaceFeature);
        }
        proFeatures.add(multiPlatformFeature);
        if (isAdvancedTiersExperimentEnabled) {
            proFeatures.add(everPenFeature);
            proFeatures.add(everScanFeature);
        }
        proFeatures.add(offlineFeature);
        proFeatures.add(clipperFeature);
        proFeatures.add(emailFeature);
        Feature proEmailCsFeature = new Feature("EMAIL_CS", R.string.premium_email_cs, R.string.premium_email_cs_description, R.string.puck_premium_support);
        proFeatures.add(proEmailCsFeature);
        Feature proAnnotateFeature = new Feature("ANNOTATE_PDFS", R.string.annotation_feature, R.string.annotation_description, R.string.puck_annotate);
        proFeatures.add(proAnnotateFeature);
        Feature proScanBizCardsFeature = new Feature("SCAN_BIZ_CARDS", R.string.scan_biz_cards_feature, R.string.scan_biz_cards_description, R.string.puck_skittles_biz_cam);
        proFeatures.add(proScanBizCardsFeature);
        Feature proPresentationFeature = new Feature("PRESENTATION", R.string.presentation_feature, R.string.presentation_description, R.string.puck_presentation_mode);
        proFeatures.add(proPresentationFeature);
        Feature proNoteVersioningFeature = new Feature("NOTE_VERSIONING", R.string.note_versioning_feature, R.string.note_versioning_description, R.string.puck_clip_again);
        proFeatures.add(proNoteVersioningFeature);
        Feature proContextFeature = new Feature("CONTEXT", R.string.context_feature, R.string.context_description, R.string.puck_context);
        proFeatures.add(proContextFeature);
        proFeatures.add(shareFeature);
        proFeatures.add(passcodeFeature);
        proFeatures.add(boutiqueBookFeature);
        // This is the third separate read of showAdsInPricingTier, and it decides the last pro
        // row.
        if (ConfigManager.getInstance().getConfig("showAdsInPricingTier", Boolean.FALSE).booleanValue()) {
            proFeatures.add(noAdsFeature);
        }



        // SERVICE LEVEL TO FEATURE MAPS
        basicFeatureMap.put("DEVICE_COUNT", new Feature("DEVICE_COUNT", R.string.up_to_2_devices, R.string.up_to_2_devices_desc, R.string.puck_desktop, ServiceLevel.BASIC));
        // Compared with plus, the basic map differs only in the titles of DEVICE_COUNT, OFFLINE
        // and EMAIL. The premium map differs only in the titles of the five PREMIUM-tagged
        // classes. Descriptions, icons and tags are identical across all three maps.
        basicFeatureMap.put("QUOTA_LEVEL", new Feature("QUOTA_LEVEL", R.string.monthly_quota, R.string.monthly_quota_desc, R.string.puck_super_size_uploads, ServiceLevel.BASIC));
        basicFeatureMap.put("OFFLINE", new Feature("OFFLINE", R.string.access_offline_basic, R.string.access_offline_desc, R.string.puck_offline_notebook, ServiceLevel.PLUS));
        basicFeatureMap.put("EMAIL", new Feature("EMAIL", R.string.forward_email_basic, R.string.forward_email_desc, R.string.puck_email, ServiceLevel.PLUS));
        basicFeatureMap.put("SEARCH", new Feature("SEARCH", R.string.search_in_docs, R.string.search_in_docs_desc, R.string.puck_search_note, ServiceLevel.PREMIUM));
        basicFeatureMap.put("PRESENTATION", new Feature("PRESENTATION", R.string.present_notes, R.string.present_notes_desc, R.string.puck_presentation_mode, ServiceLevel.PREMIUM));
        basicFeatureMap.put("ANNOTATE_PDFS", new Feature("ANNOTATE_PDFS", R.string.annotate_pdf, R.string.annotate_pdf_desc, R.string.puck_annotate, ServiceLevel.PREMIUM));
        basicFeatureMap.put("SCAN_BIZ_CARDS", new Feature("SCAN_BIZ_CARDS", R.string.scan_business_cards, R.string.scan_business_cards_desc, R.string.puck_skittles_biz_cam, ServiceLevel.PREMIUM));
        basicFeatureMap.put("NOTE_VERSIONING", new Feature("NOTE_VERSIONING", R.string.note_history, R.string.note_history_desc, R.string.puck_note_history, ServiceLevel.PREMIUM));
        // No map has a CONTEXT key, so getFeatureByName returns null for that class even though
        // the upsell list has a CONTEXT row.
        plusFeatureMap.put("DEVICE_COUNT", new Feature("DEVICE_COUNT", R.string.unlimited_devices, R.string.unlimited_devices_desc, R.string.puck_desktop, ServiceLevel.BASIC));
        plusFeatureMap.put("QUOTA_LEVEL", new Feature("QUOTA_LEVEL", R.string.monthly_quota, R.string.monthly_quota_desc, R.string.puck_super_size_uploads, ServiceLevel.BASIC));
        plusFeatureMap.put("OFFLINE", new Feature("OFFLINE", R.string.access_offline, R.string.access_offline_desc, R.string.puck_offline_notebook, ServiceLevel.PLUS));
        plusFeatureMap.put("EMAIL", new Feature("EMAIL", R.string.forward_email, R.string.forward_email_desc, R.string.puck_email, ServiceLevel.PLUS));
        plusFeatureMap.put("SEARCH", new Feature("SEARCH", R.string.search_in_docs, R.string.search_in_docs_desc, R.string.puck_search_note, ServiceLevel.PREMIUM));
        plusFeatureMap.put("PRESENTATION", new Feature("PRESENTATION", R.string.present_notes, R.string.present_notes_desc, R.string.puck_presentation_mode, ServiceLevel.PREMIUM));
        plusFeatureMap.put("ANNOTATE_PDFS", new Feature("ANNOTATE_PDFS", R.string.annotate_pdf, R.string.annotate_pdf_desc, R.string.puck_annotate, ServiceLevel.PREMIUM));
        plusFeatureMap.put("SCAN_BIZ_CARDS", new Feature("SCAN_BIZ_CARDS", R.string.scan_business_cards, R.string.scan_business_cards_desc, R.string.puck_skittles_biz_cam, ServiceLevel.PREMIUM));
        plusFeatureMap.put("NOTE_VERSIONING", new Feature("NOTE_VERSIONING", R.string.note_history, R.string.note_history_desc, R.string.puck_note_history, ServiceLevel.PREMIUM));
        premiumFeatureMap.put("DEVICE_COUNT", new Feature("DEVICE_COUNT", R.string.unlimited_devices, R.string.unlimited_devices_desc, R.string.puck_desktop, ServiceLevel.BASIC));
        premiumFeatureMap.put("QUOTA_LEVEL", new Feature("QUOTA_LEVEL", R.string.monthly_quota, R.string.monthly_quota_desc, R.string.puck_super_size_uploads, ServiceLevel.BASIC));
        premiumFeatureMap.put("OFFLINE", new Feature("OFFLINE", R.string.access_offline, R.string.access_offline_desc, R.string.puck_offline_notebook, ServiceLevel.PLUS));
        premiumFeatureMap.put("EMAIL", new Feature("EMAIL", R.string.forward_email, R.string.forward_email_desc, R.string.puck_email, ServiceLevel.PLUS));
        premiumFeatureMap.put("SEARCH", new Feature("SEARCH", R.string.search_in_docs_premium, R.string.search_in_docs_desc, R.string.puck_search_note, ServiceLevel.PREMIUM));
        premiumFeatureMap.put("PRESENTATION", new Feature("PRESENTATION", R.string.present_notes_premium, R.string.present_notes_desc, R.string.puck_presentation_mode, ServiceLevel.PREMIUM));
        premiumFeatureMap.put("ANNOTATE_PDFS", new Feature("ANNOTATE_PDFS", R.string.annotate_pdf_premium, R.string.annotate_pdf_desc, R.string.puck_annotate, ServiceLevel.PREMIUM));
        premiumFeatureMap.put("SCAN_BIZ_CARDS", new Feature("SCAN_BIZ_CARDS", R.string.scan_business_cards_premium, R.string.scan_business_cards_desc, R.string.puck_skittles_biz_cam, ServiceLevel.PREMIUM));
        premiumFeatureMap.put("NOTE_VERSIONING", new Feature("NOTE_VERSIONING", R.string.note_history_premium, R.string.note_history_desc, R.string.puck_note_history, ServiceLevel.PREMIUM));
    }

    /**
     * Returns the basic rows for the current account and is also the source that getFeatureList
     * and serviceLevelContainsFeature use for BASIC.
     */
    public static List<Feature> getBasicFeatures() {
        List<Feature> features = CollectionUtils.copyList(basicFeatures);
        // The account is checked on every call, so unlike the rest of the static data, this filter
        // follows the account's current state.
        if (!ServiceLocator.accountManager().getAccount().getInfo().isBasicOcrEnabled()) {
            // This expects copyList to give a list separate from basicFeatures; remove(Object)
            // drops the first element equal to basicOcrFeature, which occurs once in the basic
            // list.
            features.remove(basicOcrFeature);
        }
        return features;
    }

    /**
     * Unlike the basic getter, the plus, premium and pro getters apply no filter; the per-tier
     * differences were fixed at class load.
     */
    public static List<Feature> getPlusFeatures() {
        return CollectionUtils.copyList(plusFeatures);
    }

    public static List<Feature> getPremiumFeatures() {
        return CollectionUtils.copyList(premiumFeatures);
    }

    public static List<Feature> getProFeatures() {
        return CollectionUtils.copyList(proFeatures);
    }

    /**
     * The switch picks the plus or premium map, and every other level, including PRO and BUSINESS,
     * reads basicFeatureMap. A class not among the nine keys returns null, and a null serviceLevel
     * throws NullPointerException from the enum switch.
     */
    public static Feature getFeatureByName(ServiceLevel serviceLevel, String featureClass) {
        switch (serviceLevel) {
            case PLUS:
                return plusFeatureMap.get(featureClass);
            case PREMIUM:
                return premiumFeatureMap.get(featureClass);
            default:
                return basicFeatureMap.get(featureClass);
        }
    }

    /**
     * Returns something other than AppUtils.getServiceLevel() only for a BASIC user asking about a
     * class found in plus but not in premium. With the current lists, that is only OCR_IMAGES_PDF
     * under the China-service flag. Example: (BASIC, "EMAIL") matches premium first and returns
     * the app's level; (BASIC, "OCR_IMAGES_PDF") skips premium and returns PLUS.
     */
    public static ServiceLevel getServiceLevelForFeature(ServiceLevel currentServiceLevel, String featureClass) {
        if (currentServiceLevel != ServiceLevel.BASIC) {
            return app.util.AppUtils.getServiceLevel();
        } else if (isFeatureInFeatureList(getPremiumFeatures(), featureClass)) {
            return app.util.AppUtils.getServiceLevel();
        } else if (isPlusFeature(featureClass)) {
            return ServiceLevel.PLUS;
        } else {
            return app.util.AppUtils.getServiceLevel();
        }
    }

    @ColorInt
    public static int getTierColor(@NonNull ServiceLevel serviceLevel) {
        // Resolves the color through the application context on each call; BUSINESS shares the
        // premium color, and levels not listed fall to the basic gray.
        switch (serviceLevel) {
            case PLUS:
                return ContextCompat.getColor(Evernote.getAppContext(), R.color.plus_tier_blue);
            case PREMIUM:
            case BUSINESS:
                return ContextCompat.getColor(Evernote.getAppContext(), R.color.premium_tier_green);
            case PRO:
                return ContextCompat.getColor(Evernote.getAppContext(), R.color.pro_tier_ship_gray);
            default:
                return ContextCompat.getColor(Evernote.getAppContext(), R.color.basic_tier_gray);
        }
    }

    /**
     * An empty or null class logs a warning and returns false. Otherwise this is a linear scan
     * comparing featureClass with equals, so the first matching row decides and duplicates do not
     * matter.
     */
    private static boolean isFeatureInFeatureList(List<Feature> featureList, String featureClass) {
        if (TextUtils.isEmpty(featureClass)) {
            LOG.warnWithThrowable("isFeatureInFeatureListForServiceLevel - featureClass is empty; returning false", null);
            return false;
        }

        for (Feature feature : featureList) {
            if (feature.featureClass.equals(featureClass)) {
                return true;
            }
        }
        return false;
    }

    /** A feature is highlighted in a tier whose own feature list holds its class. */
    public static boolean shouldHighlight(ServiceLevel serviceLevel, String featureClass) {
        // Passing null as the priority class skips reordering. BUSINESS and other levels outside
        // getFeatureList's switch give an empty list and so false, and for BASIC the answer also
        // depends on the account's OCR setting.
        return isFeatureInFeatureList(getFeatureList(serviceLevel, null), featureClass);
    }

    /**
     * Checks against the plus list as built at class load, including flag-dependent rows such as
     * OCR_IMAGES_PDF.
     */
    public static boolean isPlusFeature(String featureClass) {
        return isFeatureInFeatureList(getPlusFeatures(), featureClass);
    }

    /**
     * Null or empty arguments log a warning and return false. Only BASIC, PLUS and PREMIUM are
     * looked up, so PRO, BUSINESS and any other level return false even when the pro list holds
     * the class.
     */
    public static boolean serviceLevelContainsFeature(ServiceLevel serviceLevel, String featureClass) {
        if (serviceLevel == null) {
            LOG.warnWithThrowable("serviceLevelContainsFeature - serviceLevel is null; returning false", null);
            return false;
        }

        if (TextUtils.isEmpty(featureClass)) {
            LOG.warnWithThrowable("serviceLevelContainsFeature - featureClass is emptying; returning false", null);
            return false;
        }

        if (serviceLevel == ServiceLevel.BASIC) {
            return isFeatureInFeatureList(getBasicFeatures(), featureClass);
        } else if (serviceLevel == ServiceLevel.PLUS) {
            return isPlusFeature(featureClass);
        }else if (serviceLevel == ServiceLevel.PREMIUM) {
            return isFeatureInFeatureList(getPremiumFeatures(), featureClass);
        }

        return false;
    }

    public static List<Feature> getUpsellFeatures(ServiceLevel serviceLevel, @Nullable String featureClass) {
        // Example: (PREMIUM, "SEARCH") finds SEARCH in the premium list, so the upsell rows are
        // copied and SEARCH moves from index 4 to 0. With (BASIC, "SEARCH"), the basic list lacks
        // SEARCH, so the shared unmodifiable list is returned unchanged; a class absent from the
        // upsell rows leaves the copy's order as is.
        if (!TextUtils.isEmpty(featureClass) && serviceLevelContainsFeature(serviceLevel, featureClass)) {
            // Place the requested feature as the first item in the upsell list
            List<Feature> upsellFeatureList = new ArrayList<>(upsellFeatures);
            moveFeatureToTop(upsellFeatureList, featureClass);
            return upsellFeatureList;
        }

        // Callers receive the shared unmodifiable list here, so attempts to add or remove on it
        // throw UnsupportedOperationException.
        return upsellFeatures;
    }


    /**
     * Gets a fresh list for the level and moves the priority class first in place; a null priority
     * class leaves the order as built.
     */
    public static List<Feature> getFeatureList(ServiceLevel serviceLevel, String priorityFeatureClass) {
        List<Feature> featureList = null;

        // Copy all features of the given ServiceLevel, with the priority feature first
        switch (serviceLevel) {

            // A null serviceLevel throws NullPointerException from the enum switch, and levels
            // without a case leave featureList null.
            case BASIC:
                featureList = getBasicFeatures();
                moveFeatureToTop(featureList, priorityFeatureClass);
                break;
            case PLUS:
                featureList = getPlusFeatures();
                moveFeatureToTop(featureList, priorityFeatureClass);
                break;
            case PREMIUM:
                featureList = getPremiumFeatures();
                moveFeatureToTop(featureList, priorityFeatureClass);
                break;
            case PRO:
                // Reads proFeatures directly with the same call getProFeatures makes.
                featureList = CollectionUtils.copyList(proFeatures);
                moveFeatureToTop(featureList, priorityFeatureClass);
                break;
        }

        // Replaces both the unmatched-level null and an empty list with a new empty list, so
        // callers never receive null.
        if (featureList == null || featureList.isEmpty()) {
            LOG.warnWithThrowable("getAllFeaturesListForServiceLevel - featureList is empty or null; returning empty list", null);
            featureList = new ArrayList<>();
        }

        return featureList;
    }

    /**
     * Moves the specified feature to the top of the features list.
     */
    private static List<Feature> moveFeatureToTop(List<Feature> featureList, String priorityFeatureClass) {
        // A null class returns at once. An empty string matches no row, because every row's
        // featureClass is non-empty, so the list is left as is.
        if (priorityFeatureClass == null) {
            return featureList;
        }

        // Iterator.remove is used so the row can be taken out mid-scan without a
        // ConcurrentModificationException, which requires a list whose iterator supports removal.
        final Iterator<Feature> iterator = featureList.iterator();
        Feature priorityFeature = null;
        while (iterator.hasNext()) {
            final Feature next = iterator.next();
            if (next.featureClass.equals(priorityFeatureClass)) {
                iterator.remove();
                priorityFeature = next;
                // Only the first row with the class is moved; a later row with the same class
                // keeps its position.
                break;
            }
        }
        if (priorityFeature != null) {
            // Example: for plus rows [DEVICE_COUNT, QUOTA_LEVEL, SUPER_NOTE, …, EMAIL, …], the
            // priority "EMAIL" is removed from its slot and reinserted at index 0, and the other
            // rows keep their relative order. Callers rely on this in-place change and ignore the
            // return value.
            featureList.add(0, priorityFeature);
        }
        return featureList;
    }

}
