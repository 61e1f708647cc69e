/*
 * A Gson model holding one integer count read from the resourceAmount JSON key.
 */
package com.evernote.officialnotebook.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class ResourceAmount {

    @SerializedName("resourceAmount")
    public int resourceAmount;
}
