/*
 * A bottom-anchored share sheet for a discovery note: it offers chat, social, link and image
 * targets, and sends the chosen one to ShareManager, the card screen or the Weibo entry screen.
 * newInstance packs its inputs into the fragment arguments and shows the dialog at once.
 * onCreateView reads those arguments back into fields, sizes and wires the target buttons, and
 * asks the server whether the note is already published. onClick uses the fields that onCreateView
 * filled, so taps are only handled after the view is built. updatePublishState switches the
 * publish row between its published and unpublished looks, and it runs after an unpublish request
 * succeeds.
 */
package com.evernote.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.share.ShareTarget;
import com.evernote.client.tracker.Tracker;
import com.evernote.share.model.ShareInfo;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.ScreenUtils;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;
import com.obnevio.discoveryinxiang.EverHubShareCardActivity;
import com.obnevio.discoveryinxiang.PreviewNoteWebActivity;
import com.obnevio.discoveryinxiang.ShareUserHomePageActivity;
import com.obnevio.discoveryinxiang.model.EverHubShareUserInfo;
import com.obnevio.discoveryinxiang.util.ImageUtils;
import com.obnevio.discoveryinxiang.util.ShareTracker;
import com.obnevio.eldaren.R;
import com.obnevio.share.weibo.WBEntryActivity;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import kotlin.Unit;

import com.bumptech.glide.request.target.SimpleTarget;

import kotlin.jvm.functions.Function1;

import com.bumptech.glide.request.transition.Transition;

import tracking.AnalyticsKey;

import text2.AppUtils;
import text2.ConstantUtils;

import network.HttpClient;

import request.HttpRequest;
import request.HttpRequest2;

import app.download.ResponseCallback;

import sharing.ShareManager;

public class ShareDialogFragment extends DialogFragment implements View.OnClickListener {
    public static final int DEFAULT_DIALOG_STYLE = DialogFragment.STYLE_NORMAL;
    private static final String TAG_SHARE_DLG = "ShareDialogFragment";
    /**
     * Argument keys: each value is written only in newInstance and read only in onCreateView, so
     * any new key has to be added in both places.
     */
    private static final String EXTRA_HIDE_VIEW_IDS = "extra_hide_view_ids";
    private static final String EXRTA_SHARE_ICON_TITLE_RES = "EXRTA_SHARE_ICON_TITLE_RES";
    private static final String EXRTA_SHARE_WEIBO_INVOKE = "EXRTA_SHARE_WEIBO_INVOKE";
    private static final String EXRTA_NOTE_GUID = "EXRTA_NOTE_GUID";
    private static final String USER_MODEL = "share_user_model";
    private static final String MODEL = "share_model";
    /**
     * Holds the inflated layout; updatePublishState reads views from it, so it must not be called
     * before onCreateView has run.
     */
    private View rootView;

    /**
     * Filled in onAttach only when the host activity implements the matching interface; otherwise
     * it stays null and the related feature does nothing.
     */
    private UnpublishListener unpublishListener;
    private BitmapSupplier bitmapSupplier;
    private BitmapRequester bitmapRequester;

    /**
     * Restored from the arguments in onCreateView; when there are no arguments, an empty ShareInfo
     * is used so later code has an object to work on.
     */
    private ShareInfo shareInfo;
    private EverHubShareUserInfo shareUserInfo;
    private int[] hiddenViewIds;
    private int iconTitleRes;
    private boolean weiboInvoked;
    private String noteGuid;

