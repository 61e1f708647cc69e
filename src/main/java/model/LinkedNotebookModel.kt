package model

import reminder.FilterMode
import tiers.FallbackPayload

/**
 * A linked (shared) notebook as the remote_notebooks table holds it; null fields are not written.
 * [linkedNotebook] gives the service's form of it for syncing.
 */
class LinkedNotebookModel {
    var guid: String? = null
    var usn: Int? = null
    var notebookType: Int? = null
    var shareName: String? = null
    var userName: String? = null
    var shardId: String? = null
    var shareKey: String? = null
    var sharedNotebookGlobalId: String? = null
    var uri: String? = null
    var uploaded: Boolean? = null
    var syncMode: Int? = null
    var notebookGuid: String? = null
    var notestoreUrl: String? = null
    var webPrefixUrl: String? = null
    var stack: String? = null
    var dirty: Boolean? = null
    var permissions: Int? = null
    var businessId: Int? = null
    var subscriptionSettings: FilterMode = FilterMode.NONE
    var areSubscriptionSettingsDirty: Boolean? = null
    var shareId: Long? = null
    var userId: Long? = null
    var needsCatchUp: Boolean? = null
    var noteCount: Int? = null
    var nbOrder: Int? = null
    var linkedUpdateCount: Int? = null
    var contact: String? = null
    var userLastUpdated: Long? = null
    var publishedToBusiness: Boolean? = null
    var shareNameDirty: Boolean? = null
    var stackDirty: Boolean? = null
    var downloaded: Boolean? = null
    var nameStringGroup: String? = null
    var nameNumVal: Int? = null
    var stackStringGroup: String? = null
    var stackNumVal: Int? = null
    var remoteSource: String? = null
    var notebookUsn: Int? = null
    var serviceCreated: Long? = null
    var serviceUpdated: Long? = null

    /** The note store URL; the same field as [notestoreUrl]. */
    var noteStoreUrl: String?
        get() = notestoreUrl
        set(value) { notestoreUrl = value }

    /** The web API prefix; the same field as [webPrefixUrl]. */
    var webApiUrlPrefix: String?
        get() = webPrefixUrl
        set(value) { webPrefixUrl = value }

    /** The business id of a notebook linked through the user's business; the same field as [businessId]. */
    var personalLinkedNotebook: Int?
        get() = businessId
        set(value) { businessId = value }

    /** The sharer's user name; the same field as [userName]. */
    var uid: String?
        get() = userName
        set(value) { userName = value }

    /** The service's form of this notebook. */
    val linkedNotebook: FallbackPayload
        get() = FallbackPayload().also { nb ->
            guid?.let { nb.guid = it }
            usn?.let { nb.updateSequenceNum = it }
            shareName?.let { nb.shareName = it }
            userName?.let { nb.username = it }
            shardId?.let { nb.shardId = it }
            sharedNotebookGlobalId?.let { nb.sharedNotebookGlobalId = it }
            uri?.let { nb.uri = it }
            notestoreUrl?.let { nb.noteStoreUrl = it }
            webPrefixUrl?.let { nb.webApiUrlPrefix = it }
            stack?.let { nb.stack = it }
            businessId?.let { nb.businessId = it }
            notebookGuid?.let { nb.notebookGuid = it }
        }
}
