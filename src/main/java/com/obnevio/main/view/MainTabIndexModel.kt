package com.obnevio.main.view

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

/** The index of the main tab showing (0 home, 1 search, 2 discovery, 3 mine), shared by the main screen and its tabs. */
class MainTabIndexModel(application: Application) : AndroidViewModel(application) {
    val tabIndex = MutableLiveData<Int>()
}
