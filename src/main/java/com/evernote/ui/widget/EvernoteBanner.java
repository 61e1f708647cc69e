package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.ViewUtils;
import com.obnevio.eldaren.R;

/**
 * Banner shown above or below a screen's content. It has three sections: the upper one (image,
 * title, description and an action icon such as close), the lower one (a secondary and a positive
 * text button) and the editor one (who edits the note, "note updated" and refresh now / later).
 * The static show methods build the quota and note-size upsell banners (see {@link QuotaBanner},
 * {@link NoteSizeBanner}) and add them to a container.
 */
public class EvernoteBanner extends LinearLayout {

    /** Told about taps on the banner and its buttons; the view's id tells which was tapped. */
    public interface ClickListener extends View.OnClickListener {
    }

    /** Told when the banner goes away. */
    public interface DismissListener {
        void onDismiss();
    }

    /** Told when an upsell banner goes away. */
    public interface OnDismissListener extends DismissListener {
    }

    @Nullable
    public DismissListener dismissListener;

    private LinearLayout upperBanner;
    private ImageView image;
    private TextView title;
    private TextView description;
    private ImageView actionIcon;
    private LinearLayout lowerBanner;
    private TextView lowerSecondaryButton;
    private TextView lowerPositiveButton;
    private LinearLayout editorBanner;

    public EvernoteBanner(Context context) {
        this(context, null);
    }

