package com.evernote.ui.long_image.theme

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** Theme chosen for the long image, shared by the preview screen's fragments; null for none. */
class ThemeViewModel : ViewModel() {
    val selectedTheme = MutableLiveData<ThemeItem?>()
}
