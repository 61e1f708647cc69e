package com.evernote.payment;

import org.json.JSONObject;

import tiers.ServiceLevel;

/**
 * The order the payment page offers, read from the offer's order data (PaymentPresenter): a
 * yearly and a monthly plan ("yearly", "monthly"), each with one-off and recurring prices, and
 * which payment ways take recurring payments. The shown prices and texts follow the chosen plan
 * and whether recurring payment is on (computeTotal, computeDiscounts).
 */
class OrderInfo {

    // Reading chosen for the order data: keys named after the members they fill.
    private final PaymentFragment fragment;
    final ServiceLevel serviceLevel;
    private final JSONObject yearly;
    private final JSONObject monthly;
    private final JSONObject data;

    /** Recurring payment cannot be switched on or off for this order. */
    final boolean recurringDisabled;
    /** 0 for the yearly plan, 1 for the monthly plan. */
    int selectedSku;
    private boolean recurringEnabled;

    String yearPrice;
    String monthPrice;
    String yearMonthlyPrice;
    String monthMonthlyPrice;
    String yearDiscountText;
    String monthDiscountText;
    String tipText;

    OrderInfo(PaymentFragment fragment, ServiceLevel serviceLevel, JSONObject data) {
        this.fragment = fragment;
        this.serviceLevel = serviceLevel;
        this.data = data;
        this.yearly = data.optJSONObject("yearly");
        this.monthly = data.optJSONObject("monthly");
        this.recurringDisabled = data.optBoolean("recurringDisabled", false);
        this.selectedSku = yearly != null || monthly == null ? 0 : 1;
        computeTotal();
        computeDiscounts();
    }

    boolean supportsWechatRecurring() {
        return data.optBoolean("wechatRecurring", false);
    }

    boolean supportsAlipayRecurring() {
        return data.optBoolean("alipayRecurring", false);
    }

    /** WeChat is the payment way chosen first when both take recurring payments. */
    boolean isWechatDefault() {
        return data.optBoolean("wechatDefault", false);
    }

    boolean isRecurringVisible() {
        return data.optBoolean("recurringVisible", supportsWechatRecurring() || supportsAlipayRecurring());
    }

    boolean isPaymentAvailable() {
        return data.optBoolean("paymentAvailable", true);
    }

    String getUnsupportDesc() {
        return data.optString("unsupportDesc");
    }

    /** The note appended to the recurring checkbox's description. */
    String getRecurringNote() {
        return data.optString("recurringNote");
    }

    boolean hasYearlyPlan() {
        return yearly != null;
    }

    boolean hasMonthlyPlan() {
        return monthly != null;
    }

    boolean isYearly() {
        return selectedSku == 0;
    }

    void setSelectedSku(int sku) {
        selectedSku = sku;
    }

    void setRecurringEnabled(boolean enabled) {
        recurringEnabled = enabled;
    }

    private JSONObject selectedPlan() {
        JSONObject plan = isYearly() ? yearly : monthly;
        return plan != null ? plan : new JSONObject();
    }

    /** The offer code of the chosen plan, its recurring one while recurring payment is on. */
    String getOfferCode() {
        JSONObject plan = selectedPlan();
        return recurringEnabled ? plan.optString("recurringOfferCode", plan.optString("offerCode")) : plan.optString("offerCode");
    }

    /** false when the order costs nothing to pay (a free order is placed instead). */
    boolean isNeedPay() {
        return selectedPlan().optBoolean("needPay", true);
    }

    private static String price(JSONObject plan, String key, boolean recurring) {
        if (plan == null) {
            return "";
        }
        String recurringKey = "recurring" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
        return recurring ? plan.optString(recurringKey, plan.optString(key)) : plan.optString(key);
    }

    /** The plans' prices (total and per month), recurring ones while recurring payment is on. */
    void computeTotal() {
        yearPrice = price(yearly, "price", recurringEnabled);
        monthPrice = price(monthly, "price", recurringEnabled);
        yearMonthlyPrice = price(yearly, "monthlyPrice", recurringEnabled);
        monthMonthlyPrice = price(monthly, "monthlyPrice", recurringEnabled);
    }

    /** The plans' discount labels, as computeTotal picks prices. */
    void computeDiscounts() {
        yearDiscountText = price(yearly, "discountText", recurringEnabled);
        monthDiscountText = price(monthly, "discountText", recurringEnabled);
    }

    /** Shows the current discounts and the chosen plan's payment tip on the page. */
    void notifyChanged() {
        tipText = price(isYearly() ? yearly : monthly, "tipText", recurringEnabled);
        fragment.updateDiscounts();
        fragment.updatePaymentTip();
    }
}
