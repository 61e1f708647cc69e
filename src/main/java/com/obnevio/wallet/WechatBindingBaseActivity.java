/*
 * Base screen for binding and unbinding a WeChat account for the logged-in user; subclasses supply
 * the bind button, the starting bound flag and the status text. Tapping the button either asks the
 * user to confirm unbinding or, when the account is not bound, sends an authorization request to
 * the WeChat app. The resulting code comes back as an in-app broadcast to WechatBindingReceiver,
 * which verifies it and continues the flow. Dialogs are activity-managed and addressed by integer
 * id, and every path removes the shared progress dialog (id 8) when its work ends.
 * refreshBindingStatus asks the server for the current state and updates both wechatBound and the
 * status text.
 */
package com.obnevio.wallet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.ScreenUtils;
import com.evernote.util.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.obnevio.eldaren.R;
import com.obnevio.login.LoginUtils;
import com.obnevio.wxapi.ProgressContextView;
import com.obnevio.wxapi.WechatApiHolder;
import com.obnevio.wxapi.WechatBindCallback;
import com.obnevio.wxapi.WechatCallback;
import com.obnevio.wxapi.WechatLoginHelper;

import io.reactivex.internal.functions.Functions;
import io.reactivex.functions.Consumer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.rx.RxSchedulers;

import org.json.JSONObject;

/**
 * 微信绑定页面基类
 */
public abstract class WechatBindingBaseActivity extends EvernoteFragmentActivity implements ProgressContextView {


    /**
     * Decides which branch the bind button takes; onCreate seeds it from isWechatBound, and
     * refreshBindingStatus overwrites it with the server's answer.
     */
    protected boolean wechatBound;

    /**
     * 微信返回code 广播接收器
     */
    private WechatBindingReceiver receiver;

    /**
     * 绑定account/unBindAccount 按钮监听器
     */
    private View.OnClickListener bindClickListener;

    public static final int INITIAL_STATE = 0;

    @Override
    public void hideProgress() {
        // Implements ProgressContextView by removing the same progress dialog (id 8) that the
        // binding flows show.
        removeDialog(8);
    }

