/*
 * Singleton factory whose get builds a new TemplateGalleryPresenter on every call, while
 * getInstance always returns the same factory object.
 */
package com.evernote.ui.templates.gallery;

import dagger.internal.Factory;

public final class TemplateGalleryPresenterFactory implements Factory {
    private static final TemplateGalleryPresenterFactory instance = new TemplateGalleryPresenterFactory();

    @Override
    public Object get() {
        return new TemplateGalleryPresenter();
    }

    public static TemplateGalleryPresenterFactory getInstance() {
        return instance;
    }
}
