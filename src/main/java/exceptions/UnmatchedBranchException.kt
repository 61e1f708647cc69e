package exceptions

/** Thrown where a switch meets a value none of its cases handles. */
class UnmatchedBranchException : IllegalStateException("No branch matches this value")
