/*
 * Shows a full-screen list of members who can be mentioned in a comment and hands the tapped
 * member to a caller-supplied callback before closing. onCreateView inflates the binding, attaches
 * the adapter, and observes the shared view model's member list and load state. Only then does it
 * start loading members, using the notebook and space ids from the arguments. The member list
 * feeds the adapter. The load state decides whether the spinner, the list or a prompt with icon
 * and text is visible.
 */
package com.obnevio.supernote.comment.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.davemorrissey.labs.subscaleview.EldarenUtil
import com.evernote.client.tracker.Tracker
import com.evernote.ui.avatar.AvatarImageView
import com.obnevio.eldaren.R
import com.obnevio.eldaren.databinding.DialogMentionListLayoutBinding
import com.obnevio.supernote.base.SuperNoteBaseFullScreenDialog
import com.obnevio.supernote.comment.domain.entity.AttentionJalsaVan
import com.obnevio.supernote.comment.viewmodel.CommentViewModel
import com.obnevio.supernote.comment.viewmodel.LoadState
import com.obnevio.supernote.comment.viewmodel.MentionListViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import profile.ProfileInfoCache

class MentionListDialog : SuperNoteBaseFullScreenDialog() {

    // region fields
    companion object {
        const val DEFAULT_CODE = 0

        /**
         * Reading this resolves the lazy delegate, so it needs the dialog to be attached to a
         * hosting activity.
         */
        fun mentionListViewModelOf(dialog: MentionListDialog) = dialog.mentionViewModel
    }

    /**
     * The default does nothing, so a tap with no listener set only closes the dialog.
     */
    private var onMemberSelectedListener: (member: AttentionJalsaVan) -> Unit = {

    }

    /**
     * Each call replaces the previous listener, so only the last one set is invoked.
     */
    fun setOnMemberSelectedListener(listener: (member: AttentionJalsaVan) -> Unit) {
        onMemberSelectedListener = listener
    }

    /**
     * The view model is scoped to the hosting activity, so every screen sharing it gets the same
     * instance. The note_guid parameter only matters when that instance is first created, and it
     * is null if the argument is missing.
     */
    private val mentionViewModel: MentionListViewModel by sharedViewModel {
        EldarenUtil.parametersOf(arguments?.getString("note_guid"))
    }
    private val commentViewModel: CommentViewModel by sharedViewModel()
    // endregion

    // region onCreateView
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = DialogMentionListLayoutBinding.inflate(inflater)
        binding.apply {
            // Setting the lifecycle owner lets binding expressions that read LiveData on the view
            // model refresh automatically.
            lifecycleOwner = this@MentionListDialog
            viewModel = mentionViewModel
        }

        // The adapter starts empty and is filled only by the mentionMembers observer below.
        val mentionMemberAdapter = MentionMemberAdapter(emptyList())
        binding.memberList.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = mentionMemberAdapter
        }

        binding.backButton.setOnClickListener {
            // This variant of dismiss does not throw if the host state has already been saved.
            dismissAllowingStateLoss()
        }

        binding.searchInput.setOnClickListener {
            Tracker.trackEvent(
                "supernote_commentatt",
                "contacts_board",
                "click_search",
                NoteIdParamMap(this@MentionListDialog)
            )
        }

        binding.addContractButton.setOnClickListener {
            Tracker.trackEvent(
                "supernote_commentatt",
                "contacts_board",
                "click_invite",
                NoteIdParamMap(this@MentionListDialog)
            )
            // After logging, Unit is pushed into the comment view model's refreshChannel.
            commentViewModel.execute(commentViewModel.refreshChannel, Unit)
        }

        mentionViewModel.mentionMembers.observe(this) {
            // Each emission replaces the whole list, and every row is redrawn.
            mentionMemberAdapter.setMembers(it)
            mentionMemberAdapter.notifyDataSetChanged()
        }

        mentionViewModel.loadState.observe(this) {
            // Only LOADING shows the spinner and only SHOW_MEMBER shows the list. For example,
            // LOADING leaves the list hidden and, through the else branch, the prompt hidden too.
            binding.loadingProgress.isVisible = it == LoadState.LOADING
            binding.memberList.isVisible = it == LoadState.SHOW_MEMBER
            when (it) {
                LoadState.NO_MEMBER -> {
                    binding.promptLayout.isVisible = true
                    binding.statusIcon.setImageResource(R.drawable.add_contract_icon)
                    binding.statusDescText.setText(R.string.mention_no_member_prompt)
                }
                LoadState.MEMBER_NOT_FOUND -> {
                    binding.promptLayout.isVisible = true
                    binding.statusIcon.setImageResource(R.drawable.add_contract_icon)
                    binding.statusDescText.setText(R.string.mention_not_found_member_prompt)
                }
                LoadState.ERROR -> {
                    binding.promptLayout.isVisible = true
                    binding.statusIcon.setImageResource(R.drawable.mention_error_tip_icon)
                    binding.statusDescText.setText(R.string.mention_error_prompt)
                }
                else -> {
                    binding.promptLayout.isVisible = false
                }
            }
        }

        // With no arguments, no load is started and the visible state is whatever loadState
        // already holds.
        arguments?.let {
            mentionViewModel.getMentionMembers(
                it.getString("notebook_guid"),
                it.getString("space_id")
            )
        }

        return binding.root
    }
    // endregion

    override fun onFullScreenCleanup() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // region adapter
    inner class MentionMemberAdapter(
        private var memberList: List<AttentionJalsaVan>
    ) : RecyclerView.Adapter<MentionMemberViewHolder>() {

        // region onCreateViewHolder
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): MentionMemberViewHolder =
            MentionMemberViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.comment_mention_member_row, parent, false)
            )
        // endregion

        inner class MentionMemberClickListener(private val member: AttentionJalsaVan) :
            View.OnClickListener {
            override fun onClick(v: View) {
                member.let {
                    // The callback runs before dismissal, while the dialog is still showing.
                    onMemberSelectedListener(it)
                }
                dismissAllowingStateLoss()
            }
        }

        // region onBindViewHolder
        override fun onBindViewHolder(holder: MentionMemberViewHolder, position: Int) {
            // The position always falls within getItemCount, which reads the same list.
            val member = memberList[position]
            holder.nameView.text = member.name
            holder.emailView.text = member.email
            // An avatar from the cached profile wins. The member's own avatarUrl is used when
            // there is no cached profile or its avatarUrl is null.
            holder.avatarView.loadAvatar(
                ProfileInfoCache.getProfile(member.userId)?.avatarUrl ?: member.avatarUrl
            )
            // A fresh listener on each bind makes sure a recycled row reports the member it
            // currently shows.
            holder.itemView.setOnClickListener(MentionMemberClickListener(member))
        }
        // endregion

        override fun getItemCount(): Int = memberList.size

        fun setMembers(members: List<AttentionJalsaVan>) {
            // This only swaps the reference, so the caller must notify the adapter, as the
            // observer does.
            this.memberList = members
        }
    }
    // endregion

    inner class MentionMemberViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Views are looked up once per holder from the comment_mention_member_row layout.
         */
        val nameView: TextView = view.findViewById(R.id.member_name)
        val emailView: TextView = view.findViewById(R.id.member_email)
        val avatarView: AvatarImageView = view.findViewById(R.id.member_avatar)
    }
}
