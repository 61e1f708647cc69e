/*
 * Handles the install-referrer broadcast after the analytics superclass has processed it. The
 * referrer extra is URL-decoded and split into key=value pairs, and the keys in the whitelist
 * replace whatever was saved before in the "referral" preferences. The decoded string then goes to
 * the tracker. If no account is signed in, the string is re-broadcast under another action; for a
 * signed-in account that has both message and service values, an invite link is opened instead.
 * getSavedReferral reads the same preferences back through the same key list, and getDeviceName
 * maps the device code to an alias.
 */
package com.evernote.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.client.tracker.Tracker;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.worker.BuildInfo;
import broadcast.Broadcaster;
import logging.TaggedLogger;
import text2.LayoutUtils;

public class ReferralTrackingReceiver extends CampaignTrackingReceiver
{
    protected static final TaggedLogger LOG = TaggedLogger.forClass(ReferralTrackingReceiver.class);
    /**
     * Whitelist of parameter names: only these are stored by the handler and read back by
     * getSavedReferral, and any other pair in the referrer is parsed but dropped.
     */
    public static final String[] REFERRAL_PARAM_KEYS = new String[]{"utm_source", "utm_medium", "utm_term", "utm_content", "utm_campaign", "message", "service", "tid"};

    /**
     * Maps exact device codes to an alias; the HashMap lookup is case-sensitive, so a code must
     * match a key character for character to get "lg-g4".
     */
    private static final Map<String, String> DEVICE_ALIASES = Collections.unmodifiableMap(new HashMap<String, String>()
    {
        {
            // LG G4
            put("LG-F800K", "lg-g4");
            put("LG-F800L", "lg-g4");
            put("LG-F800S", "lg-g4");
            put("LG-US996", "lg-g4");
            put("LG-H918TN", "lg-g4");
            put("LG-H915", "lg-g4");
            put("LG-H990N", "lg-g4");
            put("LG-H990TR", "lg-g4");
            put("LG-H990ds", "lg-g4");
            put("LG-H990", "lg-g4");
        }
    });

    /**
     * Returns defaultDevice when the feature check is off; otherwise returns the alias for the
     * device code, or null when that code has no entry. Example: with the check on, code "LG-H915"
     * gives "lg-g4" and code "X" gives null.
     */
    public static String getDeviceName(String defaultDevice)
    {
        String deviceName = Build.DEVICE;

        // A non-null override preference replaces the real device code only while test overrides
        // are enabled, and it still goes through the alias lookup below.
        if (ServiceLocator.features().isTestOverrideEnabled())
        {
            String abDeviceName = Pref.ABTestSettings.DEVICE_OVERRIDE.value();
            if (abDeviceName != null) {
                deviceName = abDeviceName;
            }
        }

        return Evernote.isFeatureEnabled() ? DEVICE_ALIASES.get(deviceName) : defaultDevice;
    }

    private void handleReferrerIntent(Context context, Intent intent)
    {
        LOG.infoWithThrowable("ReferralTrackingReceiver: receiver called", null);
        BuildInfo.init(context.getApplicationContext());

        // Reading the extras makes a malformed bundle fail here instead of later on.
        try {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                extras.containsKey(null);
            }
        } catch (Exception e) {
            LOG.errorWithThrowable("ReferralTrackingReceiver: Android security issue", null);
            return;
        }

        // Filled from the decoded referrer with every pair, not only the whitelisted ones.
        Map<String, String> referralParams = new HashMap<>();

        // Any other action ends here with nothing stored, tracked or broadcast.
        if (!"com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            LOG.errorWithThrowable(LayoutUtils.newBuilder("ReferralTrackingReceiver: Intent not correct:").append(intent.getAction()).toString(), null);
            return;
        }
        String rawReferrerString = intent.getStringExtra("referrer");

        // Null and empty referrers are both rejected.
        if (TextUtils.isEmpty(rawReferrerString)) {
            LOG.errorWithThrowable("ReferralTrackingReceiver: No referral specified", null);
            return;
        }

