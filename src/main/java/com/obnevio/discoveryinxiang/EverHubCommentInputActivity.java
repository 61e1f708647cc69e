/*
 * Full-screen comment editor that returns the typed text to its caller and keeps unsent drafts in
 * memory. createIntent packs the note guid and an optional reply target, and onCreate reads them
 * back, sets the hint and restores any draft cached under guid plus reply name plus reply id.
 * Typing drives afterTextChanged, which updates the over-limit counter and the done button. Done
 * puts the text in both the result intent and the cache, while onDestroy caches unsent text.
 */
package com.obnevio.discoveryinxiang;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.evernote.ui.helper.ScreenUtils;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;

import app.util.AppUtils;

public class EverHubCommentInputActivity extends LockableActivity implements View.OnClickListener, OnApplyWindowInsetsListener, TextWatcher {

    /**
     * Result extra naming the cache key under which the sent text was also stored.
     */
    private static final String EXTRA_RESULT_LRU_KEY = "LRU_KEY";
    private static final String EXTRA_REPLY_NAME = "REPLY_NAME";
    private static final String EXTRA_REPLY_ID = "REPLY_ID";
    private static final String EXTRA_GUID = "GUID";

    EditText inputEditText;

    private ImageView expandIcon;

    private TextView doneButton;

    private TextView counterText;

    /**
     * Set to 100dp in onCreate; expandedHeight stays 0 until the first window insets arrive.
     */
    private int collapsedHeight;

    private int expandedHeight;

    private boolean expanded;

    /**
     * Set once text is returned, so onDestroy does not write the draft again.
     */
    private boolean sent;

    /**
     * Shared by all instances for the life of the process; LruCache's default sizing counts
     * entries, so it holds up to 1024 drafts.
     */
    private static LruCache<String, String> cache = new LruCache<>(1024);

    private String replyName;

    private String replyId;

    private String guid;

