package com.evernote.ui.templates.gallery;

import mo.ObjectProvider;

public final class TemplateGalleryPresenterFactory implements ObjectProvider {
    /**
     * One shared factory; each get() returns a new presenter.
     */
    private static final TemplateGalleryPresenterFactory instance = new TemplateGalleryPresenterFactory();

    @Override
    public Object get() {
        return new TemplateGalleryPresenter();
    }

    public static TemplateGalleryPresenterFactory getInstance() {
        return instance;
    }
}
