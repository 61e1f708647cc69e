/*
 * A sharing screen where the user picks people to share a note with and chooses a share channel.
 * People come from two places: entries typed into the recipient field, and a recent-contacts list
 * fetched 20 at a time and filtered against the user IDs passed in the arguments. The presenter's
 * results arrive as RxBus events on the @RxBusSubscribe methods, which are registered in
 * onCreateView and unregistered in onDestroy. A channel tap shows progress dialog 332 and stores
 * pendingShareChannel; the link-permission result then passes that channel to the presenter. The
 * share menu item gathers recent-row selections plus recipient-field entries, calls
 * inviteRecipients and shows dialog 326; the save result closes the dialog and, on success, leaves
 * the screen.
 */
package com.evernote.sharing.profile;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bus.RxBus;
import codes.ActionCodes;
import app.config.ConfigManager;
import mvp.MvpPresenter;
import mvp.MvpView;
import app.share.ShareTarget;
import text2.AppUtils2;
import tiers.ContactType;

import com.evernote.client.tracker.Tracker;
import com.evernote.messaging.MessageThreadState;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.NewShareRecipientField;
import com.evernote.messaging.ui.RecipientField;
import com.evernote.sharing.NewSharingPresenter;
import com.evernote.sharing.SharingModel;
import com.evernote.ui.cooperation.member.CooperationSpaceStartSharingFragment;
import com.evernote.ui.helper.ShareUtils;
import com.evernote.ui.helper.ScreenUtils;
import com.evernote.ui.widget.BackspaceEditText;
import com.evernote.util.CollectionUtils;
import com.evernote.util.HandlerUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;
import com.obnevio.profile.bean.FetchContactedUserList;
import com.obnevio.profile.bean.FetchSharedEditPrivilege;
import com.obnevio.profile.bean.FetchSharedPublicLinkPrivilege;
import com.obnevio.profile.bean.GetPublicLink;
import com.obnevio.profile.bean.SaveSharedPrivilege;
import com.obnevio.rxbus.RxBusSubscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements RecipientField.ActivityInterface so that recipient add and remove callbacks refresh
 * the toolbar, which re-evaluates whether the share item is enabled, and so that input focus can
 * be tracked.
 */
public class ProfileStartSharingFragment extends ProfileBaseFragment implements RecipientField.ActivityInterface {

    /**
     * Created in onCreateView and set to null in onDestroy; the bus handlers dereference it, so
     * they must not run after onDestroy.
     */
    protected ProfileSharingPresenter presenter;
    private RecyclerView recentRecyclerView;
    private ProfileRecentAdapter recentAdapter;
    /**
     * When true, the list shows every loaded contact plus a loading footer; when false, it shows
     * at most four rows. The flag also changes how back is handled and which page name the success
     * event reports.
     */
    private boolean showingAllRecent;

    // region Views
    protected View rootView;
    protected TextView otherText;
    /**
     * Source of the typed recipients that getSelectedItems adds after the recent-row selections.
     */
    protected NewShareRecipientField recipientField;
    /**
     * Its click listener is replaced in initViews with flag false and in refreshShareLinkSetting
     * with flag true.
     */
    private View shareLinkSettingView;
    protected TextView shareLinkSettingText;

    private ImageView editPrivilegeIcon;
    /**
     * True while the server total exceeds the contacts received so far; it adds the footer row in
     * the full view.
     */
    private boolean hasMoreContacts;
    /**
     * Set when the footer asks for the next page and cleared when a page arrives, so rebinding the
     * footer does not send duplicate requests.
     */
    private boolean loadingMoreContacts;

    /**
     * Count of contacts received from the server across pages, including ones filtered out later;
     * it is sent as the offset of the next page request.
     */
    int recentOffset;
    /**
     * Server-reported total; the footer stops requesting once the adapter holds this many
     * contacts.
     */
    private int totalContactCount;

    /**
     * Channel chosen by the last tap; read when the link-permission result arrives.
     */
    ShareTarget pendingShareChannel;
    /**
     * Privilege and permission from the last successful link-permission result, passed to
     * shareToChannel as strings.
     */
    private int privilegeValue = 0;
    private int permissionValue = 0;
    /**
     * Guards the attached and finishing check in showProgressDialog.
     */
    private Object syncLock = new Object();

    /**
     * Starts as the MODIFY_NOTE ordinal from defaultSharingMode and is replaced by each
     * FetchSharedEditPrivilege event; every recipient-field entry is shared with this value.
     */
    private int currentEditPrivilege = defaultSharingMode();

