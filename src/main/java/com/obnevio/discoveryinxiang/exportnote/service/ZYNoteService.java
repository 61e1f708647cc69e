/*
 * Android started service that turns a JSON file into notes. onStartCommand stores the file path
 * and, if the network is reachable, queues ExportTask. The startExport callback or a
 * NOTEBOOK_LOCAL_UPDATED broadcast then queues ExportNoteTask on TaskExecutor, which runs
 * exportNote on a worker thread. exportNote reads and parses the file into a ZYBookEntity and
 * checks whether the book already maps to an active note. It then asks NoteSyncManager for a fresh
 * export or a sync of changes. Results come back through the ExportCallback methods, which
 * broadcast success or failure and stop the service. onCreate must run first, because it creates
 * noteExporter and notebookManager, which later steps dereference.
 */
package com.obnevio.discoveryinxiang.exportnote.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.SqlUtils;

import com.evernote.android.multishotcamera.util.IoUtil;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountManager;
import com.evernote.publicinterface.ContentContract;
import com.evernote.ui.helper.ScreenUtils;
import com.evernote.util.ServiceLocator;
import com.evernote.util.StringUtils;
import com.google.gson.Gson;
import com.obnevio.discoveryinxiang.exportnote.bean.ZYBookEntity;
import com.obnevio.discoveryinxiang.exportnote.manager.ZYNotebookManager;
import com.obnevio.discoveryinxiang.util.DiscoveryUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

import callback.ExportCallback;
import executor.TaskExecutor;
import app.export.enml.NoteSyncManager;

/**
 * Serves as its own ExportCallback: onCreate passes this as both arguments to NoteSyncManager, so
 * export outcomes arrive at startExport, onExportFail and onExportSuccess below.
 */
public class ZYNoteService extends Service implements ExportCallback {

    /**
     * Set from the "extra_zy_file_path" extra in onStartCommand and kept unchanged when the
     * service is restarted with a null intent. It is read later by exportNote on a worker thread.
     */
    private String filePath;

