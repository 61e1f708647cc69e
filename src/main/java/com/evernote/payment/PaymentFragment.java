/*
 * Runs a subscription checkout screen where the user picks a yearly or monthly plan, WeChat or
 * Alipay, and optional auto-renewal, then pays. onCreateView binds the views and tints them for
 * PLUS or PREMIUM. It then loads the order in the background and hands the result to the
 * presenter. bindOrder turns order JSON into the shared orderInfo, which stays null until then, so
 * most methods skip their work without it. Plan, method and recurring changes funnel into
 * refreshOrder, which recomputes the order and redraws the prices. startPayment picks a
 * PaymentManager call from the need-to-pay flag, the radio and the checkbox, and payCallback
 * either opens the finish screen or shows the error handling.
 */
package com.evernote.payment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralsFormatterType;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.ConfigUtil;
import com.evernote.util.StringUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;

import org.json.JSONObject;

import account.AccountLabels;
import component.ComponentRegistry;
import strings.StringBuilders;
import tiers.ServiceLevel;

/**
 * Also acts as the click listener for both plan options, the pay button, the agreement link and
 * the unsupported-back button, all routed through onClick.
 */
public class PaymentFragment extends EvernoteFragment {

  private View rootView;
  private TextView monthlyPriceYear;
  private TextView finalOrder;
  private TextView finalOrderExplain;
  private Button payButton;
  private RadioButton wechatRadio;
  private RadioButton alipayRadio;
  private TextView yearDiscount;
  private TextView monthDiscount;

  private View yearOption;
  private View monthOption;

  private TextView monthlyPriceMonth;
  private TextView finalTip;
  private TextView noNeedPayTip;
  private View needPayLayout;

  CheckBox recurringCheckBox;
  private ConstraintLayout recurringLayout;
  private LinearLayout unsupportContainer;
  private RelativeLayout paymentContainer;
  private TextView unsupportDesc;

  private ViewStub errorViewStub;
  private View errorView;

  private ServiceLevel serviceLevel;

  /**
   * Label resource for the recurring checkbox. It starts as the Alipay text, is swapped by
   * setRecurringDescription or applyRecurringDescription, and is redrawn by updateRecurringText.
   */
  private int recurringDescRes = R.string.yx_alipay_recurring_description;

  /**
   * Set only by bindOrder from non-empty JSON; while it is null, refreshOrder, updatePriceDisplay,
   * startPayment and the plan selectors skip their order work.
   */
  OrderInfo orderInfo;

  boolean isPaymentPending;

  @Override
  protected String getFragmentName() {
    return null;
  }

  @Override
  public int getDialogId() {
    return 0;
  }

