/*
 * MVP view contract that exposes user interface events as an RxJava Observable.
 */
package com.evernote.ui

import mvp.MvpView
import io.reactivex.Observable

interface UiEventView<UiEvent> : MvpView {

    fun getUiEvents(): Observable<UiEvent>
}
