/*
 * Builds fixed SKU string lists once, when the class loads. The static block first copies the four
 * main SKUs into ALL_SKUS, then generates numbered monthly and then annual offer SKUs, premium and
 * plus alternating. At the same time it fills PREMIUM_SKUS and PLUS_SKUS with their two standard
 * SKUs followed by that tier's own offers. The pro SKUs appear only in MAIN_SKUS_WITH_PRO.
 */
package com.evernote.billing;

/** Holds the SKUs that are internal to this application.
 *
 * Includes the special offer SKUs along with the standard SKUs.
 */
public final class InternalSKUs {
  // internal or special offer product ID
  public static final String ONE_YEAR_SKU_PLUS = "plus_1year";
  public static final String ONE_MONTH_SKU_PLUS = "plus_1mon";
  public static final String ONE_YEAR_SKU_PREMIUM = "premium_1year";
  public static final String ONE_MONTH_SKU_PREMIUM = "premium_1mon";
  public static final String ONE_YEAR_SKU_PRO = "pro_one_1year";
  public static final String ONE_MONTH_SKU_PRO = "pro_one_1mon";
  public static final String ONE_YEAR_FREE_TRIALS_SKU_PREMIUM = "premium_1year_offer_001";
  public static final String ONE_MONTH_FREE_TRIALS_SKU_PREMIUM = "premium_1mon_offer_001";

  private static final String PREMIUM_MONTHLY_OFFER_PREFIX = "premium_1mon_offer_";
  private static final String PLUS_MONTHLY_OFFER_PREFIX = "plus_1mon_offer_";
  private static final String PREMIUM_YEARLY_OFFER_PREFIX = "premium_1year_offer_";
  private static final String PLUS_YEARLY_OFFER_PREFIX = "plus_1year_offer_";
  private static final int NUM_MONTHLY_SPECIAL_OFFERS = 2;
  private static final int NUM_ANNUAL_SPECIAL_OFFERS = 6;

  public static final String[] MAIN_SKUS = new String[]{
      ONE_MONTH_SKU_PREMIUM,
      ONE_YEAR_SKU_PREMIUM,
      ONE_MONTH_SKU_PLUS,
      ONE_YEAR_SKU_PLUS
  };

  public static final String[] MAIN_SKUS_WITH_PRO = new String[]{
      ONE_MONTH_SKU_PRO,
      ONE_YEAR_SKU_PRO,
      ONE_MONTH_SKU_PREMIUM,
      ONE_YEAR_SKU_PREMIUM,
      ONE_MONTH_SKU_PLUS,
      ONE_YEAR_SKU_PLUS
  };

  /**
   * Each tier array holds 2 standard + 2 monthly + 6 annual = 10 entries.
   */
  public static final String[] PREMIUM_SKUS = new String[2 + NUM_MONTHLY_SPECIAL_OFFERS + NUM_ANNUAL_SPECIAL_OFFERS];
  public static final String[] PLUS_SKUS = new String[2 + NUM_MONTHLY_SPECIAL_OFFERS + NUM_ANNUAL_SPECIAL_OFFERS];
  /**
   * 4 + 2*2 + 2*6 = 20 entries, filled exactly by the static block.
   */
  public static final String[] ALL_SKUS = new String[MAIN_SKUS.length + 2 * NUM_MONTHLY_SPECIAL_OFFERS + 2 * NUM_ANNUAL_SPECIAL_OFFERS];

  static {
    int allIndex = 0;
    // allIndex is left at 4 after this loop, where the offer SKUs begin.
    for (; allIndex < MAIN_SKUS.length; allIndex++) {
      ALL_SKUS[allIndex] = MAIN_SKUS[allIndex];
    }
    PREMIUM_SKUS[0] = ONE_MONTH_SKU_PREMIUM;
    PREMIUM_SKUS[1] = ONE_YEAR_SKU_PREMIUM;

    PLUS_SKUS[0] = ONE_MONTH_SKU_PLUS;
    PLUS_SKUS[1] = ONE_YEAR_SKU_PLUS;

    int premiumIndex = 2;
    int plusIndex = 2;

    // pre-populate the monthly special offer SKUs, premium and plus alternating in ALL_SKUS
    for (int idx = 1; idx <= NUM_MONTHLY_SPECIAL_OFFERS; idx++) {
      // %03d pads the index to three digits, so idx 1 gives "premium_1mon_offer_001", which
      // matches ONE_MONTH_FREE_TRIALS_SKU_PREMIUM.
      String sku = new StringBuilder(PREMIUM_MONTHLY_OFFER_PREFIX).append(String.format("%03d", idx)).toString();
      ALL_SKUS[allIndex++] = sku;
      PREMIUM_SKUS[premiumIndex++] = sku;

      sku = new StringBuilder(PLUS_MONTHLY_OFFER_PREFIX).append(String.format("%03d", idx)).toString();
      ALL_SKUS[allIndex++] = sku;
      PLUS_SKUS[plusIndex++] = sku;
    }

    // then the annual special offer SKUs
    for (int idx = 1; idx <= NUM_ANNUAL_SPECIAL_OFFERS; idx++) {
      // When this loop starts, allIndex is 8 and premiumIndex and plusIndex are 4. Six passes
      // bring them to 20 and 10. The first premium entry equals ONE_YEAR_FREE_TRIALS_SKU_PREMIUM.
      String sku = new StringBuilder(PREMIUM_YEARLY_OFFER_PREFIX).append(String.format("%03d", idx)).toString();
      ALL_SKUS[allIndex++] = sku;
      PREMIUM_SKUS[premiumIndex++] = sku;

      sku = new StringBuilder(PLUS_YEARLY_OFFER_PREFIX).append(String.format("%03d", idx)).toString();
      ALL_SKUS[allIndex++] = sku;
      PLUS_SKUS[plusIndex++] = sku;
    }
  }

  /**
   * Private, so the class is only a holder of constants and cannot be instantiated.
   */
  private InternalSKUs() {
  }
}
