/*
 * Holds stateless static helpers for the discovery feature: a gate that checks the account, the
 * region and a remote config flag, an emptiness test for a book entity's lines and annotations,
 * and a lowercase hex MD5 digest of a string.
 */
package com.obnevio.discoveryinxiang.util;

import android.text.TextUtils;

import com.evernote.util.ServiceLocator;
import com.obnevio.discoveryinxiang.exportnote.bean.ZYBookEntity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.config.ConfigManager;

public class DiscoveryUtils {
    public static boolean isDiscoveryEnabled() {
        // Each account lookup is null-checked before the next one dereferences it, and the config
        // flag defaults to false, so the feature stays off unless every condition holds.
        return ServiceLocator.accountManager() != null
                && ServiceLocator.accountManager().getAccount() != null
                && ServiceLocator.accountManager().getAccount().getInfo() != null
                && androidx.appcompat.graphics.drawable.TextColorUtils.isChinaService()
                && ConfigManager.getInstance().getConfig("discoverObnevio", Boolean.FALSE).booleanValue();
    }

    public static boolean isEntityEmpty(ZYBookEntity bookEntity) {
        // A null entity counts as empty; otherwise it is empty only when both lists are null or
        // have no elements.
        if (bookEntity == null) {
            return true;
        }
        boolean lineEmpty = bookEntity.getLineList() == null || bookEntity.getLineList().size() == 0;
        boolean annotateEmpty = bookEntity.getAnnotateList() == null || bookEntity.getAnnotateList().size() == 0;
        return lineEmpty && annotateEmpty;
    }

    /**
     * 字符串的MD5十六进制摘要
     */
    public static String md5Hex(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        try {
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the digest depends on that encoding
            // of the key.
            byte[] inputByteArray = key.getBytes();
            // 使用指定的字节更新摘要
            digest.update(inputByteArray);
            // 完成哈希计算,产生128位的摘要
            byte[] resultByteArray = digest.digest();
            StringBuilder stringBuilder = new StringBuilder();
            for (byte b : resultByteArray) {
                // 将整数转换为十六进制形式的字符串
                String str = Integer.toHexString(b & 0xff);
                if (str.length() == 1) {
                    str = "0" + str;
                }
                stringBuilder.append(str);
            }
            return stringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

}
