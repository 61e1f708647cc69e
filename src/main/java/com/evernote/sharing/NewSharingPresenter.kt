package com.evernote.sharing

/**
 * Sharing of notes and notebooks with people: the privileges a member can get and the entries of
 * the publish list.
 */
class NewSharingPresenter {

    /**
     * What a member may do with a shared note; the ordinal is what the service stores.
     */
    enum class SharingPrivilege {
        UNSHARE,
        READ_NOTE,
        MODIFY_NOTE,
        FULL_ACCESS
    }

    /**
     * An entry of the publish list, shown with the layout of its view type.
     */
    interface PublishItem<T> {
        fun getViewType(): Int

        fun getResult(): T
    }

    companion object {
        /**
         * @return the privilege at this position of [SharingPrivilege], UNSHARE when out of range
         */
        @JvmStatic
        fun privilegeFromIndex(index: Int): SharingPrivilege =
                SharingPrivilege.values().getOrElse(index) { SharingPrivilege.UNSHARE }
    }
}
