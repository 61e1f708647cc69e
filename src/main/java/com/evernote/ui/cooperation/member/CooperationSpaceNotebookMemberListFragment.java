/*
 * Lists the members of one cooperation space as a read-only list under a collapsible group header.
 * The space id comes from the fragment arguments in onCreateView. The presenter built in
 * initPresenter fetches members for that id when the base class calls loadMembers, and the results
 * return through showMembers into the inner adapter. The adapter keeps position 0 as the group
 * header and shows member rows beneath it only while that header is expanded, tracking visible
 * rows in itemCount and internalRowCount. All menu items are hidden, and every entry of the
 * permission dropdown built here reports itself disabled.
 */
package com.evernote.ui.cooperation.member;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.tracker.Tracker;
import com.evernote.messaging.MessageAddressFormatter;
import com.evernote.sharing.PermissionSpinnerAdapter;
import com.evernote.sharing.profile.ProfileBaseViewHolder;
import com.evernote.sharing.profile.ProfileSharingListFragment;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.util.SystemServices;
import com.obnevio.eldaren.R;

import cspace.MemberListPresenter;
import cspace.MemberListView;
import cspacemodel.SpaceMember;
import strings.StringBuilders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 协作空间-空间-笔记本-协作者列表页面：显示全部队成员
 */
public class CooperationSpaceNotebookMemberListFragment extends ProfileSharingListFragment implements MemberListView {
    /**
     * Created in initPresenter with this fragment as its view, so it has to exist before
     * loadMembers runs.
     */
    private MemberListPresenter presenter;
    private CooperationSpaceJalsaVanListAdapter adapter;
    /**
     * Read from the "EXTRA_SPACE_ID" argument in onCreateView and passed to each fetch.
     */
    private String spaceId;

    @Override
    protected void loadMembers() {
        presenter.fetchMembers(spaceId);
    }

    @Override
    protected void setupAdapter() {
        adapter = new CooperationSpaceJalsaVanListAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initPresenter() {
        // The base class sets up its own state first, before this presenter is created.
        super.initPresenter();
        presenter = new MemberListPresenter(this);
    }

    @Override
    public void hideMenuItems(Menu menu) {
        super.hideMenuItems(menu);
        // Every item is made invisible after the base class has applied its own rules, so no base
        // menu entry shows on this page.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
        }
    }

    @Override
    public void showMembers(List<SpaceMember> members) {
        // The whole list is treated as internal members, and the external list is passed as null.
        adapter.setMembers(members, null);
        // The total is the size of the received list, formatted into the count string under the
        // key "N"; for example, 7 members gives the value "7".
        memberCountText.setText(formatter.format(R.string.cspace_space_member_count, "N", String.valueOf(members.size())));
    }

    /**
     * Rows are the header at position 0, followed by member rows while expanded; itemCount and
     * internalRowCount both start at 1 for the header alone.
     */
    public class CooperationSpaceJalsaVanListAdapter extends RecyclerView.Adapter {

        /**
         * The list that getItemCount and onBindViewHolder read; setMembers appends to it.
         */
        private List<SpaceMember> members = new ArrayList<>();
        private List<SpaceMember> internalMembers = new ArrayList<>();
        private List<SpaceMember> externalMembers = new ArrayList<>();
        boolean internalExpanded;
        boolean externalExpanded;

        /**
         * Counts the header plus the visible internal rows; translateViewPosition uses it to tell
         * internal rows from later ones.
         */
        int internalRowCount = 1;

        /**
         * Expanding adds the internal member count to both counters, and collapsing subtracts it,
         * so with 3 members they go from 1 to 4 and back to 1. The counters must change in step
         * with the flag, or the row count would no longer match the data.
         */
        void toggleInternalGroup(CooperationSpaceJalsaVanListAdapter self) {
            self.internalExpanded = !self.internalExpanded;
            // Finds the arrow view in the fragment root and marks it selected while expanded, so
            // its drawable state follows the group state.
            rootView.findViewById(R.id.cspace_member_group_right).setSelected(self.internalExpanded);

            self.itemCount = self.internalExpanded ? self.itemCount + self.internalMembers.size() : self.itemCount - self.internalMembers.size();
            self.internalRowCount = self.internalExpanded ? self.internalRowCount + self.internalMembers.size() : self.internalRowCount - self.internalMembers.size();

            // A full refresh, because rows are added or removed after the header without per-range
            // notifications.
            notifyDataSetChanged();
        }

        /**
         * Works like toggleInternalGroup but changes only itemCount, leaving internalRowCount and
         * the arrow as they are.
         */
        void toggleExternalGroup(CooperationSpaceJalsaVanListAdapter self) {
            self.externalExpanded = !self.externalExpanded;
            self.itemCount = self.externalExpanded ? self.itemCount + self.externalMembers.size() : self.itemCount - self.externalMembers.size();

            notifyDataSetChanged();
        }

        /**
         * Starts at 1, so only the header shows until a group is expanded.
         */
        int itemCount = 1;

        @Override
        public int getItemCount() {
            // With no members there is still one row: the header at position 0, whose binding is
            // skipped.
            return members == null || members.size() == 0 ? 1 : itemCount;
        }

