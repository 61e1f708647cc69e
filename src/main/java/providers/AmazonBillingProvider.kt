package providers

import billingprovider.BillingProvider2
import com.evernote.client.AbstractAccount

/** The account's Amazon app store provider. */
class AmazonBillingProvider(val account: AbstractAccount) : BillingProvider2
