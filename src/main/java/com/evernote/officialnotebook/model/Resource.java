/*
 * A Gson model for a resource, holding its src, hash and value strings under JSON keys of the same
 * names.
 */
package com.evernote.officialnotebook.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class Resource {

    @SerializedName("src")
    public String src;

    @SerializedName("hash")
    public String hash;

    @SerializedName("value")
    public String value;
}
