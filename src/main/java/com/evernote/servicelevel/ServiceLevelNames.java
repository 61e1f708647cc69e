/*
 * Turns a service level into the name the screens show, looked up in the app's strings through the
 * application context.
 */
package com.evernote.servicelevel;

import com.evernote.Evernote;
import com.obnevio.eldaren.R;

import tiers.ServiceLevel;

/** The names the screens show for the service levels. */
public final class ServiceLevelNames {
    private ServiceLevelNames() {
    }

    public static String getName(ServiceLevel level) {
        int res;
        // A null level throws NullPointerException here.
        switch (level) {
            case PLUS:
                res = R.string.plus;
                break;
            case PREMIUM:
                res = R.string.premium;
                break;
            case BUSINESS:
                res = R.string.business;
                break;
            case PRO:
                res = R.string.pro;
                break;
            // Any level not named above falls back to the basic name.
            default:
                // PLUS_MINUS counts as basic.
                res = R.string.basic;
                break;
        }
        return Evernote.getAppContext().getString(res);
    }
}
