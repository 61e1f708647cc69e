/*
 * The fragment fills the hooks of a profile-sharing list fragment. initPresenter reads the space
 * id from the arguments and builds a MemberListPresenter that uses this fragment as its
 * MemberListView. setupAdapter installs the member adapter. loadMembers asks the presenter for the
 * space's members. When showMembers runs, it wraps each SpaceMember as a MemberItem, replaces the
 * adapter's rows and updates the count text. loadMembers relies on the presenter and space id set
 * in initPresenter. The adapter's remove handler calls loadMembers again after a successful
 * removal.
 */
package com.evernote.ui.cooperation.member;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.sharing.profile.ProfileBaseViewHolder;
import com.evernote.sharing.profile.ProfileSharingActivity;
import com.evernote.sharing.profile.ProfileSharingListFragment;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;
import com.obnevio.velvitra.request.VelvitraRequestManager;

import java.util.ArrayList;
import java.util.List;

import cspace.MemberListPresenter;
import cspace.MemberListView;
import cspacemodel.SpaceMember;
import network.RequestCallback;
import com.obnevio.retrofit.error.RequestError;
import tiers.Contact;

/**
 * The members of a cooperation space: one row per member, a row to add members (opens the
 * add-members screen) and, on each member row, a button that removes the member from the space.
 */
public class CooperationSpaceJalsaVanListFragment extends ProfileSharingListFragment implements MemberListView {

    /** A member row: the member's user id, the member as a contact (name, avatar) and their role. */
    public static class MemberItem {
        /**
         * The id is kept as text. It is parsed to an int only when the member is removed.
         */
        private final String userId;
        public final Contact user;
        public final int privilege;

        MemberItem(SpaceMember member) {
            userId = member.getUserId();
            user = new Contact();
            user.setName(member.getDisplayName());
            user.setId(member.getUserId());
            // A null role becomes privilege 0.
            privilege = member.getRole() == null ? 0 : member.getRole();
        }

        public String getUserId() {
            return userId;
        }
    }

    private MemberListPresenter presenter;
    private CooperationSpaceJalsaVanListAdapter adapter;
    private String spaceId;

    @Override
    protected void initPresenter() {
        super.initPresenter();
        // With no arguments the space id stays null, and that null is passed on to fetch, add and
        // remove.
        spaceId = getArguments() != null ? getArguments().getString("EXTRA_SPACE_ID") : null;
        presenter = new MemberListPresenter(this);
    }

    @Override
    protected void setupAdapter() {
        adapter = new CooperationSpaceJalsaVanListAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void loadMembers() {
        presenter.fetchMembers(spaceId);
    }

    @Override
    public void showMembers(List<SpaceMember> members) {
        List<MemberItem> items = new ArrayList<>();
        for (SpaceMember member : members) {
            items.add(new MemberItem(member));
        }
        adapter.setMembers(items);
        // The count is the number of members and leaves out the add row. For example, 3 members
        // show "3" in a list of 4 rows.
        memberCountText.setText(formatter.format(R.string.cspace_space_member_count, "N", String.valueOf(members.size())));
    }

    @Override
    public String getPageTitle() {
        return getString(R.string.cspace_note_member_page_title);
    }

    /** Row 0 adds members; the other rows are the members, each with its remove button. */
    public class CooperationSpaceJalsaVanListAdapter extends RecyclerView.Adapter<ProfileBaseViewHolder> {
        /**
         * Adapter positions are offset by one from this list, because row 0 is the add row.
         */
        final List<MemberItem> members = new ArrayList<>();

        void setMembers(List<MemberItem> items) {
            members.clear();
            members.addAll(items);
            notifyDataSetChanged();
        }

        /** Opens the add-members screen of this space. */
        static void handleAddClick(CooperationSpaceJalsaVanListAdapter adapter, View v) {
            CooperationSpaceJalsaVanListFragment fragment = adapter.fragment();
            Intent intent = new Intent(fragment.getHostActivity(), ProfileSharingActivity.class);
            intent.putExtra("EXTRA_SPACE_ID", fragment.spaceId);
            intent.putExtra("ExtraAttachmentGuid", fragment.sharingGuid);
            intent.putExtra("EXTRA_TITLE", fragment.sharingNote);
            // The screen also receives the current member count.
            intent.putExtra("EXTRA_RECIPIENT_COUNT", adapter.members.size());
            fragment.startActivity(intent);
        }

        /** Removes the member of the clicked row (its tag) from the space, then reloads the list. */
        static void handleRemoveClick(CooperationSpaceJalsaVanListAdapter adapter, View v) {
            final CooperationSpaceJalsaVanListFragment fragment = adapter.fragment();
            // onBindViewHolder sets the tag on every bind. A reused holder therefore always
            // carries its current member.
            MemberItem item = (MemberItem) v.getTag();
            VelvitraRequestManager manager = VelvitraRequestManager.getInstance();
            // If there is no shared request manager, one is created and stored for later calls.
            if (manager == null) {
                manager = new VelvitraRequestManager();
                VelvitraRequestManager.setInstance(manager);
            }
            manager.removeMember(fragment.spaceId, Integer.parseInt(item.getUserId()), new RequestCallback() {
                @Override
                public void onSuccess(Object... objects) {
                    // Success fetches the members again through the presenter.
                    fragment.loadMembers();
                }

                @Override
                public void onFailure(RequestError.ApiError apiError) {
                    // On failure the list is left unchanged.
                    ToastUtils.showLong(R.string.cspace_remove_member_fail);
                }
            });
        }

        /**
         * The static click helpers use this to reach the enclosing fragment's fields.
         */
        CooperationSpaceJalsaVanListFragment fragment() {
            return CooperationSpaceJalsaVanListFragment.this;
        }

        @Override
        public int getItemCount() {
            // The extra row is the add row. With no members the list shows only that row.
            return members.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        @NonNull
        @Override
        public ProfileBaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getHostActivity()).inflate(R.layout.profile_shared_row, parent, false);
            ProfileBaseViewHolder holder = new ProfileBaseViewHolder(itemView);
            holder.avatarView = (AvatarImageView) itemView.findViewById(R.id.profile_recipient_portrait);
            holder.primaryText = (TextView) itemView.findViewById(R.id.profile_account_name);
            holder.secondaryText = (TextView) itemView.findViewById(R.id.profile_account_email);
            holder.permissionSpinner = (Spinner) itemView.findViewById(R.id.profile_permission_dropdown);
            // Both row types use the same layout. The add row hides the permission spinner and the
            // whole row takes the click. On member rows only the secondary text, which reads as
            // the remove label, takes a click.
            if (viewType == 0) {
                holder.permissionSpinner.setVisibility(View.GONE);
                itemView.setOnClickListener(new MemberAddClickListener(this));
            } else {
                holder.secondaryText.setOnClickListener(new MemberRemoveClickListener(this));
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ProfileBaseViewHolder holder, int position) {
            // The add row only sets its title. Its other views keep what the layout gives them.
            if (position == 0) {
                holder.primaryText.setText(R.string.cspace_add_member_page_title);
                return;
            }
            // Position 1 maps to members[0], and so on.
            MemberItem item = members.get(position - 1);
            holder.primaryText.setText(item.user.getName());
            holder.secondaryText.setText(R.string.cspace_remove_member);
            holder.secondaryText.setTag(item);
            // The permission is clamped to at least 0. A privilege of exactly 1 is passed as the
            // flag argument.
            bindMemberRow(holder, position - 1, false, false, Math.max(0, velvitra.MemberRolePermissions.roleToPermission(item.privilege)),
                    item.privilege == 1, false);
        }
    }
}
