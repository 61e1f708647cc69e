package com.evernote.ui.templates.gallery

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.provider2.DataSource2
import app.template.TemplateRepository
import app.template.TemplateUrlProvider
import cetemplate.TemplateType
import com.evernote.android.ce.event.ActionNotificationRequest
import com.evernote.android.ce.event.ActivateAppCeEvent
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.CeOpenLinkParser
import com.evernote.android.ce.event.ConfirmAlertRequest
import com.evernote.android.ce.event.FormDialogRequest
import com.evernote.android.ce.event.OptionsPopupRequest
import com.evernote.android.ce.event.messageId
import com.evernote.android.ce.javascript.initializers.NoteData
import com.evernote.client.AbstractAccount
import com.google.gson.Gson
import editor.EditorManager
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

/**
 * The template gallery's state: the page to load, and the screen actions the page's events ask
 * for. It observes the bridge events ([TemplateGalleryEvent]) and emits [uiEvents].
 */
class TemplateGalleryViewModel(
        private val templateUrlProvider: TemplateUrlProvider,
        private val noteData: NoteData,
        private val openLinkParser: CeOpenLinkParser = CeOpenLinkParser()
) : ViewModel(), Observer<TemplateGalleryEvent>, Disposable {

    /**
     * The parts [TemplateGalleryViewModelFactory] hands over. The gallery's state needs the link
     * parser, the template URLs and the note of them; the page lists the templates and the screen
     * applies them, so the template repository, data source, presenter, editor manager and account
     * do no work here.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(
            openLinkParser: CeOpenLinkParser,
            templateRepository: TemplateRepository,
            dataSource: DataSource2,
            presenter: TemplateGalleryPresenter,
            editorManager: EditorManager,
            templateUrlProvider: TemplateUrlProvider,
            account: AbstractAccount,
            noteData: NoteData
    ) : this(templateUrlProvider, noteData, openLinkParser)

    private val gson = Gson()

    private val uiEventSubject = PublishSubject.create<TemplateGalleryUiEvent>()

    @Volatile
    private var upstream: Disposable? = null

    fun uiEvents(): Observable<TemplateGalleryUiEvent> = uiEventSubject.hide()

    /**
     * The page to load: the gallery of [templateType] at the template base URL, in the dark or
     * light theme, for the note of [noteData].
     */
    fun templateData(isDarkTheme: Boolean, templateType: TemplateType): String =
            Uri.parse(templateUrlProvider.getTemplateBaseUrl()).buildUpon()
                    .appendQueryParameter("type", templateType.name.lowercase())
                    .appendQueryParameter("theme", if (isDarkTheme) "dark" else "light")
                    .apply { noteData.guid?.let { appendQueryParameter("noteGuid", it) } }
                    .build()
                    .toString()

    override fun onSubscribe(d: Disposable) {
        upstream = d
    }

    override fun onNext(event: TemplateGalleryEvent) {
        when (event) {
            is TemplateGalleryEvent.BridgeEventReceived -> toAction(event.event.name, event.event.payload)
                    ?.let { uiEventSubject.onNext(TemplateGalleryUiEvent(it)) }
        }
    }

    // Events of other names (the host's, ones the gallery does not handle) ask for no action.
    private fun toAction(name: String, payload: String?): TemplateGalleryUiEvent.Action? = when (name) {
        messageId(OpenUrlEvent::class.java) ->
            openLinkParser.parse(payload)?.let { TemplateGalleryUiEvent.Action.OpenUrl(it) }
        messageId(OptionsPopupRequest::class.java) ->
            TemplateGalleryUiEvent.Action.ShowOptionsPopup(parse(payload, OptionsPopupRequest::class.java))
        messageId(FormDialogRequest::class.java) ->
            TemplateGalleryUiEvent.Action.ShowFormDialog(parse(payload, FormDialogRequest::class.java))
        messageId(ActivateAppCeEvent::class.java) ->
            TemplateGalleryUiEvent.Action.ActivateApp(parse(payload, ActivateAppCeEvent::class.java))
        messageId(ActionNotificationRequest::class.java) ->
            TemplateGalleryUiEvent.Action.ShowActionNotification(parse(payload, ActionNotificationRequest::class.java))
        messageId(ConfirmAlertRequest::class.java) ->
            TemplateGalleryUiEvent.Action.ShowConfirmAlert(parse(payload, ConfirmAlertRequest::class.java))
        messageId(CloseEvent::class.java) -> TemplateGalleryUiEvent.Action.Close
        messageId(ShowTierCarouselEvent::class.java) ->
            TemplateGalleryUiEvent.Action.ShowTierCarousel(parse(payload, ShowTierCarouselEvent::class.java))
        messageId(ApplyPersonalTemplateEvent::class.java) ->
            TemplateGalleryUiEvent.Action.ApplyPersonalTemplate(parse(payload, ApplyPersonalTemplateEvent::class.java))
        messageId(PurchaseEvent::class.java) ->
            TemplateGalleryUiEvent.Action.Purchase(parse(payload, PurchaseEvent::class.java))
        messageId(ApplyTemplateEvent::class.java) ->
            parse(payload, ApplyTemplateEvent::class.java).templateId?.let { TemplateGalleryUiEvent.Action.ApplyTemplate(it) }
        else -> null
    }

    private fun <T : CeEvent> parse(payload: String?, type: Class<T>): T =
            gson.fromJson(payload ?: "{}", type)

    override fun onError(e: Throwable) {
        ErrorLogConsumer.accept(e)
    }

    override fun onComplete() {
        upstream = null
    }

    override fun dispose() {
        upstream?.dispose()
        upstream = null
    }

    override fun isDisposed(): Boolean = upstream?.isDisposed ?: true

    /** Makes the gallery's view model from the account's template URLs and the note. */
    class Factory(
            private val templateUrlProvider: TemplateUrlProvider,
            private val noteData: NoteData
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
                TemplateGalleryViewModel(templateUrlProvider, noteData) as T
    }
}
