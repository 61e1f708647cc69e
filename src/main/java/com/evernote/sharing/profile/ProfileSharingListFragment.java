package com.evernote.sharing.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.plurals.PluralFormatter;
import com.evernote.sharing.NewSharingPresenter;
import com.evernote.sharing.PermissionSpinnerAdapter;
import com.evernote.sharing.SharingModel;
import com.evernote.ui.helper.ScreenUtils;
import com.evernote.ui.helper.ShareUtils;
import com.obnevio.profile.bean.FetchValidSharedPrivilegeList;
import com.obnevio.eldaren.R;

import java.util.ArrayList;
import java.util.List;

import mvp.MvpPresenter;
import mvp.MvpView;

/**
 * Base of the profile screens that list who an item is shared with: a toolbar, the member count
 * and one row per member with the member's permission. Subclasses load the members and set the
 * list's adapter.
 */
public abstract class ProfileSharingListFragment extends ProfileBaseFragment {

    /** Which rows of a member's permission dropdown can be picked, in the dropdown's order. */
    protected static class PermissionFlags {
        public static boolean fullAccessEnabled = true;
        public static boolean manageEnabled = true;
        public static boolean editEnabled = true;
        public static boolean viewEnabled = true;
    }

    protected View rootView;
    protected RecyclerView recyclerView;
    protected TextView memberCountText;
    protected PluralFormatter formatter;

    /** Starts loading the members; the subclass shows them when they arrive. */
    protected abstract void loadMembers();

    /** Sets the adapter of {@link #recyclerView}. */
    protected abstract void setupAdapter();

    /** Builds what loads the members; runs before {@link #setupAdapter()} and {@link #loadMembers()}. */
    protected void initPresenter() {
        formatter = pluralFormatter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.profile_sharing_list_fragment, container, false);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        initToolbar(toolbar);
        memberCountText = rootView.findViewById(R.id.profile_member_count);
        recyclerView = rootView.findViewById(R.id.profile_member_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        initPresenter();
        setupAdapter();
        loadMembers();
        return rootView;
    }

    @NonNull
    @Override
    public MvpPresenter<MvpView> createPresenter() {
        SharingModel sharingModel = new SharingModel(LOG, new ShareUtils(mActivity, getAccount()),
                new ScreenUtils(mActivity), messageFormatter, getAccount().getAccountInfo(), getAccount(),
                sharingTitle, sharingGuid, sharingGuid, sharingSource, sharingExtras);
        return new MvpPresenter<>(sharingModel, new ProfileSharingDelegate());
    }

    @Override
    public void refreshShareLinkSetting() {
        // The member list has no share-link setting; its rows are reloaded instead.
        loadMembers();
    }

    @Override
    protected int defaultSharingMode() {
        return NewSharingPresenter.SharingPrivilege.MODIFY_NOTE.ordinal();
    }

    /** The screen's title; the shared item's title unless a subclass names the page. */
    public String getPageTitle() {
        return sharingNote;
    }

    @Override
    public String getTitleText() {
        return getPageTitle();
    }

    /** The list shares nothing itself, so the share item is hidden. */
    public void hideMenuItems(Menu menu) {
        MenuItem share = menu.findItem(R.id.share);
        if (share != null) {
            share.setVisible(false);
        }
    }

    @Override
    public void onPrepareMenu(Menu menu) {
        super.onPrepareMenu(menu);
        hideMenuItems(menu);
    }

    /** The permission choices of a member row; the flags say whether edit and remove rows are offered. */
    @NonNull
    protected PermissionSpinnerAdapter createPermissionAdapter(int type, boolean isEditActions, boolean isRemoveActions) {
        return new PermissionSpinnerAdapter(getHostActivity(), isEditActions, isRemoveActions);
    }

    /**
     * Shows a member row's permission: its spinner gets the row's choices with the permission
     * picked. The owner's permission and rows not enabled can't be changed (reading chosen for the
     * last two flags).
     */
    protected void bindMemberRow(ProfileBaseViewHolder holder, int position, boolean isEditActions,
                                 boolean isRemoveActions, int permission, boolean isOwner, boolean enabled) {
        Spinner spinner = holder.permissionSpinner;
        if (spinner == null) {
            return;
        }
        PermissionSpinnerAdapter adapter = createPermissionAdapter(permission, isEditActions, isRemoveActions);
        spinner.setAdapter(adapter);
        if (permission < adapter.getCount()) {
            spinner.setSelection(permission, false);
        }
        spinner.setEnabled(enabled && !isOwner);
    }

    @Override
    public int getDialogId() {
        return R.layout.profile_sharing_list_fragment;
    }

    /** A member of the list and the row type it is shown with ({@link ProfileSharedAdapter#TYPE_MEMBER} or TYPE_OWNER). */
    public static class SharingItem {
        public final FetchValidSharedPrivilegeList.Membership member;
        private final int type;

        public SharingItem(FetchValidSharedPrivilegeList.Membership member, int type) {
            this.member = member;
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * The member rows of the list, the owner's marked; an empty list shows the empty row.
     */
    public class ProfileSharedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public static final int TYPE_MEMBER = 1;
        public static final int TYPE_OWNER = 2;
        public static final int TYPE_EMPTY = 3;

        private final List<SharingItem> items = new ArrayList<>();

        public void setItems(List<SharingItem> members) {
            items.clear();
            items.addAll(members);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.isEmpty() ? 1 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.isEmpty() ? TYPE_EMPTY : items.get(position).getType();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getHostActivity());
            if (viewType == TYPE_MEMBER) {
                return new ProfileSharedViewHolderA(this, inflater.inflate(R.layout.profile_shared_row, parent, false), viewType);
            } else if (viewType == TYPE_OWNER) {
                return new ProfileSharedViewHolderB(this, inflater.inflate(R.layout.profile_shared_row, parent, false), viewType);
            }
            return new ProfileSharedViewHolderC(this, inflater.inflate(R.layout.profile_empty_row, parent, false), viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type == TYPE_EMPTY) {
                return;
            }
            SharedViewHolder row = (SharedViewHolder) holder;
            FetchValidSharedPrivilegeList.Membership member = items.get(position).member;
            row.nameView.setText(member.getDisplayName());
            row.emailView.setText(member.getEmail());
            row.avatarView.loadAvatar(member.getPhotoUrl());
            bindMemberRow(row, position, true, true, member.getPrivilege(), type == TYPE_OWNER, true);
        }

        /** A member row (the owner's with its mark shown), or the empty row. */
        class SharedViewHolder extends ProfileBaseViewHolder {

            SharedViewHolder(@NonNull View itemView, int viewType) {
                super(itemView);
                if (viewType == TYPE_MEMBER || viewType == TYPE_OWNER) {
                    nameView = itemView.findViewById(R.id.profile_account_name);
                    emailView = itemView.findViewById(R.id.profile_account_email);
                    permissionSpinner = itemView.findViewById(R.id.profile_permission_dropdown);
                    avatarView = itemView.findViewById(R.id.profile_recipient_portrait);
                    itemView.findViewById(R.id.profile_account_name_owner_type)
                            .setVisibility(viewType == TYPE_OWNER ? View.VISIBLE : View.GONE);
                }
            }
        }
    }
}
