// Stand-in for the maker's android arch app-start library's AppStartComponent: the component that hands out the
// AppStartManager.
package com.evernote.android.arch.appstart;

public interface AppStartComponent {
    AppStartManager appStartManager();
}
