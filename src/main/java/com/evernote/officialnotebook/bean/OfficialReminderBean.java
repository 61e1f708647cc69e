package com.evernote.officialnotebook.bean;

import androidx.annotation.Keep;

import java.io.Serializable;

import oe.a_2;

@Keep
public class OfficialReminderBean implements Serializable {

    @a_2("isOpenHomeDrawer")
    public boolean isOpenHomeDrawer;

    public OfficialReminderBean() {
        isOpenHomeDrawer = false;
    }
}
