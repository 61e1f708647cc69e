package com.evernote.engine.comm;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnevio.eldaren.R;

import engine.AccountEngine;
import placement.Placement;

/**
 * An in-app message of {@link AccountEngine} shown inside a screen, as a banner or a card: the
 * message text and a button that dismisses it.
 */
public class CommEngineEmbeddedView extends LinearLayout {

    private TextView messageView;
    private View dismissButton;
    private Placement placement;

    public CommEngineEmbeddedView(Context context) {
        super(context);
    }

    public CommEngineEmbeddedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommEngineEmbeddedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        messageView = findViewById(R.id.comm_engine_message_text);
        dismissButton = findViewById(R.id.comm_engine_message_dismiss);
        dismissButton.setOnClickListener(v -> {
            setVisibility(View.GONE);
            if (placement != null) {
                AccountEngine.getInstance().dismissMessage(placement);
            }
        });
    }

    /**
     * Shows the message at the placement and tells the engine whether it is shown; false for an
     * empty message or a finishing activity.
     */
    public boolean showMessage(Activity activity, Placement placement, String message) {
        this.placement = placement;
        boolean shown = activity != null && !activity.isFinishing() && !TextUtils.isEmpty(message);
        if (shown) {
            messageView.setText(message);
            AccountEngine.getInstance().onPlacementShown(placement);
        } else {
            AccountEngine.getInstance().onPlacementNotShown(placement);
        }
        return shown;
    }
}
