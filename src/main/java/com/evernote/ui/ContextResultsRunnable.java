/*
 * Builds and shows context suggestion cards once a context request has finished. The request's
 * results become suggestions and then cards, and a one-time education card is added until a stored
 * flag marks it as seen. Everything goes to the fragment's context container, a first-use dialog
 * may be shown once, and the loading view is hidden last. Both the education card and the dialog
 * rely on stored markers, so they keep appearing on later runs until marked.
 */
package com.evernote.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.evernote.PreferenceHelper;
import com.evernote.client.tracker.Tracker;
import com.evernote.context.ContextCard;
import com.evernote.context.ContextCardFactory;
import com.evernote.context.ContextEducationCard;
import com.evernote.context.ContextPreferences;
import com.evernote.context.ContextSuggestion;
import com.evernote.context.NoteContextContainer;
import com.evernote.help.HelpPrefs;
import com.obnevio.eldaren.R;

import java.util.ArrayList;

import contextapi.ContextRequest;

class ContextResultsRunnable implements Runnable {
  final ContextFragment fragment;
  final ContextRequest request;

  ContextResultsRunnable(ContextFragment fragment, ContextRequest request) {
    this.fragment = fragment;
    this.request = request;
  }

  @Override
  public void run() {
    Tracker.trackEvent("context", "context_result_displayed", "context_results_shown");
    ArrayList<ContextSuggestion> contextSuggestions = ContextSuggestion.fromResult(fragment.getAccount(), request);
    ArrayList<ContextCard> cards = ContextCardFactory.createCards(fragment.mActivity, fragment.contextContainer, contextSuggestions);

    ContextEducationCard eduCard;
    String key = "DID_SHOW_CONTEXT_EDUCATION_KEY";
    // The getInstance result is not used; the flag is read through PreferenceHelper under the same
    // key that both listener callbacks write.
    ContextPreferences.getInstance();
    if (!PreferenceHelper.getBoolean2(key, false)) {
      Context context = fragment.mActivity;
      NoteContextContainer container = fragment.contextContainer;

      // Inflated with attachToRoot false, so the card takes the container's layout params without
      // being added to the container here.
      eduCard = (ContextEducationCard) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
              inflate(R.layout.context_education_card, container, false);
      eduCard.prepareForDisplay(context, false);

      // Both callbacks write the flag as true, so the education card is offered only until it is
      // dismissed or Learn more is tapped.
      fragment.educationCardListener = new ContextEducationCard.Listener() {

        @Override
        public void onDismiss() {
          if (fragment.contextContainer != null) fragment.contextContainer.removeEducationCard();
          ContextPreferences.getInstance();
          PreferenceHelper.writeBoolean("DID_SHOW_CONTEXT_EDUCATION_KEY", true);
        }

        @Override
        public void onLearnMore() {
          ContextPreferences.getInstance();
          PreferenceHelper.writeBoolean("DID_SHOW_CONTEXT_EDUCATION_KEY", true);
          fragment.showLearnMore();
        }
      };
      eduCard.setInterface(fragment.educationCardListener);
    } else {
      eduCard = null;
    }

    ContextPreferences.getInstance();
    // Defaults to true, so cards are shown unless the preference was stored as false.
    boolean showCards = PreferenceHelper.getBoolean2("SHOW_CONTEXT_CARDS", true);

    fragment.contextContainer.showCards(eduCard, cards, showCards, 0);

    // A stored value of -1, the default, means the first-use dialog was never marked. While
    // another dialog is showing it is skipped, and a later run tries again.
    if (HelpPrefs.getPreferences(fragment.mActivity).getLong("fd_context_card", -1L) == -1L && !fragment.betterHasDialogsShowing()) {
      fragment.betterShowDialog(5776);
      HelpPrefs.markShown(fragment.mActivity, "fd_context_card");
    }
    // Loading is hidden only after the cards are handed to the container.
    fragment.loadingView.setVisibility(View.GONE);
  }
}
