/*
 * Static helpers map a system permission name to an ExplanationType and start this screen for
 * result from a fragment; onCreate reads that type back into the explanation field and shows a
 * dialog built from it. The positive button either asks for the permission again or opens the
 * app's settings. Both returns end in finishWithResult, which asks PermissionManager afresh rather
 * than trusting the answer. Cancel, or backing out of the dialog, finishes with no result set.
 */
package com.evernote.messages;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.obnevio.eldaren.R;

/**
 * Explains why the app needs a permission the user refused. For a refusal that can still be asked
 * again it asks again; for a permanent refusal it opens the app's system settings. It finishes
 * with RESULT_OK, and the explanation in EXTRA_EXPLANATION, once the permission is granted.
 * Callers start it for result with REQUEST_CODE.
 */
public class PermissionExplanationActivity extends AppCompatActivity {

    /**
     * Key of the serialized ExplanationType, used both in the starting intent and in the result
     * intent.
     */
    public static final String EXTRA_EXPLANATION = "EXTRA_EXPLANATION";
    public static final int REQUEST_CODE = 8290;

    /**
     * Codes for this screen's own requests; onActivityResult acts only on REQUEST_SETTINGS, while
     * onRequestPermissionsResult finishes whatever code arrives.
     */
    private static final int REQUEST_PERMISSION = 1;
    private static final int REQUEST_SETTINGS = 2;

    /**
     * Each permission has two entries: the plain one asks again with an OK button, and the _DENIED
     * one leads to settings.
     */
    public enum ExplanationType {
        CAMERA(Permission.CAMERA, false, R.string.permission_explanation_camera_title, R.string.permission_explanation_camera),
        CAMERA_DENIED(Permission.CAMERA, true, R.string.permission_explanation_camera_title, R.string.permission_explanation_camera_denied),
        MICROPHONE(Permission.MICROPHONE, false, R.string.permission_explanation_microphone_title, R.string.permission_explanation_microphone),
        MICROPHONE_DENIED(Permission.MICROPHONE, true, R.string.permission_explanation_microphone_title, R.string.permission_explanation_microphone_denied),
        STORAGE_REQUIRED(Permission.STORAGE, false, R.string.permission_explanation_storage_title, R.string.permission_explanation_storage),
        STORAGE_REQUIRED_DENIED(Permission.STORAGE, true, R.string.permission_explanation_storage_title, R.string.permission_explanation_storage_denied);

        final Permission permission;
        /** Refused for good: only the system settings can grant it now. */
        final boolean denied;
        final int titleRes;
        final int messageRes;

        ExplanationType(Permission permission, boolean denied, int titleRes, int messageRes) {
            this.permission = permission;
            this.denied = denied;
            this.titleRes = titleRes;
            this.messageRes = messageRes;
        }

        /** The explanation for a system permission name (android.permission.*). */
        static ExplanationType forPermission(String systemPermission, boolean denied) {
            // Anything other than camera or audio recording falls to storage; for example,
            // READ_CONTACTS with denied true gives STORAGE_REQUIRED_DENIED.
            switch (systemPermission) {
                case Manifest.permission.CAMERA:
                    return denied ? CAMERA_DENIED : CAMERA;
                case Manifest.permission.RECORD_AUDIO:
                    return denied ? MICROPHONE_DENIED : MICROPHONE;
                default:
                    return denied ? STORAGE_REQUIRED_DENIED : STORAGE_REQUIRED;
            }
        }
    }

    private ExplanationType explanation;

    public static Intent createIntent(Context context, ExplanationType explanation) {
        return new Intent(context, PermissionExplanationActivity.class).putExtra(EXTRA_EXPLANATION, explanation);
    }

    public static void show(Fragment fragment, ExplanationType explanation) {
        // The fragment itself starts the request, so the answer comes back to the fragment's
        // onActivityResult under REQUEST_CODE.
        fragment.startActivityForResult(createIntent(fragment.requireContext(), explanation), REQUEST_CODE);
    }

    /** For a system permission the user refused but may still be asked for. */
    public static void showRationale(Fragment fragment, String systemPermission) {
        show(fragment, ExplanationType.forPermission(systemPermission, false));
    }

    /** For a system permission the user refused for good. */
    public static void showPermanentlyDenied(Fragment fragment, String systemPermission) {
        show(fragment, ExplanationType.forPermission(systemPermission, true));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra the cast gives null, and the screen closes at once with no result set,
        // so the caller sees RESULT_CANCELED.
        explanation = (ExplanationType) getIntent().getSerializableExtra(EXTRA_EXPLANATION);
        if (explanation == null) {
            finish();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(explanation.titleRes)
                .setMessage(explanation.messageRes)
                .setPositiveButton(explanation.denied ? R.string.menu_title_settings : android.R.string.ok, (dialog, which) -> {
                    if (explanation.denied) {
                        // The package URI opens this app's own details page; coming back from it
                        // lands in onActivityResult.
                        startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null)), REQUEST_SETTINGS);
                    } else {
                        // The whole array of system permissions behind the Permission is requested
                        // in one call.
                        ActivityCompat.requestPermissions(this, explanation.permission.getSystemPermissions(), REQUEST_PERMISSION);
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> finish())
                .setOnCancelListener(dialog -> finish())
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Whatever the user chose, the screen ends here; the grant is judged by PermissionManager,
        // not by grantResults.
        finishWithResult();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SETTINGS) {
            finishWithResult();
        }
    }

    private void finishWithResult() {
        // RESULT_OK, with the same explanation echoed back, is set only when the permission is now
        // held; otherwise nothing is set and the caller gets RESULT_CANCELED.
        if (PermissionManager.getInstance().hasPermission(explanation.permission)) {
            setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_EXPLANATION, explanation));
        }
        finish();
    }
}
