package com.evernote.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.evernote.client.AbstractAccount;

/**
 * The drawer of the home screens (DrawerAbstractActivity): it shows the current account and
 * refreshes when the account's state changes. drawerLayout and drawerView are the host's drawer
 * and the view that slides in.
 */
public class HomeDrawerFragment extends EvernoteFragment {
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
}
