package billingprovider

/** Where the account pays: the Google or Amazon app store, or the web. */
enum class BillingProviderType {
    GOOGLE,
    AMAZON,
    WEB
}
