package com.jalmenia.english.translator.russianenglishtranslator.trans;

import android.app.Activity;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the translation API's documented request (q, from, to, appid, salt, sign) and hands it
 * to HttpGet.
 */
public class TransApi {
    private static final String TRANS_API_HOST = "https://fanyi-api.baidu.com/api/trans/vip/translate";

    private final String appId;
    private final String securityKey;

    public TransApi(String appId, String securityKey) {
        this.appId = appId;
        this.securityKey = securityKey;
    }

    public void getTransResult(String query, String from, String to, Activity activity, HttpGet.TransResult callback) {
        String salt = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new LinkedHashMap<>();
        params.put("q", query);
        params.put("from", from);
        params.put("to", to);
        params.put("appid", appId);
        params.put("salt", salt);
        // sign = MD5(appid + q + salt + key), over the text before URL encoding
        params.put("sign", md5(appId + query + salt + securityKey));
        HttpGet.get(System.getProperty("translator.trans.url", TRANS_API_HOST), params, activity, callback);
    }

    /** MD5 of the UTF-8 bytes, as lower-case hex. */
    public static String md5(String input) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(input.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The bytes as lower-case hex, two digits each. */
    public static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
