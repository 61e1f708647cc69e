package com.evernote.payment;

/**
 * Parameters for placing an order. channel is numeric, and isWxRecurringPriceIncrease stays true
 * unless set false.
 */
public class PlaceOrderRequestParams {
  @oe.a_2("channel")
  public int channel;

  @oe.a_2("auth")
  public String mAuth;

  @oe.a_2("offer")
  public String offer;

  @oe.a_2("sku")
  public String sku;

  @oe.a_2("version")
  public String version;

  @oe.a_2("store")
  public String store;

  @oe.a_2("proratedPay")
  public String proratedPay;

  @oe.a_2("productCodes")
  public String productCodes;

  @oe.a_2("isWxRecurringPriceIncrease")
  public boolean isWxRecurringPriceIncrease = true;
}
