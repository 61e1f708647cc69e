package upsell;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;

import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.obnevio.eldaren.R;

/**
 * Dialogs that offer an upgrade.
 */
public final class UpsellDialogs {
    private UpsellDialogs() {
    }

    /**
     * An upgrade dialog: title, message and, when it says something else, the discount text below
     * it. "Upgrade" runs onUpgrade, the cancel button onCancel.
     */
    public static Dialog create(Activity activity, String title, String message, String discountText, String cancelText,
                                final Runnable onUpgrade, final Runnable onCancel) {
        String body = TextUtils.isEmpty(discountText) || TextUtils.equals(discountText, message)
                ? message : message + "\n\n" + discountText;
        return new ENAlertDialogBuilder(activity)
                .setTitle(title)
                .setMessage(body)
                .setPositiveButton(R.string.upgrade, (dialog, which) -> onUpgrade.run())
                .setNegativeButton(cancelText, (dialog, which) -> onCancel.run())
                .create();
    }
}
