package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

/**
 * The note a public-note detail page shows, as its script hands it over.
 */
@Keep
public class BlogNote {

    public NoteFeedsItem blogNote;
}
