package com.evernote.android.edam;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 hashes as the service uses them for note content and resource bodies, and their hex form.
 */
public final class EDAMHashUtil {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private EDAMHashUtil() {
    }

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("MD5 not available", e);
        }
    }

    /**
     * @return the MD5 hash of everything the stream gives; the stream is closed
     */
    public static byte[] hash(InputStream in) throws IOException {
        MessageDigest digest = md5();
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return digest.digest();
    }

    public static byte[] hash(byte[] data) {
        return md5().digest(data);
    }

    /**
     * @return the MD5 hash of the UTF-8 bytes of the text
     */
    public static byte[] hash(String text) {
        return hash(toBytes(text));
    }

    public static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * @return the bytes as lowercase hex, two digits each
     */
    public static String bytesToHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0xf];
            chars[i * 2 + 1] = HEX[bytes[i] & 0xf];
        }
        return new String(chars);
    }

    /**
     * A user store client for the service (binary thrift over HTTPS to its user store path). Takes
     * the account's service URL or a bare service host (callers pass either). The cache directory is
     * not used by this transport.
     */
    public static userstore.UserStoreClient createUserStoreClient(final String serviceUrlOrHost, final java.io.File cacheDir)
            throws com.evernote.thrift.transport.TTransportException {
        final String serviceUrl = serviceUrlOrHost.contains("://") ? serviceUrlOrHost
                : com.evernote.client.EvernoteService.getUrlPrefix() + serviceUrlOrHost;
        com.evernote.thrift.protocol.TBinaryProtocol protocol = new com.evernote.thrift.protocol.TBinaryProtocol(
                new com.evernote.thrift.transport.THttpClient(serviceUrl + "/edam/user"));
        return new userstore.UserStoreClient(protocol, protocol);
    }

    /**
     * A client of the marketing service at url, caching under cacheDir. No service is reachable
     * from this build, so every call fails as a transport failure would when offline.
     */
    public static w5.GoldfishClient create(final String url, final java.io.File cacheDir) {
        return new w5.GoldfishClient() {
            @Override
            public w5.MarketingCard fetch(int userId, String deviceIdentifier) throws Exception {
                throw new com.evernote.thrift.transport.TTransportException(
                        com.evernote.thrift.transport.TTransportException.NOT_OPEN, "No connection to " + url);
            }

            @Override
            public java.util.List<w5.PromotionItem> fetchCards(w5.MarketingCardRequest request) throws Exception {
                throw new com.evernote.thrift.transport.TTransportException(
                        com.evernote.thrift.transport.TTransportException.NOT_OPEN, "No connection to " + url);
            }
        };
    }
}
