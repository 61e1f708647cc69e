package notebook

/** The notebook the user picked last for a new note in this run of the app (null until one is picked). */
var latestSelectNotebookGuid: String? = null
