/*
 * Hosts a WebView that previews a note for publishing, with the note's guid taken from the
 * launching intent's data and appended to a preview URL. The page and the activity talk both ways:
 * native buttons run discoveryBridge functions through javascript: URLs or evaluateJavascript, and
 * the page calls back into JsBridge, registered as discoveryHandlers. A freshman check drives an
 * instruction overlay (coverView), and that check waits for the page's previewPageMounted signal
 * before it shows or hides the overlay. The page can ask for a cover image, which is cropped,
 * uploaded as multipart form data, and its public URL passed back to the page. The publish result
 * from the page ends the activity.
 */
package com.obnevio.discoveryinxiang;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.HomePageActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.obnevio.discoveryinxiang.util.FreshmanChecker;
import com.obnevio.eldaren.R;

import connectivity.UserAgentProvider;
import logging.TaggedLogger;
import text2.LayoutUtils;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预览界面
 */
public class PreviewNoteWebActivity extends LockableActivity implements View.OnClickListener, FreshmanChecker.FreshmanListener {
    public static final int DEFAULT_VALUE;

    private WebView webView;
    /**
     * Guid of the previewed note, read from the intent data; while it is empty, onActivityResult
     * ignores every result.
     */
    private String noteGuid;
    /**
     * Set true by JsBridge.previewPageMounted from the page; the retry loop in onStatusReceived
     * polls it.
     */
    private boolean pageMounted;
    /**
     * Overlay shown while the instruction is open; in the calls below, 8 is View.GONE and 0 is
     * View.VISIBLE.
     */
    private View coverView;

    /**
     * The string becomes the intent's data URI, which onCreate reads back with getDataString as
     * the note guid.
     */
    public static Intent newIntent(Context context, String str) {
        Intent intent = new Intent(context, PreviewNoteWebActivity.class);
        intent.setData(Uri.parse(str));
        return intent;
    }

    public static String getWebBaseUrl() {
        String apiToEverHubShareUrl = androidx.appcompat.app.GeneralUtils.serviceUrl();
        if (apiToEverHubShareUrl.contains("stage")) {
            // stage hosts get "-www" appended to their first label
            StringBuilder builder = new StringBuilder();
            String[] split = apiToEverHubShareUrl.split("\\.");
            for (int i = 0; i < split.length; i++) {
                if (i == 0) {
                    builder.append(split[i]);
                    builder.append("-www");
                } else {
                    builder.append(split[i]);
                }
                // Dots go back between pieces but not after the last, so the number of pieces is
                // kept.
                if (i != split.length - 1) {
                    builder.append(".");
                }
            }
            return builder.toString();
        }
        return apiToEverHubShareUrl.replace("app", "www");
    }

