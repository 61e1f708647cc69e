package com.evernote.ui;

import com.evernote.PreferenceHelper;
import com.evernote.util.ServiceLocator;

/**
 * Settings of the marketing promotions: the user's switch for them, on unless turned off.
 */
public class PromotionPreferenceFragment extends EvernotePreferenceFragment {

    /** Default-preferences key of the user's promotion switch. */
    public static final String KEY_PROMOTION_ENABLED = "PROMOTION_ENABLED";

    /** @return whether the user lets promotions show */
    public static boolean isPromotionEnabled() {
        return PreferenceHelper.getDefaultPreferences().getBoolean(KEY_PROMOTION_ENABLED, true);
    }

    /** @return whether a promotion may be offered: the switch is on and the account is not premium */
    public static boolean isPromotionAvailable() {
        return isPromotionEnabled() && !ServiceLocator.defaultAccount().info().isPremium();
    }
}
