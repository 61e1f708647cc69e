/*
 * Caches per-user wallet balances and an RSA key fetched from the wallet service, and serves both
 * through one process-wide instance. The balance getters look up balanceInfos by the logged-in
 * user's id on every call, so they follow whichever account is current. When that user has no
 * entry they fall back to zero, a dash placeholder or UNDEFINED. refreshRsaKey's asynchronous
 * request must have completed before encryptWithRsa can produce ciphertext, which is why screens
 * start it early.
 */
package com.obnevio.wallet;

import android.util.Base64;

import com.evernote.util.ServiceLocator;
import com.google.gson.Gson;
import com.obnevio.wallet.request.reply.account.GetRsaPrivateKeyReply;
import com.obnevio.wallet.request.reply.model.BalanceInfo;
import com.obnevio.wallet.request.reply.model.ClientType;
import com.obnevio.wallet.request.reply.model.RsaPrivateKey;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

import connectivity.UserAgentProvider;
import app.download.ResponseCallback;
import network.HttpClient;
import request.HttpRequest;

/**
 * 钱包的管理类
 */
public class WalletManager {

    /**
     * The JVM creates INSTANCE when getInstance first touches this holder class, and class
     * initialization is serialized, so every caller receives the same object.
     */
    static class InstanceHolder {
        static WalletManager INSTANCE = new WalletManager();
    }


    /**
     * 钱包监听器
     */
    public interface WalletListener {
    }

    /**
     * 余额监听器
     */
    public interface BalanceListener {
    }

    /**
     * RSA 密钥 用于加密交易密码
     */
    private RsaPrivateKey rsaKey;

    private List<BalanceListener> balanceListeners = new ArrayList<>();

    private List<WalletListener> walletListeners = new ArrayList<>();

    /**
     * Keyed by the user id returned from the account manager; a missing key means that user's
     * balance is unknown.
     */
    private Map<Integer, BalanceInfo> balanceInfos = new HashMap<>();

    /**
     * -1 marks the absence of an id; getCurrentAccountIdText turns it into an empty string.
     */
    private int currentAccountId = -1;

    /**
     * Two fixed decimals using DecimalFormat's default half-even rounding, e.g. 123.45f prints
     * "123.45" and 0.05f prints "0.05".
     */
    private DecimalFormat moneyFormat = new DecimalFormat("0.00");

    private WalletManager() {
    }

    public static WalletManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The contains check compares with equals, so a listener is stored at most once and a single
     * remove call clears it; addWalletListener keeps the same rule.
     */
    public void addBalanceListener(BalanceListener listener) {
        if (!balanceListeners.contains(listener)) {
            balanceListeners.add(listener);
        }
    }

    public void addWalletListener(WalletListener listener) {
        if (!walletListeners.contains(listener)) {
            walletListeners.add(listener);
        }
    }

    /**
     * 获取用户Id
     */
    public String getCurrentAccountIdText() {
        if (currentAccountId == -1) {
            return "";
        } else {
            return String.valueOf(currentAccountId);
        }

    }


    /**
     * 获取总余额
     *
     * @return float 总余额
     */
    public float getBalance() {

        if (balanceInfos.get(ServiceLocator.accountManager().getAccount().getUserId()) == null) {
            return 0f;
        }
        // Converts cents to units by dividing by 100, e.g. 12345 cents yields 123.45.
        return 1F * balanceInfos.get(ServiceLocator.accountManager().getAccount().getUserId()).totalBalanceInCents / 100;
    }

    public String getFormattedBalance() {
        if (balanceInfos.get(ServiceLocator.accountManager().getAccount().getUserId()) == null) {
            // The placeholder appears instead of "0.00" when nothing is cached, so an unknown
            // balance looks different from a zero balance.
            return "- - - -";
        }
        return (moneyFormat.format(1F * balanceInfos.get(ServiceLocator.accountManager().getAccount().getUserId()).totalBalanceInCents / 100));
    }

    /**
     * 非iTunes余额
     */
    public String getFormattedNonITunesBalance() {
        if (balanceInfos.get(ServiceLocator.accountManager().getAccount().getUserId()) == null) {
            return "- - - -";
        }
        // Same conversion and formatting as the total, but it reads nonITunesBalanceInCents.
        return (moneyFormat.format(1F * balanceInfos.get(ServiceLocator.accountManager().getAccount().getUserId()).nonITunesBalanceInCents / 100));
    }


    /**
     * @return BalanceInfo
     */
    public BalanceInfo getBalanceInfo() {

        // Returns null when the current user has no cached entry, so callers must check.
        return balanceInfos.get(ServiceLocator.accountManager().getAccount().getUserId());
    }

    /**
     * 获取rsa公钥 用于加密交易密码
     */
    public void refreshRsaKey() {
        // A cached key is reused until its expireTime, compared against the wall clock in
        // milliseconds; no request is made inside that window.
        if (rsaKey != null) {
            if (System.currentTimeMillis() <= rsaKey.expireTime) {
                return;
            }
        }
        String authToken = "";
        // If the token cannot be read, the request still goes out with an empty auth-token header.
        try {
            authToken = ServiceLocator.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception e) {
        }

        HttpRequest request = HttpClient.getInstance().newRequest();
        request.addHeader("auth-token", authToken);
        request.addHeader("User-Agent", UserAgentProvider.getUserAgent());

        request.url(ServiceLocator.accountManager().getAccount().getInfo().getServiceUrl()+"/third/wallet/accounts/v1/rsa/key");

        // The reply arrives later through this callback, so right after this method returns rsaKey
        // still holds its old value, possibly null.
        request.execute(new ResponseCallback() {
            @Override
            public void onSuccess(int code, String body) {
                GetRsaPrivateKeyReply reply = new Gson().fromJson(body, GetRsaPrivateKeyReply.class);
                // Replaces the cached key with the one parsed from the JSON body; onFailure leaves
                // the previous key as it was.
                WalletManager.this.rsaKey = reply.rsakey;
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });

    }

    /**
     * 上次支付使用的客户端类型
     *
     * @return ClientType
     */
    public ClientType getPreviousPayClient() {

        if (balanceInfos.get(ServiceLocator.accountManager().getAccount().getUserId()) != null) {
            return balanceInfos.get(ServiceLocator.accountManager().getAccount().getUserId()).previousPayClient;
        } else {
            return ClientType.UNDEFINED;
        }

    }

    public void removeBalanceListener(BalanceListener listener) {
        this.balanceListeners.remove(listener);
    }

    public void removeWalletListener(WalletListener listener) {
        this.walletListeners.remove(listener);
    }

    public String encryptWithRsa(String data) {
        // Without a fetched key there is nothing to encrypt with, so the empty string is returned;
        // callers also get an empty string when any step below throws.
        if (rsaKey == null) {
            return "";
        }
        String encoded = rsaKey.publicKey;
        String encrypted = "";
        try {
            // The stored text is Base64 of an X.509 SubjectPublicKeyInfo encoding, which is the
            // form X509EncodedKeySpec accepts.
            byte[] key = Base64.decode(encoded, Base64.DEFAULT);
            RSAPublicKey publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
            // PKCS#1 v1.5 padding limits one block of plaintext to the key length minus 11 bytes,
            // e.g. 245 bytes for a 2048-bit key, so the UTF-8 input must fit within that.
            Cipher pkCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            pkCipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] encrypteBytes = pkCipher.doFinal(data.getBytes("UTF-8"));
            // Base64.DEFAULT wraps lines at 76 characters and ends the output with a newline.
            encrypted = Base64.encodeToString(encrypteBytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypted;
    }
}
