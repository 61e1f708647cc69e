package paging

/** Marks the end of a paged list: there is no further page to load. */
class NoMoreDataException : Exception()
