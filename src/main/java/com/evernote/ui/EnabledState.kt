/*
 * Three states for an item: enabled, disabled, or enabled but not selectable.
 */
package com.evernote.ui

enum class EnabledState {
    ENABLED,

    DISABLED,

    ENABLED_NOT_SELECTABLE,
}
