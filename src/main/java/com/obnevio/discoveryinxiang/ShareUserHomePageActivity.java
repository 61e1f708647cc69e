/*
 * Shows a shareable card of a user's home page (background, avatar, nickname, counts, an optional
 * captured recent note and a QR code) and turns the card's scroll content into an image for
 * sharing or saving. launch passes ShareInfo and user info as intent extras and the preview bitmap
 * separately. onCreate fills the views, draws a default QR code for the share URL, and starts
 * fetching a WeChat mini program code into savedCardBitmap. ScrollShareView then calls handleShare
 * and captureCardBitmap; WeChat and Moments shares need that mini program code, so without it they
 * start another fetch and return null. isFetchingQr makes a fetch call do nothing while one is in
 * progress.
 */
package com.obnevio.discoveryinxiang;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evernote.client.tracker.Tracker;
import com.evernote.share.model.ShareInfo;
import com.evernote.ui.EvernoteActivity;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.helper.ScreenUtils;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;
import com.obnevio.discoveryinxiang.model.EverHubShareUserInfo;
import com.obnevio.discoveryinxiang.ui.ScrollShareView;
import com.obnevio.discoveryinxiang.util.ImageUtils;
import com.obnevio.discoveryinxiang.util.ShareTracker;
import com.obnevio.eldaren.R;

