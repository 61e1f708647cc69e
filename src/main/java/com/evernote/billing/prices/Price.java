package com.evernote.billing.prices;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A product's price as a store gives it: the text to show (currency sign and amount, such as
 * "$19.99"), and the amount in millionths of the currency unit to compute with. Amounts worked out
 * from a price are shown in the same style as its text.
 */
public abstract class Price {

    /** Digits with grouping or decimal marks between them. */
    private static final Pattern AMOUNT = Pattern.compile("\\d(?:[\\d ,.]*\\d)?");

    private final String priceString;
    private final long priceMicros;

    protected Price(@NonNull String priceString, long priceMicros) {
        this.priceString = priceString;
        this.priceMicros = priceMicros;
    }

    /**
     * The amount is read from the text: a '.' or ',' followed by one or two last digits is the
     * decimal mark, other marks group thousands.
     */
    protected Price(@NonNull String priceString) {
        this(priceString, parseMicros(priceString));
    }

    @NonNull
    public String getPriceString() {
        return priceString;
    }

    /** The amount in millionths of the currency unit; 0 when the text holds no amount. */
    public long getPriceMicros() {
        return priceMicros;
    }

    /** The store's id of the product; null for prices no store item stands behind. */
    @Nullable
    public String getProductSku() {
        return null;
    }

    /** The ISO 4217 code of the price's currency; null when the store did not give it. */
    @Nullable
    public String getCurrencyCode() {
        return null;
    }

    /** True when the map has a price for each of the SKUs, and at least one price when none are named. */
    public static boolean isValidMap(@Nullable Map<String, Price> prices, String... skus) {
        if (prices == null || prices.isEmpty()) {
            return false;
        }
        for (String sku : skus) {
            if (prices.get(sku) == null) {
                return false;
            }
        }
        return true;
    }

    /** A twelfth of the yearly price, in the yearly price's style. */
    @NonNull
    public static String getPerMonthPriceOfYearlyPrice(@NonNull Price yearlyPrice) {
        return yearlyPrice.withAmount(yearlyPrice.priceMicros / 12);
    }

    /**
     * What paying yearly saves against twelve monthly payments, in the yearly price's style; empty
     * when it saves nothing or an amount is unknown.
     */
    @NonNull
    public static String getYearlySavings(@NonNull Price monthlyPrice, @NonNull Price yearlyPrice) {
        long savings = monthlyPrice.priceMicros * 12 - yearlyPrice.priceMicros;
        if (monthlyPrice.priceMicros <= 0 || yearlyPrice.priceMicros <= 0 || savings <= 0) {
            return "";
        }
        return yearlyPrice.withAmount(savings);
    }

    /** This price's text with its amount replaced by micros, keeping the number of decimals. */
    private String withAmount(long micros) {
        Matcher matcher = AMOUNT.matcher(priceString);
        if (!matcher.find()) {
            return priceString;
        }
        String number = matcher.group();
        int mark = decimalMark(number);
        int decimals = mark < 0 ? 0 : number.length() - mark - 1;
        String amount = BigDecimal.valueOf(micros, 6).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
        if (mark >= 0 && number.charAt(mark) == ',') {
            amount = amount.replace('.', ',');
        }
        return priceString.substring(0, matcher.start()) + amount + priceString.substring(matcher.end());
    }

    private static long parseMicros(String priceString) {
        Matcher matcher = AMOUNT.matcher(priceString);
        if (!matcher.find()) {
            return 0;
        }
        String number = matcher.group();
        int mark = decimalMark(number);
        String whole = (mark < 0 ? number : number.substring(0, mark)).replaceAll("[ ,.]", "");
        String fraction = mark < 0 ? "" : number.substring(mark + 1);
        return new BigDecimal(whole + "." + fraction + "0").movePointRight(6).longValue();
    }

    /** The index of the decimal mark in an amount, or -1 when it has none. */
    private static int decimalMark(String number) {
        int mark = Math.max(number.lastIndexOf('.'), number.lastIndexOf(','));
        int digitsAfter = number.length() - mark - 1;
        return mark >= 0 && digitsAfter >= 1 && digitsAfter <= 2 ? mark : -1;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + priceString + "}";
    }
}
