package com.evernote.officialnotebook.model;

import androidx.annotation.Keep;

import oe.a_2;

@Keep
public class ShareIconVisibility {

    @a_2("visibility")
    public boolean visibility;
}