        public void setMembers(List<SpaceMember> members, List<SpaceMember> externalMembers) {
            this.internalMembers = members;
            // Boolean.compare orders false before true, so members whose role equals 1 move to the
            // front. The sort is stable, so roles 3, 1, 5 become 1, 3, 5. The list is sorted in
            // place, and internalMembers holds that same list.
            Collections.sort(members, (a, b) -> Boolean.compare(!Integer.valueOf(1).equals(a.getRole()), !Integer.valueOf(1).equals(b.getRole())));
            this.externalMembers = null;
            // Adds to the existing contents rather than replacing them.
            this.members.addAll(members);

            notifyDataSetChanged();
        }

        // position 0 is the internal member header (3), all others are member rows (1)
        @Override
        public int getItemViewType(int position) {
            return (position == 0) ? 3 : 1;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Type 1 is a member row, 3 the internal header, 5 the external header and 4 a
            // divider; any other type gets the empty row layout.
            if (viewType == 1) {
                View itemView = LayoutInflater.from(getHostActivity()).inflate(R.layout.profile_shared_row, parent, false);
                return new MemberViewHolder(itemView, viewType);
            } else if (viewType == 3) {
                View itemView = LayoutInflater.from(getHostActivity()).inflate(R.layout.cspace_internal_member_header, parent, false);
                RecyclerView.ViewHolder holder = new MemberViewHolder(itemView, viewType);
                // Tapping the header expands or collapses the internal rows.
                holder.itemView.setOnClickListener(v -> toggleInternalGroup(CooperationSpaceJalsaVanListAdapter.this));
                return holder;
            } else if (viewType == 5) {
                View itemView = LayoutInflater.from(getHostActivity()).inflate(R.layout.cspace_external_member_header, parent, false);
                RecyclerView.ViewHolder holder = new MemberViewHolder(itemView, viewType);
                holder.itemView.setOnClickListener(v -> toggleExternalGroup(CooperationSpaceJalsaVanListAdapter.this));
                return holder;
            } else if (viewType == 4) {
                View itemView = LayoutInflater.from(getHostActivity()).inflate(R.layout.cspace_divider_between_group, parent, false);
                RecyclerView.ViewHolder holder = new MemberViewHolder(itemView, viewType);
                return holder;
            } else {
                View itemView = LayoutInflater.from(getHostActivity()).inflate(R.layout.profile_empty_row, parent, false);
                return new MemberViewHolder(itemView, viewType);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Every holder is created by onCreateViewHolder as a MemberViewHolder, so the cast
            // holds.
            MemberViewHolder h = (MemberViewHolder) holder;

            // There is nothing to bind when the list is empty, so the lone header keeps its layout
            // text.
            if (members == null || members.size() == 0) {
                return;
            }

            // Position 0 is the header, so member rows are shifted into indexes of members.
            int dataPosition = translateViewPosition(position);
            if (getItemViewType(position) == 1) {
                SpaceMember member = members.get(dataPosition);
                h.avatarView.loadAvatar(member.getAvatarUrl());

                // The role is a boxed Integer, so it is checked for null before being unboxed for
                // the comparison.
                if (member.getRole() != null && member.getRole() == 1) {
                    h.tertiaryText.setVisibility(View.VISIBLE);
                } else {
                    h.tertiaryText.setVisibility(View.GONE);
                }
                h.primaryText.setText(MessageAddressFormatter.format(member.getDisplayName(), MessageAddressFormatter.DisplayStyle.FULL));

                // 成员角色对应权限下拉的位置
                int memberPermission = member.getRole() != null ? member.getRole() : 0;
                // Roles 1 and 2 map to dropdown position 0, 3 and 4 to 1, 5 to 2, and any other
                // role (including a missing one, read as 0) to 3; for example, role 4 selects
                // position 1.
                int permission;
                switch (memberPermission) {
                    case 1:
                    case 2:
                        permission = 0;
                        break;
                    case 3:
                    case 4:
                        permission = 1;
                        break;
                    case 5:
                        permission = 2;
                        break;
                    default:
                        permission = 3;
                        break;
                }
                // Passes the holder, its data index, the dropdown position and whether the role is
                // 1, with the remaining flags set to false.
                bindMemberRow(h, dataPosition,
                        false, false, permission,
                        memberPermission == 1, false);
            } else if (getItemViewType(position) == 3) {
                // The header shows the internal member count, built by appending the size to an
                // empty builder.
                h.secondaryText.setText(formatter.format(R.string.cspace_space_member_count, "N", StringBuilders.startWith("").append(internalMembers.size()).toString()));
            } else if (getItemViewType(position) == 5) {
                h.secondaryText.setText(formatter.format(R.string.cspace_space_member_count, "N", StringBuilders.startWith("").append(externalMembers.size()).toString()));
            }

        }

        /**
         * Maps an adapter position to an index into members.
         */
        private int translateViewPosition(int position) {
            int viewPosition = position;
            if (position == 0) {
                return viewPosition;
            }

            // Internal rows are positions 1 to internalRowCount - 1; with 3 members expanded,
            // internalRowCount is 4, so positions 1 to 3 give indexes 0 to 2.
            if (position <= internalRowCount - 1) {// internal member rows after the header
                viewPosition = position - 1;
            } else if (position > internalRowCount) {// external header and external rows
                // Later positions continue after the internal members: with internalRowCount 4 and
                // 3 members, position 5 gives (5 - 4) + 3 - 1 = 3. A position equal to
                // internalRowCount matches neither branch and is returned unchanged.
                viewPosition = (position - internalRowCount) + internalMembers.size() - 1;
            }
            return viewPosition;
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            // Only this adapter's holders reach here, so the cast holds.
            super.onViewRecycled((MemberViewHolder) holder);
        }
    }

