/*
 * Shows a dialog that lists the recipients from the RECIPIENT_UNAUTHORIZED argument, each with a
 * permission spinner, and saves the chosen privileges for the note named by the GUID argument. The
 * arguments are pushed into the view model, and the RecyclerView adapter follows its members
 * LiveData. Each spinner writes its choice onto its member through PermissionSelectionListener.
 * The share button saves in a coroutine and passes true to the result callback on success, while
 * cancel passes false; every step is tracked.
 */
package com.obnevio.supernote.comment.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.client.tracker.Tracker
import com.evernote.sharing.NewSharingPresenter
import com.evernote.sharing.PermissionSpinnerAdapter
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.util.ToastUtils
import com.obnevio.discoveryinxiang.util.ImageUtils
import com.obnevio.eldaren.R
import com.obnevio.supernote.comment.domain.entity.AttentionJalsaVan
import com.obnevio.supernote.comment.viewmodel.ShareToMentionViewModel
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import java.util.IdentityHashMap

class ShareToMentionMembersDialog : DialogFragment() {
    /**
     * Koin creates the view model with the GUID argument as its parameter, which is null when no
     * arguments were set.
     */
    internal val viewModel: ShareToMentionViewModel by viewModel {
        parametersOf(arguments?.getString("GUID"))
    }

    /**
     * Defaults to doing nothing, so share and cancel still close the dialog when no callback was
     * registered.
     */
    private var resultCallback: (Boolean) -> Unit = {}

    fun setResultCallback(callback: (Boolean) -> Unit) {
        resultCallback = callback
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        arguments?.also {
            viewModel.apply {
                // Each view creation reloads the members and the shared note GUID from the
                // arguments into the view model.
                members.value = it.getParcelableArrayList("RECIPIENT_UNAUTHORIZED")
                sharedNoteGuid = it.getString("GUID")
            }
        }

        // Sent on every view creation, so a recreated view reports the board as shown again.
        trackPermissionBoard("show_permission_board")
        val view = inflater.inflate(R.layout.dialog_share_to_mention_layout, container, false)

        // Starts empty; the members observer below supplies the real list.
        val adapter = RecipientAdapter(emptyList())

        view.findViewById<RecyclerView>(R.id.recipient_list).apply {
            layoutManager = LinearLayoutManager(requireContext())
            this.adapter = adapter
        }

        view.findViewById<Button>(R.id.share).setOnClickListener {
            // Saving suspends, so it runs in lifecycleScope, and the loading indicator stays up
            // until saveSharedPrivilege returns.
            lifecycleScope.launch {
                trackPermissionBoard("click_ok")
                ImageUtils.showLoading(
                    requireActivity(),
                    R.string.comment_share_to,
                    true
                )
                // On success the callback gets true and the dialog closes. On failure the loading
                // is dismissed and a toast is shown, but the dialog stays open so the user can try
                // again.
                if (viewModel.saveSharedPrivilege()) {
                    ImageUtils.dismissLoading()
                    resultCallback(true)
                    dismissAllowingStateLoss()
                } else {
                    ImageUtils.dismissLoading()

                    ToastUtils.showLong(R.string.profile_share_failed)
                }
            }

        }

        // Closes without saving; privileges the spinners already wrote onto member objects remain
        // on those objects.
        view.findViewById<Button>(R.id.cancel).setOnClickListener {
            trackPermissionBoard("click_cancel")
            resultCallback(false)
            dismissAllowingStateLoss()
        }

        // Tied to viewLifecycleOwner, so updates stop once the view is destroyed; each new list
        // replaces the adapter data and redraws every row.
        viewModel.members.observe(viewLifecycleOwner) {
            adapter.recipients = it
            adapter.notifyDataSetChanged()
        }

        return view
    }

    override fun onStart() {
        super.onStart()
        // Back presses and outside touches no longer dismiss the dialog, and the window is
        // stretched to full width with content height.
        isCancelable = false
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Inner, so rows can use the dialog's context and reach its tracking through the dialog
     * property.
     */
    inner class RecipientAdapter(var recipients: List<AttentionJalsaVan>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Gives PermissionSelectionListener a way to send board events through the outer dialog.
         */
        val dialog: ShareToMentionMembersDialog
            get() = this@ShareToMentionMembersDialog

        // Keyed by the member object itself: the member is a data class whose privilege, part of
        // its hash, changes with each choice.
        private val selectedPositions = IdentityHashMap<AttentionJalsaVan, Int>()

        override fun getItemCount(): Int = recipients.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            RecipientViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.comment_share_recipient_row, parent, false
                )
            )

        /**
         * Rows are recycled, so every bind resets the texts, the avatar, a new spinner adapter and
         * a new listener, replacing whatever the previous member left on the row.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            with(holder as RecipientViewHolder) {
                val recipient = recipients[position]
                nameView.text = recipient.name
                emailView.text = recipient.email
                photoView.loadAvatar(recipient.avatarUrl)

                permissionSpinner.apply spinner@{
                    adapter = PermissionSpinnerAdapter(requireContext(), false).apply {
                        setDropDownRowLayout(R.layout.profile_sharing_spinner_dropdown_row)
                    }
                    // Wrapped so the chosen position is remembered for this member before the
                    // privilege is set; for example, choosing position 2 stores 2 and sets
                    // READ_NOTE.
                    val selectionListener = PermissionSelectionListener(this@RecipientAdapter, recipient)
                    onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                            // Recorded before delegating, so a later rebind of this member
                            // restores the same choice instead of the default.
                            selectedPositions[recipient] = position
                            selectionListener.onItemSelected(parent, view, position, id)
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {
                            selectionListener.onNothingSelected(parent)
                        }
                    }
                    // The listener is attached first, so the member's earlier choice, or the
                    // MODIFY_NOTE default, passes through it to member.privilege.
                    this@spinner.setSelection(selectedPositions[recipient] ?: PermissionSpinnerAdapter.levelToPosition(NewSharingPresenter.SharingPrivilege.MODIFY_NOTE))
                }
            }
        }
    }

    /**
     * Looks up the row's views once, when the holder is created, so binds reuse them.
     */
    inner class RecipientViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView = view.findViewById<TextView>(R.id.recipient_account_name)
        val emailView = view.findViewById<TextView>(R.id.recipient_account_email)
        val permissionSpinner = view.findViewById<Spinner>(R.id.recipient_permission_dropdown)
        val photoView = view.findViewById<AvatarImageView>(R.id.recipient_photo)
    }

    fun trackPermissionBoard(eventName: String) {
        // Sends the event under category supernote_commentatt and action permission_board, with a
        // parameter map built from this dialog.
        Tracker.trackEvent("supernote_commentatt", "permission_board", eventName, NoteIdMap(this))
    }
}
