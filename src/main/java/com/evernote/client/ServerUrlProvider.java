package com.evernote.client;

import com.evernote.ui.helper.ServiceHostProvider;
import com.evernote.util.ServiceLocator;

/**
 * The base URL of the service: the signed-in account's service URL, else the one of the service host
 * ({@link ServiceHostProvider}).
 */
public final class ServerUrlProvider {

    private static final ServerUrlProvider INSTANCE = new ServerUrlProvider();

    private ServerUrlProvider() {
    }

    public static ServerUrlProvider getInstance() {
        return INSTANCE;
    }

    public String getServiceUrl() {
        if (ServiceLocator.accountManager().isLoggedIn()) {
            return ServiceLocator.accountManager().getAccount().info().getServiceUrl();
        }
        return EvernoteService.getUrlPrefix() + ServiceHostProvider.getInstance().getHost();
    }
}