    @Override
    public String getPageTitle() {
        return getString(R.string.cspace_note_member_page_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Set before super.onCreateView, so the id is in place while the base class builds the
        // view.
        spaceId = args.getString("EXTRA_SPACE_ID");

        // Logs a page view each time the view is created.
        Tracker.trackEvent("SPACE", "Share_NoteBook_Page", "ShowPage", null);
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @NonNull
    @Override
    protected PermissionSpinnerAdapter createPermissionAdapter(int type, boolean isEditActions, boolean isRemoveActions) {
        PermissionSpinnerAdapter adapter = new PermissionSpinnerAdapter(getHostActivity(), false, isRemoveActions) {

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Reuses convertView when one is given; otherwise it inflates a row, falling back
                // to the default dropdown row when mDropDownLayout is 0.
                if (convertView == null) {
                    LayoutInflater inflater = SystemServices.getLayoutInflater(CooperationSpaceNotebookMemberListFragment.this.getContext());
                    int layoutId = mDropDownLayout == 0 ?
                            R.layout.new_sharing_permissions_dropdown_row : mDropDownLayout;
                    convertView = inflater.inflate(layoutId, parent, false);
                }

                TextView permissionsText = (TextView) convertView.findViewById(R.id.permissions_text);
                permissionsText.setText(permissionNames[position]);

                TextView description = (TextView) convertView.findViewById(R.id.permissions_description);
                // Only the first three positions get a description; position 3 hides it.
                if (description != null && position < 3) {
                    description.setVisibility(View.VISIBLE);
                    description.setText(permissionDescriptions[position]);
                } else if (description != null) {
                    description.setVisibility(View.GONE);
                }

                // Draws the text in its disabled state.
                permissionsText.setEnabled(false);
                description.setEnabled(false);

                ImageView permissionsIcon = (ImageView) convertView.findViewById(R.id.permissions_icon);
                permissionsIcon.setImageResource(permissionIcons[position]);
                // ImageView.setAlpha(int) takes 0 to 255, so 30 leaves the icon faint.
                permissionsIcon.setAlpha(30);

                // Each of the four positions enables its row view from its own flag in
                // PermissionFlags.
                switch (position) {
                    case 0:
                        convertView.setEnabled(PermissionFlags.fullAccessEnabled);
                        break;
                    case 1:
                        convertView.setEnabled(PermissionFlags.manageEnabled);
                        break;
                    case 2:
                        convertView.setEnabled(PermissionFlags.editEnabled);
                        break;
                    case 3:
                        convertView.setEnabled(PermissionFlags.viewEnabled);
                }
                return convertView;
            }

            @Override
            public boolean isEnabled(int position) {
                // Every position reports itself disabled, so the dropdown only displays
                // permissions and none can be picked.
                return false;
            }
        };
        return adapter;
    }

    /**
     * Looks up only the views that its row type uses, and other types leave the fields unset.
     */
    class MemberViewHolder extends ProfileBaseViewHolder {

        public MemberViewHolder(@NonNull View itemView, int viewType) {
            super(itemView);

            // Member rows get the avatar, name, role label, email and permission spinner.
            if (viewType == 1) {
                avatarView = (AvatarImageView) itemView.findViewById(R.id.profile_recipient_portrait);
                primaryText = (TextView) itemView.findViewById(R.id.profile_account_name);
                tertiaryText = (TextView) itemView.findViewById(R.id.profile_account_name_owner_type);
                secondaryText = (TextView) itemView.findViewById(R.id.profile_account_email);
                permissionSpinner = (Spinner) itemView.findViewById(R.id.profile_permission_dropdown);
            } else if (viewType == 5) {
                // Header types 5 and 3 look up the same title, description and arrow ids.
                primaryText = (TextView) itemView.findViewById(R.id.cspace_group_title);
                secondaryText = (TextView) itemView.findViewById(R.id.cspace_group_desc);
                ImageView rightIcon = (ImageView) itemView.findViewById(R.id.cspace_member_group_right);
            } else if (viewType == 3) {
                primaryText = (TextView) itemView.findViewById(R.id.cspace_group_title);
                secondaryText = (TextView) itemView.findViewById(R.id.cspace_group_desc);
                ImageView rightIcon = (ImageView) itemView.findViewById(R.id.cspace_member_group_right);
            }
        }
    }
}
