package com.evernote.ui.landing;

import android.os.Bundle;

import com.evernote.ui.ENActivity;
import com.obnevio.eldaren.R;

/**
 * Prompt that asks the user to update the app: "update" opens the app store, "later" closes the
 * prompt.
 */
public class AppUpdateActivity extends ENActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_update_activity);
        findViewById(R.id.app_update_install).setOnClickListener(new AppUpdateInstallListener(this));
        findViewById(R.id.app_update_close).setOnClickListener(new AppUpdateCloseListener(this));
    }
}
