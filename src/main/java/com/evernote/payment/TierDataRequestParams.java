/*
 * Holds the request fields for tier data with annotated JSON keys; @Keep keeps the class and its
 * members through code shrinking.
 */
package com.evernote.payment;

import androidx.annotation.Keep;
import com.google.gson.annotations.SerializedName;

@Keep
public class TierDataRequestParams {
  @SerializedName("offer")
  public String offer;

  @SerializedName("auth")
  public String mAuth;

  @SerializedName("promoCode")
  public String promoCode;

  @SerializedName("version")
  public int version;


}
