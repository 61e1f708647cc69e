package com.evernote.database.dao

/** One workspace as stored in the account's workspaces table. */
data class WorkspaceDataObject(val guid: String, val name: String, val backingNotebookGuid: String?)
