package com.evernote.billing.prices;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A price from the Play Store's SKU details: one JSON object of the details list.
 */
public class GooglePrice extends Price {

    private final String productSku;
    private final String currencyCode;

    public GooglePrice(@NonNull String skuDetailsJson) throws JSONException {
        this(new JSONObject(skuDetailsJson));
    }

    private GooglePrice(JSONObject details) throws JSONException {
        super(details.getString("price"), details.optLong("price_amount_micros"));
        productSku = details.getString("productId");
        currencyCode = details.optString("price_currency_code", null);
    }

    /** The store's id of the product. */
    @Override
    public String getProductSku() {
        return productSku;
    }

    @Override
    public String getCurrencyCode() {
        return currencyCode;
    }
}
