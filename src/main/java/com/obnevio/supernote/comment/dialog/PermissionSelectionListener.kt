/*
 * Turns a spinner position chosen for one recipient into a sharing privilege stored on that
 * member, then reports the choice. The two edit levels are tracked through the owning dialog, and
 * other levels are only logged.
 */
package com.obnevio.supernote.comment.dialog

import android.view.View
import android.widget.AdapterView
import com.evernote.sharing.NewSharingPresenter
import com.obnevio.supernote.comment.domain.entity.AttentionJalsaVan
import logging.Logger2 as Logger

class PermissionSelectionListener(
    private val adapter: ShareToMentionMembersDialog.RecipientAdapter,
    private val member: AttentionJalsaVan
) :
    AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
        // Positions 0 to 3 map to full access, modify, read and unshare in that order; any other
        // position throws IllegalStateException through error, so the spinner's entries must
        // follow this order.
        member.privilege = when (pos) {
            0 -> NewSharingPresenter.SharingPrivilege.FULL_ACCESS
            1 -> NewSharingPresenter.SharingPrivilege.MODIFY_NOTE
            2 -> NewSharingPresenter.SharingPrivilege.READ_NOTE
            3 -> NewSharingPresenter.SharingPrivilege.UNSHARE
            else -> error("Unexpected value: $pos")
        }
        // Reads back the privilege just assigned; for example, position 1 gives MODIFY_NOTE and
        // sends the click_editor event.
        when (member.privilege) {
            NewSharingPresenter.SharingPrivilege.FULL_ACCESS ->
                adapter.dialog.trackPermissionBoard("click_editor_inviter")
            NewSharingPresenter.SharingPrivilege.MODIFY_NOTE ->
                adapter.dialog.trackPermissionBoard("click_editor")
            else -> {
                val logger = Logger.instance
                // The isLoggable check guards the call, so the message string is built only when
                // logging at this level is enabled.
                if (logger.isLoggable(4, null)) {
                    logger.log(4, null, null, "【RecipientAdapter】${member.privilege} ")
                }
            }
        }
    }

    /**
     * The member keeps whatever privilege it already had when the spinner loses its selection.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
        val logger = Logger.instance
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "【RecipientAdapter】【onNothingSelected】: ")
        }
    }
}
