/*
 * Pairs nullable black and white lists of websites.
 */
package com.obnevio.eldaren.clip

data class WebsiteData(val blackWebsite: List<String>?, val whiteWebsite: List<String>?)
