package com.obnevio.main.presenter

import androidx.lifecycle.ViewModel

/** State of the main screen kept across configuration changes. */
class MainPresenter : ViewModel()
