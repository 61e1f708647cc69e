/*
 * Declares what a host exposes about email lists, bootstrap info, its error and registration URLs.
 */
package com.evernote.ui.landing;

public interface BootstrapHost {

    String getUsedEmailList();

    String getDeviceEmailList();

    void getBootstrapInfo();

    boolean hasValidBootstrapInfo();

    void requestRegistrationUrls();

    String getBootstrapError();

}
