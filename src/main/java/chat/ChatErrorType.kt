package chat

/** The chat screen's error state is the request's [ResultStatus]. */
typealias ChatErrorType = ResultStatus
