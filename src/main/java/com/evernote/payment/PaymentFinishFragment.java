/*
 * Shows the purchase summary after a successful payment and offers a choice between starting to
 * use the account and adding a phone number. onCreateView fills the summary from the fragment
 * arguments, styles the logo and phone prompt by service level, logs which variant was shown and
 * routes both buttons to onClick. onClick logs the choice and finishes the host activity. If the
 * host activity's Intent has from_external set, creating the view also leaves the sub-app.
 */
package com.evernote.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.StringUtils;
import com.obnevio.eldaren.R;
import com.obnevio.login.LoginUtils;
import com.obnevio.subapp.SubAppRouter;

import text2.LayoutUtils;
import tiers.ServiceLevel;

public class PaymentFinishFragment extends EvernoteFragment {

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Both branches finish the host activity after their action. The begin-use path first
        // starts an app-initiated sync whose reason text is "Upgrade to premium(2)," followed by
        // this class name.
        switch (v.getId()) {
            case R.id.payment_begin_use_button:
                // The category comes from the account's level at click time: PRO gives upgrade_pro
                // and every other level gives upgrade_premium. onCreateView, by contrast, also
                // uses upgrade_plus.
                String category = getAccount().getAccountInfo().getServiceLevel() == ServiceLevel.PRO ?
                        "upgrade_pro" : "upgrade_premium";
                Tracker.trackEvent(category, "skip_adding_phone_number", "", null);
                SyncService.startSync(Evernote.getAppContext(), new SyncService.SyncOptions(true, SyncService.SyncMode.BY_APP_IMP), LayoutUtils.newBuilder("Upgrade to premium(2),")
                        .append(getClass().getName())
                        .toString());
                mActivity.finish();
                break;
            case R.id.payment_finish_binding_mobile:
                // This branch logs under upgrade_premium whatever the service level.
                Tracker.trackEvent("upgrade_premium",
                        "click_adding_phone_number", "", null);
                LoginUtils.startPhoneNumberManagement(getHostActivity(), "eldaren");
                mActivity.finish();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_payment_finish_fragment, container, false);

        Bundle args = getArguments();
        // Without arguments, the bare layout is returned: no text is filled in, and neither button
        // gets its click listener.
        if (args == null) {
            return root;
        }

        String orderNumber = args.getString("ORDER_NUMBER");
        String comboName = args.getString("COMBO_NAME");
        String comboPrice = args.getString("COMBO_PRICE");
        String totalPrice = args.getString("TOTAL_PRICE");
        boolean isRecurring = args.getBoolean("RECURRING");
        String payRecurring = getResources().getString(isRecurring ? R.string.yx_payment_yes : R.string.yx_payment_no);

        // contents and ids are parallel arrays. Entry i of contents goes into the view with
        // ids[i], so both must keep the same order and length. Strings missing from the arguments
        // are set as null.
        String[] contents = {orderNumber, comboName, comboPrice, totalPrice, payRecurring};
        int[] ids = {R.id.payment_order_number, R.id.payment_combo_title,
                R.id.payment_combo_price, R.id.payment_total_price, R.id.payment_recurring_value};

        for (int i = 0; i < ids.length; i++) {
            TextView tvContent = root.findViewById(ids[i]);
            tvContent.setText(contents[i]);
        }
        ServiceLevel serviceLevel = (ServiceLevel) args.getSerializable("SERVICE_LEVEL");
        int logoResId = -1;
        int upgradeColor = -1;
        String category = "";
        // A null or unrecognised SERVICE_LEVEL falls into the final branch and is styled and
        // tracked as pro.
        if (serviceLevel == ServiceLevel.PLUS) {
            upgradeColor = getResources().getColor(R.color.payment_plus_title_color);
            logoResId = R.drawable.plus_upgrade;
            category = "upgrade_plus";
        } else if (serviceLevel == ServiceLevel.PREMIUM) {
            upgradeColor = getResources().getColor(R.color.payment_premium_title_color);
            logoResId = R.drawable.premium_upgrade;
            category = "upgrade_premium";
        } else {
            upgradeColor = getResources().getColor(R.color.payment_pro_text_color);
            logoResId = R.drawable.pro_upgrade;
            category = "upgrade_pro";
        }
        View imgLogo = root.findViewById(R.id.payment_finish_logo);
        ((ImageView) imgLogo).setImageResource(logoResId);

        TextView tvBindingMobile = root.findViewById(R.id.payment_finish_binding_mobile);
        tvBindingMobile.setTextColor(upgradeColor);

        LinearLayout bindingContainer = root.findViewById(R.id.payment_success_binding_container);
        bindingContainer.setBackgroundColor(upgradeColor);
        // The phone binding prompt is shown only when the account has no phone number and TextColorUtils.isChinaService()
        // returns true.
        boolean bindingShow = true;
        if (!StringUtils.isEmptyText(getAccount().getAccountInfo().getPhoneNumber()) || !androidx.appcompat.graphics.drawable.TextColorUtils.isChinaService()) {
            bindingShow = false;
        } else {
            bindingShow = true;
        }
        bindingContainer.setVisibility(bindingShow ? View.VISIBLE : View.GONE);
        // The label is without_phone_number exactly when the prompt is visible.
        Tracker.trackEvent(category, "show_success_purchase_page",
                bindingShow ? "without_phone_number" : "with_phone_number", null);

        root.findViewById(R.id.payment_begin_use_button).setOnClickListener(this);

        root.findViewById(R.id.payment_finish_binding_mobile).setOnClickListener(this);

        Intent intent = mActivity.getIntent();
        // from_external is the extra that NewPaymentActivity.start writes. While it is set,
        // exitSubApp runs every time this view is created.
        if (intent != null && intent.getBooleanExtra("from_external", false)) {
            SubAppRouter.INSTANCE.exitSubApp();
        }
        return root;
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    protected String getFragmentName() {
        return null;
    }
}
