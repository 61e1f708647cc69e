/*
 * A bottom dialog with two share buttons and a dismiss button. A share click asks the server for
 * share data under the share_activity_code argument, then hands off to ShareInfoCallback. That
 * callback stores the parsed ShareInfo back on this fragment and starts the share, directly or
 * through IconTarget. rootView and shareInfo are package-visible because both helper classes read
 * or write them after this dialog is dismissed.
 */
package com.evernote.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evernote.PreferenceHelper;
import com.evernote.client.AbstractAccount;
import com.evernote.client.EvernoteService;
import com.evernote.share.model.ShareInfo;
import com.evernote.util.ServiceLocator;
import com.obnevio.eldaren.R;

import network.HttpClient;
import request.HttpRequest;
import app.share.ShareTarget;
import text2.ConstantUtils;

import java.util.Objects;

public class PromotionShareDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * ShareInfoCallback uses this view's context to start the Glide icon load.
     */
    View rootView;
    ShareInfo shareInfo;
    /**
     * Read in onCreateView; it becomes a path segment of the request URL, so it must be set before
     * any share click.
     */
    private String shareActivityCode;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {

        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        ShareTarget target = null;

        int id = v.getId();
        // Dismiss leaves target null, so no request is made.
        if (id == R.id.dialog_share_dismiss) {
            dismiss();
        } else {
            if (id == R.id.dialog_share_moment) {
                target = ShareTarget.MOMENTS;
                // Both share buttons store extra_click_share as true in the default preferences
                // before the request.
                PreferenceHelper.getDefaultPreferences().edit()
                        .putBoolean("extra_click_share", true).apply();
            } else if (id == R.id.dialog_share_wechat) {
                target = ShareTarget.WECHAT;
                PreferenceHelper.getDefaultPreferences().edit()
                        .putBoolean("extra_click_share", true).apply();
            }
        }

        if (target != null) {
            String authToken = null;
            AbstractAccount account = ServiceLocator.accountManager().getAccount();
            // With no account, nothing is sent and the dialog stays open.
            if (account == null) {
                return;
            }
            try {
                Objects.requireNonNull(account);
                // If getting the session fails, the error is printed and authToken stays null, and
                // the request below still goes out with that header value.
                authToken = EvernoteService.getSession(account).getAuthenticationToken();
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequest request = HttpClient.getInstance().newRequest();
            request.addHeader("auth", authToken);
            // MOMENTS maps to the path word MOMENT and any other target to WECHAT, giving for
            // example serviceUrl + "/third/marketing/lottery/v1/promotion/CODE/sharing/MOMENT".
            request.url(account.getAccountInfo().getServiceUrl() + "/third/marketing/lottery/v1/promotion/" + shareActivityCode + "/sharing/" + (target == ShareTarget.MOMENTS ? "MOMENT" : "WECHAT"));
            // The callback keeps this fragment, which is dismissed at once; the callback later
            // writes into its fields.
            request.execute(new ShareInfoCallback(PromotionShareDialogFragment.this, target, activity));
            dismiss();
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle takes effect only if called before the dialog is created, which is why it sits
        // in onCreate.
        setStyle(STYLE_NORMAL, R.style.public_notebook_dialog_style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.promotion_dialog_share_note, container);
        if (getArguments() != null) {
            shareActivityCode = getArguments().getString("share_activity_code");
        }
        final Activity act = getActivity();
        if (act != null) {
            final Point displaySize = new Point();
            act.getWindowManager().getDefaultDisplay().getSize(displaySize);
            final float density = act.getResources().getDisplayMetrics().density;
            // Converts 20 dp to pixels with rounding: at density 3.0 this is 60.5, truncated to
            // 60.
            final int interval = (int) (density * 20.0f + 0.5f);

            // Both share buttons get this one width, derived from the screen width and the 20 dp
            // interval.
            final int width = ConstantUtils.intLinearMap(displaySize.x, interval, 5, -1);

            final int[] share_text_ids = {R.id.dialog_share_wechat, R.id.dialog_share_moment};
            for (final int id : share_text_ids) {
                final TextView shareTextView = rootView.findViewById(id);
                // A button that is missing or has no layout params is skipped and gets no click
                // listener.
                if (shareTextView != null && shareTextView.getLayoutParams() != null) {
                    shareTextView.getLayoutParams().width = width;
                    shareTextView.setOnClickListener(this);
                }
            }

            // Like the share buttons, dismiss is wired only when the activity is present;
            // otherwise the dialog has no click handlers.
            rootView.findViewById(R.id.dialog_share_dismiss).setOnClickListener(this);
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window attributes are set in onStart, once the dialog's window exists: full width,
        // wrapped height, pinned to the bottom.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams param = window.getAttributes();
        param.width = ViewGroup.LayoutParams.MATCH_PARENT;
        param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        param.gravity = Gravity.BOTTOM;
        window.setAttributes(param);
    }
}