    // endregion

    private void setShowAllRecent(boolean allRecent) {
        // Swaps the layouts above and below the list. notifyDataSetChanged is required because
        // getItemCount depends on this flag, so the list would keep its old row count without it.
        showingAllRecent = allRecent;
        rootView.findViewById(R.id.layout_above_list).setVisibility(showingAllRecent ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.layout_below_list).setVisibility(showingAllRecent ? View.VISIBLE : View.GONE);
        recentAdapter.notifyDataSetChanged();
    }

    /**
     * getWidth() is 0 until the edit text has been laid out. In that case 0 > strWidth is false
     * and the two-line hint is chosen, so call this after layout. The hint is measured at 16
     * converted by ScreenUtils.dpToPxFloat, and that size must match the field's text size for the
     * comparison to hold.
     */
    public static void adjustHintText(ProfileStartSharingFragment pf, BackspaceEditText et) {
        int viewWidth = et.getWidth();
        Paint textPaint = new Paint();
        String hint = pf.getString(R.string.profile_input_account);
        float textSize = ScreenUtils.dpToPxFloat(16);
        textPaint.setTextSize(textSize);
        float strWidth = textPaint.measureText(hint);

        LOG.debugWithThrowable("####### strWidth = " + strWidth + ",,,viewWidth = " + viewWidth, null);
        // For example, a hint measuring 300 px in a 280 px field takes the two-line hint.
        if (viewWidth > strWidth) {
            et.setHint(R.string.profile_input_account);
        } else {
            et.setHint(R.string.profile_input_account_two_line);
        }
    }

    // region business model

    protected void onRecentRowAction(int index, @NonNull ProfileBaseViewHolder holder) {
        setRowAction(index, 1, holder, true, false, true);
    }


    protected void updateShareMenuItem(MenuItem item) {
        // Enabled only when at least one recent row is selected or the recipient field holds at
        // least one entry.
        item.setEnabled(!CollectionUtils.isCollectionEmpty(getSelectedItems()));
    }

    protected int defaultSharingMode() {
        // Ordinal of MODIFY_NOTE, used as the starting edit privilege.
        return NewSharingPresenter.SharingPrivilege.MODIFY_NOTE.ordinal();
    }

    protected int toSharingPermission(int privilegeIndex) {
        // Maps a row's dropdown index to a SharingPrivilege ordinal; buildSelectedItems uses it
        // for recent-contact rows.
        return NewSharingPresenter.privilegeFromIndex(privilegeIndex).ordinal();
    }


    // endregion


    @Override
    public void onMessageSent(MessageThreadState a) {
    }

    @Override
    public void onKeyboardVisibility(boolean a) {
    }

    @Override
    public void handleBack() {
        // Back first collapses the full recent list, and only leaves the screen when the list is
        // already collapsed.
        if (showingAllRecent) {
            setShowAllRecent(false);
        } else
            super.handleBack();
    }

    @Override
    protected String getFragmentName() {
        return "ProfileStartSharingFragment";
    }

    protected void initViews() {
        // A fresh SharingState on each view creation drops any row selections from an earlier
        // view.
        sharingState = new SharingState();

        // setup view listener
        rootView.findViewById(R.id.profile_wechat).setOnClickListener(this);
        rootView.findViewById(R.id.profile_qq).setOnClickListener(this);
        rootView.findViewById(R.id.profile_weibo).setOnClickListener(this);
        rootView.findViewById(R.id.profile_contact).setOnClickListener(this);
        rootView.findViewById(R.id.profile_email).setOnClickListener(this);
        rootView.findViewById(R.id.profile_link).setOnClickListener(this);
        // read and edit icon
        editPrivilegeIcon = rootView.findViewById(R.id.ivShowEditPrivilege);
        ImageView arrowView = rootView.findViewById(R.id.ivShowEditPrivilegeDrown);
        // The cooperation-space subclass hides the privilege icon and arrow and attaches no
        // listener, so its privilege popup cannot be opened.
        if (this instanceof CooperationSpaceStartSharingFragment) {
            editPrivilegeIcon.setVisibility(View.GONE);
            arrowView.setVisibility(View.GONE);
        } else {
            editPrivilegeIcon.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.VISIBLE);
            editPrivilegeIcon.setOnClickListener(this);
        }

