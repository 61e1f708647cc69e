package notefetch

/** A note fetched anew from the server: its guid, and the error when the fetch failed. */
class FetchResult(val noteGuid: String?, val error: Throwable?)
