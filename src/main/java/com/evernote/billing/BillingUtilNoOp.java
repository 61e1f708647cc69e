/*
 * Provides a billing layer that does no billing work. Each override does nothing, or returns an
 * empty map, false, null, an empty string or a fixed helper or preference object. Reactive price
 * methods emit one empty map. Synchronous map getters return a new HashMap on each call. The
 * methods that do real work are the three confirmation-intent builders, which create a tier
 * success intent for the default account at the PLUS level.
 */
package com.evernote.billing;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.evernote.billing.prices.Price;
import com.evernote.ui.tiers.TierSuccessConfirmationActivity;
import com.evernote.util.ServiceLocator;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import tiers.ServiceLevel;

import io.reactivex.Single;

import billing.InAppBillingService;

import billingprovider.BillingProviderType;
import billingprovider.BillingProvider2;
import billingprovider.BillingProviderException;

/**
 * Alternative version of BillingUtil that's intended to be a no-op.
 */
public class BillingUtilNoOp extends BillingUtil {

  @Override
  public BillingHelper getBillingHelper() {
    // Hands back the NO_OP helper from BillingHelper, so no helper is built here.
    return BillingHelper.NO_OP;
  }

  @Override
  public Single<Map<String, Price>> fetchWebSkuToPriceMap() {
    // Emits one map and completes. The Collections empty map is immutable, so a subscriber must
    // copy it before adding entries.
    return Single.just(Collections.<String, Price>emptyMap());
  }

  @Override
  public Map<String, String> fetchEvernoteSkuMapping() {
    // A fresh HashMap on each call, so a caller may fill it without affecting later results.
    return new HashMap<>();
  }

  @Override
  public Map<String, Price> fetchGooglePlaySkuPrices(InAppBillingService inAppBillingService) {
    return new HashMap<>();
  }

  @Override
  public Map<String, Price> getInternalSkuToWebPriceMap() {
    return new HashMap<>();
  }

  @Override
  public Single<Map<String, Price>> fetchGooglePlaySkuPrices() {
    return Single.just(Collections.<String, Price>emptyMap());
  }

  @Override
  public Map<String, Price> getSkuToPriceMap() {
    return new HashMap<>();
  }

  @Override
  public boolean isBillingProviderInitialized() {
    // Always false, which together with the empty price maps signals that nothing has been loaded.
    return false;
  }

  @Override
  public void clearInternalSkuToWebPriceExpiration() {
  }

  @Override
  public boolean isWebSkuPricesInitialized() {
    return false;
  }

  @Override
  public boolean isSkuPricesInitialized() {
    return false;
  }

  @Override
  public void updateCommerceTracker(String internalSku, String name, String category, String offerType, String offerCode) {

  }

  @Override
  public void fetchSkuPrices(@Nullable BillingProviderType billingProviderType) {
  }

  @Override
  public void setSkuToPriceMap(Map<String, Price> map) {
  }

  @Override
  public void printSkuMaps(String tag) {
  }

  @Override
  public String getInternalSku(String skuInformation) {
    // Returns an empty string, not null, so a caller that only tests for null sees a value.
    return "";
  }

  @Override
  public String getBillingProviderSku(String internalSku) {
    return "";
  }

  @Override
  public void updateCommerceTracker(String internalSku, String name, String category, String offerType) {
  }

  @Nullable
  @Override
  public String getSkuPrice(@Nullable String internalSku) {
    // Null here means no price is known, as the Nullable annotation allows.
    return null;
  }

  @Override
  public boolean isBillingSupported(Context context) {
    return false;
  }


  @Override
  public boolean manageLostGooglePlayTransaction(Context context, InAppBillingService svc, BillingPreference billingPref,
                                                 PurchaseCompletedCallback purchaseCompletedCallback) {
    return false;
  }

  @Override
  public void checkForIncompleteGooglePurchase(Context context, PurchaseCompletedCallback purchaseCompletedCallback) {
  }

  @Override
  public Intent generateTierUpgradeConfirmationIntent(Context context, String internalSku, String offerCode) {
    // The internalSku argument is not used; null goes in the SKU slot, and the level is fixed to
    // PLUS.
    return TierSuccessConfirmationActivity.createIntent(context, ServiceLocator.defaultAccount(), ServiceLevel.PLUS, null, offerCode);
  }

  @Override
  public Intent generateTierUpgradeConfirmationIntent(Context context, ServiceLevel serviceLevel, String serviceLevelSku, String offerCode) {
    // The serviceLevel argument is not used and the level is fixed to PLUS, but the given
    // serviceLevelSku is passed on.
    return TierSuccessConfirmationActivity.createIntent(context, ServiceLocator.defaultAccount(), ServiceLevel.PLUS, serviceLevelSku, offerCode);
  }

  @Override
  public Intent getTierConfirmationIntentForInternalSku(Context context, String internalSku, String offerCode) {
    return TierSuccessConfirmationActivity.createIntent(context, ServiceLocator.defaultAccount(), ServiceLevel.PLUS, internalSku, offerCode);
  }

  @Override
  public void updatePremiumSkuFromOverride() {
  }

  @Override
  public boolean isPremiumSkuOverridden() {
    return false;
  }

  @Override
  public BillingProvider2 getBillingProvider() throws BillingProviderException {
    // Returns null rather than throwing the declared exception, so callers must test for null.
    return null;
  }

  @Override
  public BillingPreference getBillingPref() {
    // Builds a new preference object on every call.
    return new BillingPreferenceNoOp();
  }

  @Nullable
  @Override
  public BillingProviderType getBillingProviderType(Context context, BillingProviderType... avoid) {
    // Null for any avoid list, meaning no provider type is chosen.
    return null;
  }

  @Override
  public void processGooglePurchaseData(Context context,
                                        String data,
                                        String signature,
                                        String sku,
                                        PurchaseCompletedCallback purchaseCompletedCallback) {
  }

  @Override
  public void resendGooglePurchaseData(Context context,
                                       PurchaseCompletedCallback purchaseCompletedCallback) {
  }

  @Override
  public void fallBacktoWebBilling() {
  }

  @Override
  public boolean isTransactionInProgress(Context context) {
    return false;
  }

  @Override
  public boolean isGoogle(Context context) {
    return false;
  }

  @Override
  public boolean isUserBilledViaGooglePlay(Context context, boolean checkLocalPremiumValue) {
    // False whatever checkLocalPremiumValue is.
    return false;
  }

  @Override
  public boolean isUserRecurringSubscription(Context context) {
    return false;
  }

  @Override
  public boolean alreadyPurchasedToday(Context context) {
    return false;
  }
}
