/*
 * On click, shows the paywall feature dialog for the AI channel, using the fragment's child
 * fragment manager so that fragment, not its activity, manages the dialog.
 */
package com.evernote.ui.tiers;

import android.view.View;

import com.obnevio.paywall.dialog.FeatureDialog;
import com.obnevio.paywall.model.FeatureInfo;

class FeatureDialogClickListener implements View.OnClickListener {

    final TierExplanationFragment fragment;

    FeatureDialogClickListener(TierExplanationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        FeatureDialog.showFeatureDialog(fragment.getChildFragmentManager(), FeatureInfo.Channel.AI);
    }
}
