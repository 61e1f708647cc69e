/*
 * Base MVP presenter type whose view must expose a stream of UiEvent values.
 */
package com.evernote.ui

import mvp.MvpPresenter

abstract class BasePresenter<State, UiEvent, View : UiEventView<UiEvent>> : MvpPresenter<View>()
