package com.evernote.android.edam;

import android.content.Context;

import androidx.annotation.Nullable;

/**
 * How note content (ENML) is turned into HTML for a page outside the app (see notehtml.NoteHtmlFetcher).
 * The meaning of the three options is the chosen reading of the callers' (context, null, false, null).
 */
public class EdamConfig {

    public final Context context;
    /** Where the resources' data is served, the resource hash appended; null: each resource shows its type's icon. */
    @Nullable
    public final String resourceBaseUrl;
    /** Type icons at actual size rather than thumbnail size. */
    public final boolean actualSizeIcons;
    /** A style for the note's root element; null: none. */
    @Nullable
    public final String style;

    public EdamConfig(Context context, @Nullable String resourceBaseUrl, boolean actualSizeIcons, @Nullable String style) {
        this.context = context;
        this.resourceBaseUrl = resourceBaseUrl;
        this.actualSizeIcons = actualSizeIcons;
        this.style = style;
    }
}
