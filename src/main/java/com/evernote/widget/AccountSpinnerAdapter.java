/*
 * Adapts a copied list of accounts to a spinner. Each row gets one of four layouts, chosen by
 * whether the account is a business user and whether the row is the closed view or a dropdown
 * entry. The row shows the display name, or the username when there is none. getView and
 * getDropDownView both go through bind, and the pending position is only stored for the screen to
 * read back.
 */
package com.evernote.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evernote.client.AbstractAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in accounts for a spinner, each shown by its name in the personal or business row layout. The
 * position last chosen is kept as pending until the screen applies it (getPendingPosition).
 */
public class AccountSpinnerAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<AbstractAccount> accounts;
    private final int personalLayout;
    private final int personalDropdownLayout;
    private final int businessLayout;
    private final int businessDropdownLayout;
    /**
     * -1 until setPendingPosition is called; nothing in the adapter acts on it.
     */
    private int pendingPosition = -1;

    public AccountSpinnerAdapter(Context context, List<AbstractAccount> accounts, int personalLayout,
                                 int personalDropdownLayout, int businessLayout, int businessDropdownLayout) {
        this.inflater = LayoutInflater.from(context);
        // Copied, so later changes to the caller's list do not reach the adapter.
        this.accounts = new ArrayList<>(accounts);
        this.personalLayout = personalLayout;
        this.personalDropdownLayout = personalDropdownLayout;
        this.businessLayout = businessLayout;
        this.businessDropdownLayout = businessDropdownLayout;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public AbstractAccount getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows use the account's user id, so a row keeps its id whatever its place in the list.
        return accounts.get(position).getUserId();
    }

    /** The account's position; 0 when it is not in the list. */
    public int getPositionOf(AbstractAccount account) {
        // indexOf matches accounts by equals.
        int position = accounts.indexOf(account);
        return position < 0 ? 0 : position;
    }

    public int getPendingPosition() {
        return pendingPosition;
    }

    public void setPendingPosition(int position) {
        pendingPosition = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, false);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, true);
    }

    private View bind(int position, View convertView, ViewGroup parent, boolean dropdown) {
        AbstractAccount account = getItem(position);
        boolean business = account.getAccountInfo().isBusinessUser();
        // For example, a business account's dropdown row gets businessDropdownLayout, and a
        // personal account's closed spinner gets personalLayout.
        int layout = business ? (dropdown ? businessDropdownLayout : businessLayout)
                : (dropdown ? personalDropdownLayout : personalLayout);
        // Rows of the other kind are not reused, each layout keeps its own views.
        View view = convertView != null && Integer.valueOf(layout).equals(convertView.getTag()) ? convertView
                : inflater.inflate(layout, parent, false);
        // The layout id in the tag is what the reuse check compares on the next bind.
        view.setTag(layout);
        TextView text = view.findViewById(android.R.id.text1);
        // A layout without android.R.id.text1 is returned with no text set.
        if (text != null) {
            String name = account.getAccountInfo().getDisplayName();
            // A null or empty display name falls back to the username.
            text.setText(name != null && !name.isEmpty() ? name : account.getAccountInfo().getUsername());
        }
        return view;
    }
}
