/*
 * Keeps one static instance that holds the settings for every request and lazily builds one shared
 * OkHttpClient. The setters that shape the client, addInterceptor and setConnectTimeout, drop the
 * cached client so the next getOkHttpClient rebuilds it. The base URL and common params are read
 * by each request as it builds its URL, so they need no rebuild. The static get, post and downLoad
 * methods only create request objects.
 */
package com.valtevex.adsdk.zhouyou.http;

import android.app.Application;

import com.valtevex.adsdk.zhouyou.http.model.HttpParams;
import com.valtevex.adsdk.zhouyou.http.request.DownloadRequest;
import com.valtevex.adsdk.zhouyou.http.request.GetRequest;
import com.valtevex.adsdk.zhouyou.http.request.PostRequest;
import com.valtevex.adsdk.zhouyou.http.utils.HttpLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * The SDK's HTTP entry point: holds the settings (interceptors, base URL, timeout, common
 * params) and builds the OkHttpClient the requests share.
 */
public class EasyHttp {
    private static volatile EasyHttp instance;

    private final List<Interceptor> interceptors = new ArrayList<>();
    private final Map<String, String> commonParams = new LinkedHashMap<>();
    private String baseUrl = "";
    private long connectTimeout = 10000;
    private OkHttpClient client;

    /** Starts a fresh configuration; the chained setters follow. */
    public static void init(Application app) {
        // Replaces any earlier instance, so settings made before init are lost.
        instance = new EasyHttp();
    }

    public static EasyHttp getInstance() {
        // Double-checked creation on the volatile field, for callers that skip init.
        if (instance == null) {
            synchronized (EasyHttp.class) {
                if (instance == null) {
                    instance = new EasyHttp();
                }
            }
        }
        return instance;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static DownloadRequest downLoad(String url) {
        return new DownloadRequest(url);
    }

    public synchronized EasyHttp addInterceptor(Interceptor interceptor) {
        interceptors.add(interceptor);
        // Calls already made keep the old client; the next getOkHttpClient builds one with every
        // interceptor, in the order they were added.
        client = null;
        return this;
    }

    public synchronized EasyHttp setBaseUrl(String url) {
        baseUrl = url;
        return this;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /** Keeps the platform's default trust. */
    public EasyHttp setCertificates() {
        return this;
    }

    /** Connect timeout in milliseconds. */
    public synchronized EasyHttp setConnectTimeout(long timeout) {
        connectTimeout = timeout;
        client = null;
        return this;
    }

    public synchronized EasyHttp addCommonParams(HttpParams params) {
        if (params != null) {
            // A later value replaces an earlier one for the same key but keeps that key's first
            // place in the order.
            commonParams.putAll(params.getParams());
        }
        return this;
    }

    public EasyHttp debug(String tag, boolean debug) {
        // These are static, shared by every EasyHttp instance.
        HttpLog.tag = tag;
        HttpLog.enabled = debug;
        return this;
    }

    public synchronized Map<String, String> getCommonParams() {
        // A copy, so a request can add its own params on top without changing the common ones.
        return new LinkedHashMap<>(commonParams);
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
            client = builder.build();
        }
        return client;
    }
}
