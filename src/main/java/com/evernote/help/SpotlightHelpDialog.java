package com.evernote.help;

import android.app.Activity;
import android.view.View;

/**
 * A tutorial dialog that points at a spotlighted view with its body text alone; the title shows
 * only when showTitle is set.
 */
public class SpotlightHelpDialog extends TutorialDialog {

    public SpotlightHelpDialog(Activity activity, HelpChecklistManager.HelpListener listener, boolean showTitle) {
        super(activity, listener);
        if (!showTitle) {
            findViewById(com.obnevio.eldaren.R.id.help_title).setVisibility(View.GONE);
        }
    }
}
