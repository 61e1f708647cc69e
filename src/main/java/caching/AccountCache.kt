package caching

/** An account's cache, kept under the account's cache namespace and location. */
interface AccountCache
