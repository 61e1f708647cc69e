package draft

/** The outcome of a draft save: the saved note's guid, or the error that stopped it. */
class DraftSaveResult(val noteGuid: String?, val errorMessage: String?)
