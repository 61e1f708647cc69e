/*
 * Applies a storage-migration test scenario on a background thread. Back on the UI thread, it may
 * then ask the tester to log out or force-stop the app so the scenario takes effect. It waits
 * briefly, sets the scenario, and touches the activity only if the activity is not finishing. A
 * logged-in account with logoutScenario 1 gets the logout dialog. Otherwise, the force-stop dialog
 * appears when forceStopScenario is 1 and file storage reports that it requires a restart.
 */
package com.evernote.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.evernote.client.StorageMigrationJob;
import com.evernote.util.ServiceLocator;
import com.obnevio.eldaren.R;

import java.io.FileNotFoundException;

class DelayedScenarioDialogThread extends Thread {
  final TestPreferenceActivity activity;
  final int logoutScenario;
  final int forceStopScenario;

  DelayedScenarioDialogThread(TestPreferenceActivity activity, int logoutScenario, int forceStopScenario) {
    this.activity = activity;
    this.logoutScenario = logoutScenario;
    this.forceStopScenario = forceStopScenario;
  }

  @Override
  public void run() {
    try {
      // An interrupt only ends this 200 ms pause early; the scenario is still set afterward.
      sleep(200);
    } catch (InterruptedException ex) {
      // Ignore.
    }
    // Set before the finishing check, so the scenario applies even when no dialog can be shown.
    StorageMigrationJob.setTestScenario(logoutScenario);
    if (!activity.isFinishing()) {
      // The dialogs are built inside runOnUiThread because this code runs on its own Thread.
      activity.runOnUiThread(new Runnable() {
        public void run() {
          if (activity.getAccount().isLoggedIn()) {
            if (logoutScenario == 1) {
              new AlertDialog.Builder(activity).setTitle("Logout request").
                      setMessage("Setting this scenario requires user to logout.\n " +
                              "Please goto Settings/Account Info/Log out.").
                      setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                          // do nothing.
                        }
                      }).
                      setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                          // do nothing.
                        }
                      }).
                      create().show();
            }
          } else if (forceStopScenario == 1) {
            try {
              // If requiresRestart throws FileNotFoundException, the exception is ignored and no
              // dialog appears.
              if (ServiceLocator.file().requiresRestart()) {
                new AlertDialog.Builder(activity).setTitle("Force to stop app request").
                        setMessage("Setting this scenario requires app to be restarted.\n " +
                                "Please goto Google Settings/App Management and click to \"Force to Stop\" button.").
                        setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialog, int id) {
                            // Only the force-stop dialog's OK sends the task to the back; every
                            // other button and cancel here just closes its dialog.
                            activity.moveTaskToBack(true);
                          }
                        }).
                        setOnCancelListener(new DialogInterface.OnCancelListener() {
                          @Override
                          public void onCancel(DialogInterface dialog) {
                            // do nothing.
                          }
                        }).
                        create().show();
              }
            } catch (FileNotFoundException e) {
              // ignore.
            }
          }
        }
      });
    }
  }
}
