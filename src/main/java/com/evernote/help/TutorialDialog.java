/*
 * Shows one tutorial prompt over the activity. The constructor inflates the layout and wires every
 * button. Text from a given step fills the title and body. OK tells okListener, then
 * clickListener, then dismisses. Skip cancels a step and dismisses. Close, and a tap on the
 * overlay while outside-touch dismissal is on, only dismiss. Each dismissal reaches
 * clickListener.onDismiss. The setters restyle the card and move the spotlights after
 * construction.
 */
package com.evernote.help;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnevio.eldaren.R;

/**
 * A full-screen tutorial dialog: a dimmed overlay with spotlights over views of the activity and
 * a card with an icon, title, body, OK and Skip buttons and a close button. Skip cancels the
 * tutorial step it belongs to (the given one, else the current one).
 */
public class TutorialDialog extends Dialog {

    /** Told when OK is pressed. */
    public interface OkListener {
        /**
         * which is the button pressed; the OK button passes DialogInterface.BUTTON_POSITIVE.
         */
        void onClick(DialogInterface dialog, int which);
    }

    /** Told when OK is pressed and when the dialog goes away. */
    public interface HelpDialogClickListener extends DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
        /**
         * Both hooks default to doing nothing, so a listener overrides only the one it needs.
         */
        @Override
        default void onClick(DialogInterface dialog, int which) {
        }

