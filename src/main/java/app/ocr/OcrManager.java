/*
 * Runs an OCR session from image capture to upload through one process-wide instance. Camera or
 * album images arrive via onActivityResult, or one image via processResourceUri; each batch goes
 * through checkQuotaAndStart, which fetches the remaining quota and then opens the identify list,
 * hands one image to OcrPendingProcessor, or lets handleQuotaError show a paywall, dialog or
 * phone-binding prompt. A batch held for phone binding resumes on request code 0x3e9.
 * submitOcrImages returns images to the calling activity or uploads them, and fields set by
 * launchCamera, startOcr, setCallback and handleWidgetIntent steer each step.
 */
package app.ocr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.evernote.android.multishotcamera.magic.MagicIntent;
import com.evernote.android.multishotcamera.magic.MagicResultIntent;
import com.evernote.android.multishotcamera.magic.image.ImageResult;
import com.evernote.android.multishotcamera.magic.image.MagicImageResult;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.client.AbstractAccount;
import com.evernote.client.StorageMigrationJob;
import com.evernote.client.tracker.Tracker;
import com.evernote.help.TutorialCards;
import com.evernote.Pref;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.SmartNotebookSettingsActivity;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.util.Features;
import com.evernote.util.ServiceLocator;
import com.evernote.util.StorageMemoryUtils;
import com.evernote.util.StringUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.album.bean.AlbumFile;
import com.obnevio.album.ui.AlbumActivity;
import com.obnevio.eldaren.R;
import com.obnevio.login.LoginUtils;
import com.obnevio.ocr.bean.OcrImage;
import com.obnevio.ocr.bean.OcrLimitResultBean;
import com.obnevio.ocr.ui.OcrIdentifyListActivity;
import com.obnevio.paywall.dialog.OcrPayWallDialog;

import io.reactivex.internal.operators.single.SingleCreate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import accounts.AccountType;
import dialog.DialogHelper;
import logging.TaggedLogger;
import ocr.OcrLimitListener;
import ocr.OcrRequester;
import ocrflow.OcrActions;
import ocr.OcrResultCallback;
import ocrflow.OcrUploadTask;
import ocrpending.OcrPendingProcessor;
import paywall.PayWallDiscounts;
import tiers.ServiceLevel;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

public class OcrManager implements OcrActions {
    protected static final TaggedLogger log = TaggedLogger.forClass(OcrManager.class);
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private volatile static OcrManager instance = null;
    /**
     * When non-null, submitOcrImages returns images as an activity result instead of uploading;
     * startOcr and handleWidgetIntent reset it to null.
     */
    private OcrResultCallback callback = null;
    /**
     * Set only by handleWidgetIntent and never cleared here, so later uploads still target it;
     * when empty the account's default notebook is used.
     */
    private String notebookGuid;
    private String noteGuid;
    private String noteTitle;
    /**
     * Batch held while the phone-binding prompt is open, with pendingFromNote as the flag to pass
     * back; the 0x3e9 case in onActivityResult resubmits it.
     */
    private List<String> pendingImages = new ArrayList<>();
    private boolean pendingFromNote = false;
    /**
     * Set once the binding dialog is shown; 0x3e9 results are ignored unless it is true, and one
     * such result resets it.
     */
    private boolean loginPending = false;
    /**
     * Written by launchCamera and read by checkQuotaAndStart to decide whether the identify list
     * is started from a NewNoteFragment for a result.
     */
    private boolean fromNote = false;
    private ProgressDialog progressDialog;
    /**
     * True after processResourceUri and false after launchCamera; while true the
     * service-unavailable OK button does not resubmit images.
     */
    private boolean fileProcessing = false;

    private OcrManager() {

    }

    /**
     * The unsynchronized check skips the lock once the instance exists, and the second check
     * inside the lock stops two threads that both saw null from each creating one.
     */
    public static OcrManager getInstance() {
        if (null == instance) {
            synchronized (OcrManager.class) {
                if (null == instance) {
                    instance = new OcrManager();
                }
            }
        }

        return instance;
    }