    /**
     * Builds the arguments bundle and calls show right away, so callers get a fragment that has
     * already been committed under TAG_SHARE_DLG. Optional values are stored only when present: a
     * null id array, a zero title resource, an empty guid or a null user model leaves the key out,
     * and onCreateView then reads null, 0 or false.
     */
    public static ShareDialogFragment newInstance(LockableActivity activity, ShareInfo shareInfo,
                                                  @Nullable EverHubShareUserInfo shareUserInfo,
                                                  int[] hiddenViewIds, int iconTitleRes, boolean invoke, String noteGuid) {
        final ShareDialogFragment dialog = new ShareDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(MODEL, shareInfo);
        if (hiddenViewIds != null) {
            bundle.putIntArray(EXTRA_HIDE_VIEW_IDS, hiddenViewIds);
        }
        if (iconTitleRes != 0) {
            bundle.putInt(EXRTA_SHARE_ICON_TITLE_RES, iconTitleRes);
        }
        bundle.putBoolean(EXRTA_SHARE_WEIBO_INVOKE, invoke);
        if (!TextUtils.isEmpty(noteGuid)) {
            bundle.putString(EXRTA_NOTE_GUID, noteGuid);
        }
        if (shareUserInfo != null) {
            bundle.putSerializable(USER_MODEL, shareUserInfo);
        }
        dialog.setArguments(bundle);
        // show commits through the activity's support fragment manager, so the activity must be in
        // a state where commits are allowed.
        dialog.show(activity.getSupportFragmentManager(), TAG_SHARE_DLG);
        return dialog;
    }

    /**
     * Picks the analytics source from the first origin flag that matches, in this order. For the
     * detail, topic and tag origins, the tap action is sent as the event action, together with the
     * note guid, publish time and clipper flag. When no flag matches, no event is sent.
     */
    private void trackShareClick(String action) {
        if (shareInfo.isFromTypeUnkown()) {
            Tracker.trackEvent("discover", action, "", null);
        } else if (shareInfo.isFromUserHomePage()) {
            Tracker.trackEvent("discover", "homepage_share", action, null);
        } else if (shareInfo.isFromPublicNoteDetail()) {
            trackShareEvent("discover", "homepage_detail", action, noteGuid, String.valueOf(shareInfo.getPublishTime()), shareInfo.isClipper());
        } else if (shareInfo.isFromEverHubNoteDetail()) {
            trackShareEvent("discover", "note_details", action, noteGuid, String.valueOf(shareInfo.getPublishTime()), shareInfo.isClipper());
        } else if (shareInfo.isFromTopicList()) {
            trackShareEvent("discover", "theme", action, noteGuid, String.valueOf(shareInfo.getPublishTime()), shareInfo.isClipper());
        } else if (shareInfo.isFromTagTopicList()) {
            trackShareEvent("discover", "shitang_tag_special", action, noteGuid, String.valueOf(shareInfo.getPublishTime()), shareInfo.isClipper());
        } else if (shareInfo.isFromFollowListNoFans()) {
            ShareTracker.INSTANCE.trackShareSource("share_finish");
        } else if (shareInfo.isFromRecBlogMore()) {
            ShareTracker.INSTANCE.trackShare("share_finish", "recommend_note_more",null, null); //推荐分享
        }
    }

    /**
     * Always sends the note guid as a sensor property. The extra string map is built only when
     * there is a publish time or the article is a clipper, and the four-argument overload is used
     * only when neither is present.
     */
    public static void trackShareEvent(String event, @NonNull String from, @NonNull String action, String noteGuid, String publishTime, boolean isClipper) {
        HashMap<AnalyticsKey, String> sensorParams = new HashMap<>();
        sensorParams.put(AnalyticsKey.NOTE_ID, noteGuid);
        HashMap<String, String> params = null;
        if (!TextUtils.isEmpty(publishTime) || isClipper) {
            params = new HashMap<>();
        }
        if (!TextUtils.isEmpty(publishTime)) {
            // params is not null here, because the same non-empty test above created it.
            params.put("publish_time", publishTime);
        }
        if (isClipper) {
            params.put("articletype", "clipper");
            params.put("articlefrom", "weixin");
        }

        if (params == null) {
            Tracker.trackEvent(event, from, action, sensorParams);
        } else {
            Tracker.trackEvent(event, from, action, sensorParams, params);
        }
    }