    private ConnectivityReceiver connectivityReceiver;
    /**
     * Package-private so ExportTask can check it. It is created in onCreate and unregistered from
     * RxBus in onDestroy.
     */
    ZYNotebookManager notebookManager;
    /**
     * Created in onCreate. exportNote calls requireNonNull on it before exporting or syncing.
     */
    private NoteSyncManager noteExporter;
    //账本变化监听
    protected BroadcastReceiver notebookUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Prefers the account carried in the intent and falls back to the current account.
            // Broadcasts are dropped while that account is logged out.
            AccountManager accountManager = ServiceLocator.accountManager();
            AbstractAccount account = accountManager.getAccountFromIntent(intent);
            if (account == null) {
                account = accountManager.getAccount();
            }
            if (!account.isLoggedIn()) {
                return;
            }
            // A non-empty "guid" extra queues an export for that id and then records the update on
            // the account info, without waiting for the export to finish. A missing or empty guid
            // broadcasts a failure with a null message.
            if ("com.obnevio.action.NOTEBOOK_LOCAL_UPDATED".equals(intent.getAction())) {
                String guid = intent.getStringExtra("guid");
                if (!StringUtils.isEmptyText(guid)) {
                    TaskExecutor.execute(new ExportNoteTask(ZYNoteService.this, guid));   //导出
                    account.getInfo().onNotebookUpdated(guid);
                } else {
                    sendExportFail(ZYNoteService.this, null);
                }
            }
        }
    };   //监听账本本地更新


    /**
     * Runs on a TaskExecutor thread. The note content always comes from the service's filePath,
     * while bookId is only passed through to NoteSyncManager. An empty path, a missing or empty
     * file, an IO error or JSON that Gson rejects all leave entity null, and that null is handed
     * to DiscoveryUtils.isEntityEmpty.
     */
    static void exportNote(ZYNoteService service, String bookId) {
        ZYBookEntity entity = null;
        String path = service.filePath;
        if (!TextUtils.isEmpty(path)) {
            String str = "";
            if (!StringUtils.isEmptyText(path)) {
                File file = new File(path);
                // A missing file leaves str as "", so no parsing is attempted.
                if (!file.exists()) {
                    IoUtil.close((InputStream) null);
                    IoUtil.close((OutputStream) null);
                } else {
                    ByteArrayOutputStream outStream = null;
                    BufferedInputStream inputStream = null;
                    try {
                        outStream = new ByteArrayOutputStream();
                        inputStream = new BufferedInputStream(new FileInputStream(file));
                        // Copies the whole file into memory in 4096-byte chunks until read returns
                        // -1. For example, a 10,000-byte file is read as 4096, 4096 and 1808
                        // bytes.
                        byte[] buffer = new byte[4096];
                        while (true) {
                            int len = inputStream.read(buffer, 0, 4096);
                            if (len <= 0) {
                                break;
                            }
                            outStream.write(buffer, 0, len);
                        }
                        // Decoded as UTF-8 only when at least one byte was read; otherwise str
                        // stays "".
                        if (outStream.size() > 0) {
                            str = new String(outStream.toByteArray(), "UTF-8");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Throwable th2) {
                        IoUtil.close(inputStream);
                        IoUtil.close(outStream);
                        throw th2;  //抛出错误
                    }
                    IoUtil.close(inputStream);
                    IoUtil.close(outStream);
                }
            }
            if (!StringUtils.isEmptyText(str)) {
                try {
                    try {
                        // Malformed JSON is logged, and entity stays null.
                        entity = (ZYBookEntity) new Gson().fromJson(str, ZYBookEntity.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Throwable th) {
                    // 解析失败时 entity 保持为 null
                }
            }
        }

        //判空
        if (DiscoveryUtils.isEntityEmpty(entity)) {
            // Reports "no notes to save yet" and stops the service without calling
            // NoteSyncManager.
            sendExportFail(service, "暂无需要保存的笔记");
            service.stopSelf();
        } else {
            // Decides between export and sync. The entity's book id is looked up in GuidMappings,
            // and the mapped guid is kept only if an active note with that guid still exists.
            // Otherwise originString ends as "".
            NoteSyncManager export = service.noteExporter;
            String bookGuid = entity.getBookId();
            Objects.requireNonNull(export);
            String originString = "";
            if (!StringUtils.isEmptyText(bookGuid)) {
                if (!StringUtils.isEmptyText(bookGuid)) {
                    Uri uri = ContentContract.GuidMappings.CONTENT_URI;
                    String[] projection = {"guid"};
                    String[] selectionArgs = {bookGuid};
                    // Matches rows whose key is the book id. When several match, the row with the
                    // highest value is taken, because the cursor is read only at its first
                    // position.
                    Cursor cursor = ServiceLocator.accountManager().getAccount().getProvider().query(uri, projection, "key=?", selectionArgs, "value DESC");
                    if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                        String string = cursor.getString(0);
                        originString = string;      //查询账本，返回guid
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                boolean hadGuid = false;
                if (!TextUtils.isEmpty(originString)) {
                    AbstractAccount account = ServiceLocator.accountManager().getAccount();
                    Uri uri2 = ContentContract.Notes.CONTENT_URI;
                    // is_active is compared against 1, so only active notes count as an existing
                    // target.
                    String[] args = {originString, String.valueOf(1)};
                    try {
                        Cursor cursor2 = account.getProvider().query(uri2, null, "guid=? and notes.is_active=?", args, null);
                        if (cursor2 != null && cursor2.moveToFirst()) {
                            hadGuid = true;
                        }
                        if (cursor2 != null) {
                            cursor2.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A mapping that points to a missing or inactive note is discarded, so the book is
                // exported again instead of synced into nothing.
                if (!hadGuid) {
                    originString = "";
                }
            }
            // No usable guid means exportBook creates the book from the entity; a guid means
            // syncBookChanges updates that existing note.
            if (StringUtils.isEmptyText(originString)) {
                service.noteExporter.exportBook(entity, bookId);
            } else {
                service.noteExporter.syncBookChanges(entity, bookId, originString);
            }
        }



    }

    /**
     * Carries the service and book id so that exportNote runs on a TaskExecutor thread rather than
     * the caller's thread.
     */
    static class ExportNoteTask implements Runnable {
        private final ZYNoteService service;
        private final String bookId;

        ExportNoteTask(ZYNoteService service, String bookId) {
            this.service = service;
            this.bookId = bookId;
        }

        @Override
        public void run() {
            exportNote(service, bookId);
        }
    }

    /**
     * Static and Context-based so the static exportNote and the receivers can call it. msg may be
     * null, in which case the extra carries no text.
     */
    public static void sendExportFail(Context context, String msg) {
        Intent intent = new Intent();
        intent.setAction("com.obnevio.action.EXPORT_ZY_NOTE_FAIL");
        intent.putExtra("extra_export_fail_text", msg);
        context.sendBroadcast(intent);
    }

    /**
     * When connectivity changes and no active network is available, broadcasts a "network is poor,
     * try again later" failure. It neither stops the service nor cancels queued work.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {

        ConnectivityReceiver(ExportTask runnable) {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                ConnectivityManager cm = (ConnectivityManager) ZYNoteService.this.getSystemService("connectivity");
                NetworkInfo info = cm.getActiveNetworkInfo();
                // A null NetworkInfo means there is no active network at all.
                if (info == null || !info.isAvailable()) {
                    sendExportFail(ZYNoteService.this, "网络不好，请稍后再试");
                }
            }
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void onCreate() {
        super.onCreate();
        // On API 26 and above, creates a high-importance channel and promotes the service to
        // foreground with an empty notification. Any exception is only logged, and receiver
        // registration continues.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel chan = null;
            try {
                final NotificationManager notificationManager = (NotificationManager)
                        getSystemService(Context.NOTIFICATION_SERVICE);

                String channelId = "zy_reader_channel_id";
                String channelName = "zy_reader_channel_name";

                int importance = NotificationManager.IMPORTANCE_HIGH;
                chan = new NotificationChannel(channelId, channelName, importance);
                notificationManager.createNotificationChannel(chan);
                Notification notification = new Notification.Builder(this, channelId)
                        .build();
                startForeground(1, notification);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        //注册账本更新通知
        IntentFilter filter = SqlUtils.intentFilter("com.obnevio.action.NOTEBOOK_LOCAL_UPDATED");
        // Receivers are registered before the managers are created, but their callbacks are
        // delivered on the main thread only after onCreate returns.
        registerReceiver(this.notebookUpdateReceiver, filter);
        //注册网络变化通知
        connectivityReceiver = new ConnectivityReceiver((ExportTask) null);
        IntentFilter filter2 = SqlUtils.intentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(connectivityReceiver, filter2);


        //初始化管理类
        notebookManager = new ZYNotebookManager(this);
        //初始化上传管理类
        noteExporter = new NoteSyncManager(this, this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Not a bound service; it is used only through startService and broadcasts.
        return null;
    }

    /**
     * Releases what onCreate set up: the RxBus registration of notebookManager and both receivers.
     */
    @Override
    public void onDestroy() {
        if (notebookManager != null) {
            bus.RxBus.getDefault().unregister(notebookManager);
        }
        if (notebookUpdateReceiver != null) {
            unregisterReceiver(notebookUpdateReceiver);
        }
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
        super.onDestroy();
    }

    /**
     * Returning 1 (START_STICKY) lets the system restart the service with a null intent. That is
     * why filePath is only overwritten when an intent is present.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            filePath = intent.getStringExtra("extra_zy_file_path");
        }
        // When the network is unreachable, only a failure is broadcast and the service keeps
        // running. When the executor is shut down, nothing is queued.
        if (ScreenUtils.isNetworkUnreachable(this)) {
            sendExportFail(this, "网络不好，请稍后再试");
        } else if (!TaskExecutor.getExecutor().isShutdown()) {
            // Queues ExportTask, not ExportNoteTask; the export itself starts later through
            // startExport or the notebook update broadcast.
            TaskExecutor.execute(new ExportTask(this));
        }
        return 1;
    }

    @Override
    public void startExport(String noteBookId) {
        TaskExecutor.execute(new ExportNoteTask(this, noteBookId));
    }

    @Override
    public void onExportFail(String message) {
        // Every reported failure ends the service after notifying listeners.
        sendExportFail(this, message);
        stopSelf();
    }

    @Override
    public void onExportProgress(String progress) {
    }

    @Override
    public void onExportSuccess() {
        // Broadcasts EXPORT_ZY_NOTE_SUCCESS with no extras, then stops the service.
        Intent intent = new Intent();
        intent.setAction("com.obnevio.action.EXPORT_ZY_NOTE_SUCCESS");
        sendBroadcast(intent);
        stopSelf();
    }
}
