/*
 * Drives the add-members screen of a cooperation space on top of the profile sharing fragment.
 * Recipients are picked with a role-based permission adapter, and the selection goes to a
 * SharingPresenter whose result comes back through onAddMembersResult. A limit banner shows when a
 * share or member count limit is hit, and while it is visible the share menu item stays disabled.
 * The space id comes from the arguments or is looked up through SpaceIdCallback. onShareClicked
 * and requestShareLinkPermission both use whatever spaceId holds at call time. Share-link requests
 * go through LinkFetchCallback, whose runnables dismiss the progress dialog shown here.
 */
package com.evernote.ui.cooperation.member;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.evernote.client.tracker.Tracker;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.sharing.PermissionSpinnerAdapter;
import com.evernote.sharing.profile.ProfileBaseViewHolder;
import com.evernote.sharing.profile.ProfileSharingActivity;
import com.evernote.sharing.profile.ProfileStartSharingFragment;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.util.CollectionUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.velvitra.request.VelviTraRequest;
import com.obnevio.eldaren.R;
import com.obnevio.profile.bean.FetchContactedUserList;
import com.obnevio.rxbus.RxBusSubscribe;

import velvitra.MemberRolePermissions;
import velvitra.MemberPermissionAdapter;
import velvitra.SharingPresenter;
import velvitra.SharingView;
import app.share.ShareTarget;
import tiers.ServiceLevel;

import java.util.List;

public class CooperationSpaceStartSharingFragment extends ProfileStartSharingFragment implements SharingView {

    /**
     * Created in onCreateView, so it is null before the view exists; it reports add results back
     * to this fragment as its view.
     */
    SharingPresenter sharingPresenter;
    /**
     * Read by ShareLinkSuccessRunnable, which passes it the fetched link results.
     */
    final ShareLinkHelper shareLinkHelper = new ShareLinkHelper();

    /**
     * Bound in initViews; its visibility also gates the share menu item in updateShareMenuItem.
     */
    private TextView limitBanner;
    // 11036: share count limit reached, 11037: member count limit reached
    private int limitType = 11036;

    /**
     * Premium and pro accounts get informational text, and the upgrade click listener is cleared.
     * Other accounts get paywall text, and limitType is stored for the click handler. A code other
     * than 11036 or 11037 leaves the text unchanged. Visibility follows only the hit flag.
     */
    private void updateLimitBanner(boolean hit, int limitType) {
        if (getAccount().getAccountInfo().isPremiumTier() || getAccount().getAccountInfo().isProTier()) {
            if (limitType == 11036) {
                limitBanner.setText(getString(R.string.cspace_space_share_limit_banner_premium));
                limitBanner.setOnClickListener(null);
            } else if (limitType == 11037) {
                limitBanner.setText(getString(R.string.cspace_space_member_limit_banner_premium));
                limitBanner.setOnClickListener(null);
            }
        } else {
            if (limitType == 11036) {
                this.limitType = 11036;
                Tracker.trackEvent("SPACE", "Space_ShareNumber_Paywall", "ShowPage", null);
                limitBanner.setText(getString(R.string.cspace_space_share_limit_banner));
            } else if (limitType == 11037) {
                this.limitType = 11037;
                Tracker.trackEvent("SPACE", "Space_Member_Paywall", "ShowPage", null);
                limitBanner.setText(getString(R.string.cspace_space_member_limit_banner));
            }
            Tracker.trackEvent("SPACE", "Space_Member_Paywall", "ShowPage", null);
        }
        limitBanner.setVisibility(hit ? View.VISIBLE : View.GONE);
        // Refreshing makes updateShareMenuItem re-read the banner visibility just set.
        refreshOptionsMenu();
    }

    @Override
    protected void onRecentRowAction(int position, @NonNull ProfileBaseViewHolder row) {
        // Recent rows are added with the permission for role 3, the same role defaultSharingMode
        // returns.
        setRowAction(position, MemberRolePermissions.roleToPermission(3), row, true, false, true);
    }