        @Override
        default void onDismiss(DialogInterface dialog) {
        }
    }

    /** Colours of the card. */
    public static class Style {
        final int backgroundColor;
        final int textColor;

        public Style(int backgroundColor, int textColor) {
            this.backgroundColor = backgroundColor;
            this.textColor = textColor;
        }

        public static Style defaultStyle() {
            return new Style(Color.WHITE, 0xDE000000);
        }
    }

    /** Size and weight of one text of the card. */
    public static class HelpDialogStyle {
        final float textSizeSp;
        final boolean bold;

        public HelpDialogStyle(float textSizeSp, boolean bold) {
            this.textSizeSp = textSizeSp;
            this.bold = bold;
        }

        public static HelpDialogStyle forTitle() {
            return new HelpDialogStyle(20f, true);
        }

        public static HelpDialogStyle forMessage() {
            return new HelpDialogStyle(16f, false);
        }
    }

    protected final Activity activity;
    private final HelpChecklistManager.TutorialStep step;
    private final RectSpotlightView spotlightView;
    private final View card;
    private final ImageView iconView;
    private final ImageView closeView;
    private final TextView titleView;
    private final TextView bodyView;
    private final Button okButton;
    private final Button skipButton;
    private OkListener okListener;
    private HelpDialogClickListener clickListener;
    /**
     * While true, a tap on the spotlight overlay dismisses the dialog; false leaves only OK, Skip
     * and close to end it.
     */
    private boolean dismissOnOutsideTouch = true;

    public TutorialDialog(Activity activity) {
        this(activity, null, null);
    }

    public TutorialDialog(Activity activity, HelpChecklistManager.HelpListener listener) {
        this(activity, listener, null);
    }

    public TutorialDialog(Activity activity, HelpChecklistManager.HelpListener listener,
                          HelpChecklistManager.TutorialStep step) {
        // The translucent theme leaves the activity visible behind the overlay, so the spotlight
        // holes show its real views.
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.step = step;
        // Android only takes window features before content is set, so this call has to come
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.help_tutorial_dialog);
        spotlightView = findViewById(R.id.help_spotlight);
        card = findViewById(R.id.help_card);
        iconView = findViewById(R.id.help_icon);
        closeView = findViewById(R.id.help_close);
        titleView = findViewById(R.id.help_title);
        bodyView = findViewById(R.id.help_body);
        okButton = findViewById(R.id.help_ok);
        skipButton = findViewById(R.id.help_skip);

        // Title and body are set visible only when the step supplies them; otherwise they keep the
        // visibility the layout gives them.
        if (step != null) {
            if (step.getTitle() != null) {
                titleView.setText(step.getTitle());
                titleView.setVisibility(View.VISIBLE);
            }
            if (step.getMessage() != null) {
                bodyView.setText(step.getMessage());
                bodyView.setVisibility(View.VISIBLE);
            }
        }
        // Both listeners run before dismiss(), so they see the dialog still showing; dismiss()
        // then fires the onDismiss hook below.
        okButton.setOnClickListener(v -> {
            if (okListener != null) {
                okListener.onClick(TutorialDialog.this, DialogInterface.BUTTON_POSITIVE);
            }
            if (clickListener != null) {
                clickListener.onClick(TutorialDialog.this, DialogInterface.BUTTON_POSITIVE);
            }
            dismiss();
        });
        skipButton.setOnClickListener(v -> {
            // The dialog's own step wins; without one, the manager's current step is cancelled.
            // Cancelling marks it CANCELLED and, if it is its tutorial's current step, ends that
            // tutorial. With neither step, Skip only dismisses.
            HelpChecklistManager.TutorialStep toCancel = TutorialDialog.this.step != null
                    ? TutorialDialog.this.step : TutorialManager.INSTANCE.getCurrentTutorialStepImpl();
            if (toCancel != null) {
                toCancel.cancel();
            }
            dismiss();
        });
        closeView.setOnClickListener(v -> dismiss());
        spotlightView.setOnClickListener(v -> {
            if (dismissOnOutsideTouch) {
                dismiss();
            }
        });
        // The dismiss hook is the base Dialog's single dismiss listener, so a later
        // setOnDismissListener call would replace it and clickListener would no longer hear of
        // dismissal.
        super.setOnDismissListener(dialog -> {
            if (clickListener != null) {
                clickListener.onDismiss(dialog);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // A transparent background at full width and height lets the overlay cover the whole
            // window.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public void setStyle(Style style) {
        card.setBackgroundColor(style.backgroundColor);
        titleView.setTextColor(style.textColor);
        bodyView.setTextColor(style.textColor);
    }

    public void setTitleStyle(HelpDialogStyle style) {
        applyStyle(titleView, style);
    }

    public void setMessageStyle(HelpDialogStyle style) {
        applyStyle(bodyView, style);
    }

    private static void applyStyle(TextView view, HelpDialogStyle style) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.textSizeSp);
        // A null family keeps the default typeface and only switches between bold and normal.
        view.setTypeface(null, style.bold ? Typeface.BOLD : Typeface.NORMAL);
    }

    @Override
    public void setTitle(int titleId) {
        // The string is resolved through the activity's resources, then passed to the CharSequence
        // overload so the visibility rule there applies.
        setTitle(activity.getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // A null title hides the title view; any other value, even an empty string, shows it.
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
    }

    public void setBody(int bodyId) {
        // Setting a body always makes it visible, whatever the layout or step did.
        bodyView.setText(bodyId);
        bodyView.setVisibility(View.VISIBLE);
    }

    public void setOkText(int textId) {
        okButton.setText(textId);
    }

    public void setIcon(Drawable icon) {
        iconView.setImageDrawable(icon);
        // A null icon hides the icon view instead of leaving an empty slot.
        iconView.setVisibility(icon == null ? View.GONE : View.VISIBLE);
    }

    public void setCloseEnabled(boolean enabled) {
        closeView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setSkipVisible(boolean visible) {
        skipButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setDismissOnOutsideTouch(boolean dismiss) {
        dismissOnOutsideTouch = dismiss;
    }

    public void setOkListener(OkListener listener) {
        okListener = listener;
    }

    public void setDialogListener(HelpDialogClickListener listener) {
        // This and setClickListener set the same field: the later call wins and replaces the
        // earlier listener.
        clickListener = listener;
    }

    public void setClickListener(HelpDialogClickListener listener) {
        clickListener = listener;
    }

    public void addSpotlight(SpotlightView.SpotlightOptions options) {
        spotlightView.addSpotlight(options);
    }

    /** Spotlights only the view of options. */
    public void setSpotlight(SpotlightView.SpotlightOptions options) {
        // Clearing first leaves exactly one spotlight, unlike addSpotlight, which keeps the
        // earlier ones.
        spotlightView.clearSpotlights();
        spotlightView.addSpotlight(options);
    }
}
