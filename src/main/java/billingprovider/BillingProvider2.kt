package billingprovider

/** A store the account buys through (app store or web); BillingUtil builds the one the account uses. */
interface BillingProvider2
