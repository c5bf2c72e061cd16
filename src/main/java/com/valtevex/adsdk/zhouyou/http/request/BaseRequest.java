package com.valtevex.adsdk.zhouyou.http.request;

import android.os.Handler;
import android.os.Looper;

import com.valtevex.adsdk.zhouyou.http.EasyHttp;
import com.valtevex.adsdk.zhouyou.http.callback.CallBack;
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
import okhttp3.RequestBody;
import okhttp3.Response;

/** What requests share: the URL (relative to the base URL), the query (common, then own params), the main thread. */
public abstract class BaseRequest<R extends BaseRequest<R>> {
    protected final String url;
    protected final Map<String, String> params = new LinkedHashMap<>();

    BaseRequest(String url) {
        this.url = url == null ? "" : url;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, String value) {
        params.put(key, value == null ? "" : value);
        return (R) this;
    }

    protected HttpUrl buildUrl() throws ApiException {
        HttpUrl httpUrl = HttpUrl.parse(url);
        HttpUrl base = HttpUrl.parse(EasyHttp.getInstance().getBaseUrl());
        if (httpUrl == null && base != null) {
            httpUrl = base.resolve(url);
        }
        if (httpUrl == null) {
            throw new ApiException("bad url: " + url);
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        Map<String, String> query = EasyHttp.getInstance().getCommonParams();
        query.putAll(params);
        for (Map.Entry<String, String> entry : query.entrySet()) {
            builder.setQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }

    /** The POST body; null: a GET. */
    protected RequestBody body() {
        return null;
    }

    public void execute(final SimpleCallBack<String> callBack) {
        startOnMain(new Runnable() {
            @Override
            public void run() {
                RequestBody body = body();
                try {
                    String method = body == null ? "GET" : "POST";
                    enqueue(new Request.Builder().url(buildUrl()).method(method, body).build(), callBack);
                } catch (ApiException e) {
                    fail(callBack, e);
                }
            }
        });
    }

    /** Sends the request and hands the body (2xx) or the failure to the callback. */
    protected void enqueue(Request request, final SimpleCallBack<String> callBack) {
        HttpLog.d(request.method() + " " + request.url());
        send(request, callBack, new ResponseHandler() {
            @Override
            public void handle(Call call, Response response) throws IOException {
                final String body = response.body() == null ? "" : response.body().string();
                HttpLog.d(response.code() + " " + call.request().url());
                if (!response.isSuccessful()) {
                    fail(callBack, new ApiException("HTTP " + response.code() + " " + body));
                    return;
                }
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onSuccess(body);
                    }
                });
            }
        });
    }

    /** What a request does with its response, which send closes afterwards. */
    protected interface ResponseHandler {
        void handle(Call call, Response response) throws IOException;
    }

    /** Sends the request on OkHttp's threads; an IO failure, also while handling the response, goes to the callback. */
    protected static void send(Request request, final CallBack<?> callBack, final ResponseHandler handler) {
        EasyHttp.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callBack, new ApiException(String.valueOf(e.getMessage()), e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    handler.handle(call, response);
                } catch (IOException e) {
                    fail(callBack, new ApiException(String.valueOf(e.getMessage()), e));
                } finally {
                    response.close();
                }
            }
        });
    }

    protected static void fail(final CallBack<?> callBack, final ApiException e) {
        HttpLog.e(e.getMessage());
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callBack.onError(e);
            }
        });
    }

    /** Sends on the main thread's next turn, so the base URL and params set right after init apply to init's requests. */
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
