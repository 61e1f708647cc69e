package com.evernote.ui.long_image.theme

/** The "no theme" entry at the head of the theme list; [isSelected] when no theme is chosen. */
class EmptyThemeItem(var isSelected: Boolean = false)
