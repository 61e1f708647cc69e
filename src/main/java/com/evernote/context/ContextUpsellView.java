/*
 * Shows a premium upsell for context suggestions: an illustration, an explanation whose text
 * depends on account type and locale, and an upgrade button. bind and setOnClickListener both look
 * up the child views lazily. The click listener is spread over the illustration, the puck and the
 * upgrade text rather than the layout itself.
 */
package com.evernote.context;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.util.RawSvgUtils;
import com.evernote.util.LocaleUtils;
import com.evernote.util.ViewUtils;
import com.obnevio.eldaren.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class ContextUpsellView extends LinearLayout {
    private ImageView imageView;
    private TextView puckTextView;
    private TextView goPremiumTextView;
    private TextView dismissTextView;
    private TextView explanationTextView;

    public ContextUpsellView(Context context) {
        super(context);
    }

    public ContextUpsellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContextUpsellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initViews() {
        this.imageView = (ImageView) findViewById(R.id.premium_context_image_view);
        this.puckTextView = (TextView) findViewById(R.id.premium_puck_text_view);
        this.explanationTextView = (TextView) findViewById(R.id.context_explanation_text_view);
        this.goPremiumTextView = (TextView) findViewById(R.id.go_premium_text_view);
        this.dismissTextView = (TextView) findViewById(R.id.dismiss_text_view);
    }

    /**
     * Resets state on each call: illustration shown, puck and dismiss text hidden, and the upgrade
     * label forced to upper case.
     */
    public void bind(Context context) {
        if (this.imageView == null) {
            initViews();
        }
        RawSvgUtils.setRawImage(this.imageView, R.raw.context_illo, context);
        this.imageView.setVisibility(VISIBLE);
        this.puckTextView.setVisibility(GONE);
        this.dismissTextView.setVisibility(GONE);
        this.goPremiumTextView.setText(R.string.upgrade_to_premium);
        this.goPremiumTextView.setAllCaps(true);
        // Yxbj accounts take precedence over the Japanese-locale text, which takes precedence over
        // the default.
        if (ViewUtils.getAccountFromViewContext(this, getContext()).getAccountInfo().isYxbjAccount()) {
            this.explanationTextView.setText(getResources().getString(R.string.context_premium_upsell_for_yxbj));
        } else if (LocaleUtils.isJapanese()) {
            this.explanationTextView.setText(getResources().getString(R.string.context_premium_upsell_jp));
        } else {
            this.explanationTextView.setText(getResources().getString(R.string.context_premium_upsell));
        }
    }

    /**
     * Does not call initViews, so bind or setOnClickListener must run first or dismissTextView is
     * still null.
     */
    public void setDismissListener(OnClickListener l) {
        this.dismissTextView.setOnClickListener(l);
    }

    /**
     * Overrides the View method without calling super, so the layout itself gets no listener; only
     * the illustration, puck and upgrade text do.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        if (this.imageView == null) {
            initViews();
        }
        Iterator it = new ArrayList(Arrays.asList(new View[]{this.imageView, this.puckTextView, this.goPremiumTextView})).iterator();
        while (it.hasNext()) {
            ((View) it.next()).setOnClickListener(l);
        }
    }
}
