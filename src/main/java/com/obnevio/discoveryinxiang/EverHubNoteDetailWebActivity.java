/*
 * Shows one published note in a WebView and wraps it with a native bottom bar for liking, saving,
 * sharing and commenting. onCreate reads the extras written by the three static intent factories
 * and builds the page URL from the data type. Clipped articles fetch their note metadata with an
 * HTTP request; for other notes the page hands it over through the bridge's setBlogNoteInfo. In
 * both cases the result lands in the shared note field, which several click handlers check before
 * acting. Clipped articles show comments in a slide-up panel with its own WebView, and text from
 * EverHubCommentInputActivity returns through onActivityResult with request codes 1 to 4. Stay and
 * read time are summed across pause and resume and reported with scroll depth in onDestroy.
 */
package com.obnevio.discoveryinxiang;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.evernote.client.tracker.Tracker;
import com.evernote.share.ShareDialogFragment;
import com.evernote.share.model.ShareInfo;
import com.evernote.ui.BaseWebViewClient;
import com.evernote.ui.HomePageActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.helper.ScreenUtils;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;
import com.evernote.util.UrlUtils;
import com.google.gson.Gson;
import com.obnevio.discoveryinxiang.model.BlogNote;
import com.obnevio.discoveryinxiang.model.CommentInfo;
import com.obnevio.discoveryinxiang.model.EverhubNoteCountEvent;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.ui.EverHubDetailWebView;
import com.obnevio.discoveryinxiang.util.ShareTracker;
import com.obnevio.eldaren.R;
import com.obnevio.utils.DarkThemeKt;

