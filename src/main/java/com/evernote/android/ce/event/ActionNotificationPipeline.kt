package com.evernote.android.ce.event

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Shows the action notifications the editor page asks for through [factory] and passes on how the
 * user answered each, for the screen to send back to the page.
 */
class ActionNotificationPipeline(private val factory: ActionNotificationFactory) {

    private val responses = PublishSubject.create<ActionNotificationResponse>()

    fun showRequest(request: ActionNotificationRequest) {
        factory.show(request) { responses.onNext(it) }
    }

    /** The answers, one a shown request, in the order they come. */
    fun observeResponses(): Observable<ActionNotificationResponse> = responses.hide()
}
