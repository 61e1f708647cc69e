/*
 * Holds the query fields for a payment lookup, which Gson maps to the JSON keys given in the
 * annotations.
 */
package com.evernote.payment;

import com.google.gson.annotations.SerializedName;

public class PaymentQueryParam {
  @SerializedName("offer")
  public String mOffer;

  @SerializedName("channel")
  public int mChannel;

  @SerializedName("auth")
  public String mAuth;

  @SerializedName("orderNumber")
  public String mOrderNumber;

  /**
   * Defaults to true unless a caller clears it.
   */
  @SerializedName("isWxRecurringPriceIncrease")
  public boolean isWxRecurringPriceIncrease = true;

}
