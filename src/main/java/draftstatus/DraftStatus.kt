package draftstatus

/** Progress of a draft's work as reported to its listener; [state] 1 and 2 mean it has ended. */
class DraftStatus(val state: Int)