    @Override
    protected void updateShareMenuItem(MenuItem item) {
        // Share is enabled only when at least one recipient is selected and no limit banner is
        // showing.
        boolean visible = limitBanner.getVisibility() == View.GONE;
        item.setEnabled(
                !CollectionUtils.isCollectionEmpty(getSelectedItems()) && visible);
    }


    @Override
    protected int toSharingPermission(int externalPermission) {
        return MemberRolePermissions.permissionToRole(externalPermission);
    }

    @Override
    public void initViews() {
        super.initViews();
        // The banner opens the tier carousel aimed at the PRO level. Once updateLimitBanner runs
        // for a premium or pro account, this listener is removed and is not set again.
        limitBanner = rootView.findViewById(R.id.cspace_subscription_limit_banner);
        limitBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CooperationSpaceStartSharingFragment.this.limitType == 11036) {
                    Tracker.trackEvent("SPACE", "Space_ShareNumber_Paywall", "Click_Upgrade_Account", null);
                } else {
                    Tracker.trackEvent("SPACE", "Space_Member_Paywall", "Click_Upgrade_Account", null);
                }
                startActivity(TierCarouselActivity.createCarouselIntent(getAccount(), getHostActivity(), true, ServiceLevel.PRO, "cooperation_number_people_limit"));
            }
        });
    }

    @Override
    protected boolean isGuestPermission(int permission) {
        // Guest is the permission that role value 8 maps to.
        return permission == MemberRolePermissions.roleValueToPermission(Integer.valueOf(8));
    }

    @Override
    public String getTitleText() {
        return getString(R.string.cspace_add_member_page_title);
    }

    @Override
    @RxBusSubscribe
    @Keep
    public void onContactedUserListReturned(FetchContactedUserList rb) {
        // Overridden so that the subscriber annotation and @Keep sit on this class; the work is
        // done by the superclass.
        super.onContactedUserListReturned(rb);
    }

    /**
     * Set from EXTRA_SPACE_ID, or later by SpaceIdCallback; null until that lookup succeeds.
     */
    String spaceId;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = super.onCreateView(inflater, container, savedInstanceState);
        sharingPresenter = new SharingPresenter(this);
        // These text views are set only after super.onCreateView has returned the inflated view.
        otherText.setText(R.string.cspace_other_share);
        shareLinkSettingText.setText(R.string.cspace_share_link_setting);
        spaceId = getArguments() != null ? getArguments().getString("EXTRA_SPACE_ID") : null;
        // Without a space id, the attachment guid argument is used to fetch it asynchronously.
        if (spaceId == null) {
            String attachGuid = getArguments().getString("ExtraAttachmentGuid");
            sharingPresenter.fetchSpaceId(attachGuid, new SpaceIdCallback(this));
        }
        return ret;
    }

    @NonNull
    @Override
    protected PermissionSpinnerAdapter createAdapter(int defaultSharingMode, boolean isGroup, boolean isNotebook) {
        // Every spinner position is enabled, whatever mode or flags are passed in.
        return new MemberPermissionAdapter(getHostActivity(), true) {
            @Override
            public boolean isEnabled(int position) {
                return true;
            }
        };
    }

    @Override
    protected int defaultSharingMode() {
        return 3;
    }

    @Override
    protected void onRecentPermissionChanged(int position, int newPermission) {
        super.onRecentPermissionChanged(position, newPermission);
        // The existing member count comes from the arguments and is raised to at least 1. For
        // example, a count of 0 with 2 selected checks 1 + 2 = 3 against memberCountLimit.
        int memberNum = getArguments() == null ? 0 : getArguments().getInt("EXTRA_RECIPIENT_COUNT");
        if (memberNum == 0) {
            memberNum = 1;
        }
        int addNum = getSelectedItems().size();
        boolean r = SharingPresenter.isOverLimit(memberNum + addNum, "memberCountLimit");
        updateLimitBanner(r, 11037);
    }

    @Override
    public void onRecipientRemoved(RecipientItem item) {
        // Removing a recipient hides the member-limit banner without rechecking the count.
        updateLimitBanner(false, 11037);
        refreshOptionsMenu();
    }

    @Override
    protected void trackPageShown() {
        Tracker.trackEvent("SPACE", "Add_Members_page", "ShowPage", null);
    }

    @Override
    protected void onShareClicked() {
        // Progress dialog 5929 stays up until onAddMembersResult removes the dialogs. Both tracker
        // events fire on the click, before any result arrives.
        List<ProfileSharingItem> selection = getSelectedItems();
        sharingPresenter.addMembers(
                spaceId,
                selection
        );
        showProgressDialog(5929);
        Tracker.trackEvent("SPACE", "Add_Members_page", "Send_Success", null);
        Tracker.trackEvent("SPACE", "Member_add_by_owner", " ", null);
    }

    /**
     * Failure codes 11036 or 11037 show the matching banner; any other failure only shows the
     * failure toast. Dialog removal, and going back on success, are posted to the UI thread.
     */
    public void onAddMembersResult(boolean success, int extraCode) {

        if (success) {
            Tracker.trackEvent("SPACE", "Member_add_by_owner", "", null);
        } else {
            if (extraCode == 11037 ||
                    extraCode == 11036) {
                updateLimitBanner(true, extraCode);
            }
        }
        ToastUtils.showLong(success ?
                R.string.cspace_add_member_ok :
                R.string.cspace_add_member_fail);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                betterRemoveAllDialogs();
                if (success) {
                    mActivity.onBackPressed();
                }
            }
        });
    }

    @Override
    protected void trackShareChannelClick(ShareTarget target) {
        // Each of the six share targets has its own tracked event; any other target is not
        // tracked.
        if (target == ShareTarget.WECHAT) {
            Tracker.trackEvent("SPACE", "Add_Members_page", "Wechat_Share_Success", null);
        } else if (target == ShareTarget.QQ) {
            Tracker.trackEvent("SPACE", "Add_Members_page", "QQ_Share_Success", null);
        } else if (target == ShareTarget.WEIBO) {
            Tracker.trackEvent("SPACE", "Add_Members_page", "Weibo_Share_Success", null);
        } else if (target == ShareTarget.CopyLink) {
            Tracker.trackEvent("SPACE", "Add_Members_page", "Click_URL", null);
        } else if (target == ShareTarget.Email) {
            Tracker.trackEvent("SPACE", "Add_Members_page", "Email_Share_Success", null);
        } else if (target == ShareTarget.SMS) {
            Tracker.trackEvent("SPACE", "Add_Members_page", "Phone_Share_Success", null);
        }
    }

    @Override
    public void requestShareLinkPermission(ShareTarget target) {
        // Progress dialog 332 stays up until a LinkFetchCallback runnable removes the dialogs.
        showProgressDialog(332);
        new VelviTraRequest().fetchShareLink(
                spaceId,
                new LinkFetchCallback(this, target)
        );
    }

    @Override
    protected void notifyActivityPermission(boolean onlyInvited) {
        // The host is cast to ProfileSharingActivity, so any other host activity throws here.
        if (getHostActivity() != null) {
            ProfileSharingActivity activity = (ProfileSharingActivity) getHostActivity();
            activity.setOnlyInvited(onlyInvited);
        }
    }

    @Override
    public Dialog buildDialog(int dialog) {
        ProgressDialog progress = new ProgressDialog(getHostActivity());
        if (dialog == 5929) {
            int size = getSelectedItems().size();
            progress.setMessage(pluralFormatter.format(R.string.cspace_add_member, "N", Integer.toString(size)));
            progress.setIndeterminate(true);
            progress.setCancelable(true);
        }
        return super.buildDialog(dialog);
    }
}