    public EvernoteBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setupLayout();
    }

    /** Builds the three sections; a second call does nothing. */
    public void setupLayout() {
        if (upperBanner != null) {
            return;
        }
        Context context = getContext();
        upperBanner = new LinearLayout(context);
        upperBanner.setOrientation(HORIZONTAL);
        upperBanner.setGravity(Gravity.CENTER_VERTICAL);
        image = new ImageView(context);
        upperBanner.addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        title = new TextView(context);
        texts.addView(title);
        description = new TextView(context);
        texts.addView(description);
        upperBanner.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        actionIcon = new ImageView(context);
        actionIcon.setId(R.id.dismiss);
        upperBanner.addView(actionIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(upperBanner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        lowerBanner = new LinearLayout(context);
        lowerBanner.setOrientation(HORIZONTAL);
        lowerBanner.setGravity(Gravity.END);
        lowerSecondaryButton = new TextView(context);
        lowerSecondaryButton.setId(R.id.lower_secondary_text_button);
        lowerBanner.addView(lowerSecondaryButton);
        lowerPositiveButton = new TextView(context);
        lowerPositiveButton.setId(R.id.lower_positive_text_button);
        lowerBanner.addView(lowerPositiveButton);
        addView(lowerBanner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        editorBanner = new LinearLayout(context);
        editorBanner.setOrientation(HORIZONTAL);
        editorBanner.setGravity(Gravity.CENTER_VERTICAL);
        addEditorText(R.id.editing_user, 0);
        addEditorText(R.id.note_updated, R.string.note_updated);
        addEditorText(R.id.refresh_now, R.string.refresh_now);
        addEditorText(R.id.refresh_later, R.string.refresh_later);
        addView(editorBanner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        reset();
    }

    private void addEditorText(int id, int textRes) {
        TextView view = new TextView(getContext());
        view.setId(id);
        if (textRes != 0) {
            view.setText(textRes);
        }
        view.setVisibility(GONE);
        editorBanner.addView(view, new LayoutParams(id == R.id.note_updated ? 0 : LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, id == R.id.note_updated ? 1f : 0f));
    }

    /** Back to an empty upper and lower section, editor section hidden, no listeners. */
    public void reset() {
        image.setImageDrawable(null);
        image.setVisibility(GONE);
        title.setText(null);
        description.setText(null);
        actionIcon.setImageDrawable(null);
        actionIcon.setVisibility(GONE);
        actionIcon.setOnClickListener(null);
        lowerSecondaryButton.setVisibility(GONE);
        lowerPositiveButton.setVisibility(GONE);
        setOnClickListener(null);
        dismissListener = null;
        setUpperBannerVisibility(VISIBLE);
        setLowerBannerVisibility(VISIBLE);
        setEditorBannerVisibility(GONE);
    }

    /** Readies the banner for its content: hidden until {@link #show()}. */
    public void prepare() {
        setVisibility(GONE);
    }

    /** The plain look of an upsell banner: padded, on the default background. */
    public void applyDefaultStyle() {
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    /** Sets the action icon (there is one, at index 0); its taps go to the banner click listener. */
    public void setIcon(int index, int drawableRes) {
        actionIcon.setImageResource(drawableRes);
        actionIcon.setVisibility(VISIBLE);
    }

    public void setImage(int drawableRes) {
        image.setImageResource(drawableRes);
        image.setVisibility(VISIBLE);
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setDescription(CharSequence text) {
        description.setText(text);
    }

    public void setOnDismissListener(@Nullable DismissListener listener) {
        dismissListener = listener;
    }

    /** Taps on the banner and on its action icon go to the listener. */
    public void setBannerClickListener(@Nullable ClickListener listener) {
        setOnClickListener(listener);
        actionIcon.setOnClickListener(listener);
    }

    public void setLowerBannerAction(String text, @Nullable ClickListener listener) {
        lowerPositiveButton.setText(text);
        lowerPositiveButton.setOnClickListener(listener);
        lowerPositiveButton.setVisibility(VISIBLE);
    }

    /**
     * The secondary (for example "not now") button, in the given text appearance; with dismiss
     * true a tap also hides the banner.
     */
    public void setLowerBannerSecondaryAction(String text, @Nullable final ClickListener listener, int textAppearance,
                                              final boolean dismiss) {
        lowerSecondaryButton.setText(text);
        lowerSecondaryButton.setTextAppearance(getContext(), textAppearance);
        lowerSecondaryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                if (dismiss) {
                    dismiss();
                }
            }
        });
        lowerSecondaryButton.setVisibility(VISIBLE);
    }

    public void setLowerBannerSecondaryTextVisibility(int visibility) {
        lowerSecondaryButton.setVisibility(visibility);
    }

    public void setLowerBannerTextButtonsLayoutGravity(int gravity) {
        lowerBanner.setGravity(gravity);
    }

    public void setUpperBannerVisibility(int visibility) {
        upperBanner.setVisibility(visibility);
    }

    public void setLowerBannerVisibility(int visibility) {
        lowerBanner.setVisibility(visibility);
    }

    public void setEditorBannerVisibility(int visibility) {
        editorBanner.setVisibility(visibility);
        if (visibility == VISIBLE) {
            setUpperBannerVisibility(GONE);
            setLowerBannerVisibility(GONE);
        }
    }

    /** Hides the banner and tells the dismiss listener. */
    public void dismiss() {
        setVisibility(GONE);
        DismissListener listener = dismissListener;
        if (listener != null) {
            listener.onDismiss();
        }
    }

    /** The note-size upsell, in the container; the listener hears when it goes away. */
    public static <T extends BetterFragmentActivity> void showFileSizeLimitBanner(T activity, EvernoteFragment fragment,
                                                                                  ViewGroup container,
                                                                                  DismissListener listener) {
        NoteSizeBanner<T> noteSizeBanner = new NoteSizeBanner<>(activity, fragment, container, false);
        noteSizeBanner.dismissListener = listener;
        addTo(container, noteSizeBanner.createBanner());
    }

    public static <T extends BetterFragmentActivity> void showQuotaLimitBanner(T activity, EvernoteFragment fragment,
                                                                               ViewGroup container,
                                                                               DismissListener listener) {
        addTo(container, new QuotaBanner<>(activity, fragment, container, false, listener, null).createBanner());
    }

    /** The quota upsell, for a premium account or not. */
    public static <T extends BetterFragmentActivity> void attachBanner(T activity, EvernoteFragment fragment,
                                                                       ViewGroup container, boolean isPremium) {
        addTo(container, new QuotaBanner<>(activity, fragment, container, isPremium, null, null).createBanner());
    }

    /** The note-size upsell, for a premium account or not. */
    public static <T extends BetterFragmentActivity> void attachLowerBanner(T activity, EvernoteFragment fragment,
                                                                            ViewGroup container, boolean isPremium) {
        addTo(container, new NoteSizeBanner<>(activity, fragment, container, isPremium).createBanner());
    }

    private static void addTo(ViewGroup container, @Nullable EvernoteBanner banner) {
        if (banner != null) {
            ViewUtils.showBanner(container, banner);
        }
    }
}
