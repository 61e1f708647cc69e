/*
 * Receives FetchAuthUserTask's result and only checks it is a non-null AuthenticationResult.
 */
package com.obnevio.wxapi;

import java.util.Objects;

import userstore.AuthenticationResult;

class LoginResultConsumer implements io.reactivex.functions.Consumer {

    LoginResultConsumer(WechatLoginHelper helper) {
    }

    @Override
    public void accept(Object loginResult) throws Exception {
        Objects.requireNonNull((AuthenticationResult) loginResult);
    }
}
