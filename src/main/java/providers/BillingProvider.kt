package providers

import billingprovider.BillingProvider2
import com.evernote.client.AbstractAccount

/** The account's Google Play store provider; [itemType] is the Play item type its purchases use ("subs" or "inapp"). */
class BillingProvider(val account: AbstractAccount, val itemType: String) : BillingProvider2
