/*
 * Pairs a subscription value that may be null with a required SKU.
 */
package com.evernote.messages

internal data class SubscriptionInfo(val subscription: String?, val sku: String)
