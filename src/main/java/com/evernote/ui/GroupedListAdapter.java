/*
 * Shows grouped reminder notes as one flat list for an Android list view: each group takes a
 * header row, followed by its child rows. The groups come from a NoteListAdapter, and
 * computeGroupOffsets records where each header sits. The adapter methods turn a row position into
 * a group index and a child offset, then pass them to GroupedListDelegate, which builds the views,
 * types and items. New data goes through setData, which under the lock reloads the groups,
 * recomputes the offsets and resets the cached count before notifying the list.
 */
package com.evernote.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evernote.client.AbstractAccount;
import com.evernote.ui.helper.GroupedListDelegate;
import com.evernote.ui.helper.ItemUpdateNotifier;
import com.evernote.ui.helper.ListSelectionHelper;
import com.evernote.ui.helper.NoteListAdapter;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

import logging.TaggedLogger;

public class GroupedListAdapter extends BaseAdapter
    implements ItemUpdateNotifier.Listener
{

    /**
     * The helper must be a non-null NoteListAdapter, since it is cast and read at once. A
     * cachedCount of -1 means the count is not yet computed.
     */
    public GroupedListAdapter(ListSelectionHelper listselectionhelper, GroupedListDelegate groupedListDelegate)
    {
        cachedCount = -1;
        delegate = groupedListDelegate;
        groups = (NoteListAdapter)listselectionhelper;
        groupList = groups.getReminderGroups();
        computeGroupOffsets();
    }

    // Stores the flat list position of each group header
    private void computeGroupOffsets()
    {
        List<NoteListAdapter.ReminderGroup> list = groupList;
        if(list == null)
            return;
        // A header's row is its group index plus the child counts of all earlier groups. With
        // child counts 3 and 2, the headers land on rows 0 and 4, and the children fill rows 1 to
        // 3 and 5 to 6. A null list leaves every offset as it was.
        int i = 0;
        int j = 0;
        for(NoteListAdapter.ReminderGroup remindergroup : list)
        {
            remindergroup.headerPosition = i + j;
            j += remindergroup.childCount;
            i++;
        }
    }

    @Override
    public void onItemUpdated(String s, int i, Object obj)
    {
        delegate.onItemUpdated(s, i, obj);
    }

    public boolean areAllItemsEnabled()
    {
        return false;
    }

    public void clear()
    {
        synchronized(lock)
        {
            if(delegate != null)
                delegate.clear();
            // With groups null, getCount returns 0 and isEmpty is true. groupList is kept, but it
            // is ignored until setData supplies new data.
            groups = null;
            cachedCount = -1;
        }
    }

    public AbstractAccount getAccount()
    {
        return delegate.getAccount();
    }

    public int getChildId(int i)
    {
        int j = 0;
        if(groups != null)
        {
            // Maps the row to its group, then to the child offset after the header: row 5 under a
            // header at 4 is child 0. Without data the method returns 0.
            int k = groups.findGroupIndex(i, groupList);
            j = delegate.getChildId(k, i - groupList.get(k).headerPosition - 1);
        }
        return j;
    }

    public int getChildPosition(int i)
    {
        // Here i is a child index across all groups, not a row. With firstChildIndex 3, childCount
        // 2 and the header at row 4, child 4 sits at row 4 - 3 + 4 + 1 = 6. The method returns -1
        // when no group covers i.
        int j = findGroupForPosition(i);
        if(j >= 0)
        {
            NoteListAdapter.ReminderGroup remindergroup = groupList.get(j);
            return i - remindergroup.firstChildIndex + remindergroup.headerPosition + 1;
        }
        return -1;
    }

    public int findGroupForPosition(int i)
    {
        // Returns the first group whose firstChildIndex + childCount exceeds i. It returns -1 when
        // the list is null or empty, or when i lies past every range.
        if(groupList != null && groupList.size() != 0)
        {
            int j = 0;
            for(NoteListAdapter.ReminderGroup remindergroup : groupList)
            {
                if(remindergroup.firstChildIndex + remindergroup.childCount > i)
                    return j;
                j++;
            }
        }
        return -1;
    }

    public int getCount()
    {
        synchronized(lock)
        {
            if(groupList != null && groups != null)
            {
                // The sum is kept until clear or setData resets it to -1. It counts one header per
                // group plus all children, so two groups with 3 and 2 children give 7 rows.
                if(cachedCount >= 0)
                    return cachedCount;
                int j = groupList.size();
                for(NoteListAdapter.ReminderGroup remindergroup : groupList)
                {
                    j += remindergroup.childCount;
                }

                cachedCount = j;
                return j;
            }
            return 0;
        }
    }

    public int getGroupCount()
    {
        return delegate.getGroupCount();
    }

    public NoteListAdapter.ReminderGroup getGroupInfo(int i)
    {
        return groupList.get(i);
    }

    public int getGroupIndex(int i)
    {
        int j = 0;
        if(groups != null)
            j = groups.findGroupIndex(i, groupList);
        return j;
    }

    public Object getItem(int i)
    {
        int j = getGroupIndex(i);
        Object obj;
        // A header row yields a Pair of its row and the delegate's group. A child row yields a
        // Pair of the child's index across all groups and that child. For example, row 5 under a
        // header at 4 with firstChildIndex 3 gives index 5 - 4 - 1 + 3 = 3.
        if(getGroupInfo(j).headerPosition == i)
        {
            obj = Pair.create(Integer.valueOf(i), delegate.getGroup(j));
        } else
        {
            int firstChildIndex = groupList.get(j).firstChildIndex;
            int k = i - getGroupInfo(getGroupIndex(i)).headerPosition - 1 + firstChildIndex;
            obj = Pair.create(Integer.valueOf(k), delegate.getChild(k));
        }
        return obj;
    }

    public long getItemId(int i)
    {
        // Ids are plain positions and change when rows shift, which is why hasStableIds reports
        // false.
        return (long)i;
    }

    public int getItemViewType(int i)
    {
        int j = getGroupIndex(i);
        int k = getGroupInfo(j).headerPosition;
        int l;
        // A header row takes the delegate's group type. A child row passes its offset after the
        // header to getChildType.
        if(k == i)
            l = delegate.getGroupType(j);
        else
            l = delegate.getChildType(j, i - k - 1);
        return l;
    }

    public View getView(int i, View view, ViewGroup viewgroup)
    {
        boolean flag = false;
        int j = getGroupIndex(i);
        NoteListAdapter.ReminderGroup remindergroup = getGroupInfo(j);
        if(remindergroup.headerPosition == i)
            return delegate.getGroupView(j, false, view, viewgroup);
        int k = i - remindergroup.headerPosition - 1;
        // Only a group's final child gets the last-child flag. With childCount 3 and the header at
        // row 0, row 3 is offset 2 and so is last.
        if(k == remindergroup.childCount - 1)
            flag = true;
        return delegate.getChildView(j, k, flag, view, viewgroup);
    }

    public int getViewTypeCount()
    {
        Objects.requireNonNull(delegate);
        Objects.requireNonNull(delegate);
        // The list view expects every type from getGroupType and getChildType to lie between 0 and
        // this count minus one.
        return 4;
    }

    public boolean hasStableIds()
    {
        return false;
    }

    public boolean isChildSelectable(int i)
    {
        return delegate.isChildSelectable(i);
    }

    public boolean isEmpty()
    {
        // The list also counts as empty when its only group has no children, even though that
        // group's header row still exists.
        return groups == null || groupList == null || groupList.size() == 0 || groupList.size() == 1 && groupList.get(0).childCount == 0;
    }

    public boolean isEnabled(int i)
    {
        // Only types above 1 are enabled, so header rows (0) and section rows (1) are never
        // clickable, matching areAllItemsEnabled.
        return getItemViewType(i) > 1;
    }

    public boolean isGroupExpandable(int i)
    {
        return delegate.isGroupExpandable(i);
    }

    public boolean handleIntent(String s, Intent intent)
    {
        return delegate.handleIntent(s, intent);
    }

    public void onHostResume()
    {
        if(delegate != null)
            delegate.onHostResume();
    }

    public void release()
    {
        if(delegate != null)
            delegate.release();
    }

    public void onStop()
    {
        if(delegate != null)
            delegate.onStop();
    }

    public void removeItems(Collection<String> collection)
    {
        if(delegate != null)
            delegate.removeItems(collection);
        notifyDataSetChanged();
    }

    public void selectItems(Collection<String> collection)
    {
        if(delegate != null)
            delegate.selectItems(collection);
        notifyDataSetChanged();
    }

    public void setAllGroupsExpanded(boolean flag)
    {
        if(delegate != null)
            delegate.setAllGroupsExpanded(flag);
    }

    public void setCurrentPosition(int i)
    {
        Objects.requireNonNull(delegate);
    }

    public void setData(ListSelectionHelper listselectionhelper)
    {
        synchronized(lock)
        {
            // The helper must be a NoteListAdapter or null. Null clears groupList too, though the
            // delegate still receives the null helper.
            groups = (NoteListAdapter)listselectionhelper;
            if(groups != null)
            {
                groupList = groups.getReminderGroups();
                computeGroupOffsets();
            } else
            {
                groupList = null;
            }
            delegate.setData(listselectionhelper);
            cachedCount = -1;
        }
        notifyDataSetChanged();
    }

    /**
     * The adapter's rows are the list's flat positions, so a position maps to itself; one outside
     * the rows maps to -1.
     */
    public int mapPosition(int i)
    {
        return i >= 0 && i < getCount() ? i : -1;
    }

    // Group header rows have view type 0 and section rows view type 1.
    public boolean isHeaderItem(int i)
    {
        return i >= 0 && getItemViewType(i) == 0;
    }

    public boolean isSectionItem(int i)
    {
        return i >= 0 && getItemViewType(i) == 1;
    }

    // The list's latest AbsListView.OnScrollListener scroll state.
    public void setScrollState(int i)
    {
        scrollState = i;
    }

    // Rebinds the rows when the host starts again.
    public void start()
    {
        notifyDataSetChanged();
    }

    public void setSelectedItem(Object obj)
    {
        if(delegate != null)
        {
            delegate.setSelectedItem(obj);
            notifyDataSetChanged();
        }
    }

    public void setSelectionMode(boolean flag)
    {
        delegate.setSelectionMode(flag);
    }

    public void updateName(String s, String s1)
    {
        // The delegate is updated and the rows rebound only when the name changes.
        // TextUtils.equals counts two nulls as equal.
        if(!TextUtils.equals(s, s1))
        {
            delegate.updateName(s, s1);
            notifyDataSetChanged();
        }
    }

    static
    {
        TaggedLogger.forClass(GroupedListAdapter.class);
    }

    /**
     * Groups in row order, each carrying the headerPosition written by computeGroupOffsets.
     */
    protected List<NoteListAdapter.ReminderGroup> groupList;
    /**
     * Guards groups, groupList and cachedCount while clear, getCount and setData read or replace
     * them.
     */
    protected final Object lock = new Object();
    protected NoteListAdapter groups = null;
    /**
     * Total row count, or -1 when it must be recomputed.
     */
    private int cachedCount;
    private int scrollState;
    private GroupedListDelegate delegate;

}
