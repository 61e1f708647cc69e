// Stand-in for the app processes known to the maker's android arch app-start library. The manifest here declares no
// extra android:process, so the app runs in its main process alone.
package com.evernote.android.arch.appstart;

public enum AppProcess {
    MAIN
}
