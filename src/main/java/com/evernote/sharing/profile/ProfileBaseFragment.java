package com.evernote.sharing.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.annotation.NonNull;

import com.evernote.android.plurals.PluralFormatter;
import com.evernote.sharing.PermissionSpinnerAdapter;
import com.evernote.ui.EvernoteFragment;
import com.obnevio.eldaren.R;

import mvp.MvpPresenter;
import mvp.MvpView;

/**
 * Base of the profile sharing screens: keeps what is shared (read from the arguments), the rows
 * picked so far ({@link #sharingState}) and the permission spinner of each row.
 */
public abstract class ProfileBaseFragment extends EvernoteFragment implements ProfileHost {

    protected SharingState sharingState = new SharingState();
    protected PluralFormatter messageFormatter;
    public PluralFormatter pluralFormatter;
    protected MvpPresenter<MvpView> mvpPresenter;

    // The subclasses pass sharingTitle and sharingNote to ProfileSharingPresenter as its (guid, title)
    // pair, so sharingTitle carries the shared item's guid and sharingNote its title.
    protected String sharingGuid;
    protected String sharingTitle;
    protected String sharingNote;
    protected String sharingSource;
    protected Bundle sharingExtras;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        messageFormatter = new PluralFormatter(context);
        pluralFormatter = messageFormatter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            sharingGuid = args.getString("ExtraAttachmentGuid");
            sharingTitle = sharingGuid;
            sharingNote = args.getString("EXTRA_TITLE");
            sharingSource = args.getString("EXTRA_SOURCE");
            sharingExtras = args;
        }
        mvpPresenter = createPresenter();
    }

    @NonNull
    public abstract MvpPresenter<MvpView> createPresenter();

    public abstract void refreshShareLinkSetting();

    @Override
    public void hideProgress() {
        betterRemoveAllDialogs();
    }

    /** The toolbar's share item (prepared by the subclass's onPrepareMenu, handled in onOptionsItemSelected). */
    @Override
    public int getMenuResId() {
        return R.menu.profile_sharing_menu;
    }

    public void handleBack() {
        handleBackPressed();
    }

    protected void refreshOptionsMenu() {
        refreshToolbar();
    }

    public void updateSelection(ProfileBaseViewHolder holder, boolean selected) {
        holder.itemView.setSelected(selected);
    }

    /** Stores the row's pick (spinner position / permission) and shows the row as picked. */
    protected void onRecentPermissionChanged(int index, int selection) {
        sharingState.selections.put(index, selection);
    }

    @NonNull
    protected PermissionSpinnerAdapter createAdapter(int defaultSharingMode, boolean isGroup, boolean isNotebook) {
        return new PermissionSpinnerAdapter(getHostActivity(), false);
    }

    /** A row action: picks the row with the given selection and shows it so. */
    protected void setRowAction(int index, int selection, ProfileBaseViewHolder holder, boolean enabled,
                                boolean isGroup, boolean isNotebook) {
        onRecentPermissionChanged(index, selection);
        setRowState(holder, index, enabled, true, selection, isGroup, isNotebook);
    }

    /**
     * Shows a row: picked when option >= 0 (-1: nothing picked), its permission spinner then set to
     * the option; a spinner change goes to onRecentPermissionChanged.
     */
    protected void setRowState(ProfileBaseViewHolder holder, final int position, boolean enabled, boolean showPermission,
                               final int option, boolean isGroup, boolean isNotebook) {
        holder.itemView.setEnabled(enabled);
        updateSelection(holder, option >= 0);
        Spinner spinner = holder.permissionSpinner;
        if (spinner == null) {
            return;
        }
        spinner.setVisibility(showPermission && option >= 0 ? View.VISIBLE : View.GONE);
        if (option < 0) {
            return;
        }
        spinner.setOnItemSelectedListener(null);
        PermissionSpinnerAdapter adapter = createAdapter(defaultSharingMode(), isGroup, isNotebook);
        spinner.setAdapter(adapter);
        if (option < adapter.getCount()) {
            spinner.setSelection(option, false);
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            private int lastSelection = option;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (pos != lastSelection) {
                    lastSelection = pos;
                    onRecentPermissionChanged(position, pos);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    protected abstract int defaultSharingMode();
}
