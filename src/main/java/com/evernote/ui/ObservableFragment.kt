package com.evernote.ui

import android.os.Bundle
import mvi.MviPresenter

/**
 * A fragment backed by an [MviPresenter]: the presenter is made in onCreate and takes its intents from this
 * fragment between onStart and onStop.
 */
abstract class ObservableFragment : EvernoteFragment() {

    lateinit var presenter: MviPresenter
        private set

    /** Creates the presenter backing this screen. */
    protected abstract fun createPresenter(): MviPresenter

    /** Called once the presenter has been created. */
    protected open fun onPresenterReady() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = createPresenter()
        onPresenterReady()
    }

    override fun onStart() {
        super.onStart()
        presenter.attachView(this)
    }

    override fun onStop() {
        presenter.detachView()
        super.onStop()
    }
}
