/*
 * Feeds a spinner of sharing permissions. The closed view shows only the row's name, while the
 * dropdown row adds an icon and, for the first three rows, an optional description. Row position
 * ties the names and descriptions from string arrays to a fixed icon table. levelToPosition turns
 * a privilege into that position, and getCount drops the last row unless showUnshare was given.
 */
package com.evernote.sharing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnevio.eldaren.R;

/**
 * The sharing permission choices of a spinner. Rows: 0 full access, 1 modify, 2 read, 3 unshare
 * (the unshare row is listed only with showUnshare).
 */
public class PermissionSpinnerAdapter extends BaseAdapter {

    protected final Context mContext;
    // Reading chosen for the first flag: whether rows show their descriptions (callers that pass
    // false show a text-only dropdown row).
    protected final boolean mShowDescriptions;
    protected final boolean mShowUnshare;
    /** Dropdown row layout; 0 means the default row. */
    protected int mDropDownLayout;

    // Subclasses with other row names (e.g. space roles) replace these in their constructor.
    protected String[] permissionNames;
    protected String[] permissionDescriptions;
    /**
     * Indexed by row position like permissionNames. There are four entries, so the unshare row
     * gets an icon even though it never shows a description.
     */
    protected final int[] permissionIcons = {
            R.drawable.ic_profile_edit_invitation,
            R.drawable.ic_profile_edit_editable,
            R.drawable.ic_profile_edit_read_only,
            R.drawable.ic_row_space_delete_eidtor_yes
    };

    /**
     * Lists only the first three rows, with no unshare.
     */
    public PermissionSpinnerAdapter(Context context, boolean showDescriptions) {
        this(context, showDescriptions, false);
    }

    public PermissionSpinnerAdapter(Context context, boolean showDescriptions, boolean showUnshare) {
        mContext = context;
        mShowDescriptions = showDescriptions;
        mShowUnshare = showUnshare;
        permissionNames = context.getResources().getStringArray(R.array.sharing_permission_names);
        permissionDescriptions = context.getResources().getStringArray(R.array.sharing_permission_descriptions);
    }

    public void setDropDownRowLayout(int layoutId) {
        mDropDownLayout = layoutId;
    }

    /** The row of a privilege: FULL_ACCESS 0, MODIFY_NOTE 1, READ_NOTE 2, UNSHARE 3. */
    public static int levelToPosition(NewSharingPresenter.SharingPrivilege level) {
        // UNSHARE lands on row 3, which is past getCount when the unshare row is hidden; a null
        // level throws NullPointerException.
        switch (level) {
            case FULL_ACCESS:
                return 0;
            case MODIFY_NOTE:
                return 1;
            case READ_NOTE:
                return 2;
            default:
                return 3;
        }
    }

    @Override
    public int getCount() {
        return mShowUnshare ? 4 : 3;
    }

    @Override
    public Object getItem(int position) {
        // The position must be within the names array; the item is the name string itself.
        return permissionNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is; only its text is replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_spinner_item, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(permissionNames[position]);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The layout is chosen only on inflation, so setDropDownRowLayout affects only rows
            // inflated after it is called.
            int layoutId = mDropDownLayout == 0 ? R.layout.new_sharing_permissions_dropdown_row : mDropDownLayout;
            convertView = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        }
        TextView name = convertView.findViewById(R.id.permissions_text);
        // Falls back to text1 for layouts without permissions_text; a layout with neither throws
        // NullPointerException at setText.
        if (name == null) {
            name = convertView.findViewById(android.R.id.text1);
        }
        name.setText(permissionNames[position]);
        TextView description = convertView.findViewById(R.id.permissions_description);
        if (description != null) {
            // Row 3 never shows a description, and rows 0 to 2 show one only with
            // mShowDescriptions. The text is set every time so that a recycled row does not keep
            // another row's description.
            description.setVisibility(mShowDescriptions && position < 3 ? View.VISIBLE : View.GONE);
            description.setText(position < 3 ? permissionDescriptions[position] : "");
        }
        ImageView icon = convertView.findViewById(R.id.permissions_icon);
        // The icon is optional, so custom layouts without permissions_icon still work.
        if (icon != null) {
            icon.setImageResource(permissionIcons[position]);
        }
        return convertView;
    }
}
