/*
 * Reacts to server replies about the reading-notes notebook that arrive as RxBus events, and makes
 * sure a matching local notebook exists. The constructor registers the instance on the default
 * RxBus and keeps the callback, so the two @RxBusSubscribe methods receive ZYNetUpdateBean and
 * ZYNetQueryBean events. A good query reply is checked on a background thread. If its first
 * notebook has type 1 and its guid exists in the local Notebooks provider, the guid is passed to
 * onNotebookFound. Every other good reply leads to createNotebook, which picks an unused name and
 * starts EvernoteService with a save-notebook intent. A reply that is not 200 calls
 * onFailure(null).
 */
package com.obnevio.discoveryinxiang.exportnote.manager;

import text2.AppUtils;

import android.content.Intent;
import android.database.Cursor;

import androidx.annotation.Keep;

import com.evernote.client.AbstractAccount;
import com.evernote.client.EvernoteService;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.util.ServiceLocator;
import com.obnevio.discoveryinxiang.net.bean.ZYNetQueryBean;
import com.obnevio.discoveryinxiang.net.bean.ZYNetUpdateBean;
import com.obnevio.rxbus.RxBusSubscribe;

import java.util.List;

import bus.RxBus;
import exportcallback.ExportCallback;
import threading.BackgroundExecutor;

public class ZYNotebookManager {

    /**
     * May be null. Every use below checks it first.
     */
    private ExportCallback callback;

    public ZYNotebookManager(ExportCallback callback){
        RxBus.getDefault().register(this);
        this.callback = callback;
    }

    /**
     * Asks the current account's notebook helper whether a notebook with this name already exists.
     */
    private boolean isNotebookNameTaken(String name) {
        return ServiceLocator.accountManager().getAccount().getNotebookHelper().hasNotebookNamed(name, true, false);
    }

    /**
     * 创建读书笔记笔记本
     */
    public void createNotebook(){
        String targetName = "读书笔记";

        // 为特殊笔记本生成名字，已存在同名时依次在名字后追加序号 1,2,3…，直到不重名
        if (isNotebookNameTaken("读书笔记")) {
            // Each attempt is one lookup. If the base name and suffixes 1 and 2 are taken, suffix
            // 3 is chosen after four lookups in total. The loop ends only when a free name turns
            // up.
            int i = 1;
            while (true) {
                String nameToTry = AppUtils.concatWithInt("读书笔记", i);
                if (!isNotebookNameTaken(nameToTry)) {
                    targetName = nameToTry;
                    break;
                }
                i++;
            }
        }

        // The intent carries the current account, the chosen name and three false flags.
        // EvernoteService.start only launches the save, and nothing here waits for its result.
        final Intent saveIntent = new Intent("com.obnevio.action.SAVE_NOTEBOOK");
        ServiceLocator.accountManager().putAccountInIntent(saveIntent, ServiceLocator.accountManager().getAccount());
        saveIntent.putExtra("name", targetName);
        saveIntent.putExtra("is_business", false);
        saveIntent.putExtra("is_linked", false);
        saveIntent.putExtra("offline", false);

        EvernoteService.start(saveIntent);
    }

    @RxBusSubscribe
    @Keep
    public void onCreateZYNotebook(ZYNetUpdateBean bean){
        // Both the HTTP code and the body code must be 200. A good update reply does nothing here,
        // and only failures reach the callback.
        if (null == bean || bean.getHttpCode() != 200 || bean.getCode() != 200){
            if (null != callback)
                callback.onFailure(null);
        }
    }

    @RxBusSubscribe
    @Keep
    public void onQueryZYNotebook(ZYNetQueryBean bean)
    {
        if (null == bean || bean.getHttpCode() != 200 || bean.getCode() != 200){
            if (null != callback)
                callback.onFailure(null);
            // Returning here keeps the background check from running on a failed reply.
            return;
        }

        // Runs off the calling thread because it queries the content provider and may probe
        // notebook names. The bean is captured as an effectively final parameter.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {

                ZYNetQueryBean.DataBean data = bean.getData();
                // Null data, a null list and an empty list all lead to creating a new notebook.
                if (null == data || null == data.getNotebookList() || data.getNotebookList().size() <= 0) {
                    createNotebook();
                } else {
                    List<ZYNetQueryBean.ZYNotebookBean> notebookList = data.getNotebookList();
                    // 存在读书笔记
                    if (notebookList.get(0).getType() == 1) {
                        // Only the first entry is examined. Any later entries in the list are
                        // ignored.
                        String guidNote = notebookList.get(0).getGuid();
                        boolean result = false;
                        Cursor cursor = null;

                        try {
                            AbstractAccount account = ServiceLocator.accountManager().getAccount();
                            // Any row for this guid means the notebook exists locally. The sort
                            // order does not matter because only existence is checked.
                            cursor = account.getProviderFactory().query(EvernoteContract.Notebooks.CONTENT_URI, null, "guid =?", new String[]{guidNote}, "service_created DESC");
                            if (null != cursor && cursor.moveToFirst()) {
                                result = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The cursor is closed on every path, including after an exception.
                            if (null != cursor)
                                cursor.close();
                        }
                        // If the notebook is found but callback is null, nothing happens and no
                        // notebook is created.
                        if (result) {
                            if (null != callback)
                                callback.onNotebookFound(guidNote);
                        } else
                            createNotebook();
                    } else
                        createNotebook();
                }
            }
        });

    }
}
