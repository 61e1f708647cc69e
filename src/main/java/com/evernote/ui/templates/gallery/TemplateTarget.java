package com.evernote.ui.templates.gallery;

/**
 * Where a template from the gallery goes.
 */
public final class TemplateTarget {

    public enum Type {
        NOTEBOOK,
        SPACE,
        NOTE
    }
}
