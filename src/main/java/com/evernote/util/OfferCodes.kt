package com.evernote.util

import android.content.Context
import com.evernote.Evernote
import com.evernote.PreferenceHelper

/**
 * The offer code (the place in the app that led to a purchase or share) last given for each
 * tracked action, kept in the package preferences so a purchase finished later still reports it.
 */
object OfferCodes {

    private const val KEY_PREFIX = "offer_code_"

    /** The action that an upgrade purchase reports its offer code under. */
    private const val UPGRADE_ACTION = "action.tracker.upgrade_to_premium"

    @JvmStatic
    fun put(context: Context, offerCode: String?, action: String) {
        PreferenceHelper.getPackagePreferences(context).edit().putString(KEY_PREFIX + action, offerCode).apply()
    }

    @JvmStatic
    fun get(context: Context, action: String): String? =
        PreferenceHelper.getPackagePreferences(context).getString(KEY_PREFIX + action, null)

    /** Keeps the offer code of an upgrade purchase about to start. */
    @JvmStatic
    fun saveOfferCode(offerCode: String?) = put(Evernote.getAppContext(), offerCode, UPGRADE_ACTION)
}
