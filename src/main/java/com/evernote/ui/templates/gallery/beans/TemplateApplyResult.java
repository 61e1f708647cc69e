package com.evernote.ui.templates.gallery.beans;

import java.io.Serializable;

/**
 * What applying a template made, handed back from the template gallery in its result intent.
 */
public abstract class TemplateApplyResult implements Serializable {
}
