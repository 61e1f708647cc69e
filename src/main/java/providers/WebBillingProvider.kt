package providers

import billingprovider.BillingProvider2
import com.evernote.client.AbstractAccount

/** The account buys on the service's web pages. */
class WebBillingProvider(val account: AbstractAccount) : BillingProvider2
