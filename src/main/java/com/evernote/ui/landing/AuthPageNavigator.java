/*
 * Declares the page switches a login host offers: login, registration, mobile and WeChat
 * mobile-creation pages.
 */
package com.evernote.ui.landing;

public interface AuthPageNavigator {

    void showLoginPage(boolean inflate, boolean showWeChatItem, boolean showGoogleItem, boolean showSocialButtons, boolean clear);

    void showWechatCreateWithMobilePage();

    void showRegistrationPage(boolean clear);

    void showMobilePage();
}
