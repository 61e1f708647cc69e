package com.evernote.ui.templates.gallery

/**
 * The presenter of the gallery's older dagger setup, made by [TemplateGalleryPresenterFactory].
 * The running gallery keeps its screen state in [TemplateGalleryViewModel]; nothing calls
 * members of this class, so it has none.
 */
class TemplateGalleryPresenter