    /**
     * 展示退出弹窗
     */
    private void showQuitDialog() {
        // Both the back key and the close button end here, so leaving always asks first. The exit
        // button finishes the activity and the cancel button only dismisses the dialog.
        ENAlertDialogBuilder eNAlertDialogBuilder = new ENAlertDialogBuilder(this);
        eNAlertDialogBuilder.setMessage(R.string.note_feeds_preview_quit_dialog_title)
                .setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        PreviewNoteWebActivity.this.finish();
                    }
                })
                .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create().show();
    }

    @Override // com.obnevio.discoveryinxiang.util.FreshmanChecker.FreshmanListener
    public void onCachedStatus(boolean isFreshman) {
        if (!isFreshman) {
            this.coverView.setVisibility(8);
        }
    }

    @Override // com.obnevio.discoveryinxiang.util.FreshmanChecker.FreshmanListener
    public void onStatusRequestFailed() {
        WebView webView = this.webView;
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    PreviewNoteWebActivity.this.coverView.setVisibility(8);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (TextUtils.isEmpty(this.noteGuid)) {
            return;
        }
        if (requestCode == 203) {
            CropImage.ActivityResult activityResult = intent != null ? (CropImage.ActivityResult) intent.getParcelableExtra("CROP_IMAGE_EXTRA_RESULT") : null;
            // -1 is RESULT_OK: the cropped image file at the result URI is uploaded.
            if (resultCode == -1) {
                File file = new File(activityResult.getUri().getPath());
                String token;
                try {
                    token = ServiceLocator.accountManager().getAccount().getInfo().getAuthToken();
                } catch (Exception e) {
                    LockableActivity.LOGGER.errorWithThrowable("Got Exception in doPost while building request", e);
                    // If the account lookup throws, the request still goes out, with an empty auth
                    // header.
                    token = "";
                }
                JSONObject serviceData = new JSONObject();
                try {
                    serviceData.put("noteGuid", this.noteGuid);
                    serviceData.put("mime", "image/png");
                    serviceData.put("extension", "png");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Form parts: the image file under "file", serviceType "2", and serviceData as a
                // JSON string that names the note and declares png.
                RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), file);
                MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
                multipartBuilder.setType(MultipartBody.FORM);
                multipartBuilder.addFormDataPart("file", file.getName(), fileBody);
                multipartBuilder.addFormDataPart("serviceType", "2");
                multipartBuilder.addFormDataPart("serviceData", serviceData.toString());
                MultipartBody multipartBody = multipartBuilder.build();
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(getAccount().getInfo().getServiceUrl() + "/files/common-services/uploaded/single");
                requestBuilder.header("auth", token);
                requestBuilder.method("POST", multipartBody);
                // OkHttp runs these callbacks off the UI thread, so the WebView call is posted
                // back to it.
                new OkHttpClient().newCall(requestBuilder.build()).enqueue(new Callback() {
                    @Override // okhttp3.Callback
                    public void onResponse(Call call, Response response) throws IOException {
                        String imageUrl = null;
                        // With no body nothing is parsed, the page gets no URL and the file is not
                        // deleted.
                        if (response.body() != null) {
                            String responseText = response.body().string();
                            androidx.activity.result.MiscUtils.logDebug("Upload Img success. ", responseText, LockableActivity.LOGGER, null);
                            try {
                                // optString gives "" when the key is absent. A parse failure
                                // leaves null, and then nothing is sent to the page.
                                imageUrl = new JSONObject(responseText).optString("publicAccessUrl");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            androidx.activity.result.MiscUtils.logDebug("Upload Img url : ", imageUrl, LockableActivity.LOGGER, null);
                            if (imageUrl != null && PreviewNoteWebActivity.this.webView != null) {
                                final String snapshotUrl = imageUrl;
                                PreviewNoteWebActivity.this.webView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // JSONObject.quote turns the URL into a double-quoted,
                                        // escaped JS string literal, so quotes in it cannot end
                                        // the script early. An absent publicAccessUrl reaches the
                                        // page as an empty string.
                                        PreviewNoteWebActivity.this.webView.evaluateJavascript(LayoutUtils.newBuilder("discoveryBridge.exec('changeSnapShot',").append(JSONObject.quote(String.valueOf(snapshotUrl))).append(")").toString(), null);
                                    }
                                });
                            }
                            // The cropped file is removed once a body was read, whether or not the
                            // URL parsed, and the outcome is logged.
                            boolean delete = file.delete();
                            LockableActivity.LOGGER.errorWithThrowable("Temp Img file is del : " + delete, null);
                        }
                    }

                    @Override // okhttp3.Callback
                    public void onFailure(Call call, IOException iOException) {
                        // A network failure is only logged; the page receives no changeSnapShot
                        // call.
                        LockableActivity.LOGGER.errorWithThrowable(LayoutUtils.newBuilder("Upload Img failed. ").append(iOException.getMessage()).toString(), null);
                    }
                });
            } else if (resultCode == 204) {
                Objects.requireNonNull(activityResult);
            }
        }
    }

    @Override
    public void onBackPressed() {
        showQuitDialog();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close:
                Tracker.trackEvent("discover", "note_preview", "click_close", null);
                showQuitDialog();
                return;
            case R.id.title:
            case R.id.title_explain:
                if (this.webView != null) {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            KeyboardUtils.hideKeyboardInActivity(PreviewNoteWebActivity.this);
                            PreviewNoteWebActivity.this.coverView.setVisibility(0);
                            PreviewNoteWebActivity.this.webView.loadUrl("javascript:discoveryBridge.exec('openInstruction')");
                        }
                    });
                    return;
                }
                return;
            case R.id.publish:
                if (this.webView != null) {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            Tracker.trackEvent("discover", "note_preview", "click_publish", null);
                            PreviewNoteWebActivity.this.webView.loadUrl("javascript:discoveryBridge.exec('publishBlogNote')");
                        }
                    });
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.preview_note_web_activity);
        this.webView = (WebView) findViewById(R.id.web_view);
        this.coverView = findViewById(R.id.cover);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.title).setOnClickListener(this);
        findViewById(R.id.title_explain).setOnClickListener(this);
        findViewById(R.id.publish).setOnClickListener(this);
        WebSettings settings = this.webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setTextZoom(100);
        settings.setJavaScriptEnabled(true);
        // Cache mode 2 is LOAD_NO_CACHE, so the preview is always loaded from the network.
        settings.setCacheMode(2);
        settings.setUserAgentString(UserAgentProvider.getUserAgent());
        // As in EverHubDetailWebView: a secure page loads no insecure scripts, only passive content.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        this.webView.addJavascriptInterface(new JsBridge(), "discoveryHandlers");
        this.noteGuid = getIntent().getDataString();
        // A plain WebViewClient keeps link navigation inside this WebView.
        this.webView.setWebViewClient(new WebViewClient());
        // For example, a guid abc gives <base>/everhub/preview/abc; String.concat throws if the
        // intent had no data.
        this.webView.loadUrl(getWebBaseUrl().concat("/everhub/preview/").concat(this.noteGuid));
        new FreshmanChecker().checkFreshman(this);
    }

    @Override // com.obnevio.discoveryinxiang.util.FreshmanChecker.FreshmanListener
    public void onStatusReceived(final boolean isFreshman) {
        LockableActivity.LOGGER.infoWithThrowable("feeds_preview isFreshman : " + isFreshman, null);
        WebView webView = this.webView;
        if (webView != null) {
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // retry until the page reports that it has mounted
                    if (!PreviewNoteWebActivity.this.pageMounted) {
                        // Here this is the anonymous Runnable itself, so the same check is queued
                        // again.
                        PreviewNoteWebActivity.this.webView.postDelayed(this, 1000L);
                        return;
                    }
                    PreviewNoteWebActivity.this.coverView.setVisibility(isFreshman ? 0 : 8);
                    PreviewNoteWebActivity.this.webView.loadUrl(LayoutUtils.newBuilder("javascript:discoveryBridge.exec('openInstruction', ").append(isFreshman).append(")").toString());
                }
            }, 1000L);
        }
    }

    /**
     * Exposed to the page as window.discoveryHandlers. Android calls these methods on a WebView
     * background thread, so view changes are posted to the UI thread.
     */
    class JsBridge {
        @JavascriptInterface
        public void didTapInstructionAgreeButton() {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // The user agreed to the instruction, so the overlay is removed.
                    coverView.setVisibility(8);
                }
            });
        }

        @JavascriptInterface
        public void previewPageMounted() {
            LockableActivity.LOGGER.infoWithThrowable("previewPageMounted", null);
            // Only records the flag; the loop in onStatusReceived picks it up on its next tick.
            pageMounted = true;
        }

        @JavascriptInterface
        public void processPublishResult(String statusCode) {
            int value = PreviewNoteWebActivity.DEFAULT_VALUE;
            TaggedLogger.logInfo(androidx.appcompat.view.AccountLookupUtils.concat("statusCode: ", statusCode));
            boolean codeIsSuccess = TextUtils.equals(statusCode, "SUCCESS");
            if (codeIsSuccess) {
                ToastUtils.showLong(R.string.note_feeds_publish_success);
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HomePageActivity.startOwnHomePage(PreviewNoteWebActivity.this, "");
                    }
                }, 1000);
            } else if (TextUtils.equals(statusCode, "REJECTED_BY_AUTO_AUDIT")) {
                ToastUtils.showLong(R.string.note_feeds_publish_error_sys_upgradle);
            }
            finish();
        }

        @JavascriptInterface
        public void showImagePicker() {
            int value = PreviewNoteWebActivity.DEFAULT_VALUE;
            TaggedLogger.logInfo("PreviewNoteWebActivity:showImagePicker");
            CropImage.ActivityBuilder builder = CropImage.activity();
            builder.setGuidelines(CropImageView.Guidelines.ON);
            builder.setAspectRatio(295, 200);
            builder.setCropMenuCropButtonTitle(PreviewNoteWebActivity.this.getString(R.string.complete));
            builder.start(PreviewNoteWebActivity.this);
        }
    }

    static {
        DEFAULT_VALUE = 0;
    }
}
