/*
 * Provides the single-fragment checkout screen and the check that picks a checkout flow.
 * checkAndStartPayment runs an ApplyJoinPresenter off the main thread and reads the JSON it
 * returns on the main thread. It then either reports newPayment and opens this activity, or
 * reports oldPayment to the listener. Once the screen is open, createFragment normalises the offer
 * code and builds a PaymentFragment, while initToolbar colours the toolbar using the service level
 * that createFragment stores. The sync engine is active while resumed and inactive while paused.
 */
package com.evernote.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evernote.client.AppAccountInfo;
import com.evernote.engine.gnome.SyncEngine;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.eldaren.R;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import io.reactivex.internal.functions.Functions;
import io.reactivex.plugins.RxJavaPlugins;
import app.rx.RxSchedulers;
import io.reactivex.internal.operators.single.SingleFromCallable;
import tiers.ServiceLevel;
import payment.PaymentListener;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class PaymentActivity extends EvernoteFragmentActivity {
    private ServiceLevel serviceLevel;
    private String paymentOfferCode;
    private String paymentMethod;

    public static void startPayment(WeakReference<Activity> activityWeakReference, ServiceLevel sl, String paymentOfferCode, AppAccountInfo accountInfo, PaymentListener listener) {
        // Fixes the payment method to "paymentIntentExtraYearly" and otherwise delegates
        // unchanged.
        checkAndStartPayment(activityWeakReference, sl, paymentOfferCode, "paymentIntentExtraYearly", accountInfo, listener);
    }

    public static void checkAndStartPayment(final WeakReference<Activity> activityWeakReference, final ServiceLevel sl, final String paymentOfferCode, final String paymentMethod, AppAccountInfo accountInfo, final PaymentListener listener) {
        // The presenter is the Callable of a SingleFromCallable, so its call runs on the
        // computation scheduler and its result is delivered on the Android main thread.
        ApplyJoinPresenter tierPresenter = new ApplyJoinPresenter(activityWeakReference, accountInfo);
        RxJavaPlugins.onAssembly(new SingleFromCallable<>(tierPresenter))
                .subscribeOn(RxSchedulers.computationScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer() {

                            @Override
                            public void accept(Object o) throws Exception {

                                // The result is cast to JSONObject. isNewPaymentEnabled must be
                                // present and true to choose the new flow, and a missing key
                                // counts as false.
                                JSONObject dataJson = (JSONObject) o;
                                // If the launching activity has been collected, destroyed or is
                                // finishing when the result arrives, neither listener callback
                                // fires and no screen opens.
                                if (activityWeakReference != null && activityWeakReference.get() != null && !activityWeakReference.get().isDestroyed() && !activityWeakReference.get().isFinishing()) {
                                    if (dataJson.has("isNewPaymentEnabled") && dataJson.optBoolean("isNewPaymentEnabled")) {
                                        if (listener != null) {
                                            // The listener hears newPayment before the activity is
                                            // started.
                                            listener.newPayment();
                                        }
                                        // The reference is read again because it can be cleared
                                        // between the checks above and this point.
                                        Activity context = activityWeakReference.get();
                                        if (context == null) {
                                            return;
                                        }
                                        Intent starter = new Intent(context, PaymentActivity.class);
                                        starter.putExtra("servicelevel", sl);
                                        starter.putExtra("paymentOfferCode", paymentOfferCode);
                                        starter.putExtra("paymentMethod", paymentMethod);
                                        context.startActivity(starter);
                                    } else {
                                        if (listener != null) {
                                            listener.oldPayment();
                                        }
                                    }
                                }
                            }
                        },
                        Functions.ON_ERROR_MISSING

                );
    }

    @Override
    protected void initToolbar() {
        Toolbar toolbar = findViewById(R.id.payment_toolbar);
        TextView tvTitle = findViewById(R.id.payment_toolbar_title);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_green));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // serviceLevel is assigned in createFragment. If that has not run before this method, or
        // if the level is anything other than PLUS or PREMIUM, no colour or title is set here.
        if (serviceLevel == ServiceLevel.PLUS) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.payment_plus_title_color));
            tvTitle.setText(R.string.yx_plus_account_title);
        } else if (serviceLevel == ServiceLevel.PREMIUM) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.payment_premium_title_color));
            tvTitle.setText(R.string.yx_premium_account_title);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Result code 0 is Activity.RESULT_CANCELED. 1006 is the same request code that
        // NewPaymentActivity checks.
        if (responseCode == 0 && requestCode == 1006) {
            //支付失败或者取消,重新校验购买记录
            PaymentManager.getInstance(getAccount().getAccountInfo()).recheckPurchases();
        }
    }

    @Override
    public EvernoteFragment createFragment() {
        Intent intent = getIntent();
        serviceLevel = (ServiceLevel) intent.getSerializableExtra("servicelevel");
        String originOfferCode = intent.getStringExtra("paymentOfferCode");
        // Uses the same suffix handling as NewPaymentActivity.onCreate: the suffix and the
        // character before it are cut, other non-empty codes become "", and null or empty codes
        // pass through unchanged.
        if (!TextUtils.isEmpty(originOfferCode)) {
            if (originOfferCode.endsWith("2up")) {
                paymentOfferCode = originOfferCode.substring(0, originOfferCode.indexOf("2up") - 1);
            } else if (originOfferCode.endsWith("sequential_carousel")) {
                paymentOfferCode = originOfferCode.substring(0, originOfferCode.indexOf("sequential_carousel") - 1);
            } else {
                paymentOfferCode = "";
            }
        } else {
            paymentOfferCode = originOfferCode;
        }
        paymentMethod = intent.getStringExtra("paymentMethod");
        // Only the offer code, service level and method are passed; no SKU or tier data reaches
        // this fragment.
        PaymentFragment paymentFragment = new PaymentFragment();
        Bundle args = new Bundle();
        args.putString("paymentOfferCode", paymentOfferCode);
        args.putSerializable("servicelevel", serviceLevel);
        args.putString("paymentMethod", paymentMethod);
        paymentFragment.setArguments(args);
        return paymentFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        // Runs after setContentView because it looks up the toolbar views in that layout.
        initToolbar();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sync is switched off while this screen is paused and back on in onResume.
        SyncEngine.getInstance().setActive(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        SyncEngine.getInstance().setActive(true);
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }
}
