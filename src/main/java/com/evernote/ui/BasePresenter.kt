package com.evernote.ui

import aq.MvpPresenter

/**
 * View must expose a stream of UiEvent; State is declared for subclasses.
 */
abstract class BasePresenter<State, UiEvent, View : UiEventView<UiEvent>> : MvpPresenter<View>()
