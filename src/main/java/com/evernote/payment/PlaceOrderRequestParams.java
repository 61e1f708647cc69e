/*
 * Holds the order-placement request fields, which Gson serializes under the annotated keys; for
 * example, mAuth is written as "auth".
 */
package com.evernote.payment;

import com.google.gson.annotations.SerializedName;

public class PlaceOrderRequestParams {
  @SerializedName("channel")
  public int channel;

  @SerializedName("auth")
  public String mAuth;

  @SerializedName("offer")
  public String offer;

  @SerializedName("sku")
  public String sku;

  @SerializedName("version")
  public String version;

  @SerializedName("store")
  public String store;

  @SerializedName("proratedPay")
  public String proratedPay;

  @SerializedName("productCodes")
  public String productCodes;

  /**
   * Starts as true, so the request carries it unless a caller sets it to false.
   */
  @SerializedName("isWxRecurringPriceIncrease")
  public boolean isWxRecurringPriceIncrease = true;
}
