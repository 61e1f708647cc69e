package com.evernote.android.plurals

/**
 * Component that gives the app's plural formatter.
 */
interface PluralsFormatterType {

    fun pluralFormatter(): PluralFormatter
}
