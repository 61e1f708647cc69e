/*
 * A Gson model for a note's title, ENML body and notebook GUID, keyed by the matching JSON names.
 */
package com.evernote.officialnotebook.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class NoteInfo {

    @SerializedName("title")
    public String title;

    @SerializedName("enml")
    public String enml;

    @SerializedName("notebookGuid")
    public String notebookGuid;
}
