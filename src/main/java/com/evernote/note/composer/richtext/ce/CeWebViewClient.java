/*
 * Serves the editor page's requests for note attachments from the app's content provider and
 * relays page events to the composer and the log. Both shouldInterceptRequest overloads pass the
 * URL to resolveWebResource, which maps two custom URL forms to content URIs and opens them
 * through the ContentResolver. Any other URL, and any failure, yields null, so the WebView loads
 * the URL itself. Undo and redo requests go to the RichTextComposerCe given at construction, whose
 * note guid also scopes resource lookups.
 */
package com.evernote.note.composer.richtext.ce;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.ce.webview.CeWebView;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.publicinterface.ContentUriHelper;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.BaseWebViewClient;
import com.evernote.util.ServiceLocator;
import com.evernote.util.StringUtils;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

import logging.TaggedLogger;

import text2.LayoutUtils;

public class CeWebViewClient extends BaseWebViewClient {
    protected static final TaggedLogger LOG = TaggedLogger.forClass(CeWebViewClient.class);
    private final Map<String, String> responseHeaders = Collections.singletonMap("Access-Control-Allow-Origin", "*");
    @NonNull
    private RichTextComposerCe richTextComposer;

    public CeWebViewClient(@NonNull RichTextComposerCe richTextComposer) {
        this.richTextComposer = richTextComposer;
    }

    /**
     * Returns a response that streams the resource, or null when the URL matches neither form, is
     * malformed, or cannot be opened.
     */
    private WebResourceResponse resolveWebResource(Uri url, final int retryCount) {
        InputStream inputStream;
        if (url != null && url.toString().startsWith("http://androidres")) {
            try {
                // The prefix is swapped for content: so the rest parses as a content URI. The path
                // is split on /, and because it starts with a slash the first piece is empty, so 7
                // pieces means six path segments. Piece 2 must parse as an int, piece 3 equal to
                // linkednotes selects the linked-notes variant, and pieces 4 and 6 are passed on;
                // piece 5 is not used.
                String uri = url.toString().replace("http://androidrescontent", "content:");
                String[] pathSegments = Uri.parse(uri).getPath().split("/");
                if (pathSegments != null && pathSegments.length == 7) {
                    Uri resourceUri = ProviderContract.ResourceUris.build(Integer.parseInt(pathSegments[2]), StringUtils.contentEquals(pathSegments[3], "linkednotes"), pathSegments[4], pathSegments[6]);
                    return new WebResourceResponse(Evernote.getAppContext().getContentResolver().getType(resourceUri), "UTF-8", Evernote.getAppContext().getContentResolver().openInputStream(resourceUri));
                }
                return null;
            } catch (Exception e) {
                // A NumberFormatException from piece 2, or a failure to open the stream, ends here
                // and is logged with the URL.
                LOG.errorWithThrowable(LayoutUtils.newBuilder("Can't load resource for uri: ").append(url.toString()).toString(), e);
                return null;
            }
        } else if (url != null && url.toString().startsWith("resourceid://")) {
            try {
                final Uri urlRelative = url;
                LOG.debugWithThrowable("###### getWebResourceResponse  url = " + urlRelative.getPath() + ",,,,,,,," + urlRelative.toString(), null);
                final String path = urlRelative.getPath().replace("resourceid://", "");
                String[] idArr = path.split("/");
                final String guid = idArr[0];
                final String resourceHash = idArr[1];
                String noteGuid = richTextComposer.getNoteGuid();
                int mAccountId = ServiceLocator.accountManager().getAccount().getUserId();
                LOG.debugWithThrowable("###### getWebResourceResponse  resourceId noteGuid = " + noteGuid + ",,,,resGuid = " + guid + ",,,,hash = " + resourceHash, null);
                // The lookup uses the current account, the composer's note guid and the hash; the
                // parsed guid appears only in the debug log.
                Uri resourceUri = ContentUriHelper.userUriBuilder(mAccountId).appendPath("notes").appendPath(noteGuid).appendPath("hash").appendPath(resourceHash).appendPath("resources").appendPath(noteGuid).build();
                inputStream = Evernote.getAppContext().getContentResolver().openInputStream(resourceUri);
                return new WebResourceResponse(Evernote.getAppContext().getContentResolver().getType(resourceUri), "UTF-8", inputStream);

            } catch (Exception e) {
                LOG.infoWithThrowable(LayoutUtils.newBuilder("###### getWebResourceResponse error = ").append(e.getMessage()).toString(), null);
            }
            return null;
        } else if (!ServiceLocator.features().isDebugLoggingEnabled()) {
            return null;
        } else {
            LOG.debugWithThrowable("getWebResourceResponse(): " + url, null);
            return null;
        }
    }

    @Override
    protected boolean onRedoRequested() {
        // Ctrl+Y and Ctrl+Z reaching this client go to the editor's redo and undo.
        super.onRedoRequested();
        return richTextComposer.redo();
    }

    @Override
    protected boolean onUndoRequested() {
        super.onUndoRequested();
        return richTextComposer.undo();
    }

    @Override
    public void onPageFinished(WebView webView, String str) {
        super.onPageFinished(webView, str);
        LOG.debugWithThrowable("Page did finish loading", null);
    }

    @Override
    public void onReceivedError(WebView webView, int i, String description, String failingUrl) {
        super.onReceivedError(webView, i, description, failingUrl);
        LOG.errorWithThrowable(String.format("Error occurred: %s", description), null);
    }

    /**
     * Assumes the WebView is a CeWebView; any other view would throw ClassCastException here.
     */
    @Override
    public void onScaleChanged(WebView webView, float f, float f2) {
        ((CeWebView) webView).setCurrentScale(f, f2);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        return resolveWebResource(webResourceRequest.getUrl(), 2);
    }

    /**
     * This overload leaves the decision to the base class and only logs the request.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        LOG.debugWithThrowable(String.format("shouldOverrideUrlLoading %s", webResourceRequest), null);
        return super.shouldOverrideUrlLoading(webView, webResourceRequest);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String str) {
        return resolveWebResource(Uri.parse(str), 2);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String str) {
        LOG.debugWithThrowable(String.format("shouldOverrideUrlLoading %s", str), null);
        try {
            String schema = Uri.parse(str).getScheme();
            return !schema.startsWith("file");
        } catch (NullPointerException e) {
            e.printStackTrace();
            return true;
        }
    }
}