    /**
     * 更新绑定状态
     */
    protected void refreshBindingStatus() {
        String authToken = getAccount().getInfo().getAuthToken();
        try {
            // The check runs on the computation scheduler and both consumers run on the main
            // thread, so setStatusText and removeDialog touch the UI from the UI thread.
            WechatLoginHelper.checkBindStatus(authToken).subscribeOn(RxSchedulers.computationScheduler()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer(){
                public void accept(Object o) throws Exception {
                    JSONObject jsonObject = (JSONObject) o;
                    // Only a response code of 200 counts as bound; optInt yields 0 for a missing
                    // code, so a reply without a code reads as unbound.
                    wechatBound = jsonObject.optInt("code") == 200;
                    if (wechatBound) {
                        JSONObject content = jsonObject.optJSONObject("content");
                        String nickname = "";
                        // The nickname stays empty when content or its nickname key is missing, so
                        // a bound account can show an empty status.
                        if (content != null && content.has("nickname")) {
                            nickname = content.optString("nickname");
                        }
                        setStatusText(nickname);
                    } else {
                        setStatusText(getString(R.string.wechat_bind_status_summary_no));
                    }
                    // The progress dialog is removed on both the success and the error path, so a
                    // flow that ends with this refresh leaves no spinner behind.
                    removeDialog(8);

                }
            }, new Consumer(){
                public void accept(Object o) throws Exception {
                    ((Throwable) o).printStackTrace();
                    removeDialog(8);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * setStatusText
     *
     * @param status String
     */
    protected abstract void setStatusText(String status);

    /**
     * 返回是否绑定了
     *
     * @return boolean
     */
    protected abstract boolean isWechatBound();


    /**
     * Holds the most recently built progress dialog for id 8 and is reassigned each time
     * onCreateDialog builds that id.
     */
    public ProgressDialog progressDialog = null;

    /**
     * 绑定button
     *
     * @return View
     */
    protected abstract View getBindButton();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver = new WechatBindingReceiver();
        // The filter matches the action whose broadcast carries the WeChat authorization code.
        IntentFilter filter = androidx.appcompat.app.SqlUtils.intentFilter("com.obnevio.action.ACTION_AFTER_GET_WECHAT_CODE");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app; onDestroy
        // undoes the registration.
        registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        // isWechatBound and getBindButton are both called from this base onCreate, so subclasses
        // may rely only on what exists by this point.
        wechatBound = isWechatBound();

        bindClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A bound account goes to the unbind confirmation (dialog 9); otherwise binding
                // starts only when the network is reachable, and dialog 13 is shown when it is
                // not.
                if (wechatBound) {
                    showDialog(9);
                } else {
                    if (ScreenUtils.isNetworkUnreachable(WechatBindingBaseActivity.this)) {
                        showDialog(13);
                    } else {
                        showDialog(8);
                        Tracker.trackEvent("security_set", "wechat_account", "click", null);
                        new WechatLoginHelper(null);
                        // If the WeChat app is missing, the user is sent to the market listing for
                        // its package and shown a toast; otherwise an authorization request for
                        // the snsapi_userinfo scope is sent to WeChat.
                        boolean wxInstall = WechatApiHolder.getWxApi().isWXAppInstalled();
                        if (!wxInstall) {
                            ScreenUtils.openMarket(null, "com.tencent.mm");
                        }
                        if (!wxInstall) {
                            ToastUtils.showWithGravity(R.string.wechat_please_install, 1, 0);
                        }
                        if (wxInstall) {
                            final SendAuth.Req req = new SendAuth.Req();
                            req.scope = "snsapi_userinfo";
                            req.state = "wechat_sdk_login_obnevio_eldaren";
                            WechatApiHolder.getWxApi().sendReq(req);
                        }
                        // The progress dialog is removed as soon as the request is handed to
                        // WeChat, not when WeChat answers; the receiver shows it again in
                        // onAccountNotFound.
                        removeDialog(8);
                    }
                }
            }
        };
        // A subclass that returns null gets no click handling.
        if (getBindButton() != null) {
            getBindButton().setOnClickListener(bindClickListener);
        }
    }

    @Override
    protected Dialog onCreateDialog(int dialogId) {

        // A managed dialog is built once per id and reused by showDialog until removeDialog
        // discards it. Each button handler therefore calls removeDialog, so the next show rebuilds
        // the dialog and reads msDialogMessage again.
        switch (dialogId) {
            // An indeterminate progress dialog with the authenticating message that the user
            // cannot cancel.
            case 3:
                ProgressDialog dialog = new ProgressDialog(WechatBindingBaseActivity.this);
                dialog.setMessage(getString(R.string.authenticating));
                dialog.setIndeterminate(true);
                dialog.setCancelable(false);
                return dialog;
            case 12:
                return new AlertDialog.Builder(WechatBindingBaseActivity.this)
                        .setTitle(R.string.error)
                        .setMessage(R.string.wechat_bind_error)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // dialogId is the captured method parameter, so this removes
                                // dialog 12 itself.
                                removeDialog(dialogId);
                                msDialogMessage = null;
                            }
                        })
                        .create();
            case 8:
                // The field is overwritten whenever id 8 is rebuilt after a removeDialog.
                progressDialog = new ProgressDialog(WechatBindingBaseActivity.this);
                progressDialog.setMessage(getString(R.string.wechat_bind_progress_message));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                return progressDialog;

            case 9:
                // Built with StandardDialogTheme through a ContextThemeWrapper, unlike the other
                // dialogs, which use the activity directly.
                Context context = new ContextThemeWrapper(WechatBindingBaseActivity.this, R.style.StandardDialogTheme);
                return new AlertDialog.Builder(context)
                        .setTitle(R.string.wechat_unbind_dialog_title)
                        .setMessage(R.string.wechat_unbind_dialog_message)
                        .setPositiveButton(R.string.wechat_unbind_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                WechatLoginHelper helper = new WechatLoginHelper(null);
                                // A result code of 412 leads to the refusal dialog from
                                // LoginUtils. Any other code re-reads the status from the server,
                                // so the label and wechatBound match what the server now reports.
                                helper.unbindWechat(getAccount().getInfo().getAuthToken(), new WechatCallback() {
                                    @Override
                                    public void onResult(JSONObject data) {
                                        if (data.optInt("code") == 412) {
                                            removeDialog(8);
                                            LoginUtils.showUnbindRefuseDialog(WechatBindingBaseActivity.this);
                                        } else {
                                            refreshBindingStatus();
                                            removeDialog(8);
                                        }
                                    }
                                });
                                msDialogMessage = null;
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling the confirmation also clears the shared message and
                                // any pending progress dialog.
                                removeDialog(9);
                                msDialogMessage = null;
                                removeDialog(8);
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                removeDialog(8);
                            }
                        }).create();
            case 4:
                // The title is fixed and the message is taken from msDialogMessage when the dialog
                // is built; both exits clear that field so a later show does not reuse a stale
                // message.
                return new AlertDialog.Builder(WechatBindingBaseActivity.this)
                        .setTitle(R.string.promo_error_premium)
                        .setMessage(msDialogMessage)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(4);
                                msDialogMessage = null;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                removeDialog(4);
                                msDialogMessage = null;
                            }
                        }).create();
            // Fixed title and message; both exits discard the dialog and reset the shared message
            // field.
            case 5:
                return new AlertDialog.Builder(WechatBindingBaseActivity.this)
                        .setTitle(R.string.log_failed_title)
                        .setMessage(R.string.log_failed_msg)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(5);
                                msDialogMessage = null;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                removeDialog(5);
                                msDialogMessage = null;
                            }
                        }).create();
            case 13:
                // Shown from the bind button when the network is unreachable; its message also
                // comes from msDialogMessage, so it shows whatever was set before showDialog(13).
                return new AlertDialog.Builder(WechatBindingBaseActivity.this)
                        .setTitle(R.string.net_error)
                        .setMessage(msDialogMessage)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(13);
                                msDialogMessage = null;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                removeDialog(13);
                                msDialogMessage = null;
                            }
                        }).create();
            // A fixed network-unreachable error that, unlike dialog 13, does not read
            // msDialogMessage.
            case 14:
                return new AlertDialog.Builder(WechatBindingBaseActivity.this)
                        .setTitle(R.string.error)
                        .setMessage(R.string.network_is_unreachable)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(14);
                                msDialogMessage = null;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                removeDialog(14);
                                msDialogMessage = null;
                            }
                        })
                        .create();
            case 10:
                // Shown by the receiver's onSuccess callback after verifyAuthCode.
                return new AlertDialog.Builder(WechatBindingBaseActivity.this)
                        .setTitle(R.string.error)
                        .setMessage(R.string.wechat_already_binded)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(10);
                                msDialogMessage = null;
                            }
                        })
                        .create();
            case 11:
                // The event fires when the dialog is built, that is on the first show after each
                // removeDialog(11). Only OK removes it, so a dialog dismissed with back stays
                // cached and its next show is not tracked.
                Tracker.trackEvent("account_login", "show_wechat_login_dialog", "account_used", null);
                return new AlertDialog.Builder(WechatBindingBaseActivity.this)
                        .setTitle(R.string.error)
                        .setMessage(R.string.wechat_user_aready_binded_preference)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(11);
                                msDialogMessage = null;
                            }
                        })
                        .create();

        }
        // Ids not handled above fall through to the superclass.
        return super.onCreateDialog(dialogId);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before onCreate assigned the receiver.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }


    /**
     * 接收微信授权code并发起绑定的接收器
     */
    public class WechatBindingReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The code goes straight to verifyAuthCode; a broadcast without the extra passes null.
            String code = intent.getStringExtra("WECHAT_CODE");

            WechatLoginHelper helper = new WechatLoginHelper(null);
            helper.verifyAuthCode(new WechatBindCallback() {


                @Override
                public Context getContext() {
                    // Hands the helper this activity, not the receiver's context argument.
                    return WechatBindingBaseActivity.this;
                }

                @Override
                public void onAccountNotFound(){

                    // The progress dialog is shown again here because the button handler removed
                    // it right after sending the authorization request; WechatBindResultCallback
                    // receives the outcome of fetchBindInfo.
                    String authToken = getAccount().getInfo().getAuthToken();
                    WechatBindingBaseActivity.this.showDialog(8);
                    helper.fetchBindInfo(authToken, new WechatBindResultCallback(WechatBindingBaseActivity.this));
                }

                @Override
                public void onError(final String msg) {
                    // Verification errors show the generic bind error (dialog 12); the msg text is
                    // not used.
                    WechatBindingBaseActivity.this
                            .showDialog(12);
                    WechatBindingBaseActivity.this.removeDialog(
                            8);
                }

                @Override
                public void onSuccess(final JSONObject userInfo) {
                    // Shows dialog 10, clears the progress dialog and records a tracking event.
                    WechatBindingBaseActivity.this
                            .showDialog(10);
                    WechatBindingBaseActivity.this.removeDialog(
                            8);
                    Tracker.trackEvent("account_login", "show_wechat_login_dialog", "wechat_used", null);
                }
            }, code);
        }
    }
}