  PaymentPresenter presenter;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.layout_payment_fragment, container, false);
    // Arguments are required here because the bundle is read directly, while bindOrder tolerates a
    // missing bundle.
    Bundle bundle = getArguments();
    final String offerCode = bundle.getString("paymentOfferCode");

    serviceLevel = (ServiceLevel) bundle.getSerializable("servicelevel");
    // Looked up in the host activity rather than rootView, so the error screen belongs to the
    // activity layout.
    errorViewStub = getHostActivity().findViewById(R.id.payment_error_view_stub);
    yearOption = rootView.findViewById(R.id.sku_by_year);
    needPayLayout = rootView.findViewById(R.id.payment_need_pay_layout);
    yearOption.setSelected(true);
    monthOption = rootView.findViewById(R.id.sku_by_month);
    yearOption.setOnClickListener(this);
    monthOption.setOnClickListener(this);
    monthlyPriceYear = rootView.findViewById(R.id.monthly_price_year);
    TextView monthNumberYear = rootView.findViewById(R.id.month_number_year);
    monthlyPriceMonth = rootView.findViewById(R.id.monthly_price_month);
    TextView monthNumberMonth = rootView.findViewById(R.id.month_number_month);
    finalOrder = rootView.findViewById(R.id.payment_final_order);
    finalOrderExplain = rootView.findViewById(R.id.payment_final_order_explain);
    payButton = rootView.findViewById(R.id.payment_button);
    payButton.setOnClickListener(this);
    yearDiscount = rootView.findViewById(R.id.payment_year_discount);
    monthDiscount = rootView.findViewById(R.id.payment_month_discount);
    finalTip = rootView.findViewById(R.id.payment_final_tip);
    noNeedPayTip = rootView.findViewById(R.id.payment_no_need_pay_tip);

    recurringCheckBox = rootView.findViewById(R.id.payment_recurring_checkbox);
    recurringCheckBox.setOnCheckedChangeListener(new YearMonthCheckListener(this));

    recurringLayout = rootView.findViewById(R.id.payment_recurring_layout);
    paymentContainer = rootView.findViewById(R.id.payment_container);
    unsupportContainer = rootView.findViewById(R.id.payment_unsupport_container);
    Button unsupportBack = rootView.findViewById(R.id.payment_unsupport_back);
    unsupportBack.setOnClickListener(this);
    unsupportDesc = rootView.findViewById(R.id.payment_unsupport_desc);

    // Only PLUS and PREMIUM get tinted; any other service level keeps the layout's own colors.
    if (serviceLevel == ServiceLevel.PLUS) {
      androidx.appcompat.graphics.drawable.TextColorUtils.setTextColorRes(mActivity, R.color.payment_plus_text_color, monthlyPriceYear);
      androidx.appcompat.graphics.drawable.TextColorUtils.setTextColorRes(mActivity, R.color.payment_plus_text_color, monthNumberYear);
      androidx.appcompat.graphics.drawable.TextColorUtils.setTextColorRes(mActivity, R.color.payment_plus_text_color, monthlyPriceMonth);
      androidx.appcompat.graphics.drawable.TextColorUtils.setTextColorRes(mActivity, R.color.payment_plus_text_color, monthNumberMonth);
      androidx.appcompat.graphics.drawable.TextColorUtils.setTextColorRes(mActivity, R.color.payment_plus_text_color, finalOrder);
      androidx.appcompat.graphics.drawable.TextColorUtils.setTextColorRes(mActivity, R.color.payment_plus_text_color, finalOrderExplain);
      AccountLabels.applyColor(mActivity, R.color.payment_plus_title_color, payButton);
      AccountLabels.applyColor(mActivity, R.color.payment_plus_title_color, unsupportBack);
    } else if (serviceLevel == ServiceLevel.PREMIUM) {
      androidx.appcompat.graphics.drawable.TextColorUtils.setTextColorRes(mActivity, R.color.payment_premium_text_color, monthlyPriceYear);
      androidx.appcompat.graphics.drawable.TextColorUtils.setTextColorRes(mActivity, R.color.payment_premium_text_color, monthNumberYear);
      androidx.appcompat.graphics.drawable.TextColorUtils.setTextColorRes(mActivity, R.color.payment_premium_text_color, monthlyPriceMonth);
      androidx.appcompat.graphics.drawable.TextColorUtils.setTextColorRes(mActivity, R.color.payment_premium_text_color, monthNumberMonth);
      androidx.appcompat.graphics.drawable.TextColorUtils.setTextColorRes(mActivity, R.color.payment_premium_text_color, finalOrder);
      androidx.appcompat.graphics.drawable.TextColorUtils.setTextColorRes(mActivity, R.color.payment_premium_text_color, finalOrderExplain);
      AccountLabels.applyColor(mActivity, R.color.payment_premium_title_color, payButton);
      AccountLabels.applyColor(mActivity, R.color.payment_premium_title_color, unsupportBack);
    }

    View agreement = rootView.findViewById(R.id.payment_recurring_agreement);
    agreement.setOnClickListener(this);

    alipayRadio = rootView.findViewById(R.id.payment_cb_alipay);
    alipayRadio.setOnCheckedChangeListener(new AlipayCheckListener(this));

    wechatRadio = rootView.findViewById(R.id.payment_cb_wechat);
    wechatRadio.setOnCheckedChangeListener(new WechatCheckListener(this));

    // orderInfo is still null at this point, so this call only sets the selected or activated
    // state of the two plan views.
    selectYearlyPlan();

    presenter = new PaymentPresenter(this, offerCode);

    // Assigned before the background load is subscribed, because the price-update methods format
    // every price through this formatter.
    pluralsFormatter = ComponentRegistry.INSTANCE.get(this, PluralsFormatterType.class).pluralFormatter();

    // Load the order data in the background and hand the result back to the presenter
    ((PaymentActivity) presenter.fragment.getHostActivity()).betterShowDialog(828);
    PaymentDataCallable dataCallable = new PaymentDataCallable(presenter);
    // The callable runs on the io scheduler and its result is observed on the main thread, so
    // PaymentDataConsumer can touch views.
    io.reactivex.plugins.RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.single.SingleFromCallable<>(dataCallable))
      .subscribeOn(io.reactivex.schedulers.Schedulers.io())
      .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
      .subscribe(new PaymentDataConsumer(presenter), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING);

    return rootView;
  }

  /**
   * Receives the outcome of the PaymentManager calls made in startPayment; onPaySuccess,
   * onPayResult and onPayCancel each remove the progress dialog that startPayment shows.
   */
  PayCallback payCallback = new PayCallback() {

    @Override
    public void onPaySuccess(OrderResult2 orderResult) {
      // Reads orderInfo without a check; this is reachable only through startPayment, which
      // returns early when no order is loaded.
      PaymentActivity paymentActivity = (PaymentActivity) mActivity;
      PaymentFinishFragment paymentFinishFragment = new PaymentFinishFragment();
      Bundle bundle = new Bundle();
      bundle.putSerializable("SERVICE_LEVEL", orderInfo.serviceLevel);
      bundle.putString("ORDER_NUMBER", orderResult.getOrderId());
      if (orderResult.getName() != null && ConfigUtil.isChineseLocale(paymentActivity.getResources().getConfiguration().locale)) {
        bundle.putString("COMBO_NAME", orderResult.getName().getCn());
      } else if (orderResult.getName() != null) {
        bundle.putString("COMBO_NAME", orderResult.getName().getEn());
      }
      // The unit depends only on the prefix. For example, a debit of 30 with a period starting
      // with MONTHLY gives "30/" followed by the month string, and a null period gives "30/".
      String rawDuration = orderResult.getPeriod();
      String duration;
      if (rawDuration != null) {
        if (rawDuration.startsWith("MONTHLY")) {
          duration = paymentActivity.getString(R.string.yx_payment_month);
        } else {
          duration = paymentActivity.getString(R.string.yx_payment_year);
        }
      } else {
        duration = "";
      }

      bundle.putString("COMBO_PRICE", orderResult.getOrderDebit() + "/" + duration);
      bundle.putString("TOTAL_PRICE", orderResult.getOrderTotal());
      bundle.putBoolean("RECURRING", orderResult.isRecurring());
      paymentFinishFragment.setArguments(bundle);
      // replace removes this fragment from fragment_container, so the checkout screen is gone
      // after a successful payment.
      paymentActivity.getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.fragment_container, paymentFinishFragment)
        .commit();
      mActivity.betterRemoveDialog(828);
    }

    @Override
    public void onPayResult(String code, String msg) {
      // code is compared with equals, so it must not be null; any code not listed below shows the
      // generic failure toast.
      if (code.equals("1001")) {
        ToastUtils.showWithGravity(R.string.yx_payment_wechat_not_installed, Toast.LENGTH_LONG, 0);
        Tracker.trackEvent("payment", "pay_fail_wechatNotExist", "android", null);
      } else if (code.equals("1005")) {
        ToastUtils.showLong(R.string.yx_payment_alipay_not_installed);
      } else if (code.equals("6001")) {
        ToastUtils.showWithGravity(R.string.yx_payment_cancelled, Toast.LENGTH_LONG, 0);
      } else if (code.equals("1006")) {
        if (getHostActivity() != null) {
          getHostActivity().runOnUiThread(new Runnable() {
            public void run() {
              // getParent is non-null only until the stub is inflated, so the error layout is
              // inflated once and reused on later failures.
              if (errorViewStub != null && errorViewStub.getParent() != null) {
                errorView = errorViewStub.inflate();
              }
              if (errorView != null) {
                errorView.setVisibility(View.VISIBLE);
                View close = errorView.findViewById(R.id.close_btn);
                close.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                    getHostActivity().finish();
                  }
                });
                errorView.findViewById(R.id.refresh)
                  .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                      errorView.setVisibility(View.GONE);
                      // Retry restarts the whole flow, which shows the dialog again and calls the
                      // PaymentManager method chosen by the current radio and checkbox.
                      startPayment();
                    }
                  });
              }
            }
          });
        }
      } else if (code.equals("1007")) {
        // Shows the same error screen as 1006, but its refresh calls retryAlipay or retryWechat,
        // based on the selected radio, instead of startPayment.
        if (getHostActivity() != null) {
          getHostActivity().runOnUiThread(new Runnable() {
            public void run() {
              if (errorViewStub != null && errorViewStub.getParent() != null) {
                errorView = errorViewStub.inflate();
              }
              if (errorView != null) {
                errorView.setVisibility(View.VISIBLE);
                View close = errorView.findViewById(R.id.close_btn);
                close.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                    getHostActivity().finish();
                  }
                });
                errorView.findViewById(R.id.refresh)
                  .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                      errorView.setVisibility(View.GONE);
                      if (alipayRadio.isChecked()) {
                        PaymentManager.getInstance(getAccount().info())
                          .retryAlipay();
                      } else {
                        PaymentManager.getInstance(getAccount().info())
                          .retryWechat();
                      }
                    }
                  });
              }
            }
          });
        }
      } else {
        ToastUtils.showWithGravity(R.string.yx_payment_failed, Toast.LENGTH_LONG, 0);
      }
      // Runs for every code, including the branches that only post error-view work to the UI
      // thread.
      mActivity.betterRemoveDialog(828);
    }

    @Override
    public void onPayClosed() {

    }

    @Override
    public void onPayCancel() {
      ToastUtils.showWithGravity(R.string.yx_payment_cancelled, Toast.LENGTH_LONG, 0);
      mActivity.betterRemoveDialog(828);
    }
  };

  /**
   * When recurring is turned on and only one method supports it, that method's radio is switched
   * on if it is not already checked. Otherwise the order is recomputed with recurring. Turning
   * recurring off, or having no order, recomputes without it. The recurring note appears in the
   * label only while the box is checked.
   */
  final void updateRecurringState(boolean isChecked) {
    //更新WeChat多选框/Alipay多选框的状态 和表现形式
    if (isChecked) {
      if (orderInfo != null) {
        if (orderInfo.supportsWechatRecurring() && !orderInfo.supportsAlipayRecurring() && !wechatRadio.isChecked()) {
          wechatRadio.setChecked(true);
        } else if (!orderInfo.supportsWechatRecurring() && orderInfo.supportsAlipayRecurring() && !alipayRadio.isChecked()) {
          alipayRadio.setChecked(true);
        } else {
          this.refreshOrder(true);
        }
      } else {
        refreshOrder(false);
      }
    } else {
      refreshOrder(false);
    }
    updateRecurringText(!isChecked);
  }

  private void setRecurringDescription(int recurringDescRes) {
    this.recurringDescRes = recurringDescRes;
    updateRecurringText(false);
  }

  /**
   * Same effect as setRecurringDescription, but callable from other classes in the package with
   * the fragment passed in.
   */
  static void applyRecurringDescription(PaymentFragment fragment, int descriptionRes) {
    fragment.recurringDescRes = descriptionRes;
    fragment.updateRecurringText(false);
  }

  /**
   * The label is always the description string; the order's recurring note is appended only when
   * recurringDisabled is false and an order exists.
   */
  private void updateRecurringText(boolean recurringDisabled) {
    String recurringText = this.getResources().getString(this.recurringDescRes);
    if (!recurringDisabled) {
      if (orderInfo != null) {
        recurringText = recurringText.concat(orderInfo.getRecurringNote());
      }
    }
    recurringCheckBox.setText(recurringText);
  }

  public void refreshRecurringText() {
    updateRecurringText(false);
  }

  /**
   * Shows the total for the selected plan, and an empty price leaves the previous text in place.
   * For a yearly plan with yearMonthlyPrice 8, the explain line reads "(8*", then the twelve-month
   * string, then ")".
   */
  private void updatePriceDisplay() {
    if(orderInfo == null){
      return;
    }
    boolean isYear = orderInfo.isYearly();
    int format = isYear ? R.string.yx_payment_yearly_price : R.string.yx_payment_monthly_price;
    String targetPrice = orderInfo.isYearly() ? orderInfo.yearPrice : orderInfo.monthPrice;
    if (!StringUtils.isEmptyText(targetPrice)) {
      finalOrder.setText(pluralsFormatter.format(
          format,
          "N",
          orderInfo.isYearly() ? orderInfo.yearPrice : orderInfo.monthPrice)
      );
    }
    if (orderInfo.isYearly()) {
      finalOrderExplain.setVisibility(View.VISIBLE);
      finalOrderExplain.setText(StringBuilders.startWith("(")
        .append(orderInfo.yearMonthlyPrice)
        .append(("*"))
        .append(this.getString(R.string.yx_payment_twelve_month))
        .append(")")
        .toString()
      );
    } else {
      finalOrderExplain.setVisibility(View.GONE);
    }
  }

  /**
   * Has no null check, so it may be called only with an order loaded, as refreshOrder and
   * bindOrder do. Empty price fields leave the old text.
   */
  private void updateMonthlyPrices() {
    if (!StringUtils.isEmptyText(orderInfo.yearMonthlyPrice)) {
      monthlyPriceYear.setText(pluralsFormatter.format(
        R.string.yx_payment_monthly_price,
        "N",
        orderInfo.yearMonthlyPrice));
    }
    if (!StringUtils.isEmptyText(orderInfo.monthMonthlyPrice)) {
      monthlyPriceMonth.setText(pluralsFormatter.format(
        R.string.yx_payment_monthly_price,
        "N",
        orderInfo.monthMonthlyPrice));
    }
  }

  /**
   * Sets the recurring flag before recomputing the total and the discounts, notifies the order,
   * then redraws both monthly prices and the final price. It does nothing when no order is loaded.
   */
  final void refreshOrder(boolean recurring) {
    if (orderInfo == null)
      return;

    orderInfo.setRecurringEnabled(recurring);
    orderInfo.computeTotal();

    orderInfo.computeDiscounts();
    orderInfo.notifyChanged();

    updateMonthlyPrices();
    updatePriceDisplay();
  }

  @Override
  public void onClick(View view) {
    // Plan clicks change the selected sku and redraw the final price. Every click, handled or not,
    // ends by notifying the order if one exists.
    switch (view.getId()) {
      case R.id.sku_by_month:
        selectMonthlyPlan();
        updatePriceDisplay();
        break;
      case R.id.sku_by_year:
        selectYearlyPlan();
        updatePriceDisplay();
        break;
      case R.id.payment_button:
        startPayment();
        break;
      case R.id.payment_recurring_agreement:
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.notes-vendor.example/legal/commercial_terms.php"));
        startActivity(intent);
        break;
      case R.id.payment_unsupport_back:
        finishActivity();
        break;
    }
    OrderInfo orderInfo1 = orderInfo;
    if (orderInfo1 != null) {
      orderInfo1.notifyChanged();
    }
  }

  public boolean isRecurringChecked() {
    return recurringCheckBox.isChecked();
  }

  /**
   * When payment is needed, the radio picks Alipay or WeChat and the checkbox picks recurring.
   * When it is not needed, a checked box still goes to alipayRecurringPay whatever the radio says,
   * and otherwise a free order is placed. Each path then logs its own tracking event.
   */
  private void startPayment() {
    if (this.orderInfo == null) {
      return;
    }
    mActivity.betterShowDialog(828);
    String offerCode = this.orderInfo.getOfferCode();
    if (this.orderInfo.isNeedPay()) {
      if (this.alipayRadio.isChecked()) {
        if (this.recurringCheckBox.isChecked()) {
          PaymentManager.getInstance(this.getAccount().info()).alipayRecurringPay(this.mActivity, offerCode, true, this.payCallback);
        } else {
          PaymentManager.getInstance(this.getAccount().info()).alipayPay(this.mActivity, offerCode, true, this.payCallback);
        }
      } else if (this.recurringCheckBox.isChecked()) {
        PaymentManager.getInstance(this.getAccount().info()).wechatRecurringPay(this.mActivity, offerCode, true, this.payCallback);
      } else {
        PaymentManager.getInstance(this.getAccount().info()).wechatPay(this.mActivity, offerCode, true, this.payCallback);
      }
      Tracker.trackEvent("payment", "click_confirm_payment", "android", null);
    } else {
      if (this.recurringCheckBox.isChecked()) {
        PaymentManager.getInstance(this.getAccount().info()).alipayRecurringPay(this.mActivity, offerCode, true, this.payCallback);
      } else {
        PaymentManager.getInstance(this.getAccount().info()).placeFreeOrder(this.mActivity, offerCode, this.payCallback);
      }
      Tracker.trackEvent("payment", "click_confirm_order", "android", null);
    }
  }

  /**
   * Sets sku 1 on the order. The recurring box is forced only when WeChat is selected and the
   * order lacks one of the two plans. It is checked with the WeChat text if WeChat supports
   * recurring, or unchecked with the Alipay text if only Alipay does; otherwise the order is
   * recomputed without recurring.
   */
  private void selectMonthlyPlan() {
    if (orderInfo != null) {
      orderInfo.setSelectedSku(1);

      if (wechatRadio.isChecked() && (
        !orderInfo.hasYearlyPlan() ||
          !orderInfo.hasMonthlyPlan()
      )) {
        if (orderInfo.supportsWechatRecurring()) {
          recurringCheckBox.setChecked(true);
          setRecurringDescription(R.string.yx_wechat_pay_recurring_description);
        } else if (orderInfo.supportsAlipayRecurring()) {
          recurringCheckBox.setChecked(false);
          setRecurringDescription(R.string.yx_alipay_recurring_description);
        } else {
          this.refreshOrder(false);
        }
      }

      updateRecurringText(false);
    }
    // PREMIUM marks the chosen option as selected and PLUS marks it as activated; other service
    // levels leave both views unchanged.
    if (serviceLevel == ServiceLevel.PREMIUM) {
      monthOption.setSelected(true);
      monthOption.setActivated(false);
      yearOption.setSelected(false);
      yearOption.setActivated(false);
    } else if (serviceLevel == ServiceLevel.PLUS) {
      monthOption.setSelected(false);
      monthOption.setActivated(true);
      yearOption.setSelected(false);
      yearOption.setActivated(false);
    }
  }

  /**
   * Mirrors selectMonthlyPlan, using sku 0 and the yearly view.
   */
  private void selectYearlyPlan() {
    if (orderInfo != null) {
      orderInfo.setSelectedSku(0);

      if (wechatRadio.isChecked() && (
        !orderInfo.hasYearlyPlan() ||
          !orderInfo.hasMonthlyPlan()
      )) {
        if (orderInfo.supportsWechatRecurring()) {
          recurringCheckBox.setChecked(true);
          setRecurringDescription(R.string.yx_wechat_pay_recurring_description);
        } else if (orderInfo.supportsAlipayRecurring()) {
          recurringCheckBox.setChecked(false);
          setRecurringDescription(R.string.yx_alipay_recurring_description);
        } else {
          this.refreshOrder(false);
        }
      }

      updateRecurringText(false);
    }
    if (serviceLevel == ServiceLevel.PREMIUM) {
      yearOption.setSelected(true);
      yearOption.setActivated(false);
      monthOption.setSelected(false);
      monthOption.setActivated(false);
    } else if (serviceLevel == ServiceLevel.PLUS) {
      yearOption.setSelected(false);
      yearOption.setActivated(true);
      monthOption.setSelected(false);
      monthOption.setActivated(false);
    }
  }

  void bindOrder(JSONObject orderJson) {
    // Null JSON, or JSON with no keys, returns early and keeps any previous order.
    if (orderJson == null) {
      return;
    }
    if (!orderJson.keys().hasNext()) {
      return;
    }
    orderInfo = new OrderInfo(this, serviceLevel, orderJson);


    recurringCheckBox.setEnabled(!this.orderInfo.recurringDisabled);

    // When both methods support recurring, the order's WeChat default picks the radio; otherwise
    // the radios keep their current state.
    if (this.orderInfo.supportsWechatRecurring() && this.orderInfo.supportsAlipayRecurring()) {
      if (this.orderInfo.isWechatDefault()) {
        wechatRadio.setChecked(true);
      } else {
        alipayRadio.setChecked(true);
      }
    }

    // Recurring counts only if the order allows it and the box is already checked.
    this.refreshOrder(!this.orderInfo.recurringDisabled && recurringCheckBox.isChecked());

    // After the refresh, a yearly sku whose selected method supports recurring turns the box on.
    if (this.orderInfo.selectedSku == 0
      && (
      this.alipayRadio.isChecked() && this.orderInfo.supportsAlipayRecurring()
        || this.wechatRadio.isChecked() && this.orderInfo.supportsWechatRecurring()
    )) {
      this.recurringCheckBox.setChecked(true);
    }

    updateMonthlyPrices();

    if (orderInfo != null) {
      // When the recurring row is hidden, the box is first cleared and disabled and the order is
      // recomputed without recurring.
      if (orderInfo.isRecurringVisible()) {
        recurringLayout.setVisibility(View.VISIBLE);
      } else {
        recurringCheckBox.setChecked(false);
        recurringCheckBox.setEnabled(false);
        updateRecurringState(false);
        recurringLayout.setVisibility(View.GONE);
      }

      // If payment is unavailable, the unsupported panel replaces the payment container and shows
      // the order's description.
      if (orderInfo.isPaymentAvailable()) {
        paymentContainer.setVisibility(View.VISIBLE);
        unsupportContainer.setVisibility(View.GONE);
      } else {
        paymentContainer.setVisibility(View.GONE);
        unsupportContainer.setVisibility(View.VISIBLE);
        unsupportDesc.setText(orderInfo.getUnsupportDesc());
      }
    }

    Bundle bundle = getArguments();
    if (bundle != null) {
      // Only the exact extra value paymentIntentExtraMontyly opens on the monthly plan; missing
      // arguments or any other value select yearly.
      if (!TextUtils.isEmpty(bundle.getString("paymentMethod"))
        && "paymentIntentExtraMontyly".equals(bundle.getString("paymentMethod"))) {
        selectMonthlyPlan();
      } else {
        selectYearlyPlan();
      }
    } else {
      selectYearlyPlan();
    }
    // Runs last, so the final price reflects the plan that was just selected.
    updatePriceDisplay();
  }

  /**
   * Reads orderInfo without a check, so an order must be loaded. Empty discount text hides that
   * badge.
   */
  void updateDiscounts() {
    if (TextUtils.isEmpty(orderInfo.yearDiscountText)) {
      yearDiscount.setVisibility(View.GONE);
    } else {
      yearDiscount.setVisibility(View.VISIBLE);
      yearDiscount.setText(orderInfo.yearDiscountText);
    }
    if (TextUtils.isEmpty(orderInfo.monthDiscountText)) {
      monthDiscount.setVisibility(View.GONE);
    } else {
      monthDiscount.setVisibility(View.VISIBLE);
      monthDiscount.setText(orderInfo.monthDiscountText);
    }
  }

  /**
   * Also needs a loaded order. Empty tipText changes nothing. Otherwise, a paid order shows the
   * pay layout with the tip and the confirm-payment label, and a free order shows the plain tip
   * and the no-payment label.
   */
  void updatePaymentTip() {

    if (!TextUtils.isEmpty(orderInfo.tipText)) {
      if (orderInfo.isNeedPay()) {
        needPayLayout.setVisibility(View.VISIBLE);
        noNeedPayTip.setVisibility(View.GONE);
        finalTip.setText(orderInfo.tipText);
        payButton.setText(R.string.yx_confirm_payment);
      } else {
        needPayLayout.setVisibility(View.GONE);
        noNeedPayTip.setVisibility(View.VISIBLE);
        noNeedPayTip.setText(orderInfo.tipText);
        payButton.setText(R.string.yx_confirm_no_payment);
      }
    }
  }

  private PluralFormatter pluralsFormatter;

  @Override
  public void onResume() {
    super.onResume();
  }
}