        String referrerString;
        try {
            // The whole string is decoded once before splitting, so an encoded referrer such as
            // utm_source%3Da%26utm_medium%3Db becomes utm_source=a&utm_medium=b and splits into
            // two pairs.
            referrerString = URLDecoder.decode(rawReferrerString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LOG.errorWithThrowable("ReferralTrackingReceiver: Invalid referral encoding: " + rawReferrerString, null);
            return;
        }

        // com.android.vending.INSTALL_REFERRER delivers referral params in the following format:
        // utm_source=source&utm_medium=medium&utm_term=term&utm_content=content&utm_campaign=campaign&tid=tracking_id

        for (String param : referrerString.split("&")) {
            // A pair with no '=' or an empty value, such as "a=", gives one element and is
            // skipped. values[1] runs from the first '=' to any second one, so a=b=c stores a ->
            // b, and a later duplicate key overwrites an earlier one.
            String values[] = param.split("=");
            if (values != null && values.length > 1) {
                referralParams.put(values[0], values[1]);
            }
        }

        // Storing all the referral params in shared preferences

        SharedPreferences.Editor sp = context.getSharedPreferences("referral", Context.MODE_PRIVATE).edit().clear();

        // The editor was cleared first, so after commit the preferences hold only the whitelisted
        // keys from this referrer, and keys saved by an earlier referrer but absent now are
        // removed.
        for (String key : REFERRAL_PARAM_KEYS) {
            String value = referralParams.get(key);
            if (value != null) {
                LOG.infoWithThrowable(LayoutUtils.concatFour("ReferralTrackingReceiver: referral params ", key, " = ", value), null);
                sp.putString(key, value);
            }
        }
        // commit writes synchronously, so the values are stored before the tracker call and the
        // broadcast below run.
        sp.commit();
        LOG.infoWithThrowable("ReferralTrackingReceiver: referral params saved in preference", null);

        Tracker.trackInstallReferrer(context, true, referrerString);

        // With no signed-in account, the decoded referrer is re-broadcast under a separate action
        // with the same "referrer" extra, and no invite link is opened.
        if (!ServiceLocator.accountManager().isLoggedIn()) {
            LOG.debugWithThrowable("Logged out", null);
            Intent installReferrer = new Intent("com.obnevio.action.INSTALL_REFERRER");
            installReferrer.putExtra("referrer", referrerString);
            Broadcaster.send(context, installReferrer);
            LOG.debugWithThrowable("ACTION_PLAYSTORE_INSTALL_REFERRER broadcast sent", null);
        } else {
            LOG.debugWithThrowable("Logged in", null);

            String m = referralParams.get("message");
            String s = referralParams.get("service");

            // Both message and service must be non-empty; their decoded values are formatted into
            // the link as they are.
            if (!TextUtils.isEmpty(m) && !TextUtils.isEmpty(s)) {
                String url = String.format("evernotemsg://invite/?s=%s&m=%s", s, m);
                context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)).addFlags(268435456));
            }
        }
    }

    /**
     * Returns null rather than an empty map when none of the whitelisted keys is saved, so callers
     * must null-check.
     */
    @Nullable
    public static Map<String, String> getSavedReferral(Context context) {
        Map<String, String> referralParams = new HashMap<>();

        SharedPreferences sp = context.getSharedPreferences("referral", Context.MODE_PRIVATE);

        for (String key : REFERRAL_PARAM_KEYS) {
            String value = sp.getString(key, null);
            if (value != null) {
                referralParams.put(key, value);
            }
        }

        if (referralParams.size() == 0) {
            referralParams = null;
        }

        return referralParams;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        super.onReceive(context, intent); // Lets the Google Analytics receiver handle the campaign first

        try {
            // Any exception from the handler is logged and swallowed so it does not escape
            // onReceive; steps already done, such as committed preferences, stay in place.
            handleReferrerIntent(context, intent);
        } catch (Exception e) {
            LOG.errorWithThrowable("Receiver crashed", e);
        }
    }
}
