package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.evernote.client.AbstractAccount;

import java.util.ArrayList;
import java.util.List;

import codes.ActionCodes;
import logging.TaggedLogger;

/**
 * The drawer of the home screens (DrawerAbstractActivity): it shows the current account and
 * refreshes when the account's state changes. drawerLayout and drawerView are the host's drawer
 * and the view that slides in.
 */
public class HomeDrawerFragment extends EvernoteFragment {
    static final TaggedLogger LOGGER = TaggedLogger.forClass(HomeDrawerFragment.class);

    public DrawerLayout drawerLayout;
    public View drawerView;
    /** The drawer entry picked last (setSelectedItem); 0 when none. */
    public int selectedItem;
    private TextView accountView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        accountView = new TextView(inflater.getContext());
        return accountView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DrawerAbstractActivity activity = (DrawerAbstractActivity) mActivity;
        drawerLayout = activity.drawerLayout;
        drawerView = activity.drawerContainer;
        refresh();
    }

    /** Shows the current account's name again. */
    public void refresh() {
        if (accountView == null) {
            return;
        }
        AbstractAccount account = getAccount();
        accountView.setText(account != null ? account.getAccountInfo().getDisplayName() : null);
    }

    public void setSelectedItem(int item) {
        selectedItem = item;
        refresh();
    }

    /** Tells which drawer position shows as selected. */
    public interface SelectionChecker {
        boolean isSelected(int pos);
    }

    /** Whether the picked entry is highlighted. */
    public boolean highlightEnabled = true;
    public SelectionChecker selectionChecker;

    /** Picks the drawer entry of [item]; the arguments go with it to the entry's screen. */
    public void selectItem(int item, Bundle args, boolean openScreen) {
        setSelectedItem(item);
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    public void setSelectionChecker(SelectionChecker checker) {
        selectionChecker = checker;
    }

    /** The drawer's groups of entries, in their order; none while the drawer shows only the account. */
    final List<DrawerGroup> groups = new ArrayList<>();
    /** The intent of the drawer entry picked last. */
    public Intent selectedIntent;
    DrawerAdapter adapter;

    /** A group of the drawer: its type (a code of ActionCodes: 1 the account, 2 entries, 3 the promotion) and rows. */
    static class DrawerGroup {
        static final int TYPE_ACCOUNT = 1;
        static final int TYPE_ENTRIES = 2;
        static final int TYPE_PROMOTION = 3;

        final int type;
        final String title;
        final List<Object> children = new ArrayList<>();

        DrawerGroup(int type, String title) {
            this.type = type;
            this.title = title;
        }
    }

    /** An entry of a group: the screen it opens, null when its access was revoked. */
    static class DrawerChild {
        final String title;
        final Intent intent;

        DrawerChild(String title, Intent intent) {
            this.title = title;
            this.intent = intent;
        }
    }

    /** The case each group type (by its ActionCodes ordinal) takes in the drawer's switches: 1 for entries. */
    static final class SwitchMaps {
        static final int[] groupTypes = new int[DrawerGroup.TYPE_PROMOTION];

        static {
            groupTypes[ActionCodes.ordinal(DrawerGroup.TYPE_ENTRIES)] = 1;
        }
    }

    /** Rows of the drawer's groups: a group's title, and a child's title, shown as selected when it is the picked one. */
    class DrawerAdapter extends BaseExpandableListAdapter {

        /** The views of the account row. */
        class ViewHolder {
            ImageView avatarView;
            TextView nameView;
        }

        /** The views of the promotion row. */
        class PromotionHolder {
            ImageView iconView;
            TextView titleView;
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groups.get(groupPosition).children.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groups.get(groupPosition).children.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            view.setText(groups.get(groupPosition).title);
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            Object child = getChild(groupPosition, childPosition);
            if (child instanceof DrawerChild) {
                DrawerChild entry = (DrawerChild) child;
                view.setText(entry.title);
                view.setSelected(highlightEnabled && entry.intent != null && selectedIntent != null
                        && entry.intent.filterEquals(selectedIntent));
            }
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /** Keeps the picked entry's intent; highlight tells whether the entry shows as picked. */
    void onDrawerItemSelected(Intent intent, boolean highlight) {
        selectedIntent = intent;
        highlightEnabled = highlight;
    }

    /** Shows the picked entry as selected. */
    void updateSelection() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
