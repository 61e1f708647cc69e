package com.evernote.billing;

import billing.InAppBillingService;

/**
 * Work that BillingUtil.invokeService runs once the store's billing service is bound.
 */
public interface BillingServiceClient {

    /** @return whether the work succeeded */
    boolean invoke(InAppBillingService service);
}
