package com.evernote.ui

import aq.MvpView
import vo.t_2

/**
 * MVP view whose UI events are read through getUiEvents.
 */
interface UiEventView<UiEvent> : MvpView {

    fun getUiEvents(): t_2<UiEvent>
}
