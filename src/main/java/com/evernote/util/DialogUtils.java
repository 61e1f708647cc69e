/*
 * Builds the app's custom dialogs and adjusts stock ones. A tooltip and a full-screen two-option
 * chooser are inflated from layouts into plain Dialog windows that have no title and no dimming
 * behind them. The chooser reports the tapped option through PenKitSelectListener and then
 * dismisses itself. Two builder factories return alert builders whose setView adds the shared
 * dialogPaddingPx on the left and right. setButtonEnabled keeps an alert button's text colour in
 * step with its enabled state.
 */
package com.evernote.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.ScreenUtils;
import com.obnevio.eldaren.R;

public class DialogUtils {
    public static final int NO_PADDING = 0;
    /**
     * Pixel size of 20dp, computed once when the class loads and used as left and right padding by
     * both padded builders.
     */
    protected static final int dialogPaddingPx;

    public interface DialogActionListener {
        void onAccept();

        void onReject();
    }

    public interface PenKitSelectListener {
        void onPenKitSelected();

        void onObnevioSelected();
    }

    static {
        ScreenUtils.dpToPx(12.0f);
        dialogPaddingPx = ScreenUtils.dpToPx(20.0f);
    }

    public static Dialog createTooltipDialog(Context context, int messageId) {
        // "layout_inflater" is Context.LAYOUT_INFLATER_SERVICE; inflating with a null root means
        // the layout root's own layout params are not applied.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        View contentView = inflater.inflate(R.layout.tool_tip_dialog, null);
        ((TextView) contentView.findViewById(R.id.title)).setText(messageId);
        contentView.setBackgroundResource(R.drawable.bg_tooltip_dark_gray);
        Dialog dialog = new Dialog(context);
        // A transparent window background leaves the dark tooltip drawable on the content view as
        // the only visible shape.
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        // Flag 2 is FLAG_DIM_BEHIND, so clearing it leaves the screen behind the dialog undimmed.
        dialog.getWindow().clearFlags(2);
        // Feature 1 is FEATURE_NO_TITLE; it must be requested before setContentView, which is why
        // it comes first.
        dialog.requestWindowFeature(1);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // 51 is Gravity.TOP | Gravity.LEFT (48 + 3), so the x and y offsets below are measured
        // from the screen's top-left corner rather than its centre.
        lp.gravity = 51;
        lp.x = context.getResources().getDimensionPixelOffset(R.dimen.wc_tooltip_offset_x);
        lp.y = context.getResources().getDimensionPixelOffset(R.dimen.wc_tooltip_offset_y);
        dialog.setContentView(contentView);
        return dialog;
    }

    public static Dialog createPenKitSelectDialog(Context context, final PenKitSelectListener listener) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        View contentView = inflater.inflate(R.layout.penkit_select_dialog, null);
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawableResource(R.color.penkit_dialog_bg_half_transparent);
        dialog.getWindow().clearFlags(2);
        dialog.requestWindowFeature(1);
        TextView mTextViewTitle = (TextView) contentView.findViewById(R.id.title);
        TextView mTextViewSelectHuawei = (TextView) contentView.findViewById(R.id.huawei_select_view);
        TextView mTextViewDescription = (TextView) contentView.findViewById(R.id.first_description);
        TextView mTextViewDescription2 = (TextView) contentView.findViewById(R.id.second_description);
        TextView mTextViewUseHuawei = (TextView) contentView.findViewById(R.id.tv_handwriting_penkit);
        // The manufacturer match is exact and case-sensitive: only "HONOR" picks the first name
        // and every other device gets the second. That name then fills each placeholder in the
        // texts below.
        String learnMoreDeviceName = "HONOR".equals(Build.MANUFACTURER) ? context.getString(R.string.honor_device) : context.getString(R.string.huawei_device);
        mTextViewTitle.setText(context.getString(R.string.penkit_dialog_title, learnMoreDeviceName));
        mTextViewSelectHuawei.setText(context.getString(R.string.penkit_dialog_select_huawei, learnMoreDeviceName));
        // These format strings take the device name twice, so it is passed for both arguments.
        mTextViewDescription.setText(context.getString(R.string.penkit_dialog_desc, learnMoreDeviceName, learnMoreDeviceName));
        mTextViewDescription2.setText(context.getString(R.string.penkit_dialog_desc_mark, learnMoreDeviceName, learnMoreDeviceName));
        mTextViewUseHuawei.setText(context.getString(R.string.penkit_dialog_use_huawei, learnMoreDeviceName));
        dialog.setContentView(contentView);
        // -1 is MATCH_PARENT, so the window fills the screen over its half-transparent background;
        // this is set after setContentView.
        dialog.getWindow().setLayout(-1, -1);
        // Both options follow the same pattern: the listener may be null, so it is checked before
        // its callback runs, and the dialog is dismissed either way.
        contentView.findViewById(R.id.tv_handwriting_obnevio).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                PenKitSelectListener penKitSelectListener = listener;
                if (penKitSelectListener != null) {
                    penKitSelectListener.onObnevioSelected();
                }
                dialog.dismiss();
            }
        });
        mTextViewUseHuawei.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                PenKitSelectListener penKitSelectListener = listener;
                if (penKitSelectListener != null) {
                    penKitSelectListener.onPenKitSelected();
                }
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Does nothing when the dialog is null or has no button for whichButton yet, for example
     * before it has been shown, so callers need not guard either case.
     */
    public static void setButtonEnabled(AlertDialog dialog, int whichButton, boolean enabled) {
        Button b;
        if (dialog != null && (b = dialog.getButton(whichButton)) != null) {
            b.setEnabled(enabled);
            if (enabled) {
                b.setTextColor(b.getResources().getColor(R.color.en_enabled_green));
            } else {
                b.setTextColor(b.getResources().getColor(R.color.en_disabled_grey));
            }
        }
    }

    /**
     * Only the setView(View) overload is overridden, so views passed that way get the horizontal
     * padding and other ways of setting content do not. The theme wrapper applies the
     * FitsSystemWindowsFalse style to the dialog.
     */
    public static android.app.AlertDialog.Builder createPaddedAlertDialogBuilder(Context context) {
        return new android.app.AlertDialog.Builder(new ContextThemeWrapper(context, R.style.FitsSystemWindowsFalse)) {
            @Override // android.app.AlertDialog.Builder
            @NonNull
            public android.app.AlertDialog.Builder setView(View view) {
                // setPadding replaces all four sides, so any top or bottom padding the view had is
                // reset to 0.
                view.setPadding(DialogUtils.dialogPaddingPx, 0, DialogUtils.dialogPaddingPx, 0);
                return super.setView(view);
            }
        };
    }

    /**
     * Same padding override as the platform builder above, applied to the AppCompat-based builder
     * type.
     */
    public static ENAlertDialogBuilder createPaddedENAlertDialogBuilder(Context context) {
        return new ENAlertDialogBuilder(new ContextThemeWrapper(context, R.style.FitsSystemWindowsFalse)) {
            @Override // androidx.appcompat.app.AlertDialog.Builder
            @NonNull
            public AlertDialog.Builder setView(View view) {
                view.setPadding(DialogUtils.dialogPaddingPx, 0, DialogUtils.dialogPaddingPx, 0);
                return super.setView(view);
            }
        };
    }
}
