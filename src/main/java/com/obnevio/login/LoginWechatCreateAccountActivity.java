/*
 * Lets the user choose between making a new account for a WeChat sign-in session and binding that
 * session to an existing account, and hands the choice back through the activity result. The
 * session id arrives as the "sessionId" extra. Creating an account runs the server request on the
 * IO scheduler and handles its reply on the main thread, behind a progress dialog. Binding makes
 * no request and returns at once.
 */
package com.obnevio.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.evernote.ui.BetterFragmentActivity;
import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;
import com.obnevio.wxapi.WechatLoginHelper;

import org.json.JSONObject;

import app.rx.RxSchedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * Shown when a WeChat sign-in matches no account. Creating a new account ends with result 1025 and
 * the new account's "authenticationToken"; signing in to an existing account to bind it ends with
 * result 1026 and the "sessionId". Leaving the screen gives {@link #NO_RESULT}.
 */
public class LoginWechatCreateAccountActivity extends BetterFragmentActivity {

    public static final int NO_RESULT = RESULT_CANCELED;

    private String sessionId;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_wechat_create_account_activity);
        sessionId = getIntent().getStringExtra("sessionId");
        // Set before any button is tapped, so leaving with back reports NO_RESULT; each later
        // setResult call replaces it.
        setResult(NO_RESULT);

        findViewById(R.id.wechat_create_account_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAccount();
            }
        });
        findViewById(R.id.wechat_bind_existing_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Binding is left to the caller: the session id goes back unchanged with result
                // 1026.
                setResult(1026, new Intent().putExtra("sessionId", sessionId));
                finish();
            }
        });
    }

    private void createAccount() {
        // The dialog cannot be cancelled, so the screen stays blocked until the request ends; both
        // the reply consumer and the error consumer dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.processing));
        progressDialog.setCancelable(false);
        progressDialog.show();
        WechatLoginHelper.createUserBySession(sessionId)
                .subscribeOn(RxSchedulers.ioScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JSONObject>() {
                    @Override
                    public void accept(JSONObject reply) {
                        progressDialog.dismiss();
                        // A reply with no content object, or whose content has a missing or empty
                        // authToken, counts as a failure: a toast is shown and the screen stays
                        // open for another try.
                        JSONObject content = reply.optJSONObject("content");
                        String authToken = content != null ? content.optString("authToken") : null;
                        if (TextUtils.isEmpty(authToken)) {
                            ToastUtils.show(R.string.wechat_bind_error, 1);
                            return;
                        }
                        // The token read as authToken is handed back under the extra name
                        // authenticationToken.
                        setResult(1025, new Intent().putExtra("authenticationToken", authToken));
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        progressDialog.dismiss();
                        ToastUtils.show(R.string.wechat_bind_error, 1);
                    }
                });
    }
}
