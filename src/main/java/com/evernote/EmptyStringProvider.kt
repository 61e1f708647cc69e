/*
 * Supplies an empty string as the default value; only this module can construct one.
 */
package com.evernote

import app.provider2.DefaultValueProvider

class EmptyStringProvider internal constructor() : DefaultValueProvider {
    override fun getDefaultValue(): String {
        return ""
    }
}
