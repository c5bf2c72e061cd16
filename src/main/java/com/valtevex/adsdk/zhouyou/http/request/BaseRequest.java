package com.valtevex.adsdk.zhouyou.http.request;

import android.os.Handler;
import android.os.Looper;

import com.valtevex.adsdk.zhouyou.http.EasyHttp;
import com.valtevex.adsdk.zhouyou.http.callback.SimpleCallBack;
import com.valtevex.adsdk.zhouyou.http.exception.ApiException;
import com.valtevex.adsdk.zhouyou.http.utils.HttpLog;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * What the requests share: the URL (relative ones resolved against the base URL), the query
 * (common params, then the request's own), and delivery of results on the main thread.
 */
public abstract class BaseRequest<R extends BaseRequest<R>> {
    protected final String url;
    protected final Map<String, String> params = new LinkedHashMap<>();

    BaseRequest(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, String value) {
        params.put(key, value == null ? "" : value);
        return (R) this;
    }

    protected HttpUrl buildUrl() throws ApiException {
        HttpUrl httpUrl = HttpUrl.parse(url == null ? "" : url);
        if (httpUrl == null) {
            HttpUrl base = HttpUrl.parse(EasyHttp.getInstance().getBaseUrl());
            httpUrl = base == null ? null : base.resolve(url == null ? "" : url);
        }
        if (httpUrl == null) {
            throw new ApiException(-1, "bad url: " + url);
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        Map<String, String> query = EasyHttp.getInstance().getCommonParams();
        query.putAll(params);
        for (Map.Entry<String, String> entry : query.entrySet()) {
            builder.setQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }

    /** Sends the request and hands the body (2xx) or the failure to the callback. */
    protected void enqueue(Request request, final SimpleCallBack<String> callBack) {
        HttpLog.d(request.method() + " " + request.url());
        EasyHttp.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callBack, new ApiException(-1, String.valueOf(e.getMessage()), e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    final String body = response.body() == null ? "" : response.body().string();
                    HttpLog.d(response.code() + " " + call.request().url());
                    if (!response.isSuccessful()) {
                        fail(callBack, new ApiException(response.code(), "HTTP " + response.code() + " " + body));
                        return;
                    }
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (callBack != null) {
                                callBack.onSuccess(body);
                            }
                        }
                    });
                } catch (IOException e) {
                    fail(callBack, new ApiException(-1, String.valueOf(e.getMessage()), e));
                } finally {
                    response.close();
                }
            }
        });
    }

    protected static void fail(final SimpleCallBack<String> callBack, final ApiException e) {
        HttpLog.e(e.getMessage());
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onError(e);
                }
            }
        });
    }

    /**
     * Builds and sends the request on the main thread's next turn, so the base URL and params
     * that the host sets right after init apply to the requests init makes.
     */
    protected static void startOnMain(Runnable start) {
        new Handler(Looper.getMainLooper()).post(start);
    }

    /** Runs at once on the main thread, otherwise posts to it. */
    protected static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
