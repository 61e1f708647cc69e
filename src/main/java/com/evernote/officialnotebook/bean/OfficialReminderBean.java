/*
 * A Serializable Gson model holding one flag, isOpenHomeDrawer, which the constructor sets to
 * false.
 */
package com.evernote.officialnotebook.bean;

import androidx.annotation.Keep;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

@Keep
public class OfficialReminderBean implements Serializable {

    @SerializedName("isOpenHomeDrawer")
    public boolean isOpenHomeDrawer;

    public OfficialReminderBean() {
        isOpenHomeDrawer = false;
    }
}
