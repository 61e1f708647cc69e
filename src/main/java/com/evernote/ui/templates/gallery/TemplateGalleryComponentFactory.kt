package com.evernote.ui.templates.gallery

/** Gives the builder of a [TemplateGalleryComponent]; the application's component is one. */
interface TemplateGalleryComponentFactory {
    fun componentBuilder(): TemplateGalleryComponent.Builder
}
