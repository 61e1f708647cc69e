package billingprovider

/** The billing provider could not be made. */
class BillingProviderException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
