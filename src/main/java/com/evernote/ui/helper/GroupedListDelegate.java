package com.evernote.ui.helper;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.client.AbstractAccount;

import java.util.Collection;

/**
 * Supplies the rows and views of a grouped list: the adapter maps flat positions to groups and
 * children, the delegate gives each group's and child's data and view.
 */
public interface GroupedListDelegate extends ItemUpdateNotifier.Listener {

    void clear();

    AbstractAccount getAccount();

    int getChildId(int groupIndex, int childIndex);

    Object getGroup(int groupIndex);

    Object getChild(int childIndex);

    int getGroupType(int groupIndex);

    int getChildType(int groupIndex, int childIndex);

    View getGroupView(int groupIndex, boolean expanded, View convertView, ViewGroup parent);

    View getChildView(int groupIndex, int childIndex, boolean isLastChild, View convertView, ViewGroup parent);

    int getGroupCount();

    boolean isChildSelectable(int position);

    boolean isGroupExpandable(int groupIndex);

    boolean handleIntent(String action, Intent intent);

    void onHostResume();

    void release();

    void onStop();

    void removeItems(Collection<String> guids);

    void selectItems(Collection<String> guids);

    void setAllGroupsExpanded(boolean expanded);

    void setData(ListSelectionHelper helper);

    void setSelectedItem(Object item);

    void setSelectionMode(boolean selectionMode);

    void updateName(String oldName, String newName);
}
