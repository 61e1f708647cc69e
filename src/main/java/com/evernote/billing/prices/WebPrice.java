package com.evernote.billing.prices;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * A price from the service's web billing: the entry of the price list for one internal SKU. Its
 * "price" text is shown as given, and the amount is read from it.
 */
public class WebPrice extends Price {

    public WebPrice(@NonNull String internalSku, @NonNull JSONObject priceJson) {
        super(priceJson.optString("price"));
    }
}
