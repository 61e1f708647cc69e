/*
 * Screen for setting a six-character trade passcode, reached with a sign passed by the previous
 * screen. The submit button is enabled only while exactly six characters are entered. Pressing it
 * MD5-hashes the entry, RSA-encrypts the hash with WalletManager's key and posts it together with
 * the sign. The key fetch starts in onCreate so it can arrive before the user submits; a
 * successful post closes the screen and a failure shows a toast.
 */
package com.obnevio.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;
import com.google.gson.Gson;
import com.obnevio.discoveryinxiang.util.DiscoveryUtils;
import com.obnevio.eldaren.R;
import com.obnevio.wallet.request.param.account.CreateTradePasscodeRequest;

import app.download.ResponseCallback;
import connectivity.UserAgentProvider;
import request.HttpRequest;
import text2.AppUtils;

/**
 * 钱包设置交易密码 页面
 */
public class WalletTradeCodeActivity extends EvernoteFragmentActivity implements TradeCodeInputView.TextChangeListener, View.OnClickListener {

    private TradeCodeInputView inputView;

    private TextView oprButton;


    // 从上个页面传递过来的 sign
    private String sign;

    public static final int INITIAL_CODE = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.wallet_trade_code_layout;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sign extra goes unchanged into the create request; it is null if the launching
        // intent did not supply it.
        sign = getIntent().getStringExtra("sign");
        inputView = findViewById(R.id.trade_code);
        inputView.setTextChangeListener(this);
        oprButton = findViewById(R.id.opr_btn);
        oprButton.setOnClickListener(this);
        findViewById(R.id.no_opr).setOnClickListener(this);
        // Started here because encryptWithRsa returns an empty string until this asynchronous key
        // fetch has completed.
        WalletManager.getInstance().refreshRsaKey();
    }


    @Override
    public void onTextChanged(CharSequence s, int startOnCurrentIndex, int lengthBeforeCursor, int lengthAfterCursor) {
        // Requires exactly six characters: "12345" keeps the grey, disabled button, "123456"
        // switches it to green and enables it, and deleting one character disables it again.
        if (s.length() == 6) {
            oprButton.setBackground(getDrawable(R.drawable.security_verify_green_bg));
            oprButton.setEnabled(true);
        } else {
            oprButton.setBackground(getDrawable(R.drawable.security_verify_grey_bg));
            oprButton.setEnabled(false);
        }
    }

    private void submitTradePasscode(){
        String authToken = "";
        try {
            authToken = ServiceLocator.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception e) {
            LOGGER.error("Got Exception in doPost while building request", e);
        }

        CreateTradePasscodeRequest createTradePasscodeRequest = new CreateTradePasscodeRequest();
        // The raw entry is not sent; it is MD5-hashed to hex and then encrypted, and if no RSA key
        // has arrived yet the field becomes an empty string.
        createTradePasscodeRequest.encryptedNewTradePasscode = WalletManager.getInstance().encryptWithRsa(DiscoveryUtils.md5Hex(inputView.getText().toString()));
        createTradePasscodeRequest.sign = sign;


        HttpRequest request = AppUtils.newRequestBuilder("auth-token", authToken)
                .addHeader("User-Agent", UserAgentProvider.getUserAgent());
        StringBuilder url = new StringBuilder().append(getAccount().getInfo().getServiceUrl());
        request.url(url.append("/third/wallet/accounts/v1/tradePasscode/create").toString());
        request.jsonBody(new Gson().toJson(createTradePasscodeRequest));
        request.execute(new ResponseCallback() {
            @Override
            public void onSuccess(int code, String body) {
                // Any success response closes the screen; the body is not inspected.
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.show(R.string.operation_failed);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // no_opr closes the screen without submitting anything.
            case R.id.no_opr:
                finish();
                break;
            case R.id.opr_btn:
                submitTradePasscode();
                break;
        }
    }
}
