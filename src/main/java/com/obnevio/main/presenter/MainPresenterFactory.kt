/*
 * Returns a new MainPresenter whatever model class is asked for, so callers must ask for
 * MainPresenter.
 */
package com.obnevio.main.presenter

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** Makes the main screen's [MainPresenter]. */
class MainPresenterFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = MainPresenter() as T
}
