package com.evernote.ui;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

/**
 * Base activity of the app's plain (not fragment-hosting) screens.
 */
public class EvernoteActivity extends BetterActivity {

    /** The screen's toolbar; null for screens without one. */
    public Toolbar getToolbar() {
        return null;
    }

    /** The toolbar's home (back) icon was tapped: goes back. */
    public void onActionBarHomeIconClicked() {
        onBackPressed();
    }

    /** The action bar's home (up) item goes to {@link #onActionBarHomeIconClicked()}. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onActionBarHomeIconClicked();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The options menu the screen shows; 0 for none. */
    protected int getOptionMenuResId() {
        return 0;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int menuResId = getOptionMenuResId();
        if (menuResId != 0) {
            getMenuInflater().inflate(menuResId, menu);
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }
}
