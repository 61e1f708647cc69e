/*
 * Reads the "promo_prefix" extra in onCreate, looks the promo up through the PromoManager
 * singleton and fills the title and text from it, hiding the activate button when no promo
 * matches. One PromoUtil instance is bound to this activity and later queried for the result
 * texts, so both dialogs read the same object. onCreateDialog builds each dialog once per id, and
 * onPrepareDialog refreshes the result dialog's texts on each later show. The activity also tracks
 * two lifecycle flags, exposed through isStateSaved and isActivityDestroyed.
 */
package com.evernote.ui.landing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evernote.client.AppAccountInfo;
import com.evernote.ui.EvernoteActivity;
import com.evernote.util.PromoManager;
import com.evernote.util.PromoUtil;
import com.obnevio.eldaren.R;

/**
 * Shows the promo named by the "promo_prefix" extra (its code) and activates it on request through
 * {@link PromoUtil#showPromoDialog}: dialog 828 shows while activation runs, dialog 827 shows the
 * result (PromoUtil's promoId and promoTag).
 */
public class PromoEducationActivity extends EvernoteActivity {

    /**
     * Kept for the whole life of the activity, because both dialogs read its promo id and tag
     * after activation.
     */
    private final PromoUtil promoUtil = new PromoUtil();

    private PromoManager.Promo promo;

    private boolean activityDestroyed;

    /**
     * False at start, true from onSaveInstanceState until the next onResume.
     */
    private boolean stateSaved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promo_education);
        promoUtil.setPromoActivity(this);
        String code = getIntent().getStringExtra("promo_prefix");
        // Without the extra, promo stays null: title and text keep their layout text and the
        // activate button is hidden below.
        if (code != null) {
            promo = PromoManager.getInstance(getApplicationContext()).getPromoByCode(code);
        }
        TextView title = findViewById(R.id.promo_title);
        TextView text = findViewById(R.id.promo_text);
        if (promo != null) {
            title.setText(promo.title);
            text.setText(promo.extra);
        }
        View activate = findViewById(R.id.promo_activate);
        activate.setVisibility(promo != null ? View.VISIBLE : View.GONE);
        // The listener is set even when promo is null, but the button is then GONE and gets no
        // clicks.
        activate.setOnClickListener(v -> promoUtil.showPromoDialog(this, promo, 0));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset on every resume, so isStateSaved is true only between a save and the next resume.
        stateSaved = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        stateSaved = true;
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Never reset, so once true it stays true for this instance.
        activityDestroyed = true;
        super.onDestroy();
    }

    /** @return true once onSaveInstanceState ran, until the screen resumes again */
    public boolean isStateSaved() {
        return stateSaved;
    }

    public boolean isActivityDestroyed() {
        return activityDestroyed;
    }

    /** After an email promo is used up: a premium account has nothing left to activate. */
    public void updateAccountInfo(AppAccountInfo info) {
        // A null info or a non-premium account leaves the button as it is; nothing here shows it
        // again.
        if (info != null && info.isPremium()) {
            findViewById(R.id.promo_activate).setVisibility(View.GONE);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 828: {
                // Not cancelable, so the wait dialog stays until code dismisses it.
                ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.please_wait));
                progress.setCancelable(false);
                return progress;
            }
            case 827:
                // Texts are read from promoUtil at first creation; OK closes the whole screen
                // through finish.
                return new AlertDialog.Builder(this)
                        .setTitle(promoUtil.getPromoId())
                        .setMessage(promoUtil.getPromoTag())
                        .setPositiveButton(R.string.ok, (dialog, which) -> finish())
                        .create();
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // onCreateDialog runs only on the first show of an id and later shows reuse that dialog,
        // so only this step sees new texts.
        if (id == 827) {
            // The result texts change with each activation.
            ((AlertDialog) dialog).setTitle(promoUtil.getPromoId());
            ((AlertDialog) dialog).setMessage(promoUtil.getPromoTag());
        }
    }
}
