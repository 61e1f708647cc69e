package com.evernote.payment;

/**
 * Query parameters for an order. isWxRecurringPriceIncrease stays true unless cleared.
 */
public class PaymentQueryParam {
  @oe.a_2("offer")
  public String mOffer;

  @oe.a_2("channel")
  public int mChannel;

  @oe.a_2("auth")
  public String mAuth;

  @oe.a_2("orderNumber")
  public String mOrderNumber;

  @oe.a_2("isWxRecurringPriceIncrease")
  public boolean isWxRecurringPriceIncrease = true;

}