        // Recipient
        recipientField = rootView.findViewById(R.id.profile_recipient_input);
        BackspaceEditText recipientInputText = (BackspaceEditText) recipientField.findViewById(
                R.id.bubble_field_edit_text);

        // View.post queues the runnable on the UI thread to run after the current pass instead of
        // running it during initViews.
        recipientInputText.post(new ProfileDispatchRunnable(this, recipientInputText, 0));
        recipientField.setActivityInterface(this);

        // Share Link Setting
        shareLinkSettingView = rootView.findViewById(R.id.profile_share_link_setting);
        // The listener is built with flag false here; refreshShareLinkSetting later installs one
        // with flag true.
        shareLinkSettingView.setOnClickListener(null);
        shareLinkSettingView.setOnClickListener(new ShareSettingClickListener(this, false));

        // See All
        rootView.findViewById(R.id.profile_contact_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same click is reported under a space category for the cooperation subclass
                // and under the note category otherwise; only the note branch also logs the
                // Recent_All page view.
                if (ProfileStartSharingFragment.this instanceof CooperationSpaceStartSharingFragment) {
                    Tracker.trackEvent("SPACE", "Add_Members_page", "Click_Recent_All", null);
                } else {
                    Tracker.trackEvent("SHARING_NOTE", "Add_Members_page", "Click_Recent_All", null);
                    Tracker.trackEvent("SHARING_NOTE", "Recent_All_page",
                            "ShowPage", null);
                }
                setShowAllRecent(true);
            }
        });

        // The divider decoration is given values converted from 60 dp and 14 dp.
        recentRecyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        recentRecyclerView.addItemDecoration(new ProfileDividerItemDecoration(mActivity,
                1, R.drawable.simple_line, AppUtils2.dpToPx(mActivity, 60), AppUtils2.dpToPx
                (mActivity, 14)));

        // Moves focus off the recipient input and onto the layout below the list, so the screen
        // does not open with the input focused.
        recipientField.clearFocus();
        rootView.findViewById(R.id.layout_below_list).requestFocus();
    }

    @Override
    public void onInputFocusChanged(boolean hasInput) {
        // Tracks only when focus is gained, never on loss.
        if (hasInput){
            if (this instanceof CooperationSpaceStartSharingFragment) {
                Tracker.trackEvent("SPACE", "Add_Members_page", "Click_Inputbox", null);
            } else {
                Tracker.trackEvent("SHARING_NOTE", "Add_Members_page", "Click_Inputbox", null);
            }
        }
    }

    protected void trackShareChannelClick(ShareTarget shareTarget) {
        // Targets not matched here send no event.
        if (shareTarget == ShareTarget.WECHAT) {
            Tracker.trackEvent("SHARING_NOTE", "Add_Members_page", "Click_Wechat", null);
        } else if (shareTarget == ShareTarget.QQ) {
            Tracker.trackEvent("SHARING_NOTE", "Add_Members_page", "Click_QQ", null);
        } else if (shareTarget == ShareTarget.WEIBO) {
            Tracker.trackEvent("SHARING_NOTE", "Add_Members_page", "Click_Weibo", null);
        } else if (shareTarget == ShareTarget.CopyLink) {
            Tracker.trackEvent("SHARING_NOTE", "Add_Members_page", "Click_URL", null);
        } else if (shareTarget == ShareTarget.Email) {
            Tracker.trackEvent("SHARING_NOTE", "Add_Members_page", "Click_Email", null);
        } else if (shareTarget == ShareTarget.SMS) {
            Tracker.trackEvent("SHARING_NOTE", "Add_Members_page", "Click_Phone", null);
        }
    }

    @Override
    public void onPrepareMenu(Menu menu) {
        // action bar share button
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == R.id.share) {
                updateShareMenuItem(item);
            } else {
                // no other items
                item.setVisible(false);
            }
        }
    }

    public void requestShareLinkPermission(ShareTarget shareTarget) {
        // get link permission first
        LOG.debugWithThrowable("######## share.....getShareLinkPermission", null);
        // Dialog id 332 is the get-link progress case in buildDialog. The channel is stored so
        // that onGetShareLinkPermissionBack can pass it to shareToChannel.
        showProgressDialog(332);
        this.presenter.updateSharedNote();
        this.pendingShareChannel = shareTarget;
    }

    @Override
    public void onRecipientsChanged(List<RecipientItem> r) {
        // Recipient changes can arrive after detach; with no context the toolbar is not touched.
        if (getContext() == null) {
            return;
        }
        refreshToolbar();

    }

    @Override
    public void onRecipientRemoved(RecipientItem a) {
        refreshToolbar();
    }

    @Override
    public void onRecipientFieldClosed() {
    }

    protected void notifyActivityPermission(boolean hasGuestRecipient) {
        ((ProfileSharingActivity) getHostActivity()).updateSharingPermission(hasGuestRecipient, false,
                currentEditPrivilege);
    }

    protected void trackPageShown() {
        Tracker.trackEvent("SHARING_NOTE", "Add_Members_page", "ShowPage", null);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.profile_start_sharing_title);
    }

    @RxBusSubscribe
    @Keep
    public void onChangeEditPrivilege(FetchSharedEditPrivilege result) {
        // Level 1 shows the read-only icon and level 2 the editable icon; any other value shows
        // the invitation icon.
        currentEditPrivilege = result.getPrivilege();
        if (currentEditPrivilege == ActionCodes.fromLevel(1)) {
            // read only
            editPrivilegeIcon.setImageResource(R.drawable.ic_profile_edit_read_only);
        } else if (currentEditPrivilege == ActionCodes.fromLevel(2)) {
            // edit
            editPrivilegeIcon.setImageResource(R.drawable.ic_profile_edit_editable);
        } else {
            // invitation
            editPrivilegeIcon.setImageResource(R.drawable.ic_profile_edit_invitation);
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The popup opens with the current privilege and is anchored under the recipient
            // field's top layout, shifted 30 px upward.
            case R.id.ivShowEditPrivilege: {
                // 显示笔图标和箭头点击显示列表
                LinearLayout linearLayout = recipientField.findViewById(R.id.top_layout);
                com.evernote.ui.widget.EditPrivilegePopupWindow privilegePopupWindow =
                        new com.evernote.ui.widget.EditPrivilegePopupWindow(getHostActivity(), currentEditPrivilege);
                privilegePopupWindow.showAsDropDown(linearLayout, 0, -30);
                break;
            }
            // Each channel button requests the link permission for its target, then records the
            // matching tracking event.
            case R.id.profile_wechat:
                requestShareLinkPermission(ShareTarget.WECHAT);
                trackShareChannelClick(ShareTarget.WECHAT);
                break;
            case R.id.profile_qq:
                requestShareLinkPermission(ShareTarget.QQ);
                trackShareChannelClick(ShareTarget.QQ);
                break;
            case R.id.profile_weibo:
                requestShareLinkPermission(ShareTarget.WEIBO);
                trackShareChannelClick(ShareTarget.WEIBO);
                break;
            case R.id.profile_contact:
                requestShareLinkPermission(ShareTarget.SMS);
                trackShareChannelClick(ShareTarget.SMS);
                break;
            case R.id.profile_email:
                requestShareLinkPermission(ShareTarget.Email);
                trackShareChannelClick(ShareTarget.Email);
                break;
            case R.id.profile_link:
                requestShareLinkPermission(ShareTarget.CopyLink);
                trackShareChannelClick(ShareTarget.CopyLink);
                break;
            default:
                break;
        }
    }

    @RxBusSubscribe
    @Keep
    public void onContactedUserListReturned(FetchContactedUserList contactedUserList) {
        // Cleared first, so a failed or empty page still lets the footer ask again on its next
        // bind.
        loadingMoreContacts = false;
        ArrayList<FetchContactedUserList.DataBean.ContactUserListBean> excludeContactedUsers = new ArrayList<>();
        // A comma-separated list of user IDs. For example "12,34" drops contacts whose userId is
        // "12" or "34" from this page. getArguments() must be non-null here.
        String existingUserId = getArguments().getString("EXTRA_EXISTING_USER_ID");
        if (contactedUserList.getData() != null && contactedUserList.getData().getContactedUsers() != null) {
            totalContactCount = contactedUserList.getData().getTotalCount();
            // hasMoreContacts compares the server total with the contacts fetched so far, counting
            // this page before existing users are filtered out. Example: total 25 with a first page
            // of 20 gives true, even if some of those 20 are removed below.
            int pageSize = contactedUserList.getData().getContactedUsers().size();
            hasMoreContacts = totalContactCount > recentOffset + pageSize;
            // The offset advances by the unfiltered page size, so the next request continues after
            // this page on the server side.
            recentOffset += pageSize;
            // Filtering runs only when the argument is present and non-empty; otherwise the page
            // is kept whole.
            if (existingUserId != null && !TextUtils.isEmpty(existingUserId)) {
                ArrayList<String> existingUserIds = new ArrayList<String>();
                String[] user = existingUserId.split(",");
                for (String userId : user) {
                    existingUserIds.add(userId);
                }
                for (FetchContactedUserList.DataBean.ContactUserListBean contactUserListBean : contactedUserList.getData()
                        .getContactedUsers()) {
                    if (!existingUserIds.contains(contactUserListBean.getUserId())) {
                        excludeContactedUsers.add(contactUserListBean);
                    }
                }
                contactedUserList.getData().setContactedUsers(excludeContactedUsers);
            }
        }

        // A failed code, a missing list, or a page emptied by filtering counts as empty. The
        // recent section is hidden only when the adapter still has no rows, so later empty pages
        // leave earlier rows visible.
        if (contactedUserList.getCode() != 200 || contactedUserList.getData() == null || contactedUserList.getData()
                .getContactedUsers() == null || contactedUserList.getData().getContactedUsers().size() == 0) {
            if (recentAdapter.getItemCount() == 0) {
                rootView.findViewById(R.id.line_above_recent_list).setVisibility(View.GONE);
                rootView.findViewById(R.id.profile_recent_title).setVisibility(View.GONE);
                rootView.findViewById(R.id.profile_recent_contact).setVisibility(View.GONE);
            }
        } else {
            // Pages accumulate in arrival order.
            recentAdapter.appendContacts(contactedUserList);
            recentAdapter.notifyDataSetChanged();
        }
    }

    // region Business logic
    @Override
    public Dialog buildDialog(int id) {
        // No dialog can be built without a host activity.
        if (getHostActivity() == null) {
            return null;
        }
        ProgressDialog progress = new ProgressDialog(getHostActivity());
        switch (id) {
            // get share link
            case 332:
                progress.setMessage(getHostActivity().getString(R.string.cspace_get_link_process));
                progress.setIndeterminate(true);
                progress.setCancelable(true);
                return progress;
            case 326:
                // Counts the current selection; with 3 selected, the value "3" is passed to the
                // formatter for the "N" key of profile_share_to.
                ArrayList<ProfileSharingItem> items = (ArrayList<ProfileSharingItem>) getSelectedItems();
                Integer num = items.size();

                progress.setMessage(messageFormatter.format(R.string.profile_share_to, "N",
                        num.toString()));
                progress.setIndeterminate(true);
                progress.setCancelable(true);
                return progress;
            default:
                break;
        }
        // Any other id yields no dialog.
        return null;
    }


    protected boolean isGuestPermission(int selection) {
        // Dropdown index 3 is treated as the guest choice.
        return selection == 3;
    }


    public void showProgressDialog(final int dialogId) {
        // Returns early when detached or finishing, so no dialog is shown on a dying activity.
        synchronized (syncLock) {
            if (!isAttachedToActivity()) {
                return;
            } else if (mActivity.isFinishing()) {
                return;
            }
        }
        LOG.debugWithThrowable("showProgressDialog(): activity is attached", null);
        // Existing dialogs are removed now and the new one is shown on a later pass of the main
        // loop through HandlerUtils.post.
        betterRemoveAllDialogs();  // remove all dialogs from the screen.
        HandlerUtils.post(new Runnable() {
            @Override
            public void run() {
                betterShowDialog(dialogId);
            }
        });
    }


    protected void onShareClicked() {
        List<ProfileSharingItem> sharingItems = getSelectedItems();
        // The selection is gathered before dialog 326 is shown, and buildDialog reads it again to
        // count the recipients.
        presenter.inviteRecipients(getAccount(), sharingTitle, sharingNote, sharingItems);
        showProgressDialog(326);
    }
    // endregion


    @Override
    public void onDestroy() {
        // Unregistering from RxBus stops the event handlers, which dereference the fields set to
        // null here.
        super.onDestroy();
        recentAdapter = null;
        presenter = null;
        RxBus.getDefault().unregister(this);
    }

    @NonNull
    @Override
    public MvpPresenter<MvpView> createPresenter() {
        // sharingGuid is passed for two consecutive parameters.
        SharingModel sharingModel = new SharingModel(LOG, new ShareUtils(mActivity, getAccount()),
                new ScreenUtils(mActivity), messageFormatter, getAccount().getAccountInfo(), getAccount(),
                sharingTitle, sharingGuid, sharingGuid, sharingSource, sharingExtras);
        ProfileSharingDelegate delegate = new ProfileSharingDelegate();
        return new MvpPresenter<>(sharingModel, delegate);
    }

    @Override
    public void refreshShareLinkSetting() {
        // Swaps in a listener built with flag true in place of the one initViews installed.
        shareLinkSettingView.setOnClickListener(null);
        shareLinkSettingView.setOnClickListener(new ShareSettingClickListener(this, true));
    }


    @RxBusSubscribe
    @Keep
    public void onGetPublicLinkReturned(GetPublicLink getPublicLink) {
        LOG.debugWithThrowable("######## ProfileStartSharingFragment onGetPublicLinkReturned", null);
        int code = getPublicLink.getCode();
        // Code 200 hands the link and note to the presenter for the pending channel. 4002, 4013
        // and any other code each show their own failure toast. Dialogs are removed at the end in
        // every branch, success included.
        if (code == 200) {
            this.presenter.shareLinkToChannel(getPublicLink, sharingNote);
        } else if (code == 4002) {
            ToastUtils.showLong(R.string.profile_get_link_failed_old_version);
            betterRemoveAllDialogs();
        } else if (code == 4013) {
            ToastUtils.showLong(R.string.profile_link_create_blocked);
            betterRemoveAllDialogs();
        } else {
            ToastUtils.showLong(R.string.profile_get_link_failed);
            betterRemoveAllDialogs();
        }
        betterRemoveAllDialogs();
    }

    @RxBusSubscribe
    @Keep
    public void onSaveSharingRecipientsReturned(SaveSharedPrivilege savedPrivilege) {
        // Success closes the dialog, reports Send_Success under the page currently shown, toasts
        // and goes back. 4011 and 4013 toast specific failures, and any other code toasts a
        // general failure; each failure keeps the screen open.
        if (savedPrivilege.getCode() == 200) {
            betterRemoveAllDialogs();
            String page = showingAllRecent ? "Recent_All_page" : "Add_Members_page";
            Tracker.trackEvent("SHARING_NOTE", page
                    , "Send_Success", null);
            ToastUtils.showLong(R.string.profile_share_success);
            getHostActivity().onBackPressed();
        } else if (savedPrivilege.getCode() == 4011) {
            ToastUtils.showLong(R.string.profile_share_failed_exceed);
            betterRemoveAllDialogs();
        } else if (savedPrivilege.getCode() == 4013) {
            ToastUtils.showLong(R.string.profile_link_create_blocked);
            betterRemoveAllDialogs();
        } else {
            ToastUtils.showLong(R.string.profile_share_failed);
            betterRemoveAllDialogs();
        }
    }

    @RxBusSubscribe
    @Keep
    public void onGetShareLinkPermissionBack(FetchSharedPublicLinkPrivilege result) {
        LOG.debugWithThrowable("######## ProfileStartSharingFragment onGetShareLinkPermissionBack === "
                + lifecycleState, null);
        // On 200 the values are stored and the pending channel is shared. Any other code only logs
        // and closes the dialog, with no toast, and pendingShareChannel keeps its value.
        if (result.getCode() == 200) {
            privilegeValue = result.getData().getPrivilege();
            permissionValue = result.getData().getPermission();
            this.presenter.shareToChannel(pendingShareChannel, String.valueOf(privilegeValue), String
                    .valueOf(permissionValue));
        } else {
            LOG.debugWithThrowable("######## ProfileStartSharingFragment " + result.getCode(), null);
            betterRemoveAllDialogs();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false even after handling the share item.
        if (item.getItemId() == R.id.share) {
            onShareClicked();
        }
        return false;
    }

    protected List<ProfileSharingItem> getSelectedItems() {
        // Recent-row selections come first, each with its row's permission; recipient-field
        // entries follow, each with currentEditPrivilege.
        List<ProfileSharingItem> sharingItems = ProfileRecentAdapter.buildSelectedItems(recentAdapter);
        if (recipientField != null) {
            for (RecipientItem item : recipientField.getRecipients()) {
                ProfileSharingItem sharingItem = new ProfileSharingItem(item, currentEditPrivilege);
                sharingItems.add(sharingItem);
            }
        }
        return sharingItems;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        trackPageShown();
        // The fields read below must be bound from this layout before initViews runs.
        rootView = inflater.inflate(R.layout.profile_sharing_fragment, container, false);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        initToolbar(toolbar);
        recentRecyclerView = rootView.findViewById(R.id.profile_recent_contact);
        otherText = rootView.findViewById(R.id.profile_other_text);
        shareLinkSettingText = rootView.findViewById(R.id.profile_share_link_setting_text);

        // Built before RxBus registration, because the handlers use it as soon as events arrive.
        presenter = new ProfileSharingPresenter(this, getAccount(), sharingTitle, sharingNote);

        RxBus.getDefault().register(this);
        // The adapter must exist before initViews, and setShowAllRecent notifies it.
        recentAdapter = new ProfileRecentAdapter();
        recentRecyclerView.setAdapter(recentAdapter);
        // Requests the first page: offset "0", size "20".
        presenter.setShareInfo("0", "20");
        ProfileRecentAdapter.clearContacts(recentAdapter);
        // Reset together with the cleared contact list so that the offsets of later pages line up
        // with the adapter contents.
        recentOffset = 0;
        // setup view listener etc.

        initViews();
        // Forces a config refresh each time the view is created.
        ConfigManager.getInstance().forceRefresh();

        return rootView;
    }


    /**
     * Holds the accumulated recent contacts. Row indices double as the keys of
     * sharingState.selections, so rows must keep their order once added.
     */
    public class ProfileRecentAdapter extends RecyclerView.Adapter {

        private ArrayList<FetchContactedUserList.DataBean.ContactUserListBean> contacts = new ArrayList<>();
        final ProfileStartSharingFragment fragment = ProfileStartSharingFragment.this;

        /**
         * Replaces the list rather than clearing it, leaving any earlier list reference unchanged.
         */
        static void clearContacts(ProfileRecentAdapter self) {
            self.contacts = new ArrayList<>();
        }

        /**
         * Turns each selected row index into a ProfileSharingItem. An index is only valid while it
         * is below contacts.size().
         */
        static List buildSelectedItems(ProfileRecentAdapter self) {


            List<ProfileStartSharingFragment.ProfileSharingItem> sharingItems = new ArrayList<>();
            for (int index : self.getOuter().sharingState.selections.keySet()) {
                ProfileStartSharingFragment.ProfileSharingItem sharingItem = self.getOuter()
                        .new ProfileSharingItem();
                RecipientItem item = new RecipientItem();
                String userId = self.contacts.get(index).getUserId() == null ? null : self.contacts.get(index)
                        .getUserId();
                String email = self.contacts.get(index).getEmail() == null ? null : self.contacts.get(index)
                        .getEmail();
                String phone = self.contacts.get(index).getPhone() == null ? null : self.contacts.get(index)
                        .getPhone();


                // Set userId
                if (userId != null && !userId.equals("0")) {
                    int parsedUserId = Integer.parseInt(userId);
                    item.mUserId = parsedUserId;
                }

                // Set type
                item.mContactType = ContactType.EVERNOTE;
                if (!TextUtils.isEmpty(email)) {
                    item.mContactId = email;
                    item.mContactType = ContactType.EMAIL;
                }
                if (!TextUtils.isEmpty(phone)) {
                    item.mContactId = phone;
                    item.mContactType = ContactType.SMS;
                }
                sharingItem.item = item;
                // The stored dropdown index is converted through toSharingPermission.
                sharingItem.permission = self.getOuter().toSharingPermission(self.getOuter().sharingState.selections
                        .get(index));
                sharingItems.add(sharingItem);
            }
            return sharingItems;
        }

        @Override
        public int getItemCount() {
            // Full view with 7 contacts and more on the server gives 8 rows, the last being the
            // footer. The collapsed view caps at 4, so 7 contacts show 4 rows and 2 contacts show
            // 2.
            if (showingAllRecent) {
                return hasMoreContacts ? contacts.size() + 1 : contacts.size();
            }
            return contacts.size() > 4 ? 4 : contacts.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Type 3 is the empty row used when no contacts are loaded. Type 1 is a contact row at
            // positions 0 to size-1, and type 2 is the footer just past the last contact.
            if (contacts == null || contacts.size() == 0) {
                return 3;
            } else if (position <= contacts.size() - 1) {
                return 1;
            } else {
                return 2;
            }
        }

        protected void appendContacts(FetchContactedUserList contactedUserList) {
            contacts.addAll(contactedUserList.getData().getContactedUsers());
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
            if (viewType == 1) {
                return new ProfileRecentViewHolderA(this, LayoutInflater.from
                        (getHostActivity()).inflate(R.layout.profile_recent_contact_row, parent, false), viewType);
            } else if (viewType == 2) {
                return new ProfileRecentViewHolderB(this, LayoutInflater.from
                        (getHostActivity()).inflate(R.layout.profile_recent_footer, parent, false), viewType);
            } else {
                return new ProfileRecentViewHolderC(this, LayoutInflater.from
                        (getHostActivity()).inflate(R.layout.profile_empty_row, parent, false), viewType);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            final ProfileBaseViewHolder viewHolder = (ProfileBaseViewHolder) holder;
            // bind view
            if (getItemViewType(position) == 1) {
                if (TextUtils.isEmpty(contacts.get(position).getEmail())) {
                    ((RecentContactViewHolder) viewHolder).emailView.setText(contacts.get(position).getPhone());
                } else {
                    ((RecentContactViewHolder) viewHolder).emailView.setText(contacts.get(position).getEmail());
                }

                ((RecentContactViewHolder) viewHolder).nameView.setText(contacts.get(position).getNickName());
                // The second line shows the email, falling back to the phone, and is blanked when
                // that value contains the cellphone marker domain.
                String email = contacts.get(position).getEmail();
                String displayEmail = email == null || TextUtils.isEmpty(email) ? contacts.get(position).getPhone() :
                        email;
                if (displayEmail != null && !TextUtils.isEmpty(displayEmail) && displayEmail.contains("@cellphone" +
                        ".example")) {
                    displayEmail = "";
                }
                ((RecentContactViewHolder) viewHolder).emailView.setText(displayEmail);
                ((RecentContactViewHolder) viewHolder).avatarView.loadAvatar(contacts.get(position).getIconUrl());
                // -1 means the row has no selection.
                Integer currentOption = sharingState.selections.get(position);
                int option = currentOption == null ? -1 : currentOption;
                setRowState(viewHolder, position, true, true, option, false, true);
                ((RecentContactViewHolder) viewHolder).addIcon.setOnClickListener(new AddMemberClickListener(this,
                        viewHolder
                        , position));
            } else if (getItemViewType(position) == 2 && contacts.size() != totalContactCount && !loadingMoreContacts) {
                ((RecentContactViewHolder) viewHolder).footerView.setText("请稍等");
                // load more
                loadingMoreContacts = true;
                // The footer asks for the next 20 from recentOffset. The branch guard skips the
                // request once contacts.size() equals totalContactCount or while a request is in
                // flight.
                presenter.setShareInfo(String.valueOf(recentOffset), "20");
            }
        }


        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            super.onViewRecycled((ProfileBaseViewHolder) holder);
        }

        /**
         * Binds only the views its type needs: contact fields for type 1 and the footer text for
         * type 2. Type 3 binds none.
         */
        class RecentContactViewHolder extends ProfileBaseViewHolder {
            ImageView addIcon;

            public RecentContactViewHolder(@NonNull View itemView, int viewType) {
                super(itemView);
                if (viewType == 1) {
                    nameView = itemView.findViewById(R.id.profile_account_name);
                    emailView = itemView.findViewById(R.id.profile_account_email);
                    permissionSpinner = itemView.findViewById(R.id.profile_permission_dropdown);
                    addIcon = itemView.findViewById(R.id.profile_add_icon);
                    avatarView = itemView.findViewById(R.id.profile_recent_photo);
                } else if (viewType == 2) {
                    footerView = itemView.findViewById(R.id.profile_recent_footer);
                }
            }
        }

        private ProfileStartSharingFragment getOuter() {
            return ProfileStartSharingFragment.this;
        }

    }

    @Override
    protected void onRecentPermissionChanged(int index, int selection) {
        // A guest choice (index 3) is stored and then removed, so no guest selection survives on a
        // recent row. The adapter redraws to drop the choice from the row.
        sharingState.selections.put(index, selection);
        // remove guest recipient
        if (isGuestPermission(selection)) {
            sharingState.selections.remove(Integer.valueOf(index));
            if (recentAdapter != null) recentAdapter.notifyDataSetChanged();
        }
        refreshToolbar();
    }

    @Override
    public int getDialogId() {
        // The layout resource id is reused as the dialog id.
        return R.layout.profile_sharing_fragment;
    }

    /**
     * Pairs a recipient with a permission value: currentEditPrivilege for recipient-field entries,
     * or a SharingPrivilege ordinal for recent rows.
     */
    public class ProfileSharingItem {
        public RecipientItem item;
        public int permission;

        public ProfileSharingItem() {
        }

        public ProfileSharingItem(RecipientItem member, int permission) {
            this.item = member;
            this.permission = permission;
        }
    }
}
