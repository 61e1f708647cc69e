package com.evernote.ui.pinlock;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.PreferenceHelper;
import com.evernote.android.edam.EDAMHashUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The PIN lock screen, opened with "MODE" 2 to set a new PIN: the PIN is typed twice, then its
 * hash is stored under "PIN" and the lock turned on under "PIN_ENABLED" (see PinLockHelper).
 */
public class PinLockActivity extends LockableActivity {

    private TextView prompt;
    private EditText input;
    /** The first entry, while the second is awaited. */
    private String firstEntry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_lock_activity);
        prompt = findViewById(R.id.pin_lock_prompt);
        input = findViewById(R.id.pin_lock_input);
        prompt.setText(R.string.pin_lock_enter_new);
        findViewById(R.id.pin_lock_done).setOnClickListener(v -> onEntered(input.getText().toString()));
    }

    private void onEntered(String pin) {
        input.setText("");
        if (firstEntry == null) {
            firstEntry = pin;
            prompt.setText(R.string.pin_lock_confirm_new);
        } else if (firstEntry.equals(pin)) {
            PreferenceHelper.getPackagePreferences(this).edit()
                    .putString("PIN", hash(pin))
                    .putBoolean("PIN_ENABLED", true)
                    .apply();
            ToastUtils.show(R.string.pin_lock_saved);
            finish();
        } else {
            firstEntry = null;
            prompt.setText(R.string.pin_lock_mismatch);
        }
    }

    /** The PIN's SHA-256, as hex. */
    static String hash(String pin) {
        try {
            return EDAMHashUtil.bytesToHex(MessageDigest.getInstance("SHA-256").digest(pin.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
