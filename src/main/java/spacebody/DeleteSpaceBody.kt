package spacebody

/** Which space's local rows to delete. */
data class DeleteSpaceBody(val spaceId: String)
