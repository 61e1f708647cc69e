/*
 * Saves a login credential with the Smart Lock Credentials API if the feature is on for the
 * account. The onFinished runnable is run after the feature-off case, a successful save, a save
 * with no resolution and a failed resolution launch. When a resolution is launched, the result
 * goes to the activity under requestCode, and this class does not run onFinished.
 */
package com.evernote.util;

import android.app.Activity;
import android.content.IntentSender;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.Auth;
import com.evernote.client.AbstractAccount;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import logging.TaggedLogger;
import text2.LayoutUtils;

public class SmartLockSaver
{
    protected static final TaggedLogger LOG = TaggedLogger.forClass(SmartLockSaver.class);

    public static void saveToSmartLock(final AbstractAccount account, @NonNull final GoogleApiClient googleApiClient,
        @NonNull final Activity activity, final int requestCode, @NonNull final Credential credential,
        @NonNull final Runnable onFinished)
    {
        // With the feature off, nothing is saved, but onFinished still runs so the caller's flow
        // goes on.
        if (!ServiceLocator.features().isFeatureAvailableForAccount(Features.Feature.SMART_LOCK_SAVE, account))
        {
            // Even if the save feature is turned off we still have to run the onFinished runnable.
            LOG.debugWithThrowable("saveInSmartLock(): SAVE: Save feature not available, just run runnable", null);
            onFinished.run();
            return;
        }

        // The save runs asynchronously, and every branch below runs later in this callback.
        Auth.CredentialsApi.save(googleApiClient, credential).setResultCallback(new ResultCallback()
        {
            @Override
            public void onResult(@NonNull Result result)
            {
                Status status = (Status) result;
                // On success the credential is stored and the flow continues at once.
                if (status.isSuccess())
                {
                    LOG.debugWithThrowable("saveInSmartLock(): SAVE: OK", null);
                    onFinished.run();
                } else if (status.hasResolution())
                {
                    // A resolution means the user has to confirm, for example to choose whether to
                    // save the password.
                    LOG.debugWithThrowable(LayoutUtils.newBuilder("saveInSmartLock(): SAVE: Attempt resolution ").append(status.getStatusMessage()).toString(), null);
                    try
                    {
                        // onFinished is not run here; the caller has to go on from the activity
                        // result for requestCode.
                        status.startResolutionForResult(activity, requestCode);
                    } catch (IntentSender.SendIntentException e)
                    {
                        // If the resolution intent cannot be sent, the save is dropped and the
                        // flow continues.
                        LOG.errorWithThrowable("saveInSmartLock(): SAVE: Failed to send resolution.", e);
                        onFinished.run();
                    }
                } else
                {
                    // A failure with no resolution is only logged, and the flow continues.
                    LOG.debugWithThrowable(LayoutUtils.newBuilder("saveInSmartLock(): SAVE: No resolution for ").append(status.getStatusMessage()).toString(), null);
                    onFinished.run();
                }
            }
        });
    }
}
