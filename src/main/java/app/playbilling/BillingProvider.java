package app.playbilling;

import app.purchase.PurchaseReceipt;
import billingprovider.BillingProvider2;

/**
 * The Google Play provider's side that consumes a bought in-app item so it can be bought again.
 */
public interface BillingProvider extends BillingProvider2 {

    /**
     * True when the store consumed the purchase of sku (purchaseJson is the store's purchase data).
     */
    boolean consumePurchase(String sku, String purchaseJson, PurchaseReceipt receipt);
}