import codec.QrCodeDecoder;
import app.share.ShareTarget;
import text2.AppUtils2;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareUserHomePageActivity extends EvernoteActivity implements View.OnClickListener {
    ScrollShareView scrollShareView;
    private Group recentNotesGroup;
    private AvatarImageView avatarView;
    private ImageView bgImage;
    private TextView descView;

    /**
     * True from the start of a mini program code request until its callback or a setup error
     * clears it.
     */
    private boolean isFetchingQr;
    private TextView likeNumView;
    private TextView nickNameView;
    private TextView publicNotesNumView;
    private ImageView qrCodeImage;
    private TextView regTimeView;
    ShareInfo shareInfo;
    /**
     * Set to the WeChat target while its share waits for the mini program code, and cleared
     * otherwise.
     */
    ShareTarget shareChannel = null;
    /**
     * The decoded mini program code; null until a fetch succeeds.
     */
    Bitmap savedCardBitmap;
    /**
     * Last capture of the share content scroll view.
     */
    private Bitmap cardBitmap;
    /**
     * QR code of the share URL, built in onCreate.
     */
    private Bitmap defaultCard;
    private NestedScrollView shareContentScroll;
    private Space bottomSpace;
    private ImageView captureImage;
    private TextView fansNumView;
    private TextView focusNumView;

    /** The screen that a loaded mini program code is for; QrCodeRunnable applies the code to it. */
    static final class QrCodeLoader {
        final ShareUserHomePageActivity activity;

        QrCodeLoader(ShareUserHomePageActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Used for saving: the default URL QR code is put back before capturing, so the saved image
     * never carries the mini program code. The capture is kept in cardBitmap.
     */
    public static Bitmap captureCardBitmap(ShareUserHomePageActivity self) {
        Objects.requireNonNull(self);
        ShareTracker.INSTANCE.trackShare("share_finish_card_finish", null, "save", null);
        self.showCardImage(false);
        return self.cardBitmap = ImageUtils.INSTANCE.captureView(self.shareContentScroll);
    }

    public static ShareInfo handleShare(ShareUserHomePageActivity self, ShareTarget shareTarget,
            String openSource, String shareType) {
        Objects.requireNonNull(self);
        Tracker.trackEvent("discover", "homepage_detail", openSource, null);
        boolean useWxQrCode = false;
        // ready stays false only for WeChat targets whose mini program code is not loaded yet
        boolean ready = true;
        // A target other than WeChat or Moments gives ready true with the default QR code and
        // returns shareInfo. WeChat or Moments with savedCardBitmap set gives ready true with the
        // mini program code. WeChat or Moments without it gives ready false, a wait toast, a new
        // fetch and a null result, so that tap shares nothing.
        if (shareTarget != ShareTarget.MOMENTS && shareTarget != ShareTarget.WECHAT) {
            self.shareChannel = null;
        } else {
            if (self.savedCardBitmap != null) {
                useWxQrCode = true;
            }
            self.shareChannel = shareTarget;
            ready = useWxQrCode;
            useWxQrCode = true;
        }
        ShareTracker.INSTANCE.trackShare("share_finish_card_finish", null, shareType, null);
        if (ready) {
            self.shareChannel = null;
            self.prepareShareImage(useWxQrCode);
        } else {
            ToastUtils.showLong(R.string.please_wait);
            self.fetchWxMiniQrCode();
        }
        return ready ? self.shareInfo : null;
    }

    /**
     * The QR image is swapped before capturing so the capture contains it. shareInfo then becomes
     * an image message carrying the capture and a compressed thumbnail.
     */
    final void prepareShareImage(boolean isDefaultQrCode) {
        showCardImage(isDefaultQrCode);
        this.cardBitmap = ImageUtils.INSTANCE.captureView(this.shareContentScroll);
        this.shareInfo.setMsgTypeToImg();
        this.shareInfo.setBmp(this.cardBitmap);
        ShareInfo shareInfo2 = this.shareInfo;
        shareInfo2.thumbData = ScreenUtils.compressThumbnail(this.cardBitmap, 307200);
    }

    /**
     * Builds the request from wxMiniAppPath: "/pages/user?uid=42" gives page "pages/user" (leading
     * character dropped) and scene "uid=42". A path with no "?" makes split[1] throw; the outer
     * catch then resets the flag and no request is sent.
     */
    private void fetchWxMiniQrCode() {
        String token;
        if (!this.isFetchingQr) {
            this.isFetchingQr = true;
            try {
                token = ServiceLocator.accountManager().getAccount().getInfo().getAuthToken();
                JSONObject params = new JSONObject();
                String[] split = this.shareInfo.wxMiniAppPath.split("\\?");
                params.put("scene", split[1]);
                params.put("page", split[0].substring(1));
                JSONObject requestJson = new JSONObject();
                requestJson.put("params", params);
                RequestBody create = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson.toString());
                OkHttpClient okhttpClient = new OkHttpClient();
                Request.Builder builder = new Request.Builder();
                builder.addHeader("auth", token);
                // The endpoint is relative to the account's service URL and authenticates with the
                // token header.
                builder.url(getAccount().getInfo().getServiceUrl() + "/third/discovery/client/restful/public/wx-mini-app/qr-code");
                builder.method("POST", create);
                okhttpClient.newCall(builder.build()).enqueue(new Callback() {
                    @Override // okhttp3.Callback
                    public void onResponse(Call call, Response response) throws IOException {
                        JSONObject result;
                        try {
                            result = new JSONObject(response.body().string());
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                            result = null;
                        }
                        if (result != null) {
                            String qrcode = result.optString("qrcode");
                            ShareUserHomePageActivity.this.shareInfo.setWxQrCode(new QrCodeDecoder().decode(qrcode));
                            ShareUserHomePageActivity.this.runOnUiThread(() -> {
                                ShareUserHomePageActivity.this.savedCardBitmap = ShareUserHomePageActivity.this.shareInfo.getWxQrCode();
                                ShareUserHomePageActivity.this.showCardImage(true);
                            });
                        }
                        // Cleared on both outcomes so fetchWxMiniQrCode accepts a new call.
                        ShareUserHomePageActivity.this.isFetchingQr = false;
                    }

                    @Override // okhttp3.Callback
                    public void onFailure(Call call, IOException iOException) {
                        // Resetting the flag lets the next WeChat share retry the request.
                        ShareUserHomePageActivity.this.isFetchingQr = false;
                        ToastUtils.showLong(R.string.net_error);
                    }
                });
            } catch (Exception e) {
                // Any failure while building the request, including the token lookup and the path
                // split, resets the flag so a later call can retry.
                this.isFetchingQr = false;
                e.printStackTrace();
            }
        }
    }

    /**
     * false shows the default URL QR code; true shows the mini program code if it is loaded and
     * otherwise leaves the current image.
     */
    private void showCardImage(boolean isDefaultQrCode) {
        if (!isDefaultQrCode) {
            this.qrCodeImage.setImageBitmap(this.defaultCard);
            return;
        }
        Bitmap bitmap = this.savedCardBitmap;
        if (bitmap != null) {
            this.qrCodeImage.setImageBitmap(bitmap);
        }
    }

    /**
     * The bitmap goes through ImageUtils.putBitmap and is cleared on the given ShareInfo before
     * ShareInfo is put as a serializable extra, so the extra carries no bitmap. onCreate reads the
     * bitmap back with getCardBitmap. The caller's ShareInfo loses its bitmap.
     */
    public static void launch(Context context, ShareInfo shareInfo2,
            EverHubShareUserInfo everHubShareUserInfo) {
        Intent intent = new Intent(context, ShareUserHomePageActivity.class);
        ImageUtils.INSTANCE.putBitmap(intent, shareInfo2.getBmp());
        ShareTracker.INSTANCE.trackShare("share_finish_card_previewshow", null, null, null);
        shareInfo2.setBmp(null);
        intent.putExtra("extra_share_info", shareInfo2);
        intent.putExtra("extra_share_user_info", everHubShareUserInfo);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Only the close button is registered with this listener.
        if (view.getId() == R.id.close) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_user_home_page);
        this.bgImage = (ImageView) findViewById(R.id.bg);
        this.avatarView = (AvatarImageView) findViewById(R.id.avatar);
        this.nickNameView = (TextView) findViewById(R.id.nick_name);
        this.regTimeView = (TextView) findViewById(R.id.reg_time);
        this.descView = (TextView) findViewById(R.id.desc);
        this.scrollShareView = (ScrollShareView) findViewById(R.id.scroll_share);
        this.publicNotesNumView = (TextView) findViewById(R.id.public_notes_num);
        this.shareContentScroll = (NestedScrollView) findViewById(R.id.nested_share_content);
        this.likeNumView = (TextView) findViewById(R.id.tv_like_num);
        this.qrCodeImage = (ImageView) findViewById(R.id.qrcode_img);
        this.fansNumView = (TextView) findViewById(R.id.tv_fans_num);
        this.focusNumView = (TextView) findViewById(R.id.tv_focus_num);
        this.captureImage = (ImageView) findViewById(R.id.iv_note_capture);
        this.recentNotesGroup = (Group) findViewById(R.id.group_recently_note);
        this.bottomSpace = (Space) findViewById(R.id.bg_content_bottom);
        findViewById(R.id.close).setOnClickListener(this);
        this.shareInfo = (ShareInfo) getIntent().getSerializableExtra("extra_share_info");
        EverHubShareUserInfo extraUserInfo = (EverHubShareUserInfo) getIntent().getSerializableExtra("extra_share_user_info");
        Glide.with(this.bgImage).load(extraUserInfo.getUserInfo().backgroundImageUrl).apply(new RequestOptions().transform(new com.bumptech.glide.load.resource.bitmap.RoundedCorners(AppUtils2.dpToPx(this, 16.0f)))).into(this.bgImage);
        this.avatarView.loadAvatar(extraUserInfo.getUserInfo().avatarUrl);
        String nickName = extraUserInfo.getUserInfo().nickname;
        if (!TextUtils.isEmpty(nickName)) {
            this.nickNameView.setText(nickName);
        }
        long registerTime = extraUserInfo.getUserInfo().registerTime;
        // Registration time is shown as year and month in this pattern, followed by fixed Chinese
        // text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
        Date date = new Date(registerTime);
        // Registration time and introduction are shown only when the card's user is the signed-in
        // account. Otherwise the time is INVISIBLE, still taking its space, and the introduction
        // is GONE.
        if (extraUserInfo.getUserInfo().userId == ServiceLocator.accountManager().getAccount().getUserId()) {
            this.regTimeView.setText(sdf.format(date) + "开始使用印象笔记");
            this.descView.setText(extraUserInfo.getUserInfo().introduction);
            this.regTimeView.setVisibility(View.VISIBLE);
            TextView textView = this.descView;
            // A blank or whitespace-only introduction is hidden.
            textView.setVisibility(TextUtils.isEmpty(textView.getText().toString().trim()) ? View.GONE : View.VISIBLE);
        } else {
            this.regTimeView.setVisibility(View.INVISIBLE);
            this.descView.setVisibility(View.GONE);
        }
        ImageUtils.INSTANCE.setCount(this.fansNumView, extraUserInfo.getFollowedCount());
        ImageUtils.INSTANCE.setCount(this.focusNumView, extraUserInfo.getFollowingCount());
        ImageUtils.INSTANCE.setCount(this.publicNotesNumView, extraUserInfo.getPublishNoteCount());
        ImageUtils.INSTANCE.setCount(this.likeNumView, extraUserInfo.getLikeAndSaveCount());
        // A 57dp square QR code of the share URL, after buildShareUrl adds the channel value,
        // drawn with the black and yxcommon_day_ffffff colors.
        this.defaultCard = ScreenUtils.createQrCode(ImageUtils.INSTANCE.buildShareUrl(this.shareInfo.targetUrl, "android_shitang_share_card"), ScreenUtils.dpToPx(57.0f), ScreenUtils.dpToPx(57.0f), null, null, "0", getResources().getColor(R.color.black), getResources().getColor(R.color.yxcommon_day_ffffff));
        showCardImage(false);
        // The default code is shown first and the mini program fetch starts right away, so a
        // WeChat share may find it ready.
        fetchWxMiniQrCode();
        scrollShareView.setShareBlock((shareTarget, openSource, shareType) -> ShareUserHomePageActivity.handleShare(ShareUserHomePageActivity.this, shareTarget, openSource, shareType));
        ScrollShareView scrollShareView2 = scrollShareView;
        ShareInfo shareInfo2 = shareInfo;
        // The title comes from shareInfo; the second argument is the save action, which captures
        // the card.
        scrollShareView2.bindTitle(shareInfo2 == null ? null : shareInfo2.title, () -> ShareUserHomePageActivity.captureCardBitmap(ShareUserHomePageActivity.this));
        Bitmap bmp = ImageUtils.INSTANCE.getCardBitmap(getIntent());
        // Without a preview bitmap the recent notes group is hidden and the bottom space takes its
        // place.
        if (bmp == null) {
            this.bottomSpace.setVisibility(View.VISIBLE);
            this.recentNotesGroup.setVisibility(View.GONE);
            return;
        }
        this.captureImage.setImageBitmap(bmp);
        this.bottomSpace.setVisibility(View.GONE);
        this.recentNotesGroup.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Window window = getWindow();
        window.clearFlags(67108864);
        window.addFlags(Integer.MIN_VALUE);
        getWindow().setStatusBarColor(getResources().getColor(android.R.color.transparent));
        getWindow().getDecorView().setSystemUiVisibility(1040);
        getWindow().setNavigationBarColor(getResources().getColor(android.R.color.transparent));
    }
}
