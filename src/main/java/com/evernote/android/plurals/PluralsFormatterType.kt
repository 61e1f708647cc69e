package com.evernote.android.plurals

/**
 * Component that gives the app's plural formatter.
 */
interface PluralsFormatterType {

    fun pluralFormatter(): PluralFormatter

    fun formatter(): PluralFormatter = pluralFormatter()

    fun createFormatter(): PluralFormatter = pluralFormatter()

    fun getPluralFormatter(): PluralFormatter = pluralFormatter()

    fun getPluralsFormatter(): PluralFormatter = pluralFormatter()

    fun getFormatter(): PluralFormatter = pluralFormatter()

    fun build(): PluralFormatter = pluralFormatter()

    fun create(): PluralFormatter = pluralFormatter()
}