    /**
     * Shown when more than 9 images are picked at once; both buttons are empty actions, so that
     * batch goes no further.
     */
    private void showMaxPerTimeDialog(Activity activity) {
        Tracker.trackEvent("ocr", "show_ocr_dialog", "reach_9_limit", null);
        DialogHelper.createActivityDialog(activity,
                R.string.ocr_dialog_max_9_per_title,
                R.string.ocr_dialog_max_9_per_message,
                R.string.ocr_dialog_btn_ok,
                0,
                new Runnable() {
                    @Override
                    public void run() {
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                    }
                }).show();
    }

    /**
     * Shows nothing unless the visible activity is a live AppCompatActivity, because the dialog
     * needs its support fragment manager; walnutText also serves as the fragment tag.
     */
    private void showPayWall(String meesge, String walnutText, int type, int quota) {
        Activity activity = ServiceLocator.visibility().getVisibleActivity();

        if (activity == null || (activity.isFinishing() || activity.isDestroyed())) {
            return;
        }

        if (!(activity instanceof AppCompatActivity)) {
            return;
        }
        OcrPayWallDialog.Builder builder = new OcrPayWallDialog.Builder();
        builder.setUpgradeText(PayWallDiscounts.getDiscountText("paywall_discount_ocr"));
        builder.setPrimaryMessage(PayWallDiscounts.getPromotionCode("paywall_discount_ocr"));
        builder.setFallbackMessage(meesge);
        builder.setCount(quota);
        builder.setWalnutText(walnutText);
        builder.setPayWallFor(type);
        OcrPayWallDialog ocrPayWallDialog = new OcrPayWallDialog(builder);
        ocrPayWallDialog.show(((AppCompatActivity) activity).getSupportFragmentManager(), walnutText);
    }