    /**
     * The shareInfo parameter is the clone that carries the captured bitmap and decides where to
     * go. The tracking call reads the field this.shareInfo to choose its source label.
     */
    private void shareAndDismiss(Activity activity, ShareInfo shareInfo) {
        ShareTracker shareTracker = ShareTracker.INSTANCE;
        shareTracker.trackShare("share_finish", this.shareInfo.isFromRecBlogMore() ? "recommend_note_more" : null, "card", null);
        // Share types 1, 2, 4 and 5 all open the share card screen. Any other type instead opens
        // the user home page share, if a user model was passed, and logs the picture-share event
        // for its origin.
        if (shareInfo.getShareType() == 1  || shareInfo.getShareType() == 2) {
            EverHubShareCardActivity.Companion.openCard(activity, shareInfo);
        } else if (shareInfo.getShareType() == 5 || shareInfo.getShareType() == 4) {
            // the card screen picks the media layout from the share type
            EverHubShareCardActivity.Companion.openCard(activity, shareInfo);
        } else {
            if (shareUserInfo != null) {
                ShareUserHomePageActivity.launch(getActivity(), shareInfo, shareUserInfo);
            }
            if (shareInfo.isFromUserHomePage()) {
                Tracker.trackEvent("discover", "homepage_share", "click_share_pic", null);
            } else if (shareInfo.isFromPublicNoteDetail()) {
                Tracker.trackEvent("discover", "homepage_detail", "click_share_pic", null);
            } else if (shareInfo.isFromFollowListNoFans()) {
                shareTracker.trackShareSource("share_finish");
            }
        }
        // This runs for every branch, so the loading indicator shown by the image case is closed
        // and the sheet is dismissed whichever screen opened.
        ImageUtils.ViewCapturer.dismissLoading();
        dismissAllowingStateLoss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity chooses which callbacks to provide by implementing these interfaces;
        // the dialog keeps no listener that the host did not implement.
        if (context instanceof UnpublishListener) {
            unpublishListener = (UnpublishListener) context;
        }
        if (context instanceof BitmapSupplier) {
            bitmapSupplier = (BitmapSupplier) context;
        }
        if (context instanceof BitmapRequester) {
            bitmapRequester = (BitmapRequester) context;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is only available once the dialog exists, so the width, height and bottom
        // gravity are set here and not in onCreate.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DEFAULT_DIALOG_STYLE, R.style.public_notebook_dialog_style);
    }

    @Override
    public void onClick(View v) {
        Activity activity = getActivity();
        // Taps that arrive while the activity is gone or finishing are ignored, so nothing below
        // can start a screen or a share against a dead activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (shareInfo == null) {
            return;
        }
        // Channel-origin shares log an extra event with the account user id before the target is
        // handled.
        if (shareInfo.isFromChannel()) {
            HashMap<String, String> properties = new HashMap<>();
            properties.put("source", "channel");
            properties.put("userid", String.valueOf(ServiceLocator.accountManager().getAccount().getUserId()));
            Tracker.trackEvent("discover", "shitang_share", "share_finish", null, properties);
        }
        // Called before the target is chosen, so every share path, image included, sees the common
        // message type.
        shareInfo.setMsgTypeToCommon();
        ShareTarget target = null;
        // Cases that set target fall through to the shared dispatch after the switch. The image
        // case returns early, and the dismiss, home-page and unpublish cases leave target null, so
        // no share happens for them.
        switch (v.getId()) {
            case R.id.dialog_share_wechat:
                target = ShareTarget.WECHAT;
                trackShareClick("click_share_wechat");
                break;
            case R.id.dialog_share_moment:
                target = ShareTarget.MOMENTS;
                trackShareClick("click_share_moment");
                break;
            case R.id.dialog_share_image:
                if (shareInfo == null) {
                    dismissAllowingStateLoss();
                    return;
                }
                // The loading indicator stays up until shareAndDismiss closes it.
                ImageUtils.ViewCapturer.showLoading(
                        getActivity(),
                        R.string.ever_hub_saving,
                        true, null);

                // Work is done on a clone, so the bitmap set on it never lands on the field that
                // the other targets share.
                ShareInfo finalShareInfo = shareInfo.clone();
                // The supplier hands back a bitmap at once, so sharing starts on this thread.
                if (bitmapSupplier != null) {
                    Bitmap bitmap = bitmapSupplier.getBitmap2();
                    finalShareInfo.setBmp(bitmap);
                    shareAndDismiss(activity, finalShareInfo);
                }
                // The requester answers through a callback, and sharing starts whenever it
                // delivers. The null returned only satisfies the Kotlin Function1 signature.
                if (bitmapRequester != null) {
                    bitmapRequester.requestBitmap(bmp -> {
                        finalShareInfo.setBmp(bmp);
                        shareAndDismiss(activity, finalShareInfo);
                        return null;
                    });
                }
                // Returns so the shared dispatch below, with its dismiss, does not run;
                // shareAndDismiss dismisses once the bitmap is ready.
                return;
            case R.id.dialog_share_qq:
                target = ShareTarget.QQ;
                trackShareClick("click_share_qq");
                break;
            case R.id.dialog_share_qzone:
                target = ShareTarget.QZONE;
                trackShareClick("click_share_qzone");
                break;
            case R.id.dialog_share_link:
                target = ShareTarget.CopyLink;
                trackShareClick("click_share_link");
                break;
            case R.id.dialog_share_weibo:
                target = ShareTarget.WEIBO;
                trackShareClick("click_share_weibo");
                break;
            case R.id.dialog_share_dismiss:
                dismiss();
                break;
            case R.id.share_to_homepage_layout:
                startActivity(PreviewNoteWebActivity.newIntent(getContext(), noteGuid));
                dismiss();
                break;
            // Unpublishing needs a note guid, so without one the tap does nothing.
            case R.id.publish_note_decor_txt:
                if (TextUtils.isEmpty(noteGuid)) {
                    return;
                }

                if (shareInfo.isFromPublicNoteDetail()) {
                    Tracker.trackEvent("discover", "homepage_detail", "click_detail_unpublish", null);
                }

                // The confirm button sends the unpublish request, and the cancel button dismisses
                // the whole share sheet as well as the alert.
                Dialog dialog = new ENAlertDialogBuilder(v.getContext())
                        .setMessage(R.string.unpublish_confirm_dialog_title)
                        .setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // When the token lookup throws, the request still goes out,
                                // carrying an empty auth value.
                                String auth = "";
                                try {
                                    auth = ServiceLocator.accountManager().getAccount().getInfo().getAuthToken();
                                } catch (Exception e) { }
                                HttpRequest2 req = AppUtils.newRequestBuilder("auth", auth);
                                req.addParam("noteGuid", noteGuid);
                                req.setUrl(ServiceLocator.accountManager().getAccount().getInfo().getServiceUrl()
                                        + "/third/discovery/client/restful/public/blog-note/unpublish");
                                req.execute(new ResponseCallback() {
                                    @Override
                                    public void onSuccess(int status, String body) {
                                        ToastUtils.showLong(R.string.unpublish_suc_toast);
                                        // On success the publish row goes back to its unpublished
                                        // look and the host's UnpublishListener is notified before
                                        // the sheet closes.
                                        updatePublishState(ShareDialogFragment.this, false);
                                        dismiss();
                                    }

                                    @Override
                                    public void onFailure(int errCode, String err) {

                                    }
                                });
                            }
                        })
                        .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismiss();
                            }
                        })
                        .create();
                dialog.show();
                break;
        }
        // Copying the link happens locally and reports the result in a toast. Weibo goes through
        // its own entry screen only when the caller asked for that. Every other target goes
        // through ShareManager.
        if (target != null) {
            if (target == ShareTarget.CopyLink) {
                if (ScreenUtils.copyToClipboard(getActivity(), shareInfo.targetUrl)) {
                    ToastUtils.showLong(R.string.copy_url);
                } else {
                    ToastUtils.showLong(R.string.operation_failed);
                }
            } else if (weiboInvoked && target == ShareTarget.WEIBO) {
                WBEntryActivity.invoke(getActivity(), shareInfo);
            } else {
                String icon;
                // Moments uses the icon URL, and every other target uses the image URL; when that
                // URL is empty, the share goes out without loading a thumbnail.
                if (target == ShareTarget.MOMENTS) {
                    icon = shareInfo.wxMiniAppIcon;
                } else {
                    icon = shareInfo.wxMiniAppImage;
                }

                if (!TextUtils.isEmpty(icon)) {
                    // The target is copied to an effectively final local so the Glide callback can
                    // capture it.
                    ShareTarget finalTarget = target;
                    com.bumptech.glide.Glide.with(getContext())
                            .load(icon)
                            .into(new SimpleTarget() {

                                @Override
                                public void onResourceReady(@NonNull Object resourceObject, @Nullable Transition transition) {
                                    Drawable resource = (Drawable) resourceObject;
                                    Bitmap bmp = ((BitmapDrawable) resource).getBitmap();
                                    // Bitmaps over 64 KiB are shrunk by the square root of the
                                    // overshoot on each side, so the pixel memory comes out near
                                    // 64 KiB. For example, a 512x128 ARGB_8888 bitmap takes 262144
                                    // bytes, which gives a ratio of 4 and a divisor of 2, so it is
                                    // scaled to 256x64, or 65536 bytes.
                                    if (bmp.getByteCount() > 64 * 1024) {
                                        double ratio = bmp.getByteCount() * 1.0 / (64 * 1024);
                                        double sr = Math.sqrt(ratio);
                                        bmp = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() / sr), (int) (bmp.getHeight() / sr), true);
                                    }
                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    // PNG is lossless, so the quality value 100 has no effect
                                    // here; the compressed size can still differ from the pixel
                                    // size used above.
                                    bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);

                                    // For Moments the thumbnail is set only when the PNG bytes fit
                                    // in 64 KiB; otherwise shareInfo keeps whatever thumbData it
                                    // already had. Other targets always take the new bytes.
                                    if (finalTarget == ShareTarget.MOMENTS) {

                                        if (baos.toByteArray().length <= 64 * 1024) {
                                            shareInfo.thumbData = baos.toByteArray();
                                        }
                                    } else {
                                        shareInfo.thumbData = baos.toByteArray();
                                    }
                                    // The share uses the activity captured at the top of onClick,
                                    // because the dialog is usually dismissed before the image
                                    // finishes loading.
                                    ShareManager.getInstance().share(activity, finalTarget, shareInfo);
                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    // If the image fails to load, the share still goes ahead
                                    // without a new thumbnail.
                                    ShareManager.getInstance().share(activity, finalTarget, shareInfo);
                                }
                            });
                } else {
                    ShareManager.getInstance().share(activity, target, shareInfo);
                }
            }
            // This dismisses right after the share or the image load starts; it does not wait for
            // the Glide callback to finish.
            dismiss();
        }
    }

    /**
     * When the note is published, the home-page row loses its click handler and the unpublish text
     * is shown. When it is unpublished, tapping the row opens the note preview and the decor image
     * is shown instead.
     */
    static void updatePublishState(ShareDialogFragment fragment, boolean published) {
        if (published) {
            fragment.rootView.findViewById(R.id.share_to_homepage_layout).setOnClickListener(null);
        } else {
            fragment.rootView.findViewById(R.id.share_to_homepage_layout).setOnClickListener(fragment);
        }

        ImageView iconView = fragment.rootView.findViewById(R.id.publish_notes_logo);
        TextView descView = fragment.rootView.findViewById(R.id.publish_notes_desc);
        ImageView decorView = fragment.rootView.findViewById(R.id.publish_note_decor);
        TextView decorTxtView = fragment.rootView.findViewById(R.id.publish_note_decor_txt);
        iconView.setVisibility(View.VISIBLE);
        descView.setVisibility(View.VISIBLE);
        if (published) {
            iconView.setImageResource(R.drawable.unpublish_notes_logo);
            descView.setText(R.string.publish_note_has_been_published);
            decorView.setVisibility(View.GONE);
            decorTxtView.setVisibility(View.VISIBLE);
        } else {
            iconView.setImageResource(R.drawable.publish_notes_logo);
            descView.setText(R.string.publish_note_to_homepage);
            decorView.setVisibility(View.VISIBLE);
            decorTxtView.setVisibility(View.GONE);
        }

        // Only the switch to unpublished notifies the host.
        if (!published) {
            if (fragment.unpublishListener != null) {
                fragment.unpublishListener.onUnpublished();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout comes from inflate with the container that the fragment framework passes in.
        rootView = inflater.inflate(R.layout.dialog_share_note, container);
        if (getArguments() != null) {
            shareInfo = (ShareInfo) getArguments().getSerializable(MODEL);
            hiddenViewIds = getArguments().getIntArray(EXTRA_HIDE_VIEW_IDS);
            iconTitleRes = getArguments().getInt(EXRTA_SHARE_ICON_TITLE_RES);
            weiboInvoked = getArguments().getBoolean(EXRTA_SHARE_WEIBO_INVOKE);
            // getString returns null when newInstance was given an empty guid, so noteGuid is null
            // in that case.
            noteGuid = getArguments().getString(EXRTA_NOTE_GUID);
            if (getArguments().containsKey(USER_MODEL)) {
                shareUserInfo = (EverHubShareUserInfo) getArguments().getSerializable(USER_MODEL);
            }
        } else {
            shareInfo = new ShareInfo();
        }

        Activity activity = getActivity();
        if (activity != null) {
            if (iconTitleRes != 0) {
                final TextView iconView = rootView.findViewById(R.id.share_icon_title);
                iconView.setText(iconTitleRes);
            }

            Point point = new Point();
            activity.getWindowManager().getDefaultDisplay().getSize(point);
            final int countItemsInLine = 5;
            final int screenMarginDp = 20;
            final float factor = activity.getResources().getDisplayMetrics().density;
            // 20 dp converted to pixels and rounded; at a density of 3 this is 60.5, which becomes
            // 60.
            int screenMarginPx = (int) (screenMarginDp * factor + 0.5f);
            // Every target button gets this same computed width, with five items per row as the
            // layout basis.
            int width = ConstantUtils.intLinearMap(point.x, screenMarginPx, countItemsInLine, -1);

            // Every id here gets the computed width and this fragment as its click listener, and
            // any id missing from the layout is skipped.
            int[] shareTargets = new int[]{
                    R.id.dialog_share_image,
                    R.id.dialog_share_wechat, R.id.dialog_share_moment, R.id.dialog_share_weibo, R.id.dialog_share_qq,
                    R.id.dialog_share_qzone, R.id.dialog_share_link, R.id.dialog_share_report};

            for (int targetView : shareTargets) {
                TextView v = rootView.findViewById(targetView);
                if (v == null || v.getLayoutParams() == null) {
                    continue;
                }
                v.getLayoutParams().width = width;
                v.setOnClickListener(this);
            }
            // Caller-supplied ids are hidden after the click listeners are set, so a hidden target
            // stays wired but cannot be seen.
            if (hiddenViewIds != null && hiddenViewIds.length != 0) {
                for (int hiddenViewId : hiddenViewIds) {
                    View view = rootView.findViewById(hiddenViewId);
                    if (view == null || view.getLayoutParams() == null) {
                        continue;
                    }
                    view.setVisibility(View.GONE);
                }
            }
            rootView.findViewById(R.id.dialog_share_dismiss).setOnClickListener(this);
            rootView.findViewById(R.id.publish_note_decor_txt).setOnClickListener(this);
            // The publish state is checked only when the layout shows the home-page row. Icon and
            // description start visible and the loading view is hidden while the request runs.
            if (rootView.findViewById(R.id.share_to_homepage_layout).getVisibility() == View.VISIBLE) {
                //check exists
                ImageView iconView = rootView.findViewById(R.id.publish_notes_logo);
                TextView descView = rootView.findViewById(R.id.publish_notes_desc);
                ImageView stateView = rootView.findViewById(R.id.everhub_state_loading);
                iconView.setVisibility(View.VISIBLE);
                descView.setVisibility(View.VISIBLE);
                stateView.setVisibility(View.GONE);

                String ng = noteGuid;
                String auth = "";
                try {
                    auth = ServiceLocator.accountManager().getAccount().getInfo().getAuthToken();
                } catch (Exception e) { }

                HttpRequest request = HttpClient.getInstance().newRequest();
                request.addHeader("auth", auth);
                request.addParam("noteGuid", ng);
                request.setUrl(ServiceLocator.accountManager().getAccount().getInfo().getServiceUrl()
                        + "/third/discovery/client/restful/public/blog-note/exists");

                // The callback gets this fragment, so it can update the publish row when the
                // server answers.
                request.execute(new ExistsCheckCallback(ShareDialogFragment.this));
            }
        }
        return rootView;
    }

    public interface UnpublishListener {
        void onUnpublished();
    }

    /**
     * A host that can give a captured bitmap right away; the image share uses it at once.
     */
    public interface BitmapSupplier {
        @Nullable
        Bitmap getBitmap2();
    }

    /**
     * A host that produces the bitmap later and passes it to the callback, which then runs
     * shareAndDismiss.
     */
    public interface BitmapRequester {
        void requestBitmap(Function1<Bitmap, Unit> cb);
    }
}