import tracking.AnalyticsKey;
import app.download.ResponseCallback;
import app.config.ConfigManager;
import app.deeplink.DeepLinkHandler;
import bus.RxBus;
import ui.DialogWindowUtil;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import logging.TaggedLogger;
import network.HttpClient;
import request.HttpRequest;
import request.HttpRequest2;
import text2.AppUtils;
import text2.LayoutUtils;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EverHubNoteDetailWebActivity extends LockableActivity implements View.OnClickListener, ShareDialogFragment.UnpublishListener, ShareDialogFragment.BitmapRequester {
    public static final int DEFAULT_CODE = 0;

    /**
     * Sent as the everhubVersion query parameter on the URLs built for data types 1 and 2; the
     * data type 3 URL is loaded without it.
     */
    private static final String EVERHUB_VERSION = "7";

    /**
     * Metadata of the shown note, null until the blog-note response (clipper) or the page's
     * setBlogNoteInfo call sets it; the share, profile, like and save handlers check it before
     * using it, and the read timer only runs once it is set.
     */
    NoteFeedsItem note;

    /**
     * Launch source from the from_param extra; the share handler maps 1, 4 and 6 to
     * setFromEverHubNoteDetail, 2 to setFromPublicNoteDetail and 5 to setFromTopicList, and with 2
     * also drops the share-to-homepage entry for the note's own author.
     */
    public int fromParam;

    /**
     * For data types 2 and 3 this comes from extra_guid, for type 1 from the last path segment of
     * extra_url; every like, save, poll and comment-input request sends it.
     */
    private String noteGuid;
    private EverHubDetailWebView webView;

    private AvatarImageView avatar;
    private TextView nickName;
    private TextView likedCounts;
    private TextView savedCounts;

    /**
     * Like state as the bar shows it; onClick flips it right after queuing the request and the
     * failure callback puts the previous value back.
     */
    private boolean liked;

    /**
     * Shown by bindNoteInfo only to the note's author on non-clipper notes; its click runs the
     * same branch as the share icon.
     */
    private ImageView optionBtn;

    private TextView titleView;
    private ImageView refreshBtn;
    private LinearLayout userInfoTitle;

    private View likeBtn;
    private View inputBtn;

    private LottieAnimationView likeAnim;

    /**
     * Set to true by bindNoteInfo for notes the viewer already saved and by showSaveSuccess; the
     * save handler refuses to save again while it is true.
     */
    private boolean saved;
    private View saveBtn;

    private TextView commentCounts;
    private ImageView commentIcon;

    /**
     * Inflated once by showCommentPanel; before that commentPanel stays null.
     */
    private ViewStub commentStub;

    /**
     * Null until the first showCommentPanel call. Its position is its translationY: 0 means fully
     * shown, its own height means hidden, and onBackPressed relies on that exact value.
     */
    private View commentPanel;
    /**
     * Exists only after the panel is inflated; onActivityResult sends request codes 3 and 4 to it.
     */
    private EverHubDetailWebView commentWebView;

    /**
     * Covers the page until bindNoteInfo hides it once note is known.
     */
    private View loadingCover;

    private ImageView shareIcon;

    /**
     * Main-looper handler used to delay the save-status poll; onDestroy removes all its pending
     * callbacks so no poll starts after the screen is gone.
     */
    Handler handler;

    private boolean isClipper;

    /**
     * Cache key returned by the comment input screen with each OK result; once the page reports a
     * successful comment action through setCommentInfo, the entry under this key is removed from
     * EverHubCommentInputActivity's cache.
     */
    private String lruKey;

    /**
     * Milliseconds spent resumed, summed over intervals; resumeTime marks the start of the current
     * interval.
     */
    private long stayDuration;
    private long resumeTime;

    /**
     * Same bookkeeping as stayDuration but counted only while note is known; readStartTime is
     * reset when note info arrives and on each resume after that.
     */
    private long readDuration;
    private long readStartTime;
    /**
     * Set by the first scroll event and reported as "1" or "0" in the operate event.
     */
    private Boolean moved = false;
    /**
     * Deepest vertical scroll offset seen, in pixels; onDestroy converts it to density-independent
     * units and adds one screen height before computing the read percentage.
     */
    private double maxScrollY = 0;

    /**
     * Filled by the page through setCurrentReplyInfo; didTapReplyButton passes these to the input
     * screen, so the page has to set them before tapping reply or the previous values, or null,
     * are sent.
     */
    private String replyNickname;
    private String replyId;

    /**
     * Guards against overlapping saves: true from the save tap until showSaveSuccess or a failure
     * response; a tap while it is true only repeats the saving toast.
     */
    boolean saving = false;

    /**
     * Data type 2 launch that also carries the URL the note was opened from; onCreate copies that
     * URL's query parameters, except noteGuid, onto the page URL.
     */
    public static Intent createOriginIntent(Context context, String noteGuid, int fromParam, String originWebUrl) {
        Intent intent = new Intent(context, EverHubNoteDetailWebActivity.class);
        intent.putExtra("extra_data_type", 2);
        intent.putExtra("extra_origin_url", originWebUrl);
        intent.putExtra("extra_guid", noteGuid);
        intent.putExtra("from_param", fromParam);
        return intent;
    }

    /**
     * Data type 2 launch without an origin URL, so only the fixed client, version, theme and ad
     * parameters are appended.
     */
    public static Intent createDetailIntent(Context context, String noteGuid, int fromParam) {
        Intent intent = new Intent(context, EverHubNoteDetailWebActivity.class);
        intent.putExtra("extra_data_type", 2);
        intent.putExtra("extra_guid", noteGuid);
        intent.putExtra("from_param", fromParam);
        return intent;
    }

    /**
     * Binds views and listeners, sets up the WebView, then builds and loads the page URL by data
     * type. A data type of 0 or any value other than 1, 2 or 3 returns before the URL, comment
     * controls, auth cookie and scroll listener are set up, leaving only the bare layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_feeds_detail_web_activity);

        titleView = findViewById(R.id.title);
        refreshBtn = findViewById(R.id.refresh);
        userInfoTitle = findViewById(R.id.user_info_title);
        avatar = findViewById(R.id.avatar);
        nickName = findViewById(R.id.nick_name);
        optionBtn = findViewById(R.id.option);
        webView = findViewById(R.id.web_view);
        ViewStub viewStub = findViewById(R.id.stub_guide);
        commentStub = findViewById(R.id.clip_comment_stub);
        userInfoTitle = findViewById(R.id.user_info_title);
        userInfoTitle.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        // Its progress stands for the visible like state: bindNoteInfo sets 1 for notes already
        // liked, unlike resets it to 0 and like plays it forward.
        likeAnim = findViewById(R.id.like_anim);

        inputBtn = findViewById(R.id.input_btn);
        inputBtn.setOnClickListener(this);

        saveBtn = findViewById(R.id.save_btn);

        likedCounts = findViewById(R.id.liked_counts);
        savedCounts = findViewById(R.id.saved_counts);

        commentIcon = findViewById(R.id.comment);
        commentIcon.setOnClickListener(this);
        commentCounts = findViewById(R.id.comment_counts);
        commentCounts.setOnClickListener(this);
        likeBtn = findViewById(R.id.like_btn);
        likeBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        shareIcon = findViewById(R.id.share);
        shareIcon.setOnClickListener(this);

        loadingCover = findViewById(R.id.loading_cover);

        // 通知前端更改主题
        webView.evaluateJavascript("window.discoveryBridge.exec('checkTheme', 'dark')", new ValueCallback() {
            @Override
            public void onReceiveValue(Object o) {

            }
        });

        // Bound to the main looper so the delayed poll runs on the UI thread regardless of which
        // thread the save callback uses.
        handler = new Handler(Looper.getMainLooper());
        // For clipped articles the main WebView gets no JavaScript interfaces at all; the clipper
        // comment WebView receives the same three bridges in showCommentPanel instead.
        if (!getIntent().getBooleanExtra("is_clipper", false)) {
            webView.addJavascriptInterface(new DiscoveryJsBridge(), "discoveryHandlers");
            webView.addJavascriptInterface(new ReportJsBridge(), "commonNativeActionHandler");
            webView.addJavascriptInterface(new WebActivity.PersonalInfoBridge(), "PersonalInfoBridge");
        }
        // URLs the deep-link handler supports open the matching native screen and are never loaded
        // in the WebView; when no intent is found the failure is logged and the URL is still
        // swallowed by returning true. Everything else goes to BaseWebViewClient.
        webView.setWebViewClient(new BaseWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (DeepLinkHandler.isSupportedUrlDefault(url)) {
                    Intent intent = DeepLinkHandler.getIntentForDeepLink(getAccount(), EverHubNoteDetailWebActivity.this, url);
                    if (intent != null) {
                        EverHubNoteDetailWebActivity.this.startActivity(intent);
                    } else {
                        TaggedLogger.Companion.error("shouldOverrideUrlLoading - deep link branch returned a null intent");
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // Missing extra reads as 0, which stops setup right after the WebView client is installed.
        int dataType = getIntent().getIntExtra("extra_data_type", 0);
        if (dataType == 0) {
            return;
        }
        String finalUrl = "";
        HashMap<AnalyticsKey, String> extra;
        if (dataType == 2) {
            noteGuid = getIntent().getStringExtra("extra_guid");
            // With noteGuid abc this gives <web
            // base>/everhub/note/abc?client=newAndroid&everhubVersion=7, to which the origin
            // query, theme and hideAD flag are appended below.
            finalUrl = PreviewNoteWebActivity.getWebBaseUrl().concat("/everhub/note/").concat(noteGuid).concat("?client=newAndroid&everhubVersion=".concat(EVERHUB_VERSION));
            String query = "";
            // Each origin parameter other than noteGuid is appended as &key=value in the map's
            // iteration order, so an origin ending in ?noteGuid=abc&from=feed adds &from=feed; an
            // exception while parsing leaves query empty and the page still loads.
            try {
                String oriUrl = getIntent().getStringExtra("extra_origin_url");
                if(!TextUtils.isEmpty(oriUrl)) {
                    Map<String, String> params = UrlUtils.parseQueryParamsSafely(oriUrl);
                    StringBuffer sb = new StringBuffer();
                    for(String key : params.keySet()) {
                        if(!key.equals("noteGuid")) {
                            sb.append("&");
                            sb.append(key);
                            sb.append("=");
                            sb.append(params.get(key));
                        }
                    }
                    query = sb.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The page learns the current theme, and hideAD is true only when hasPaidService()
            // returns true.
            finalUrl = finalUrl.concat(query).concat("&theme=".concat(DarkThemeKt.getCurrentTheme()));
            if (com.davemorrissey.labs.subscaleview.EldarenUtil.hasPaidService()) {
                finalUrl += "&hideAD=true";
            } else {
                finalUrl += "&hideAD=false";
            }
            extra = new HashMap<>();
            extra.put(AnalyticsKey.NOTE_ID, noteGuid);
            Tracker.trackEvent("discover", "note_details", "show_note_details", extra, null);
            webView.loadUrl(finalUrl);
        } else if (dataType == 1) {
            // The guid is the last '/'-separated segment, so .../note/abc gives abc; the
            // parameters are then added starting with '?', which assumes extra_url has no query of
            // its own.
            String url = getIntent().getStringExtra("extra_url");
            String[] pids = url.split("/");
            noteGuid = pids[pids.length - 1];
            finalUrl = url.concat("?client=newAndroid&everhubVersion=".concat(EVERHUB_VERSION)).concat("&theme=".concat(DarkThemeKt.getCurrentTheme()));
            extra = new HashMap<>();
            extra.put(AnalyticsKey.NOTE_ID, noteGuid);
            Tracker.trackEvent("discover", "note_details", "show_note_details", extra, null);
            webView.loadUrl(finalUrl);
        } else if (dataType == 3) {
            //剪藏
            finalUrl = getIntent().getStringExtra("extra_url");
            // Clipper launches load extra_url exactly as given, with no version or theme
            // parameters, and take the guid from its own extra.
            noteGuid = getIntent().getStringExtra("extra_guid");
            extra = new HashMap<>();
            extra.put(AnalyticsKey.NOTE_ID, noteGuid);
            Tracker.trackEvent("discover", "note_details", "show_note_details", extra, null);
            webView.loadUrl(finalUrl);
        } else {
            return;
        }
        // Read only after the data type checks, so the early returns leave fromParam at 0 and
        // isClipper false.
        fromParam = getIntent().getIntExtra("from_param", 0);
        isClipper = getIntent().getBooleanExtra("is_clipper", false);
        // Clipper: comment controls start disabled and are enabled by bindNoteInfo once the
        // metadata response arrives; the title shows the source URL and the refresh button reloads
        // the article.
        if (isClipper) {
            if (ConfigManager.getInstance().getConfig("everhub_comment_enable", true).booleanValue()) {
                commentIcon.setVisibility(View.VISIBLE);
                commentCounts.setVisibility(View.VISIBLE);
            } else {
                commentIcon.setVisibility(View.GONE);
                commentCounts.setVisibility(View.GONE);
            }
            commentIcon.setEnabled(false);
            commentCounts.setEnabled(false);
            titleView.setText(getString(R.string.everhub_clipper_source, finalUrl));
            refreshBtn.setVisibility(View.VISIBLE);
            refreshBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.reload();
                }
            });
            // A failure reading the token is logged and the request goes out with an empty auth
            // header.
            String authToken = "";
            try {
                authToken = ServiceLocator.accountManager().getAccount().getInfo().getAuthToken();
            } catch (Exception e) {
                LOGGER.errorWithThrowable("Got Exception in doPost while building request", e);
            }
            // Clipped articles get their note metadata from this blog-note request rather than
            // from the page.
            HttpRequest req = HttpClient.getInstance().newRequest();
            req.addHeader("auth", authToken);
            req.addParam("noteGuid", noteGuid);
            req.url(getAccount().getInfo().getServiceUrl() + "/third/discovery/client/restful/public/blog-note");
            req.execute(new ResponseCallback() {
                @Override
                public void onFailure(int code, String msg) {
                    LOGGER.infoWithThrowable(msg, null);
                }

                @Override
                public void onSuccess(int code, String msg) {
                    // Parses the blogNote object of the JSON body into note, starts the read
                    // timer, passes note to the WebView and then binds it to the bar; a malformed
                    // body is only printed and note stays null.
                    LOGGER.infoWithThrowable(msg, null);
                    try {
                        JSONObject result = new JSONObject(msg);
                        Gson gson = new Gson();
                        note = gson.fromJson(String.valueOf(result.optJSONObject("blogNote")), NoteFeedsItem.class);
                        readStartTime = System.currentTimeMillis();
                        webView.setNoteInfo(note);
                        // Non-repliable notes lose the bottom input here and the bar is
                        // repositioned before bindNoteInfo runs.
                        if (!note.isRepliable) {
                            inputBtn.setVisibility(View.GONE);
                            updateLayoutBias();
                            commentCounts.setText("0");
                        }
                        bindNoteInfo(EverHubNoteDetailWebActivity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Clipper views are tracked a second time with article type and source dimensions, on
            // top of the event sent in the data type branch above.
            HashMap<AnalyticsKey, String> extra2 = new HashMap<>();
            extra2.put(AnalyticsKey.NOTE_ID, noteGuid);
            HashMap<String, String> extraMap = new HashMap<>();
            extraMap.put("articletype", "clipper");
            extraMap.put("articlefrom", "weixin");
            Tracker.trackEvent("discover", "note_details", "show_note_details", extra2, extraMap);
        } else {
            // Non-clipper notes show the input, comment icon and count according to the
            // everhub_comment_enable config flag; the refresh button stays invisible but keeps its
            // space.
            if (ConfigManager.getInstance().getConfig("everhub_comment_enable", true).booleanValue()) {
                inputBtn.setVisibility(View.VISIBLE);
                commentIcon.setVisibility(View.VISIBLE);
                commentCounts.setVisibility(View.VISIBLE);
            } else {
                inputBtn.setVisibility(View.GONE);
                commentIcon.setVisibility(View.GONE);
                commentCounts.setVisibility(View.GONE);
            }
            refreshBtn.setVisibility(View.INVISIBLE);
            Tracker.trackEvent("discover", "note_details", "show_note_details", null);
        }
        // Runs after every visibility decision above so the bar layout matches whether inputBtn is
        // GONE.
        updateLayoutBias();
        // Puts the account's auth token into a cookie for the service URL so the pages loaded from
        // it can authenticate.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(getAccount().getInfo().getServiceUrl(), "auth=" + getAccount().getInfo().getAuthToken());
        // t is the new vertical offset; only whether any scroll happened and the deepest offset
        // are kept, for the report in onDestroy.
        webView.setScrollListener(new EverHubDetailWebView.ScrollListener() {
            @Override
            public void onScrolled(int l, int t, int oldl, int oldt) {
                if (!moved) {
                    moved = true;
                }
                if (t > maxScrollY) {
                    maxScrollY = t;
                }
            }
        });
    }

    /**
     * Sets the horizontal bias of the bottom-bar items inside their constraints. The two branches
     * differ only in the liked-count bias, 0.702 when inputBtn is GONE and 0.688 otherwise; every
     * other bias is the same in both.
     */
    private void updateLayoutBias() {
        if (inputBtn.getVisibility() == View.GONE) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) commentIcon.getLayoutParams();
            layoutParams.horizontalBias = 0.0869f;
            commentIcon.setLayoutParams(layoutParams);
            ConstraintLayout.LayoutParams layoutParam1 = (ConstraintLayout.LayoutParams) likeBtn.getLayoutParams();
            layoutParam1.horizontalBias = 0.4855f;
            likeBtn.setLayoutParams(layoutParam1);
            ConstraintLayout.LayoutParams layoutParam2 = (ConstraintLayout.LayoutParams) likeAnim.getLayoutParams();
            layoutParam2.horizontalBias = 0.4855f;
            likeAnim.setLayoutParams(layoutParam2);
            ConstraintLayout.LayoutParams layoutParam3 = (ConstraintLayout.LayoutParams) likedCounts.getLayoutParams();
            layoutParam3.horizontalBias = 0.702f;
            likedCounts.setLayoutParams(layoutParam3);
            ConstraintLayout.LayoutParams layoutParam4 = (ConstraintLayout.LayoutParams) shareIcon.getLayoutParams();
            layoutParam4.horizontalBias = 0.884f;
            shareIcon.setLayoutParams(layoutParam4);
        } else {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) commentIcon.getLayoutParams();
            layoutParams.horizontalBias = 0.0869f;
            commentIcon.setLayoutParams(layoutParams);
            ConstraintLayout.LayoutParams layoutParam1 = (ConstraintLayout.LayoutParams) likeBtn.getLayoutParams();
            layoutParam1.horizontalBias = 0.4855f;
            likeBtn.setLayoutParams(layoutParam1);
            ConstraintLayout.LayoutParams layoutParam2 = (ConstraintLayout.LayoutParams) likeAnim.getLayoutParams();
            layoutParam2.horizontalBias = 0.4855f;
            likeAnim.setLayoutParams(layoutParam2);
            ConstraintLayout.LayoutParams layoutParam3 = (ConstraintLayout.LayoutParams) likedCounts.getLayoutParams();
            layoutParam3.horizontalBias = 0.688f;
            likedCounts.setLayoutParams(layoutParam3);
            ConstraintLayout.LayoutParams layoutParam4 = (ConstraintLayout.LayoutParams) shareIcon.getLayoutParams();
            layoutParam4.horizontalBias = 0.884f;
            shareIcon.setLayoutParams(layoutParam4);
        }
    }

    /**
     * Slides the panel down by its own height over 300 ms; it stays inflated, and before the first
     * show the call does nothing.
     */
    private void hideCommentPanel() {
        if (commentPanel != null) {
            commentPanel.animate()
                    .translationY(commentPanel.getHeight())
                    .setDuration(300)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
        }
    }

    /**
     * First call inflates the stub, wires the cover, input button and bridges, and loads the
     * comment page, reading note's guid, reply count, repliable flag and author id for the URL.
     * Later calls slide the existing panel back to translationY 0.
     */
    private void showCommentPanel() {
        if (commentPanel == null) {
            commentPanel = commentStub.inflate();

            commentWebView = commentPanel.findViewById(R.id.comment_web_view);
            View inputBtn = commentPanel.findViewById(R.id.input_btn);
            // The panel's own input appears only when the note is known, accepts replies and
            // comments are enabled by config.
            inputBtn.setVisibility(note != null && note.isRepliable
                    && ConfigManager.getInstance().getConfig("everhub_comment_enable", true).booleanValue()
                    ? View.VISIBLE : View.GONE);
            // Tapping the dimmed cover outside the panel closes it.
            commentPanel.findViewById(R.id.cover).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideCommentPanel();
                }
            });
            inputBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> extra = new HashMap<>();
                    extra.put("articletype", "clipper");
                    Tracker.trackEvent("discover", "shitang_comment", "show_input_panel", null, extra);
                    // Request code 3 makes onActivityResult deliver the new comment to
                    // commentWebView rather than the main page.
                    startActivityForResult(EverHubCommentInputActivity.createIntent(EverHubNoteDetailWebActivity.this, noteGuid, "", ""), 3);
                }
            });
            commentWebView.addJavascriptInterface(new DiscoveryJsBridge(), "discoveryHandlers");
            commentWebView.addJavascriptInterface(new ReportJsBridge(), "commonNativeActionHandler");
            commentWebView.addJavascriptInterface(new WebActivity.PersonalInfoBridge(), "PersonalInfoBridge");

            commentWebView.setWebViewClient(new BaseWebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (DeepLinkHandler.isSupportedUrlDefault(url)) {
                        Intent intent = DeepLinkHandler.getIntentForDeepLink(getAccount(), EverHubNoteDetailWebActivity.this, url);
                        if (intent != null) {
                            EverHubNoteDetailWebActivity.this.startActivity(intent);
                        } else {
                            TaggedLogger.Companion.error("shouldOverrideUrlLoading - deep link branch returned a null intent");
                        }
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
            // Example: guid abc with 5 replies gives
            // <service>/everhub/comment/abc?count=5&repliable=true&authorid=<id>&theme=<theme>.
            String url = getAccount().getInfo().getServiceUrl() + "/everhub/comment/" + note.noteGuid + "?count=" + note.repliedCounter
                    + "&repliable=" + note.isRepliable + "&authorid=" + note.encryptedUserId + "&theme=" + DarkThemeKt.getCurrentTheme();
            commentWebView.loadUrl(url);
        } else {
            commentPanel.animate()
                    .translationY(0)
                    .setDuration(300)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
        }
    }

    /**
     * Back first closes an open comment panel. The panel counts as closed only when translationY
     * equals its height exactly, so a shown or half-animated panel is slid away instead of leaving
     * the screen.
     */
    @Override
    public void onBackPressed() {
        if (commentPanel != null && commentPanel.getTranslationY() != commentPanel.getHeight()) {
            hideCommentPanel();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Closes the last timing interval, drops pending polls and cancels the tagged save-status
     * request, then reports stay and read durations. The scroll-depth event is sent from the
     * callback of the bounds query on the WebView.
     */
    @Override
    protected void onDestroy() {
        updateDurations();
        handler.removeCallbacksAndMessages(null);
        HttpClient.getInstance().cancelTag("TAG_POLLING_SAVE");
        HashMap<AnalyticsKey, String> params = new HashMap<>();
        params.put(AnalyticsKey.NOTE_ID, noteGuid);
        HashMap<String, String> extra = new HashMap<>();
        extra.put("duration", String.valueOf(stayDuration));
        Tracker.trackEventWithValue("discover", "note_details", "note_details_showtime", 0, params, extra);
        LOGGER.infoWithThrowable("印象识堂详情页停留总时长 : " + stayDuration + "ms", null);
        extra = new HashMap<>();
        extra.put("duration", String.valueOf(readDuration));
        Tracker.trackEventWithValue("discover", "note_details", "note_details_readtime", 0, params, extra);
        LOGGER.infoWithThrowable("印象识堂详情页阅读时长 : " + readDuration + "ms", null);
        webView.queryOriginalBounds(new Function2<Double, Double, Unit>() {
            @Override
            public Unit invoke(Double pageSize, Double bodyHeight) {
                // pageSize becomes the sum of the two reported sizes; maxScrollY becomes one
                // screen height in dp plus the deepest scroll converted to dp and rounded, capped
                // at pageSize. Example: 800 dp screen, density 3, deepest scroll 1500 px gives 800
                // + 500 = 1300, and with pageSize 2600 the percentage is 50.
                pageSize = (pageSize + bodyHeight);
                //计算webview可滚动的最大高度
                DisplayMetrics metrics = ScreenUtils.getDisplayMetrics();
                int webViewHeight = (int) (metrics.heightPixels / metrics.density); //手机高度
                maxScrollY = webViewHeight + (int) (((float) maxScrollY / getResources().getDisplayMetrics().density) + 0.5f);
                if (maxScrollY >= pageSize) {
                    maxScrollY = pageSize;
                }
                NumberFormat format = NumberFormat.getInstance();
                format.setMaximumFractionDigits(2);
                // The ratio is truncated to an int before formatting, and because maxScrollY is
                // capped at pageSize it is at most 100 for a positive pageSize, so the string
                // parses back to the same whole number.
                String scrollInfo = format.format((int) (maxScrollY / pageSize * 100));
                HashMap<String, String> operateExtra = new HashMap<>();
                operateExtra.put("noteid", noteGuid);
                operateExtra.put("percentage", String.valueOf((int) Double.parseDouble(scrollInfo)));
                operateExtra.put("move", moved ? "1" : "0");
                // Reported in whole seconds, truncated, while the duration events above use
                // milliseconds.
                operateExtra.put("time", String.valueOf(stayDuration / 1000));
                Tracker.trackEventWithValue("discover", "note_details", "note_details_operate", 0, params, operateExtra);
                return null;
            }
        });
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the current interval so time spent paused is not counted.
        updateDurations();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts a new stay interval; the read interval restarts only when the note is already
        // known.
        resumeTime = System.currentTimeMillis();
        if (note != null) {
            readStartTime = System.currentTimeMillis();
        }
    }

    /**
     * Adds the time since the last marks to stayDuration, and to readDuration once note is known,
     * then moves both marks to now so the next call counts only new time. onDestroy calls it after
     * onPause already has, so that second call adds only the short gap between them.
     */
    private void updateDurations() {
        stayDuration += (System.currentTimeMillis() - resumeTime);
        if (note != null) {
            readDuration += (System.currentTimeMillis() - readStartTime);
        }
        resumeTime = System.currentTimeMillis();
        if (note != null) {
            readStartTime = System.currentTimeMillis();
        }
    }

    /**
     * Data type 3 launch: the URL is loaded verbatim and is_clipper switches on the metadata
     * request, comment panel and clipper tracking.
     */
    public static Intent createClipperIntent(Context context, String guid, String url, int fromParam) {
        Intent clipperIntent = new Intent(context, EverHubNoteDetailWebActivity.class);
        clipperIntent.putExtra("extra_data_type", 3);
        clipperIntent.putExtra("extra_url", url);
        clipperIntent.putExtra("extra_guid", guid);
        clipperIntent.putExtra("from_param", fromParam);
        clipperIntent.putExtra("is_clipper", true);
        return clipperIntent;
    }

    /**
     * Posts the saved count as note.savedCounter plus one, then shows success on the UI thread;
     * note.savedCounter itself is never incremented, which is why showSaveSuccess adds one as
     * well.
     */
    static void onNoteSaved(final EverHubNoteDetailWebActivity activity) {
        RxBus.getInstance().post(new EverhubNoteCountEvent(activity.note.noteGuid, "saved", activity.note.savedCounter + 1));
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSaveSuccess(activity);
            }
        });
    }

    // Turns line breaks into spaces and collapses runs of spaces into one
    private String normalizeSpaces(String str) {
        StringBuilder tmpStr = new StringBuilder();
        char[] arrayOfChar = str.toCharArray();
        for (int i = 0; i < arrayOfChar.length; ++i) {
            // After a space, including one converted from a newline, further spaces and newlines
            // are dropped: "a \n\n b" becomes "a b". Other whitespace such as tabs or carriage
            // returns is kept.
            if (tmpStr.length() > 0 && TextUtils.equals(tmpStr.substring(tmpStr.length() - 1, tmpStr.length()), " ")) {
                if (arrayOfChar[i] != '\n' && arrayOfChar[i] != ' ') {
                    tmpStr.append(arrayOfChar[i]);
                }
            } else {
                tmpStr.append(arrayOfChar[i] == '\n' ? ' ' : arrayOfChar[i]);
            }
        }
        return tmpStr.toString();
    }

    // Normalizes the text and encodes it as a quoted JavaScript string literal
    private String toJsStringLiteral(String str) {
        return JSONObject.quote(normalizeSpaces(str));
    }

    /**
     * The input screen returns its text as the intent's data string, which is normalized, quoted
     * and passed to the page's handler: codes 1 and 2 go to the main page, 3 and 4 to the comment
     * panel. A null data string or a missing commentWebView raises the NullPointerException caught
     * below, which is only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                try {
                    // Stored for any OK result with data, before the request code is looked at.
                    lruKey = data.getStringExtra("LRU_KEY");
                    if (requestCode == 1) {
                        webView.evaluateJavascript("window.handlePublishComment(" + toJsStringLiteral(data.getDataString()) + ");", null);
                    } else if (requestCode == 2) {
                        webView.evaluateJavascript("window.handlePublishReply(" + toJsStringLiteral(data.getDataString()) + ");", null);
                    } else if (requestCode == 3) {
                        commentWebView.evaluateJavascript("window.handlePublishComment(" + toJsStringLiteral(data.getDataString()) + ");", null);
                    } else if (requestCode == 4) {
                        commentWebView.evaluateJavascript("window.handlePublishReply(" + toJsStringLiteral(data.getDataString()) + ");", null);
                    }
                } catch (NullPointerException e) {
                    TaggedLogger.Companion.error("EverHubNoteDetailWebActivity onActivityResult npe");
                }
            }
        }
    }

    /**
     * Queries the save-status endpoint for this note; the tag lets onDestroy cancel it, and
     * SavePollCallback receives the reply.
     */
    static void pollSaveStatus(EverHubNoteDetailWebActivity activity) {
        String authToken = "";
        try {
            authToken = ServiceLocator.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception e) {
            LOGGER.errorWithThrowable("Got Exception in doPost while building request", e);
        }
        HttpRequest2 request = AppUtils.newRequestBuilder("auth", authToken);
        request.url(activity.getAccount().getInfo().getServiceUrl() + "/third/discovery/client/restful/public/blog-note/save-status");
        request.addParam("noteGuid", activity.noteGuid);
        request.tag("TAG_POLLING_SAVE");
        request.execute(new SavePollCallback(activity));
    }

    /**
     * Copies note's state into the bar and enables the comment controls; does nothing while note
     * is null. liked and saved are only ever set to true here, never cleared.
     */
    static void bindNoteInfo(EverHubNoteDetailWebActivity activity) {
        if (activity.note != null) {
            activity.loadingCover.setVisibility(View.GONE);
            activity.commentIcon.setEnabled(true);
            activity.commentCounts.setEnabled(true);
            if (activity.note.hasLikedByViewer) {
                activity.liked = true;
                activity.likeAnim.setProgress(1);
            }
            if (activity.note.hasSavedByViewer) {
                activity.saved = true;
            }
            activity.likedCounts.setText(DialogWindowUtil.formatCount(activity.note.likedCounter));
            activity.savedCounts.setText(DialogWindowUtil.formatCount(activity.note.savedCounter));
            activity.avatar.loadAvatar(activity.note.userAvatarUrl);
            if (!TextUtils.isEmpty(activity.note.userNickname)) {
                activity.nickName.setText(activity.note.userNickname);
            }

            // The option button, which opens the same share dialog as the share icon, appears only
            // for the author's own non-clipper note.
            if (activity.getAccount().getUserId() == activity.note.userId && !activity.isClipper) {
                activity.optionBtn.setVisibility(View.VISIBLE);
                activity.optionBtn.setOnClickListener(activity);
            } else {
                activity.optionBtn.setVisibility(View.GONE);
            }
            // Non-repliable notes get a dimmed, disabled comment icon with a count of 0 and no
            // input; repliable ones follow the everhub_comment_enable flag for the input.
            if (activity.note.isRepliable) {
                activity.inputBtn.setVisibility(ConfigManager.getInstance().getConfig("everhub_comment_enable", true).booleanValue()
                        ? View.VISIBLE : View.GONE);
                activity.commentIcon.setAlpha(1f);
                activity.commentCounts.setText(DialogWindowUtil.formatCount(activity.note.repliedCounter));
                activity.commentCounts.setAlpha(1f);
                activity.commentIcon.setEnabled(true);
            } else {
                activity.inputBtn.setVisibility(View.GONE);
                activity.commentIcon.setAlpha(0.3f);
                activity.commentCounts.setText("0");
                activity.commentCounts.setAlpha(0.3f);
                activity.commentIcon.setEnabled(false);
            }
        }
    }

    /**
     * Reads the auth token once for whatever request this click sends, logging and falling back to
     * an empty token on failure, then dispatches on the view id.
     */
    @Override
    public void onClick(View v) {
        String authToken = "";
        try {
            authToken = ServiceLocator.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception e) {
            LOGGER.errorWithThrowable("Got Exception in doPost while building request", e);
        }
        HashMap<String, String> extra;
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.option:
            // Share and option both need note and its shareInfo; either missing makes the tap do
            // nothing beyond the tracking already sent.
            case R.id.share:
                if (note == null) {
                    return;
                }
                if (isClipper) {
                    HashMap<AnalyticsKey, String> params = new HashMap<>();
                    params.put(AnalyticsKey.NOTE_ID, noteGuid);
                    extra = new HashMap<>();
                    extra.put("articletype", "clipper");
                    extra.put("articlefrom", "weixin");
                    Tracker.trackEvent("discover", "note_details", "click_share", params, extra);
                } else {
                    //点击分享
                    Tracker.trackEvent("discover", "note_details", "click_share", null);
                }
                ShareDialogFragment.trackShareEvent("discover", "note_details", "click_share", note.noteGuid, "", false);
                ShareInfo shareInfo = note.shareInfo;
                if (shareInfo == null) {
                    return;
                }
                // The setters below configure the object returned by clone(), and the source is
                // chosen from fromParam while clipped articles are marked as common messages with
                // the mini-program display switched off.
                shareInfo = shareInfo.clone();
                shareInfo.enableDisplayMiniAppOnWxMsg();
                boolean isSelfAuthor = note != null && getAccount().getUserId() == note.userId;
                shareInfo.setPublishTime(note.publishTime);
                if (fromParam == 1) {
                    shareInfo.setFromEverHubNoteDetail();
                } else if (fromParam == 2) {
                    shareInfo.setFromPublicNoteDetail();
                } else if (fromParam == 5) {
                    shareInfo.setFromTopicList();
                } else if (fromParam == 6 || fromParam == 4) {
                    shareInfo.setFromEverHubNoteDetail();
                }
                if (isClipper) {
                    shareInfo.setMsgTypeToCommon();
                    shareInfo.disableDisplayMiniAppOnWxMsg();
                    shareInfo.setIsClipper(true);
                } else {
                    shareInfo.setIsClipper(false);
                }
                shareInfo.setArticleInfo(note.snapshotUrl, note.userNickname, note.userAvatarUrl);
                shareInfo.setShareType(isClipper ? 2 : 1);

                ShareTracker.INSTANCE.trackShare("click_share_button", "note_details", null, null);

                // -1 is passed instead of the share-to-homepage layout id when the author opens
                // their own note from source 2; the other two ids are the stop and report entries.
                int shareToHomePageView = isSelfAuthor && fromParam == 2 ? -1 : R.id.share_to_homepage_layout;
                int[] viewIds = new int[]{shareToHomePageView, R.id.dialog_share_stop, R.id.dialog_share_report};
                ShareDialogFragment.newInstance(this, shareInfo, null, viewIds, 0,
                        true, this.noteGuid);
                break;
            case R.id.user_info_title:
                if (note == null) {
                    return;
                }
                HomePageActivity.startByEncryptedId(this, note.encryptedUserId, "");
                break;
            // Clipped articles open the comment panel; other notes open the input screen with
            // request code 1 so the result reaches the main page.
            case R.id.input_btn:
                extra = new HashMap<>();
                extra.put("articletype", isClipper ? "clipper" : "original");
                Tracker.trackEvent("discover", "shitang_comment", "show_input_panel", null, extra);
                if (isClipper) {
                    showCommentPanel();
                } else {
                    startActivityForResult(EverHubCommentInputActivity.createIntent(this, noteGuid, "", ""), 1);
                }
                break;
            // Clipped articles show the comment panel; other notes ask the main page to scroll its
            // own comment section into view.
            case R.id.comment:
            case R.id.comment_counts:
                extra = new HashMap<>();
                if (isClipper) {
                    extra.put("articletype", "clipper");
                    showCommentPanel();
                } else {
                    extra.put("articletype", "original");
                    webView.loadUrl("javascript:window.commentScrollToView();");
                }
                Tracker.trackEvent("discover", "shitang_comment", "click_details_button", null, extra);
                break;
            // liked is flipped right after the request is queued, so the bar reflects the tap at
            // once; a failure callback restores the previous value, and success updates the
            // counter, animation and bus event. A null note ends the tap before any request.
            case R.id.like_btn:
                if (note == null) {
                    return;
                }
                if(liked) {
                    HttpRequest2 request = AppUtils.newRequestBuilder("auth", authToken);
                    request.url(getAccount().getInfo().getServiceUrl() + "/third/discovery/client/restful/public/blog-note/unlike");
                    request.addHeader("with-clipper", "true");
                    request.addParam("noteGuid", noteGuid);
                    request.execute(new ResponseCallback() {
                        @Override
                        public void onFailure(int code, String msg) {
                            LayoutUtils.logExceptionPair("feeds_unlike_note", msg, LOGGER, null);
                            liked = true;
                        }

                        @Override
                        public void onSuccess(int code, String msg) {
                            LayoutUtils.logExceptionPair("feeds_unlike_note", msg, LOGGER, null);
                            likeAnim.cancelAnimation();
                            likeAnim.setProgress(0);
                            // The count changes only on server success, so a failed unlike leaves
                            // both the number and the animation untouched.
                            note.likedCounter--;
                            likedCounts.setText(DialogWindowUtil.formatCount(note.likedCounter));
                            RxBus.getInstance().post(new EverhubNoteCountEvent(note.noteGuid, "liked", note.likedCounter));
                        }
                    });
                } else {
                    ShareDialogFragment.trackShareEvent("discover", "note_details", "click_like", note.noteGuid, String.valueOf(note.publishTime), isClipper);
                    HttpRequest2 request = AppUtils.newRequestBuilder("auth", authToken);
                    request.url(getAccount().getInfo().getServiceUrl() + "/third/discovery/client/restful/public/blog-note/like");
                    request.addParam("noteGuid", noteGuid);
                    request.execute(new ResponseCallback() {
                        @Override
                        public void onFailure(int code, String msg) {
                            LayoutUtils.logExceptionPair("feeds_like_note", msg, LOGGER, null);
                            liked = false;
                        }

                        @Override
                        public void onSuccess(int code, String msg) {
                            LayoutUtils.logExceptionPair("feeds_like_note", msg, LOGGER, null);
                            note.likedCounter++;
                            likedCounts.setText(DialogWindowUtil.formatCount(note.likedCounter));
                            likeAnim.playAnimation();
                            RxBus.getInstance().post(new EverhubNoteCountEvent(note.noteGuid, "liked", note.likedCounter));
                        }
                    });

                }
                liked = !liked;
                break;
            // Saving is refused for the viewer's own note and for notes already saved. Otherwise
            // save-async is called and its commonCode decides: SUCCESS finishes at once,
            // PREING_SAVE schedules a status poll one second later, anything else, including a
            // body without commonResponse, shows failure and clears saving.
            case R.id.save_btn:
                if (note != null) {
                    if (note.userId != getAccount().getUserId()) {
                        if(!note.hasSavedByViewer && !saved) {
                            if(saving) {
                                ToastUtils.showWithGravity(R.string.everhub_clipper_saving, 0, 0);
                                return;
                            }
                            saving = true;
                            ToastUtils.showWithGravity(R.string.everhub_clipper_saving, 0, 0);
                            ShareDialogFragment.trackShareEvent("discover", "note_details", "click_save_note", note.noteGuid, "", isClipper);
                            HttpRequest2 request = AppUtils.newRequestBuilder("auth", authToken);
                            request.url(getAccount().getInfo().getServiceUrl() + "/third/discovery/client/restful/public/blog-note/save-async");
                            request.addParam("noteGuid", noteGuid);
                            request.execute(new ResponseCallback() {
                                @Override
                                public void onFailure(int code, String msg) {
                                    LayoutUtils.logExceptionPair("detail_save_note failed : ", msg, LOGGER, null);
                                    ToastUtils.showWithGravity(R.string.note_feeds_detail_save_fail, 0, 0);
                                    saving = false;
                                }

                                @Override
                                public void onSuccess(int code, String msg) {
                                    LayoutUtils.logExceptionPair("detail_save_note suc : ", msg, LOGGER, null);
                                    String commonCode = "";
                                    try {
                                        JSONObject response = new JSONObject(msg);
                                        commonCode = response.getJSONObject("commonResponse").optString("commonCode");
                                    } catch (JSONException e) {
                                        LOGGER.infoWithThrowable(LayoutUtils.newBuilder("detail_save_note parse response failed : ").append(e.getMessage()).toString(), null);
                                    }
                                    if (commonCode.equals("SUCCESS")) {
                                        //保存成功
                                        onNoteSaved(EverHubNoteDetailWebActivity.this);
                                    } else if (commonCode.equals("PREING_SAVE")) {
                                        //保存中 轮询
                                        handler.postDelayed(() -> pollSaveStatus(EverHubNoteDetailWebActivity.this), 1000);
                                    } else {
                                        LayoutUtils.logExceptionPair("detail_save_note failed : ", commonCode, LOGGER, null);
                                        ToastUtils.showWithGravity(R.string.note_feeds_detail_save_fail, 0, 0);
                                        saving = false;
                                    }
                                }
                            });
                        } else {
                            ToastUtils.showLong(R.string.note_feeds_detail_has_been_saved);
                        }
                    } else {
                        ToastUtils.showLong(R.string.note_feeds_detail_cannot_save_own_note);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Marks the note saved, releases the saving guard and displays savedCounter plus one, matching
     * the count posted by onNoteSaved.
     */
    public static void showSaveSuccess(EverHubNoteDetailWebActivity activity) {
        activity.saved = true;
        activity.saving = false;
        activity.savedCounts.setText(DialogWindowUtil.formatCount(activity.note.savedCounter + 1));
        ToastUtils.showWithGravity(R.string.save_success, 0, 0);
    }

    @Override
    public void onUnpublished() {
        finish();
    }

    @Override
    public void requestBitmap(Function1<Bitmap, Unit> larkShare) {
        webView.captureNoteBitmap(larkShare);
    }

    /**
     * Exposed to pages as commonNativeActionHandler; the subject string from the page is appended
     * to /page/report/ on the service URL.
     */
    class ReportJsBridge {
        @android.webkit.JavascriptInterface
        public void showReportPage(String subject) {
            startActivity(WebActivity.createIntent(EverHubNoteDetailWebActivity.this, Uri.parse(getAccount().getInfo().getServiceUrl() + "/page/report/" + subject), true));
        }
    }

    /**
     * Exposed as discoveryHandlers to the note page for non-clipper notes and to the clipper
     * comment page. JavaScript-interface methods run off the UI thread, which is why
     * notifyAvatarVisible and setCommentInfo post their view changes.
     */
    class DiscoveryJsBridge {
        @android.webkit.JavascriptInterface
        public void openHomePage(String userId) {
            TaggedLogger.logInfo("feeds_NoteFeedsDetailWebActivity_openHomePage " + userId);
            try {
                startActivity(HomePageActivity.newIntentForUser(EverHubNoteDetailWebActivity.this, Integer.parseInt(userId), ""));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        @android.webkit.JavascriptInterface
        public void openHomePageByEncryptedId(String encryptedUserId) {
            HashMap<String, String> extra = new HashMap<>();
            extra.put("source", "comment");
            Tracker.trackEvent("discover", "homepage", "click_homepage", null, extra);
            HomePageActivity.startByEncryptedId(EverHubNoteDetailWebActivity.this, encryptedUserId, "comment");
        }

        @android.webkit.JavascriptInterface
        public void openAd(String url) {
            startActivity(WebActivity.createBrowserIntent(EverHubNoteDetailWebActivity.this, Uri.parse(url)));
        }

        @android.webkit.JavascriptInterface
        public void openTagThemePage(String tagName) {
            JSONObject object = null;
            try {
                object = new JSONObject(tagName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(object == null) {
                return;
            }
            String name = object.optString("tagName");
            if(!TextUtils.isEmpty(name)) {
                HashMap<String, String> extra = new HashMap<>();
                extra.put("tag_name", name);
                extra.put("noteid", noteGuid);
                Tracker.trackEvent("discover", "shitang_tag", "click_article_tag", null, extra);
                EverhubTopicListActivity.startTagActivity(EverHubNoteDetailWebActivity.this, name);
            }
        }

        @android.webkit.JavascriptInterface
        public void notifyAvatarVisible(boolean visible) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AnimatorSet set = new AnimatorSet();
                    set.setDuration(250);
                    set.setInterpolator(new DecelerateInterpolator(2f));
                    ObjectAnimator titleAnim = ObjectAnimator.ofFloat(titleView, View.ALPHA, visible ? 0 : 1, visible ? 1 : 0);
                    ObjectAnimator infoAnim = ObjectAnimator.ofFloat(userInfoTitle, View.ALPHA, visible ? 1 : 0, visible ? 0 : 1);
                    set.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
                            userInfoTitle.setVisibility(visible ? View.GONE : View.VISIBLE);
                        }
                    });
                    set.playTogether(titleAnim, infoAnim);
                    set.start();
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void setBlogNoteInfo(String data) {
            TaggedLogger.logInfo("feeds_NoteFeedsDetailWebActivity_setBlogNoteInfo: " + data.length());
            Gson gson = new Gson();
            BlogNote blog = gson.fromJson(data, BlogNote.class);
            note = blog.blogNote;
            webView.setNoteInfo(note);
            runOnUiThread(new WebActivityAutoRunnable(EverHubNoteDetailWebActivity.this));
            readStartTime = System.currentTimeMillis();
        }

        @android.webkit.JavascriptInterface
        public void setCommentInfo(String data) {
            Gson gson = new Gson();
            final CommentInfo commentInfo = gson.fromJson(data, CommentInfo.class);
            if (commentInfo.status == CommentInfo.CommentInfoStatus.success &&
                    (commentInfo.type == CommentInfo.CommentInfoType.delete_comment
                            || commentInfo.type == CommentInfo.CommentInfoType.publish_comment)) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        commentCounts.setText(commentInfo.comment_count);
                    }
                });
            }
            if (commentInfo.status == CommentInfo.CommentInfoStatus.success && !TextUtils.isEmpty(lruKey)) {
                EverHubCommentInputActivity.removeFromCache(lruKey);
            }
        }

        @android.webkit.JavascriptInterface
        public void didTapReplyButton() {
            startActivityForResult(EverHubCommentInputActivity.createIntent(EverHubNoteDetailWebActivity.this, noteGuid, replyNickname, replyId), isClipper ? 4 : 2);
        }

        @android.webkit.JavascriptInterface
        public void didTapCloseClipperButton() {
            hideCommentPanel();
        }

        @android.webkit.JavascriptInterface
        public void setCurrentReplyInfo(String info) {
            JSONObject replyInfo = null;
            try {
                replyInfo = new JSONObject(info);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(replyInfo == null) {
                return;
            }
            replyNickname = replyInfo.optString("nickname");
            replyId = replyInfo.optString("replyId");
        }
    }
}
