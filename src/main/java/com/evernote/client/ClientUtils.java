package com.evernote.client;

import com.evernote.ui.helper.SessionHelper;
import com.evernote.util.ServiceLocator;

/**
 * The service switch of internal builds on the landing screen: signs in to the China service or
 * to the international one, as the bootstrap answer names them.
 */
public final class ClientUtils {

    public static final String CHINA_SERVICE = "Evernote-China";
    private static final String INTERNATIONAL_SERVICE = "Evernote";

    private ClientUtils() {
    }

    /** Only internal builds switch, and only before any account is signed in. */
    public static boolean canToggleService() {
        return ServiceLocator.features().isInternalBuild() && !ServiceLocator.accountManager().isLoggedIn();
    }

    /** Switches the session to the other service. */
    public static void toggleService() {
        SessionHelper session = SessionHelper.getInstance();
        SessionHelper.ServiceInfo current = session.getService();
        boolean china = current != null && CHINA_SERVICE.equals(current.getName());
        session.setService(new SessionHelper.ServiceInfo(china ? INTERNATIONAL_SERVICE : CHINA_SERVICE));
    }
}
