/*
 * Holds a notebook's publish-to-business state for one business: its name, published flag, shared
 * privilege level, description and whether publishing is allowed. As a PublishItem it reports view
 * type 1 and has no result to return. Equality and hashing cover all five fields, so items built
 * from the same values are interchangeable as keys or set members.
 */
package com.evernote.sharing

import tiers.NoteAccessLevel as SharedPrivilegeLevel

class BusinessPublishItem(
    private val businessName: String,
    private val isPublished: Boolean,
    private val sharedPrivilegeLevel: SharedPrivilegeLevel?,
    private val notebookDesc: String?,
    private val canPublishToBusiness: Boolean
) : NewSharingPresenter.PublishItem<Unit> {
    /**
     * The constant 1 marks this item kind for code that switches on PublishItem view types.
     */
    override fun getViewType(): Int {
        return 1
    }

    /**
     * The result type is Unit, so nothing is computed.
     */
    override fun getResult() {

    }

    /* 返回组织名 */
    fun getBusinessName(): String {
        return businessName
    }

    /* 是否公开到组织 */
    fun getPublished(): Boolean {
        return isPublished
    }

    /* 在这个组织内共享笔记本的权限 */
    fun getSharedPrivilegeLevel(): SharedPrivilegeLevel? {
        return sharedPrivilegeLevel
    }

    fun getNotebookDesc(): String? {
        return notebookDesc
    }

    fun getCanPublishToBusiness(): Boolean {
        return canPublishToBusiness
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is BusinessPublishItem) return false

        // Nullable fields compare with ==, so two null descriptions or two null privilege levels
        // count as equal.
        if (businessName == other.businessName && isPublished == other.isPublished && sharedPrivilegeLevel == other.sharedPrivilegeLevel
            && notebookDesc == other.notebookDesc && canPublishToBusiness == other.canPublishToBusiness
        )
            return true
        return false
    }

    override fun hashCode(): Int {
        // Each field is folded in with a multiplier of 31, nulls as 0 and booleans as 1 or 0,
        // which keeps the hashes of equal items equal.
        var result = businessName.hashCode()
        result = 31 * result + (if (isPublished) 1 else 0)
        result = 31 * result + (sharedPrivilegeLevel?.hashCode() ?: 0)
        result = 31 * result + (notebookDesc?.hashCode() ?: 0)
        result = 31 * result + (if (canPublishToBusiness) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "BusinessPublishItem(businessName=$businessName, isPublished=$isPublished, sharedPrivilegeLevel=$sharedPrivilegeLevel, notebookDesc=$notebookDesc, canPublishToBusiness=$canPublishToBusiness)"
    }
}
