/*
 * OkHttp interceptor that rewrites each outgoing URL before sending it. It drops any old sign,
 * sets appid and a fresh timestamp, hashes the resulting query with the secret, appends sign, and
 * proceeds with the rebuilt request. The context argument is not stored.
 */
package com.valtevex.adsdk.Utils.net;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Signs each request: sets the query params appid and timestamp (ms), then sign = lower-case hex
 * MD5 of the other query params sorted by key, joined as k=v with '&' (decoded values), followed
 * by the app secret.
 */
public class CustomSignInterceptor implements Interceptor {
    private final String appId;
    private final String appSecret;

    public CustomSignInterceptor(Context context, String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Removing sign first keeps a stale or retried signature out of the string that is hashed.
        HttpUrl url = request.url().newBuilder()
                .removeAllQueryParameters("sign")
                .setQueryParameter("appid", appId)
                .setQueryParameter("timestamp", String.valueOf(System.currentTimeMillis()))
                .build();

        // TreeMap sorts keys in String order, so uppercase comes before lowercase, and it keeps
        // only the last value of a repeated name. For example, b=2&a=1 signs
        // "a=1&appid=<id>&b=2&timestamp=<ms>" followed directly by the secret.
        Map<String, String> sorted = new TreeMap<>();
        for (int i = 0; i < url.querySize(); i++) {
            String value = url.queryParameterValue(i);
            // A parameter without a value, such as ?flag, signs as flag=.
            sorted.put(url.queryParameterName(i), value == null ? "" : value);
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        sb.append(appSecret);

        // sign is added after hashing and so never forms part of its own input.
        url = url.newBuilder().addQueryParameter("sign", md5(sb.toString())).build();
        return chain.proceed(request.newBuilder().url(url).build());
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns negative bytes into 0 to 255, giving exactly two hex
                // digits each.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this path is not expected.
            throw new IllegalStateException(e);
        }
    }
}
