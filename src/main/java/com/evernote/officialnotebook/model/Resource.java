package com.evernote.officialnotebook.model;

import androidx.annotation.Keep;

import oe.a_2;

@Keep
public class Resource {

    @a_2("src")
    public String src;

    @a_2("hash")
    public String hash;

    @a_2("value")
    public String value;
}
