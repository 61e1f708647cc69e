/*
 * Reacts to the collect feature tutorial prompt closing. onHide records whether the user tapped
 * it, marks the prompt as shown and clears it from the activity. onHideComplete then reports
 * "accept" or "dismiss" through CollectManager. collectResult is the state the two share, so
 * onHide must run first for a tap to be reported as accepted; otherwise the constructor's
 * "dismiss" is sent.
 */
package com.evernote.ui;

import android.view.MotionEvent;

import com.evernote.Pref;
import com.evernote.android.collect.CollectManager;
import analytics.CollectEvent;
import lifecycle.LifecycleTransformers;
import text2.ConstantUtils;
import prompt.TutorialPrompt;
import io.reactivex.Observable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.plugins.RxJavaPlugins;

class CollectPromptListener implements TutorialPrompt.CollectPromptCallback {

    final DrawerAbstractActivity activity;
    private String collectResult;

    CollectPromptListener(DrawerAbstractActivity activity) {
        this.activity = activity;
        this.collectResult = "dismiss";
    }


    @Override
    public void onHideComplete() {
        CollectManager.getInstance(activity)
                .track(new CollectEvent("fle_popover", collectResult));
        DrawerAbstractActivity.resetCollectPrompt(activity, null);
    }

    @Override
    public void onHide(MotionEvent motionEvent, boolean clicked) {
        ConstantUtils.logBooleanDetail("createCollectFeaturePrompt(): ", clicked, DrawerAbstractActivity.LOG, null);
        // A tap opens the home drawer and watches its state events, bound to the host activity's
        // lifecycle, up to the first OPENED state. That item still reaches the consumer, and the
        // stream then completes.
        if (clicked) {
            HomeDrawerFragment drawerFragment = activity.homeDrawerFragment;
            drawerFragment.drawerLayout.openDrawer(drawerFragment.drawerView);
            BetterFragmentActivity hostActivity = drawerFragment.mActivity;
            // Wait until the drawer reports it is open
            Observable drawerStates = ((DrawerAbstractActivity) hostActivity).drawerStateSubject
                    .compose(LifecycleTransformers.bindToActivity(hostActivity));
            DrawerOpenedPredicate openedPredicate = new DrawerOpenedPredicate(drawerFragment);
            RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.observable.ObservableTakeUntilPredicate<>(drawerStates, openedPredicate))
                    .subscribe(new CollectDrawerStateConsumer(drawerFragment, 15), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
        }
        Pref.COLLECT_PROMPT_SHOWN.set(Boolean.TRUE);
        collectResult = clicked ? "accept" : "dismiss";
        DrawerAbstractActivity.resetCollectPrompt(activity, null);
    }
}
