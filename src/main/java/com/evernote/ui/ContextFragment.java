package com.evernote.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import com.evernote.client.ServerUrls;
import com.evernote.context.ContextEducationCard;
import com.evernote.context.NoteContextContainer;
import com.obnevio.eldaren.R;

/**
 * The context of a note: cards of related notes under it, shown by {@link ContextResultsRunnable}
 * once a request has its results.
 */
public class ContextFragment extends BetterFragment<BetterFragmentActivity> {

    /** The dialog that introduces the context cards, shown once. */
    static final int DIALOG_CONTEXT_FEATURE = 5776;

    /** The list the cards are shown in. */
    NoteContextContainer contextContainer;

    /** The listener of the education card; held here because the card holds it only weakly. */
    ContextEducationCard.Listener educationCardListener;

    /** Shown while the request runs. */
    View loadingView;

    /** Opens the help page on the context cards. */
    void showLearnMore() {
        startActivity(WebActivity.createUrlIntent(mActivity, ServerUrls.getInstance().getWebEndpoint() + "/help/context"));
    }

    @Override
    public Dialog buildDialog(int id) {
        if (id == DIALOG_CONTEXT_FEATURE) {
            return new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.context_feature)
                    .setMessage(R.string.context_description)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }
        return super.buildDialog(id);
    }
}
