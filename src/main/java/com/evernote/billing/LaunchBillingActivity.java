/*
 * Shows a loading dialog, then on a background thread opens either the tier carousel, when the
 * account has account info, or a web page taken from the intent's data URI. It then finishes
 * itself through the main-thread handler. Before that, an entry-point extra is stored as an offer
 * code under the same upgrade tracker key that ENPurchaseServiceClient reads its offer from.
 */
package com.evernote.billing;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.OfferCodes;
import com.obnevio.eldaren.R;

import logging.TaggedLogger;

import tiers.ServiceLevel;

import com.evernote.constants.UrlConstants;

public class LaunchBillingActivity extends LockableActivity {
  protected static final TaggedLogger LOGGER = TaggedLogger.forClass(LaunchBillingActivity.class);
  public static final String UPGRADE_PREMIUM_ENTRY_POINT = "upgrade_premium_entry_point";
  private static final int DLG_LOADING = 1;
  Handler mHandler;
  /**
   * Posted to mHandler, so finish runs on the main thread whether it is triggered by the worker
   * thread or by cancelling the dialog.
   */
  final Runnable mFinishRunnable = new Runnable() {
    @Override
    public void run() {
      LaunchBillingActivity.this.finish();
    }
  };


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Created on the main thread, so posted runnables run there.
    mHandler = new Handler();
    final Intent intent = getIntent();
    if (intent != null) {
      String upgradePremiumEntryPoint = intent.getStringExtra(UPGRADE_PREMIUM_ENTRY_POINT);
      if (!TextUtils.isEmpty(upgradePremiumEntryPoint)) {
        OfferCodes.put(this, upgradePremiumEntryPoint, "action.tracker.upgrade_to_premium");
        LOGGER.debugWithThrowable("upgradePremiumEntryPoint:" + OfferCodes.get(this, "action.tracker.upgrade_to_premium"), null);
      }
    }
    showDialog(DLG_LOADING);

    new Thread(new Runnable() {
      @Override
      public void run() {

        // The carousel is opened for the premium level. The data-URI branch is tried only when
        // there is no account info.
        if (getAccount().getAccountInfo() != null) {
          Intent intent = TierCarouselActivity.createCarouselIntent(getAccount(), LaunchBillingActivity.this, true,
              ServiceLevel.PREMIUM,
              "mktg_old_emails");
          startActivity(intent);
        } else if (intent.getData() != null) {
          Uri data = intent.getData();
          String vectUrl = data.toString();
          if (vectUrl != null && vectUrl.contains("Checkout.action")) {
            // For example, ".../Checkout.action?x" becomes ".../subscriptions?x". The rewritten
            // URI is opened only if it is a service URL.
            vectUrl = vectUrl.replace("Checkout.action", "subscriptions");
            data = Uri.parse(vectUrl);
          }

          // When the URL is not a service URL nothing is launched, but the activity still
          // finishes.
          if (UrlConstants.isServiceUrl(vectUrl)) {
            Intent webAuthIntent = WebActivity.createIntent(LaunchBillingActivity.this, data);
            startActivity(webAuthIntent);
          }
        }
        // Runs after either branch, so the activity always closes once the thread is done.
        mHandler.post(mFinishRunnable);
      }
    }).start();
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    // DLG_LOADING is the only dialog this activity builds.
    if (id != DLG_LOADING) {
      return null;
    }
    final ProgressDialog dlg = new ProgressDialog(this);
    dlg.setMessage(getString(R.string.please_wait));
    dlg.setIndeterminate(true);
    // Cancelling finishes the activity, but the worker thread keeps running and may still start
    // its activity.
    dlg.setCancelable(true);
    dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        // Finish when the user cancels the dialog
        mHandler.post(mFinishRunnable);
      }
    });
    return dlg;
  }

  @Override
  protected void onStart() {
    super.onStart();
  }
}
