/*
 * Shares the open note to Qzone as a blog post. share checks the stored openid and openkey and
 * either starts the openApi login or shows the share dialog. publish then runs a background task
 * that loads the note HTML, uploads image attachments, points img tags at the uploaded copies,
 * builds the form strings, fetches a one-time token and POSTs the blog. The three built strings
 * stay in fields until clearParams runs, and while all are set publish goes straight to sendBlog.
 * createDialog must run before publish, because the progress and result views replace that
 * dialog's content. host must be a CeNoteFragment, and uploadImages also casts it to
 * NewNoteFragment.
 */
package com.evernote.sharing.qzone;

import android.app.Dialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.PreferenceHelper;
import com.evernote.client.AbstractAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.Tracker;
import com.evernote.android.edam.EDAMHashUtil;
import com.evernote.android.edam.EdamConfig;
import com.evernote.android.edam.EdamUrls;
import com.evernote.note.composer.Attachment;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.helper.EvernoteAsyncTask;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.util.AccountClientFactory;
import com.evernote.util.BitmapFileUtil;
import com.evernote.util.ServiceLocator;
import com.evernote.util.StringUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;

import connectivity.UserAgentProvider;
import logging.TaggedLogger;
import notehtml.NoteHtmlFetcher;
import notehtml.NoteHtmlUrls;
import text2.ConstantUtils;
import text2.LayoutUtils;
import userstore.ShareNoteEventLog;
import userstore.UserStoreClient;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class QzonePresenter implements IQzonePresenter {

    protected static final TaggedLogger logger = TaggedLogger.forClass(QzonePresenter.class);
    /**
     * Static, so every presenter shares the one instance that the first constructor call creates.
     */
    public static com.tencent.tauth.Tencent openApi = null;
    /**
     * Generated once per process and used as the multipart boundary in every image upload body.
     */
    public static final String boundary = UUID.randomUUID().toString();
    /**
     * Only republish assigns this, and the retry button in the failure view reads it, so it stays
     * 0 until republish runs.
     */
    int rightType;
    String openId;
    String openKey;
    /**
     * Read by sendBlog after it opens the request body and reset to false in onPostExecute, so a
     * cancel applies to one send only.
     */
    boolean sendCancelled = false;
    /**
     * Form body for the blog POST without tokenSignature, which sendBlog appends on each send so a
     * retry gets a new token.
     */
    private String blogParams;
    /**
     * Unencoded parameter string from which fetchTokenOnce computes the sig value.
     */
    private String tokenUrlParams;
    /**
     * Encoded query string for the token request, which fetchTokenOnce extends with the sig.
     */
    private String tokenSignedParams;
    /**
     * Set only by sendBlog when it sees sendCancelled, so onPostExecute can tell a user cancel
     * from a cancelled task.
     */
    private boolean cancelRequested = false;

    private NoteShareHost host;

    Dialog dialog;

    /**
     * Creates openApi only while it is still null, so later presenters reuse the first instance.
     * The host cast means host must be a CeNoteFragment.
     */
    public QzonePresenter(NoteShareHost host) {
        this.host = host;
        if (openApi == null) {
            openApi = com.tencent.tauth.Tencent.createInstance("YOUR_QQ_APP_ID", ((CeNoteFragment) host).getHostActivity().getApplicationContext(), "com.example.notes");
        }
    }

    @Override
    public Dialog createDialog() {
        // Keeps the dialog because showProgressLayout and showResult later swap its content in
        // place.
        YXQzoneDialogBuilder builder = new YXQzoneDialogBuilder(this, ((CeNoteFragment) host).getHostActivity());
        dialog = builder.create();
        return dialog;
    }

    /**
     * Reads the stored snippet for the host's note guid, and returns null when there is no host.
     */
    public String getNoteIntro() {
        if (host != null) {
            AbstractAccount account = host.getAccount();
            String guid = host.getNoteGuid();
            String intro = account.getHelperSet().getNoteSnippet(guid);
            return intro;
        }
        return null;
    }

    public String getNoteTitle() {
        if (host != null) {
            String title = ((CeNoteFragment) host).getNoteTitle();
            return title;
        }
        return null;
    }

    /**
     * Both stored values must be non-empty to count as logged in. Otherwise the openApi login flow
     * starts with scope "all" and reports to QzoneLoginListener.
     */
    @Override
    public void share() {
        // Missing keys default to an empty string, so an unsaved credential counts as logged out.
        openId = PreferenceHelper.getString("QZONE_OPENID_KEY", "");
        openKey = PreferenceHelper.getString("QZONE_OPENKEY_KEY", "");
        boolean auth = !StringUtils.isEmptyText(openId) && !StringUtils.isEmptyText(openKey);
        if (!auth) {
            QzoneLoginListener listener = new QzoneLoginListener(this);
            openApi.login(((CeNoteFragment) host).getHostActivity(), "all", listener);
        } else {
            host.betterShowDialog(3440);
        }
    }

    /**
     * The background task runs on the thread-pool executor. onPreExecute swaps in the progress
     * view, doInBackground builds or reuses the parameters and posts, and onPostExecute shows the
     * outcome.
     */
    final void publish(final int type) {
        new EvernoteAsyncTask(((CeNoteFragment) host).getHostActivity()) {

            @Override
            protected void onPostExecute(Object result) {
                // Reset first so the next send does not start out cancelled.
                sendCancelled = false;
                // A null result comes from an isCancelled check or from sendBlog seeing
                // sendCancelled. Only the second sets cancelRequested, so only it shows the cancel
                // toast.
                if (result == null) {
                    EvernoteAsyncTask.LOGGER.infoWithThrowable("cancel qzone:onPostExecute get:" + cancelRequested, null);
                    if (cancelRequested) {
                        ToastUtils.showLong(R.string.qzone_cancelsend_msg);
                    }
                    cancelRequested = false;
                    return;
                }
                super.onPostExecute(result);
                PublishResult rst = (PublishResult) result;
                QzonePresenter.this.showResult(rst);
                cancelRequested = false;
            }

            @Override
            protected void onPreExecute() {
                showProgressLayout(QzonePresenter.this);
            }

            @Override
            protected PublishResult doInBackground(Object... params) {
                // While strings from an earlier build remain, such as after a cancelled send (that
                // path returns null without clearing them), the note is neither re-read nor are
                // its images uploaded again.
                if (!hasAllParams(QzonePresenter.this)) {
                    String html = loadNoteHtml(QzonePresenter.this);
                    HashMap<String, String> imageLinks = uploadImages(QzonePresenter.this);
                    // Checked after the slow loading and upload steps so a cancelled task posts
                    // nothing.
                    if (isCancelled()) {
                        return null;
                    }

                    if (ServiceLocator.features().isDebug()) {
                        ConstantUtils.logErrorDetail("qzone:html content is:", html, logger, null);
                    }

                    Document doc;
                    try {
                        // If parsing throws, an empty document stands in, and the img loop below
                        // finds nothing to rewrite.
                        doc = Jsoup.parse(html);
                    } catch (Exception e) {
                        e.printStackTrace();
                        doc = new Document("");
                    }

                    // Point uploaded images at their Qzone copies
                    if (imageLinks.size() != 0) {
                        // imageLinks is keyed by the hex hash of each uploaded file. An img whose
                        // name attribute equals such a hash gets the returned URL as its src, and
                        // every other img keeps its original src.
                        for (Element img : doc.getElementsByTag("img")) {
                            String link = imageLinks.get(img.attr("name"));
                            if (!StringUtils.isEmptyText(link)) {
                                img.attr("src", link);
                            }
                        }
                        // Re-serialized only when at least one upload succeeded; otherwise the
                        // fetched string is posted unchanged.
                        html = doc.html();
                    }

                    EvernoteAsyncTask.LOGGER.debugWithThrowable("QzonePresenter:" + html, null);
                    if (isCancelled()) {
                        return null;
                    }
                    PublishResult result = prepareAndPublish(QzonePresenter.this, html, type);
                    return result;
                } else {
                    // Uses the stored strings, but sendBlog still requests a new one-time token.
                    return sendBlog();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Requires p.dialog to be set by createDialog, and wires the progress view's cancel button to
     * QzoneCancelSendListener.
     */
    static void showProgressLayout(QzonePresenter p) {
        View container = ((CeNoteFragment) p.host).getHostActivity().getLayoutInflater().inflate(R.layout.qzone_share_dialog_progress, null);
        p.dialog.setContentView(container);
        container.findViewById(R.id.qzone_cancelsend).setOnClickListener(new QzoneCancelSendListener(p));
    }

    /**
     * showResult treats code 0 as success. This class uses -1 for local failures (network, JSON
     * parse, empty body), and a non-200 HTTP status is stored as the code itself.
     */
    class PublishResult {
        int code;
        int subcode;

        /**
         * optInt yields 0 for a missing key, so a JSON reply without "code" counts as success.
         */
        void parseResponse(String resp) {
            try {
                JSONObject json = new JSONObject(resp);
                code = json.optInt("code");
                subcode = json.optInt("subcode");
                String msg = json.optString("msg");
            } catch (JSONException e) {
                e.printStackTrace();
                // subcode keeps its previous value, 0 on a fresh object.
                code = -1;
            }
        }
    }

    /**
     * Copies each image attachment into cache/qzone, then uploads each copy. An exception from one
     * upload is printed and skipped, so the post still goes out and that image keeps its original
     * src.
     */
    static HashMap uploadImages(QzonePresenter p) {
        HashMap<String, String> links = new HashMap<>();
        NoteShareHost host = p.host;
        ArrayList<Attachment> attachments = ((CeNoteFragment) host).getAttachments();
        ArrayList<String> images = new ArrayList<>();
        AbstractAccount account = host.getAccount();
        String notebookGuid = ((CeNoteFragment) host).getNotebookGuid();
        EvernoteService.getNotebookSession(account, notebookGuid, 0);

        // showResult empties this same directory after a successful post.
        File cache = new File(((CeNoteFragment) host).getHostActivity().getCacheDir(), "/qzone");
        if (!cache.exists()) {
            cache.mkdirs();
        }

        for (Attachment a : attachments) {
            String mime = a.mMime;
            // A null or empty mime, or one such as application/pdf, is skipped.
            if (TextUtils.isEmpty(mime) || !mime.startsWith("image")) {
                continue;
            }
            String imgFilePath = BitmapFileUtil.saveToFile(account, ((CeNoteFragment) host).getHostActivity(), a.getUri().toString(), ((NewNoteFragment) host).isLinked(), cache.getPath());
            images.add(imgFilePath);
        }

        for (String path : images) {
            // saveToFile may yield an empty path, which gets no upload.
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            File img = new File(path);
            try {
                p.uploadImage(img, links);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return links;
    }

    static boolean hasAllParams(QzonePresenter p) {
        return p.blogParams != null && p.tokenUrlParams != null && p.tokenSignedParams != null;
    }


    /**
     * Returns null when reading the note content throws, and also when the fetch throws, since
     * html is still null then.
     */
    static String loadNoteHtml(QzonePresenter p) {
        String html = null;
        String content = null;
        NoteHtmlFetcher fetcher;
        try {
            content = ((CeNoteFragment) p.host).getNoteContent(null);
            fetcher = new NoteHtmlFetcher();
        } catch (IOException e) {
            e.printStackTrace();
            fetcher = null;
        }
        if (fetcher == null) {
            return null;
        }
        EdamConfig edamConfig = new EdamConfig(Evernote.getAppContext(), null, false, null);
        NoteHtmlUrls urlConstants = new NoteHtmlUrls(edamConfig, new EdamUrls(Evernote.getAppContext()));
        try {
            html = fetcher.fetch(content, null, urlConstants);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return html;
    }

    /**
     * Builds the token and blog strings, stores all three together, then sends. A null content
     * returns code -1 before anything is stored.
     */
    static PublishResult prepareAndPublish(QzonePresenter p, String content, int type) {
        String title = ((CeNoteFragment) p.host).getNoteTitle();
        HashMap<String, String> params = new HashMap<>();

        // Parameters the token request signature is computed over
        StringBuffer signBuff = new StringBuffer().append(LayoutUtils.newBuilder("accesstoken=").append(p.openKey).toString())
                .append("&appid=YOUR_QQ_APP_ID").append("&format=json").append("&openid=" + p.openId)
                .append("&pf=wanba_ts").append("&userip=");

        // Parameters sent with the token request
        StringBuffer buff = new StringBuffer();
        // The appendEncoded calls are nested, so the innermost one (accesstoken) runs first. Keys
        // follow the same alphabetical order as signBuff: accesstoken, appid, format, openid, pf,
        // userip.
        StringBuilder openIdBuilder = ConstantUtils.appendEncoded("json", ConstantUtils.appendEncoded("YOUR_QQ_APP_ID", ConstantUtils.appendEncoded(p.openKey, LayoutUtils.newBuilder("accesstoken="), buff, "&appid="), buff, "&format="), buff, "&openid=");
        buff.append(ConstantUtils.appendEncoded(p.openId, openIdBuilder, buff, "&pf=").append(QZoneEncoder.encode("wanba_ts")).toString());
        buff.append("&userip=");

        // Form body of the blog post
        StringBuffer blogbuff = new StringBuffer();

        // Checked only here, after the token strings are built but before any field changes, so
        // stored strings from an earlier build are left in place.
        if (content == null) {
            PublishResult failed = p.new PublishResult();
            failed.code = -1;
            return failed;
        }
        // Newlines in the HTML become spaces before encoding.
        content = content.replace("\n", " ");
        // Innermost first again, giving accesstoken, appid, category, format, html, inCharset and
        // then openid, with html set to the note markup.
        StringBuilder blogOpenIdBuilder = ConstantUtils.appendEncoded("utf-8", ConstantUtils.appendEncoded(content, ConstantUtils.appendEncoded("json", ConstantUtils.appendEncoded("个人日志", ConstantUtils.appendEncoded("YOUR_QQ_APP_ID", ConstantUtils.appendEncoded(p.openKey, LayoutUtils.newBuilder("accesstoken="), blogbuff, "&appid="), blogbuff, "&category="), blogbuff, "&format="), blogbuff, "&html="), blogbuff, "&inCharset="), blogbuff, "&openid=");
        // This finishes the body in alphabetical key order with outCharset, pf, rightType (the
        // type argument), title and an empty userip.
        p.blogParams = blogbuff.append(ConstantUtils.appendEncoded("wanba_ts", ConstantUtils.appendEncoded("utf-8", ConstantUtils.appendEncoded(p.openId, blogOpenIdBuilder, blogbuff, "&outCharset="), blogbuff, "&pf="), blogbuff, "&rightType=").append(QZoneEncoder.encode("" + type)).toString())
                .append("&title=" + QZoneEncoder.encode(title)).append("&userip=").toString();

        // The unencoded string goes to tokenUrlParams, and fetchTokenOnce turns it into the sig.
        p.tokenUrlParams = signBuff.toString();
        p.tokenSignedParams = buff.toString();

        PublishResult result = p.sendBlog();
        return result;
    }

    private void clearParams() {
        blogParams = null;
        tokenSignedParams = null;
        tokenUrlParams = null;
    }

    /**
     * Each call fetches a new one-time token and sends it as tokenSignature. It returns null only
     * when a cancel is seen. Otherwise the result holds the server code, -1 for local errors or an
     * empty body, or the HTTP status.
     */
    private PublishResult sendBlog() {
        PublishResult result = new PublishResult();
        HttpURLConnection conn = null;
        try {
            String once = fetchTokenOnce(tokenUrlParams, tokenSignedParams);
            String urlParams = blogParams + "&tokenSignature=" + QZoneEncoder.encode(once);

            URL url = new URL("https://api.urlshare.cn/v3/blognew/open_add_blog");
            conn = (HttpURLConnection) url.openConnection();
            // Connect and read timeouts of 60 s each.
            conn.setReadTimeout(60000);
            conn.setConnectTimeout(60000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setRequestProperty("Charset", "utf-8");
            conn.setRequestProperty("Accept-Charset", "utf-8");
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            // The cancel flag is checked only here, after the output stream opens and before the
            // body is written. A cancel after this point does not stop the request.
            if (sendCancelled) {
                cancelRequested = true;
                out.close();
                logger.infoWithThrowable("cancel qzone:sendBlog get:" + cancelRequested, null);
                return null;
            }
            // getBytes uses the platform default charset, which is UTF-8 on Android, matching the
            // utf-8 headers.
            out.write(urlParams.getBytes());
            out.flush();
            out.close();

            int code = conn.getResponseCode();
            // A non-200 status such as 500 becomes the code, with subcode left at 0.
            if (code == HttpURLConnection.HTTP_OK) {
                String resp = QZoneEncoder.readResponse(conn);
                logger.debugWithThrowable("qzone: qzone publish with result:" + resp, null);
                if (StringUtils.isEmptyText(resp)) {
                    result.code = -1;
                } else {
                    result.parseResponse(resp);
                }
            } else {
                result.code = code;
            }
            conn.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            result.code = -1;
        } catch (IOException e) {
            e.printStackTrace();
            result.code = -1;
        } finally {
            // Runs on every exit, including the cancel return, so a second disconnect after the
            // one above is expected.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * Adds a sig to the signed query, GETs the token endpoint, and returns data.token only when
     * the JSON code is 0. Any HTTP, parse or I/O failure yields null.
     */
    private String fetchTokenOnce(String params, String signedParams) {
        try {
            // The sig comes from params run through QZoneEncoder.decode, with each '_' replaced by
            // '/' and each '-' by '+', then encoded.
            signedParams += "&sig=" + QZoneEncoder.encode(QZoneEncoder.decode(params).replace('_', '/').replace('-', '+'));
            URL url = new URL("https://api.urlshare.cn/v3/token/once?" + signedParams);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.connect();

            int resp = conn.getResponseCode();
            if (resp == HttpURLConnection.HTTP_OK) {
                String result = QZoneEncoder.readResponse(conn);
                logger.debugWithThrowable("qzone get tokenonce result received", null);

                if (StringUtils.isEmptyText(result)) {
                    return null;
                }

                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.optInt("code");
                    // A reply without "code" reads as 0 and goes on to the data check.
                    if (code != 0) {
                        return null;
                    }
                    JSONObject data = json.optJSONObject("data");
                    if (data != null && data.has("token")) {
                        String theOnce = data.optString("token");

                        return theOnce;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                conn.disconnect();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Swaps the result layout into the dialog. Code 0 takes the success branch, and any other code
     * shows the failure view with retry and cancel.
     */
    void showResult(PublishResult rst) {
        View container = ((CeNoteFragment) host).getHostActivity().getLayoutInflater().inflate(R.layout.qzone_share_dialog_result, null);
        dialog.setContentView(container);
        if (rst.code == 0) {
            // Runs on its own thread because logShareEvent makes a network call to the user store.
            new Thread() {
                @Override
                public void run() {
                    QzonePresenter.logShareEvent(QzonePresenter.this, true);
                }
            }.start();
            Tracker.trackEvent("share", "share_success", "share_qzone", 1L);
            ((CeNoteFragment) host).displayStatus("success," + rst.code + "," + rst.subcode);
            container.findViewById(R.id.qzone_result_ok).setVisibility(View.VISIBLE);
            container.findViewById(R.id.qzone_result_fail).setVisibility(View.GONE);

            // Deletes the image copies that uploadImages wrote for this post.
            File cacheDir = new File(((CeNoteFragment) host).getHostActivity().getCacheDir(), "/qzone");
            File[] files = cacheDir.listFiles();
            for (File f : files) {
                f.delete();
            }

            // The stored strings are cleared only when OK is pressed, which also closes the
            // dialog.
            container.findViewById(R.id.qzone_ok).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    clearParams();
                }
            });
        } else {
            new Thread() {
                @Override
                public void run() {
                    QzonePresenter.logShareEvent(QzonePresenter.this, false);
                }
            }.start();
            ((CeNoteFragment) host).displayStatus("fail," + rst.code + "," + rst.subcode);
            Tracker.trackEvent("share", "share_failed", "share_qzone:" + rst.code + "," + rst.subcode, 1L);
            container.findViewById(R.id.qzone_result_ok).setVisibility(View.GONE);
            container.findViewById(R.id.qzone_result_fail).setVisibility(View.VISIBLE);
            // Retries with rightType. Every failure branch below clears the stored strings, so
            // this rebuilds them from the note and uploads the images again.
            container.findViewById(R.id.qzone_republish).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    publish(QzonePresenter.this.rightType);
                }
            });
            container.findViewById(R.id.qzone_cancelfail).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    clearParams();
                }
            });

            // Subcode -4005 shows the qzone_pulbish_content_exceed text. Codes -3000 and -4001
            // also start the same openApi login that share uses when no credentials are stored.
            if (rst.subcode == -4005) {
                TextView desc = container.findViewById(R.id.qzone_result_fail_desc);
                desc.setText(R.string.qzone_pulbish_content_exceed);

                clearParams();
            } else if (rst.code == -3000 || rst.code == -4001) {
                clearParams();
                QzoneLoginListener listener = new QzoneLoginListener(this);
                openApi.login(((CeNoteFragment) host).getHostActivity(), "all", listener);
            } else {
                clearParams();
            }
        }
    }

    /**
     * publish captures type on its own, so setting rightType afterwards affects only a later retry
     * from the failure view.
     */
    public void republish(int type) {
        publish(type);
        rightType = type;
    }

    /**
     * Hashes the file, then POSTs a multipart body (control JSON, then the file bytes). A 200
     * reply with data.sAdaptUrl_640 adds that URL to links under the file's hex hash, which is the
     * key the publish task looks up from each img name attribute.
     */
    public void uploadImage(File img, HashMap<String, String> links) throws Exception {
        String md5 = null;
        try {
            // md5 is the hex digest of the file bytes and serves as both checksum and map key. It
            // stays null if reading the file throws.
            md5 = EDAMHashUtil.bytesToHex(EDAMHashUtil.hash(new FileInputStream(img)));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String uin = openId;
        String key = openKey;
        String checksum = md5;
        long filelen = img.length();
        String refer = "openapi";

        // token and env are put into ctrl before they are filled. This still works because ctrl
        // holds those same objects and serializes their contents later in ctrl.toString().
        JSONObject ctrl = new JSONObject();
        JSONObject token = new JSONObject();
        JSONObject env = new JSONObject();
        try {
            ctrl.put("uin", uin);
            ctrl.put("token", token);
            token.put("type", "8");
            token.put("data", key);
            token.put("ext_key", uin);
            token.put("appid", "YOUR_QQ_APP_ID");
            ctrl.put("appid", "openid_photo");
            ctrl.put("checksum", checksum);
            ctrl.put("check_type", 0);
            ctrl.put("file_len", filelen);
            ctrl.put("env", env);
            env.put("refer", refer);
            ctrl.put("albumType", 22);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        URL url = new URL(LayoutUtils.newBuilder("https://api.urlshare.cn/qzone/upload?" + "pf=qzone&appid=qzone&openkey=qzone").append(openId).toString());

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(60000);
        conn.setConnectTimeout(60000);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setUseCaches(false);
        conn.setRequestProperty("Charset", "utf-8");
        conn.setRequestProperty("connection", "keep-alive");
        conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
        String s = boundary;
        String s1 = "Content-Type";
        // The same static boundary must delimit every part written below.
        conn.setRequestProperty(s1, "multipart/form-data;" + "boundary=" + s);

        String response = null;
        try {
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            StringBuffer buff = new StringBuffer();
            // Body layout: boundary line, control part header, blank line, control JSON, CRLF,
            // boundary, file header with the file name, octet-stream type, blank line, file bytes,
            // CRLF, and a closing boundary ending in "--".
            buff.append("--").append(s).append("\r\n");
            String s2 = "\r\n";
            String s3 = "Content-Disposition:form-data; name=\"control\"" + s2;
            buff.append(s3).append(s2);

            out.write(buff.toString().getBytes());
            out.write(ctrl.toString().getBytes());

            buff = new StringBuffer();
            buff.append(s2);
            buff.append("--").append(s).append(s2);
            String s4 = "Content-Disposition:form-data; name=\"file\"; " + "filename=\"" + img.getName() + "\"" + s2;
            buff.append(s4);
            String s5 = "Content-Type:application/octet-stream" + s2;
            buff.append(s5).append(s2);

            out.write(buff.toString().getBytes());

            InputStream in = new FileInputStream(img);
            int bytes = 0;
            int bufferSize = 8 * 1024;
            byte[] buffer = new byte[bufferSize];

            try {
                // Copies the file in 8 KB chunks rather than reading it whole.
                while ((bytes = in.read(buffer)) != -1) {
                    out.write(buffer, 0, bytes);
                }
            } finally {
                in.close();
            }

            out.write(s2.getBytes());
            out.write(("--" + boundary + "--").getBytes());
            out.close();

            int resp = conn.getResponseCode();
            // Only a 200 reply is read. Otherwise response stays null, and no link can be added
            // for this image.
            if (resp == HttpURLConnection.HTTP_OK) {
                response = QZoneEncoder.readResponse(conn);
            }
        } finally {
            conn.disconnect();
        }

        JSONObject rst = new JSONObject(response).optJSONObject("data");
        // Only the sAdaptUrl_640 field is used as the image's new src.
        if (rst != null && rst.has("sAdaptUrl_640")) {
            links.put(md5, rst.optString("sAdaptUrl_640"));
        }
    }

    /**
     * Shows the same dialog that share shows when stored credentials exist.
     */
    static void showAuthDialog(QzonePresenter p) {
        p.host.betterShowDialog(3440);
    }

    /**
     * Any exception is printed and logged, never rethrown. The sign is the hex hash of userId,
     * noteGuid, qualifier, identityId, a 1 or 0 success flag, the timestamp and the salt,
     * concatenated: userId 42, guid g, success gives 42gQZone01 followed by the timestamp and the
     * salt.
     */
    static void logShareEvent(QzonePresenter presenter, boolean success) {
        try {
            AbstractAccount account = presenter.host.getAccount();
            String authToken = EvernoteService.getSession(account).getAuthenticationToken();
            String qualifier = "QZone";
            int userId = presenter.host.getAccount().getUserId();
            String noteGuid = presenter.host.getNoteGuid();
            long timeStamp = System.currentTimeMillis();
            // Always 0, and the same value goes into both the signed string and the event log.
            int identityId = 0;
            String s = "" + userId + noteGuid + qualifier + identityId + (success ? "1" : "0") + timeStamp + "YOUR_SIGN_SALT";
            String sign = EDAMHashUtil.bytesToHex(EDAMHashUtil.hash(EDAMHashUtil.toBytes(s)));

            UserStoreClient userStoreClient = AccountClientFactory.createUserStoreClient(presenter.host.getAccount());
            ShareNoteEventLog eventLog = new ShareNoteEventLog();
            eventLog.setNoteOwnerId(userId);
            eventLog.setNoteGuid(noteGuid);
            eventLog.setQualifier(qualifier);
            eventLog.setIdentityId(identityId);
            eventLog.setSuccess(success);
            eventLog.setTimeStamp(timeStamp);
            eventLog.setAuthToken(authToken);
            eventLog.setSign(sign);
            eventLog.setUserAgent(UserAgentProvider.getUserAgent());
            userStoreClient.insertShareNoteEventLog(eventLog);
            logger.infoWithThrowable("insert share_note_to_qqzone event log ok", null);
        } catch (Exception e) {
            e.printStackTrace();
            logger.infoWithThrowable("insert share_note_to_qqzone event log failed", null);
        }
    }
}
