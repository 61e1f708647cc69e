package errors

/** The device is offline, so the request was not sent. */
class OfflineException : Exception()
