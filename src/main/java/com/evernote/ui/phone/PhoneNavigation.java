package com.evernote.ui.phone;

import com.obnevio.main.activity.MainActivity;

/** The phone layout's top screens and the activity that shows each. */
public enum PhoneNavigation {
    Home(MainActivity.class);

    private final Class<?> activityClass;

    PhoneNavigation(Class<?> activityClass) {
        this.activityClass = activityClass;
    }

    public Class<?> getActivityClass() {
        return activityClass;
    }
}