    /**
     * The OK button rebuilds OcrImage objects from the paths and submits them straight away,
     * without a new quota check; nothing is submitted for a null or empty list or while
     * fileProcessing is true.
     */
    private void showServiceUnavailable(final List<String> imagePaths) {
        Tracker.trackEvent("ocr", "show_ocr_dialog", "unavailable_service", null);
        DialogHelper.createDialog(
                R.string.ocr_dialog_service_unavailable_title,
                R.string.ocr_dialog_service_unavailable_message,
                R.string.ocr_dialog_btn_ok,
                0,
                new Runnable() {
                    @Override
                    public void run() {
                        if (fileProcessing) {
                            return;
                        }

                        if (imagePaths != null && imagePaths.size() != 0) {
                            ArrayList<OcrImage> images = new ArrayList<>();
                            for (String path : imagePaths) {
                                OcrImage image = new OcrImage();
                                image.setImagePath(path);
                                images.add(image);
                            }
                            submitOcrImages(images);
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                    }
                }).show();
    }

    public void dismissProgress() {
        // Does nothing when no dialog was created or it is no longer showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The quota is fetched asynchronously; every branch dismisses the progress dialog except the
     * single-image hand-off to OcrPendingProcessor. activity is used only on the multi-image
     * branch, which is why processSingleImage can pass null.
     */
    private void checkQuotaAndStart(final AppCompatActivity activity, final EvernoteFragment fragment, final List<String> imagePaths, final boolean singleImage) {
        // An empty list, for example after every camera file was missing, ends with a toast and no
        // quota request.
        if (imagePaths == null || imagePaths.size() == 0) {
            ToastUtils.showLong(R.string.no_pic_captured);
            return;
        }

        new OcrRequester().fetchLimit(new OcrLimitListener() {
            @Override
            public void onLimitError(int code) {
                log.debugWithThrowable("getQuotaFail code=" + code, null);
                dismissProgress();
                handleQuotaError(code, imagePaths, singleImage);
            }

            @Override
            public void onLimitResult(OcrLimitResultBean result) {
                if (result == null) {
                    dismissProgress();
                    return;
                }

                // For example quota 20 with 15 used leaves 5; zero or negative goes to
                // handleQuotaError as 11429.
                int quotaRemaining = result.getQuota() - result.getUsed();

                log.debugWithThrowable("getQuotaSuccess() quota=" + result.toString(), null);

                if (quotaRemaining > 0) {
                    // A single image only needs some quota left; it is not compared with the image
                    // count.
                    if (singleImage) {
                        OcrPendingProcessor ocrPendingProcessor = new OcrPendingProcessor(OcrManager.this);
                        ocrPendingProcessor.process(imagePaths.get(0));
                    } else {
                        dismissProgress();

                        // With 5 remaining, 7 images open the insufficient-quota dialog showing 5
                        // and start nothing, while 5 or fewer open the identify list.
                        if (imagePaths.size() > quotaRemaining) {
                            showQuotaInsufficientDialog(activity, quotaRemaining);
                        } else {
                            final boolean fromNote = OcrManager.this.fromNote;
                            Intent intent = new Intent(activity, OcrIdentifyListActivity.class);
                            // The cast holds because every caller in this class passes an
                            // ArrayList.
                            intent.putStringArrayListExtra("EXTRA_OCR_IMGS", (ArrayList<String>) imagePaths);
                            intent.putExtra("EXTRA_FROM_NOTE", fromNote);
                            // Only a note flow from a NewNoteFragment starts the list for a
                            // result, with request code 0x7b; otherwise the activity starts it
                            // with no result expected.
                            if (fromNote && fragment != null && fragment instanceof NewNoteFragment) {
                                fragment.startActivityForResult(intent, 0x7b);
                            } else {
                                activity.startActivity(intent);
                            }
                        }
                    }

                } else {
                    dismissProgress();
                    handleQuotaError(11429, imagePaths, singleImage);
                }

                // Runs after every non-null result; the list passed in may be pendingImages
                // itself, which is emptied here once used, while the error callback leaves it as
                // it is.
                clearPending();
            }
        });
    }

    /**
     * Empties the held batch, so a later resumed check would see an empty list.
     */
    private void clearPending() {
        if (!pendingImages.isEmpty()) {
            pendingImages.clear();
        }
        if (!pendingFromNote) {
            pendingFromNote = false;
        }
    }

    public void cancelProgress() {
        dismissProgress();
    }

    // waits for a visible activity to show the login dialog, up to three retries
    private void retryLoginAfterDelay(final int retryCount) {
        // The timer fires once, 500 ms later on the main thread; starting from 0, a missing
        // activity leads to checks with counts 0, 1, 2 and 3, so at most four checks over about 2
        // seconds, with the batch still held afterwards.
        Observable.timer(500, TimeUnit.MILLISECONDS, io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object object) throws Exception {
                Long number = (Long) object;
                Activity activity = ServiceLocator.visibility().getVisibleActivity();
                if (activity == null) {
                    if (retryCount < 3) {
                        retryLoginAfterDelay(retryCount + 1);
                    }
                } else {
                    // loginPending is set only once the dialog is really shown, so if every check
                    // fails a later 0x3e9 result is ignored.
                    LoginUtils.showOcrBindMobileDialog(activity);
                    loginPending = true;
                }
            }
        }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    //quota is not enough
    private void showQuotaInsufficientDialog(Activity activity, int quota) {
        // Account types not matched below show nothing. BASIC and PLUS share one paywall and
        // choose the message by service level; BUSINESS and PRO get titled dialogs with the
        // remaining count formatted into the title.
        AccountType accountType = ServiceLocator.accountManager().getAccount().getAccountType();
        if (accountType == AccountType.BASIC || accountType == AccountType.PLUS) {
            ServiceLevel l1 = ServiceLocator.accountManager().getAccount().getAccountInfo().getServiceLevel();
            String walnutText = "free_plus_ocr_insufficient_quota";
            String msg = "ocr_free_quota_insufficient";
            if (l1 == ServiceLevel.PLUS) {
                msg = "ocr_plus_quota_insufficient";
            }
            showPayWall(msg, walnutText, 1, quota);
        } else if (accountType == AccountType.PREMIUM) {
            String walnutText = "premium_ocr_insufficient_quota";
            String msg = "ocr_premium_quota_insufficient";
            showPayWall(msg, walnutText, 1, quota);
        } else if (accountType == AccountType.BUSINESS) {
            Tracker.trackEvent("ocr", "show_ocr_dialog", "business_ocr_insufficient_quota", null);
            DialogHelper.createTitledDialog(activity,
                    activity.getString(R.string.ocr_dialog_biz_insufficient_title, quota),
                    R.string.ocr_dialog_biz_insufficient_message,
                    R.string.ocr_dialog_btn_ok,
                    0, new OcrBizInsufficientConfirm(this), null).show();
        } else if (accountType == AccountType.PRO) {
            Tracker.trackEvent("ocr", "show_ocr_dialog", "professional_ocr_insufficient_quota", null);
            DialogHelper.createTitledDialog(activity,
                    activity.getString(R.string.ocr_dialog_pro_insufficient_title, quota), R.string.ocr_dialog_pro_insufficient_message,
                    R.string.ocr_dialog_btn_ok,
                    0, new OcrProInsufficientConfirm(this), null).show();
        }
    }

    /**
     * 11405 holds the batch and shows the phone-binding prompt, 11429 shows a no-quota paywall or
     * dialog chosen by account type, 11410 shows its own dialog, and 200, 11414, 11401, 11404 and
     * any unlisted code show the service-unavailable dialog.
     */
    public void handleQuotaError(int code, final List<String> imagePaths, boolean singleImage) {
        if (code == 200) {
            showServiceUnavailable(imagePaths);
        } else if (code == 11405) {
            // Replaces any images held from an earlier batch. The list is otherwise emptied only
            // by clearPending after a non-null quota result.
            pendingImages = new ArrayList<>(imagePaths);
            // Stores the flag passed as singleImage, so the resumed check takes the same single or
            // multi-image branch.
            pendingFromNote = singleImage;
            Activity activity = ServiceLocator.visibility().getVisibleActivity();
            if (activity != null) {
                LoginUtils.showOcrBindMobileDialog(activity);
                loginPending = true;
            } else {
                // With no visible activity yet, the prompt waits for the delayed polling instead.
                retryLoginAfterDelay(0);
            }
        } else if (code == 11414) {
            showServiceUnavailable(imagePaths);
        } else if (code == 11401) {
            showServiceUnavailable(imagePaths);
        } else if (code == 11404) {
            showServiceUnavailable(imagePaths);
        } else if (code == 11429) {
            AccountType accountType = ServiceLocator.accountManager().getAccount().getAccountType();
            // Free and plus accounts pass paywall type 1 while premium passes 2, and the count is
            // 0 since nothing remains.
            if (accountType == AccountType.BASIC || accountType == AccountType.PLUS) {
                ServiceLevel l1 = ServiceLocator.accountManager().getAccount().getAccountInfo().getServiceLevel();
                String walnutText = "free_plus_ocr_no_quota_left";
                String msg = "ocr_free_no_quota_left";
                if (l1 == ServiceLevel.PLUS) {
                    msg = "ocr_plus_no_quota_left";
                }
                showPayWall(msg, walnutText, 1, 0);
            } else if (accountType == AccountType.PREMIUM) {
                String walnutText = "premium_ocr_no_quota_left";
                String msg = "ocr_premium_no_quota_left";
                showPayWall(msg, walnutText, 2, 0);
            } else if (accountType == AccountType.BUSINESS) {
                Tracker.trackEvent("ocr", "show_ocr_dialog", "business_ocr_no_quota_left", null);
                DialogHelper.createDialog(
                        R.string.ocr_dialog_biz_reached_title,
                        R.string.ocr_dialog_biz_reached_message,
                        R.string.ocr_dialog_btn_ok, 0, new OcrBizNoQuotaConfirm(this), null).show();
            } else if (accountType == AccountType.PRO) {
                Tracker.trackEvent("ocr", "show_ocr_dialog", "professional_ocr_no_quota_left", null);
                DialogHelper.createDialog(
                        R.string.ocr_dialog_pro_reached_title,
                        R.string.ocr_dialog_pro_reached_message, R.string.ocr_dialog_btn_ok, 0, new OcrProNoQuotaConfirm(this), null).show();
            }
        } else if (code == 11410) {
            DialogHelper.createDialog(
                    R.string.ocr_dialog_exceed_4M_title,
                    R.string.ocr_dialog_exceed_4M_message,
                    R.string.ocr_dialog_btn_ok,
                    0,
                    new OcrExceedLimitConfirm(this),
                    new OcrExceedLimitCancel(this)).show();
        } else {
            showServiceUnavailable(imagePaths);
        }
    }

    /**
     * A given fragment receives the result with 0x193, otherwise the activity gets 0x194;
     * onActivityResult handles both alike.
     */
    public void openAlbum(Activity activity, EvernoteFragment fragment, boolean target) {
        Intent intent = new Intent(activity, AlbumActivity.class);
        intent.putExtra("EXTRA_FROM_OCR", target);
        if (fragment != null) {
            fragment.startActivityForResult(intent, 0x193);
        } else {
            activity.startActivityForResult(intent, 0x194);
        }
    }

    public void startOcr(Activity activity, String noteGuid, String noteTitle) {
        // Clearing callback makes submitOcrImages upload rather than return a result; notebookGuid
        // is not reset, so one from an earlier widget intent still applies.
        this.callback = null;
        this.noteGuid = noteGuid;
        this.noteTitle = noteTitle;
        launchCamera(activity, null, false);
        Tracker.trackEvent("new_note", "click_ocr_btn", "skittle", null);
    }

    public void onActivityResult(AppCompatActivity activity, EvernoteFragment fragment, int requestCode, Intent data) {
        switch (requestCode) {
            // Album picks: 10 or more show the limit dialog and stop, while 1 to 9 go to the quota
            // check.
            case 0x193:
            case 0x194: {
                if (data == null) {
                    return;
                }
                List<AlbumFile> checkedFiles = data.getParcelableArrayListExtra("EXTRA_CHECKED_IMAGES");
                if (checkedFiles == null || checkedFiles.size() == 0) {
                    return;
                }

                if (checkedFiles.size() > 9) {
                    showMaxPerTimeDialog(activity);
                } else {
                    List<String> imagePaths = new ArrayList<>();
                    for (AlbumFile file : checkedFiles) {
                        imagePaths.add(file.getPath());
                    }
                    checkQuotaAndStart(activity, fragment, imagePaths, false);
                }

                break;
            }
            // Camera results: 0x192 was started from a fragment in a note flow, 0x191 from the
            // activity, and both are handled alike.
            case 0x191:
            case 0x192: {
                if (ServiceLocator.features().shouldLogMemory()) {
                    StorageMemoryUtils.dumpMemoryInfo();
                }

                final MagicResultIntent magicResultIntent = MagicResultIntent.wrap(data);
                boolean openAlbum = false;
                if (magicResultIntent != null) {
                    openAlbum = magicResultIntent.isOpenAlbum();
                }

                // Returns before any image results are read when the user chose the album from the
                // camera.
                if (openAlbum) {
                    openAlbum(activity, fragment, true);
                    Tracker.trackEvent("ocr", "click_gallery", "taking_ocr", null);
                    return;
                }

                ArrayList<MagicImageResult> checkedFiles = magicResultIntent != null ? magicResultIntent.getImageResults() : null;
                if (checkedFiles == null || checkedFiles.isEmpty()) {
                    return;
                }

                Tracker.trackEvent("ocr", "click_batch_ocr", "batch_ocr", null);

                //if over 9, suggests user
                if (checkedFiles.size() > 9) {
                    showMaxPerTimeDialog(activity);
                } else {
                    List<String> imagePaths = new ArrayList<>();
                    for (ImageResult image : checkedFiles) {
                        String path = image.getImagePath();
                        File file = new File(path);
                        // Missing files are logged and skipped, so 3 results with 1 missing submit
                        // 2 paths; if all are missing, the empty list meets the toast in
                        // checkQuotaAndStart.
                        if (!file.exists()) {
                            log.errorWithThrowable("OcrEngine:multishotcamera file does not exist:" + path, null);
                        } else {
                            imagePaths.add(path);
                        }
                    }

                    checkQuotaAndStart(activity, fragment, imagePaths, false);
                }

                break;
            }
            // Result after the phone-binding prompt: the held batch resumes only when the account
            // now has a phone number, and loginPending is cleared either way.
            case 0x3e9: {
                if (!loginPending) {
                    break;
                }
                if (!TextUtils.isEmpty(ServiceLocator.accountManager().getAccount().getAccountInfo().getPhoneNumber())) {
                    checkQuotaAndStart(activity, fragment, pendingImages, pendingFromNote);
                }
                loginPending = false;
                break;
            }
        }
    }

    /**
     * With a callback set, the images become the visible activity's RESULT_OK data and only an
     * OcrIdentifyListActivity is finished; with none, they are uploaded into notebookGuid, or the
     * default notebook when it is empty.
     */
    public void submitOcrImages(ArrayList<OcrImage> images) {
        if (callback != null) {
            Intent data = new Intent();
            data.putParcelableArrayListExtra("EXTRA_OCR_IMAGES", images);
            Activity activity = ServiceLocator.visibility().getVisibleActivity();
            if (activity != null) {
                activity.setResult(Activity.RESULT_OK, data);
                if (activity instanceof OcrIdentifyListActivity) {
                    activity.finish();
                }
            }
        } else {
            String notebookGuid = TextUtils.isEmpty(this.notebookGuid) ? ServiceLocator.accountManager().getAccount().getAccountInfo().getDefaultNotebookGuid() : this.notebookGuid;
            OcrUploadTask ocrUploadTask = new OcrUploadTask(notebookGuid, images, null, noteGuid, noteTitle);
            ocrUploadTask.upload(true);
        }
    }

    public void setNoteInfo(String noteGuid, String noteTitle) {
        this.noteGuid = noteGuid;
        this.noteTitle = noteTitle;
    }

    public void setCallback(OcrResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Resets fileProcessing and records fromNote before choosing between the album, the multishot
     * camera or permission requests.
     */
    public void launchCamera(Activity activity, EvernoteFragment fragment, boolean fromNote) {
        fileProcessing = false;
        this.fromNote = fromNote;
        // Devices without camera support go straight to the album.
        if (!ServiceLocator.features().isCameraFeatureSupported(activity)) {
            openAlbum(activity, fragment, true);
            return;
        }

        if (ServiceLocator.features().isFeatureAvailable(activity, Features.Feature.MULTISHOT_CAMERA, null)
                && ServiceLocator.features().isCameraAvailable(activity)) {
            try {
                PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.CAMERA_PROCESS);
                StorageMemoryUtils.dumpMemoryInfo();
                SmartNotebookSettingsActivity.Preferences.forAccount(ServiceLocator.accountManager().getAccount()).refresh();
                TutorialCards.updateFeatureUsed(activity, TutorialCards.Feature.SNAPSHOT, true);

                final MagicIntent intent = new MagicIntent.Builder()
                        .setIsFromWidget(false)
                        .setAskForLocationPermission(Pref.ASK_FOR_LOCATION.value())
                        .build();

                Intent magicIntent = intent.createIntentFromOCR(activity);

                StorageMigrationJob.schedule();

                // A fragment receives the result only when fromNote is true, with 0x192; otherwise
                // the activity gets 0x191.
                if (fragment != null && fromNote) {
                    fragment.startActivityForResult(magicIntent, 0x192);
                } else {
                    activity.startActivityForResult(magicIntent, 0x191);
                }
            } catch (Exception e) {
                log.errorWithThrowable("exception launching multishot camera in ocr", e);
                ToastUtils.showWithGravity(R.string.no_activity_found, 0, 0);
                return;
            }
            Tracker.trackEvent("ocr", "enter_batch_ocr", "", null);

        } else {
            // Without the multishot camera this branch only asks for permissions, camera first and
            // storage on a later call, one request per call, and starts no capture itself.
            if (!PermissionManager.getInstance().hasPermission(Permission.CAMERA)) {
                PermissionManager.getInstance().requestPermission(Permission.CAMERA, activity);
                return;
            }

            if (!PermissionManager.getInstance().hasPermission(Permission.STORAGE)) {
                PermissionManager.getInstance().requestPermission(Permission.STORAGE, activity);
                return;
            }
        }
    }

    public void handleWidgetIntent(Intent intent, Activity activity) {
        if (intent == null) {
            return;
        }

        String origin = intent.getAction();
        // Only the widget OCR action with TextColorUtils.isChinaService() true is handled; the
        // NOTEBOOK_GUID extra becomes the upload target and the callback is cleared so images are
        // uploaded.
        if ("com.evernote.widget.action.WIDGET_OCR".equals(origin) && androidx.appcompat.graphics.drawable.TextColorUtils.isChinaService()) {
            notebookGuid = intent.getStringExtra("NOTEBOOK_GUID");
            OcrManager.getInstance().callback = null;
            OcrManager.getInstance().launchCamera(activity, null, false);
        }
    }

    public void processResourceUri(final String resUriString) {
        // Set before the empty check, so even an empty string stops the service-unavailable dialog
        // from resubmitting until launchCamera runs.
        fileProcessing = true;
        if (StringUtils.isEmptyText(resUriString)) {
            return;
        }
        log.debugWithThrowable("resUriString=" + resUriString, null);

        Activity activity = ServiceLocator.visibility().getVisibleActivity();
        if (activity != null) {
            progressDialog = DialogHelper.createProgressDialog(activity, activity.getString(R.string.processing), null);
            progressDialog.show();
        } else {
            // No progress dialog is created without a visible activity; this only dismisses one
            // left from an earlier call.
            dismissProgress();
        }

        // Resolves the resource URI to a local file path on the io thread; an empty path becomes
        // an error, which on the main thread dismisses progress and shows a toast.
        SingleOnSubscribe<String> action = new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) throws Exception {
                AbstractAccount account = ServiceLocator.accountManager().getAccount();
                Uri uri = Uri.parse(resUriString);
                uri = ProviderContract.normalizeUri(uri);
                String path = account.getLinkedProvider().getFilePath(uri, "r");
                if (!StringUtils.isEmptyText(path)) {
                    emitter.onSuccess(path);
                } else {
                    emitter.onError(new Exception());
                }
            }
        };

        io.reactivex.plugins.RxJavaPlugins.onAssembly(new SingleCreate<>(action))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                           @Override
                           public void accept(Object object) throws Exception {
                               final String filePath = (String) object;
                               // The emitter succeeds only with a non-empty path, so
                               // processSingleImage is the branch taken.
                               if (StringUtils.isEmptyText(filePath)) {
                                   ToastUtils.showLong(R.string.ocr_toast_filepath_not_found);
                               } else {
                                   processSingleImage(filePath, true);
                               }
                           }
                       }, new Consumer() {
                           @Override
                           public void accept(Object object) throws Exception {
                               Throwable throwable = (Throwable) object;
                               dismissProgress();
                               ToastUtils.showLong(R.string.ocr_toast_filepath_not_found);
                           }
                       });
    }

    /**
     * Passes true as the singleImage flag with null activity and fragment, so checkQuotaAndStart
     * hands the image to OcrPendingProcessor when quota remains.
     */
    private void processSingleImage(String filePath, boolean fromNote) {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(filePath);
        checkQuotaAndStart(null, null, paths, fromNote);
    }
}