    public static Intent createIntent(Context context, String guid, String replyNickName, String replyId) {
        Intent intent = new Intent();
        intent.setClass(context, EverHubCommentInputActivity.class);
        intent.putExtra(EXTRA_GUID, guid);
        // Empty reply values are left out, so getStringExtra yields null and getLruKey builds
        // "g1nullnull" for guid "g1" with no reply.
        if (!TextUtils.isEmpty(replyNickName))
            intent.putExtra(EXTRA_REPLY_NAME, replyNickName);
        if (!TextUtils.isEmpty(replyId))
            intent.putExtra(EXTRA_REPLY_ID, replyId);
        return intent;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        // Available height minus 108dp: a 2000px screen with 60px top and 100px bottom insets, and
        // 216px for the 108dp, gives 1624px.
        expandedHeight = ScreenUtils.getScreenHeight() - insets.getSystemWindowInsetBottom() - insets.getSystemWindowInsetTop() - AppUtils.dpToPx(this, 108.0F);
        return insets;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cover:
                finish();
                break;

            case R.id.input_expand:
                // The icon reflects the state after this tap: when expanded, the expand icon
                // returns because the input collapses.
                expandIcon.setImageResource(expanded ? R.drawable.ic_everhub_comment_expand : R.drawable.ic_everhub_comment_fold);
                // Starts from the current height, so a tap mid-animation turns back smoothly;
                // Math.max keeps the expanded target at least collapsedHeight while no insets have
                // arrived.
                ValueAnimator animator = ValueAnimator.ofInt(inputEditText.getHeight(), expanded ? collapsedHeight : Math.max(collapsedHeight, expandedHeight));
                animator.setDuration(500);
                animator.setInterpolator(new DecelerateInterpolator());
                final ViewGroup.LayoutParams layoutParams = inputEditText.getLayoutParams();
                animator.addUpdateListener(new HeightAnimatorListener(this, layoutParams));
                animator.start();
                expanded = !expanded;
                break;

            case R.id.input_done:
                // Over 2000 characters, sending is refused with a toast and the text stays.
                if (isOverLimit()) {
                    ToastUtils.makeToast(R.string.comments_capacity_warning, Toast.LENGTH_LONG).show();
                } else {
                    String input = inputEditText.getText().toString();
                    if (!TextUtils.isEmpty(input)) {
                        Intent intent = new Intent();
                        // The text is carried as the intent's data Uri; the caller can also read
                        // it from the cache with the returned key.
                        intent.setData(Uri.parse(input));
                        intent.putExtra(EXTRA_RESULT_LRU_KEY, getLruKey());
                        cache.put(getLruKey(), input);
                        sent = true;
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ever_hub_comment_input_activity);
        collapsedHeight = AppUtils.dpToPx(this, 100.0F);

        inputEditText = findViewById(R.id.et_input);
        expandIcon = findViewById(R.id.input_expand);
        doneButton = findViewById(R.id.input_done);
        counterText = findViewById(R.id.txt_alert_counter);

        replyName = getIntent().getStringExtra(EXTRA_REPLY_NAME);
        replyId = getIntent().getStringExtra(EXTRA_REPLY_ID);
        guid = getIntent().getStringExtra(EXTRA_GUID);
        if (!TextUtils.isEmpty(replyName)) {
            // Long nicknames are cut to 20 characters: a 25-character name shows its first 20 in
            // the long-name hint.
            if (replyName.length() > 20) {
                inputEditText.setHint(getString(R.string.comment_reply_long_nick_name, replyName.substring(0, 20)));
            } else {
                inputEditText.setHint(getString(R.string.comment_reply, replyName));
            }
        }
        findViewById(R.id.cover).setOnClickListener(this);
        expandIcon.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        // Starts disabled and dimmed; afterTextChanged enables it once text exists.
        doneButton.setEnabled(false);
        doneButton.setAlpha(0.3f);

        inputEditText.addTextChangedListener(this);
        inputEditText.requestFocus();
        // The watcher is added before this restore, so setText runs afterTextChanged and the done
        // button and counter match the restored draft.
        String initial = cache.get(getLruKey());
        if (!TextUtils.isEmpty(initial)) {
            inputEditText.setText(initial);
            inputEditText.setSelection(initial.length());
        }
        KeyboardUtils.showKeyboard(this, inputEditText);

        // Insets from the decor view reach onApplyWindowInsets, which sets expandedHeight.
        ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        inputEditText.removeTextChangedListener(this);
        // Only non-empty, unsent text is cached. Empty or sent text leaves any earlier entry for
        // the key untouched.
        if (!sent && inputEditText.getText() != null && !TextUtils.isEmpty(inputEditText.getText().toString())) {
            cache.put(getLruKey(), inputEditText.getText().toString());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    private boolean isOverLimit() {
        final Editable newText = inputEditText.getText();
        // Exactly 2000 characters is still allowed; a null Editable counts as within the limit.
        return newText != null && newText.length() > 2000;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (isOverLimit()) {
            counterText.setVisibility(View.VISIBLE);
            // Shows the overflow as a negative count: 2005 characters shows "-5".
            counterText.setText("-" + String.valueOf(s.length() - 2000));
        } else {
            counterText.setVisibility(View.GONE);
        }
        if (s == null || s.length() == 0) {
            doneButton.setEnabled(false);
            doneButton.setAlpha(0.3f);
        } else {
            doneButton.setEnabled(true);
            doneButton.setAlpha(1f);
        }
    }

    /**
     * Plain concatenation, so a null reply name or id becomes the text "null" in the key.
     */
    private String getLruKey() {
        return guid + replyName + replyId;
    }

    /**
     * Removes only the entry whose key equals the given string; keys this activity writes are the
     * guid followed by reply name and reply id.
     */
    public static void removeFromCache(String guid) {
        cache.remove(guid);
    }
}
