package com.evernote.constants

import app.config.ConfigManager

/**
 * The app's fixed addresses and keys.
 */
object EvernoteConstants {

    /** The note service's address (the production host). */
    @JvmField
    val DEFAULT_SERVICE_URL: String = "https://" + d2.ServiceEnvironment.PROD.serviceHost

    /** The legal privacy page under the site [baseUrl] (a marketing or landing address). */
    @JvmStatic
    fun getLegalPrivacyUrl(baseUrl: String): String = baseUrl.trimEnd('/') + "/legal/privacy.php"

    /** The terms of service page under the site [baseUrl]. */
    @JvmStatic
    fun getTermsOfServiceUrl(baseUrl: String): String = baseUrl.trimEnd('/') + "/legal/tos.php"

    /**
     * Fills the registration disclaimer [template] with the legal pages under [baseUrl]; null takes the configured
     * "landing_disclaimer_url", as the privacy dialog does.
     */
    @JvmStatic
    fun formatDisclaimer(template: String, baseUrl: String?): String {
        val base = baseUrl ?: ConfigManager.getInstance().getConfig("landing_disclaimer_url", "https://www.app.example")
        val terms = getTermsOfServiceUrl(base)
        val privacy = getLegalPrivacyUrl(base)
        // Reading chosen: the placeholders take the terms and privacy page URLs in turn.
        return String.format(template, terms, privacy, terms, privacy)
    }

    /** The commerce service's web prices of [priceIds] for the user [userId], under [commerceUrl]. */
    @JvmStatic
    fun getWebPricesUrl(userId: Long, priceIds: Array<String>, commerceUrl: String): String =
        commerceUrl.trimEnd('/') + "/prices?userId=" + userId + priceIds.joinToString("") { "&priceId=$it" }
}
