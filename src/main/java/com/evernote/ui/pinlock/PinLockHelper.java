package com.evernote.ui.pinlock;

import android.content.Context;
import android.os.SystemClock;

import com.evernote.Evernote;
import com.evernote.PreferenceHelper;

/**
 * State of the app's PIN lock. The PIN hash is kept under "PIN" and the switch under
 * "PIN_ENABLED" in the package preferences.
 */
public final class PinLockHelper {

    /**
     * Flows that leave the app for a while (camera, store purchase) and may come back without the
     * PIN being asked again within their grace period.
     */
    public enum PinLockBonus {
        CAMERA_PROCESS(60_000L),
        TSD_PURCHASE(300_000L);

        final long graceMillis;

        PinLockBonus(long graceMillis) {
            this.graceMillis = graceMillis;
        }
    }

    /**
     * Elapsed-realtime until which no PIN is asked.
     */
    private static volatile long graceUntil;

    private PinLockHelper() {
    }

    public static boolean isPinSet(Context context) {
        return PreferenceHelper.getPackagePreferences(context).getString("PIN", null) != null;
    }

    /**
     * @return true when the user turned the PIN lock on and a PIN is stored
     */
    public static boolean isFeatureEnabled() {
        Context context = Evernote.getAppContext();
        return PreferenceHelper.getPackagePreferences(context).getBoolean("PIN_ENABLED", false) && isPinSet(context);
    }

    public static void addBonusGracePeriod(PinLockBonus bonus) {
        graceUntil = Math.max(graceUntil, SystemClock.elapsedRealtime() + bonus.graceMillis);
    }

    /**
     * @return true while a grace period given by {@link #addBonusGracePeriod} lasts
     */
    public static boolean isInGracePeriod() {
        return SystemClock.elapsedRealtime() < graceUntil;
    }
}
