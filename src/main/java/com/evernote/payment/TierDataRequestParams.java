package com.evernote.payment;

import androidx.annotation.Keep;

@Keep
public class TierDataRequestParams {
  @oe.a_2("offer")
  public String offer;

  @oe.a_2("auth")
  public String mAuth;

  @oe.a_2("promoCode")
  public String promoCode;

  @oe.a_2("version")
  public int version;


}
