@file:JvmName("WorkspaceRestrictionDefaults")

package com.evernote.client

import workspace.WorkspaceRestrictions

/** The restrictions of a workspace whose own are unknown: every field may be changed, and the service decides. */
@JvmField
val DEFAULT_RESTRICTIONS = WorkspaceRestrictions(isNoUpdateName = false, isNoUpdateDescription = false, isNoUpdateType = false)
