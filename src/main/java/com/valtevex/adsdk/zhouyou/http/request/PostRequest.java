package com.valtevex.adsdk.zhouyou.http.request;

import com.valtevex.adsdk.zhouyou.http.callback.SimpleCallBack;
import com.valtevex.adsdk.zhouyou.http.exception.ApiException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * POST with the params in the query and an optional JSON body.
 */
public class PostRequest extends BaseRequest<PostRequest> {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private String json;

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest upJson(String json) {
        this.json = json;
        return this;
    }

    public void execute(final SimpleCallBack<String> callBack) {
        startOnMain(new Runnable() {
            @Override
            public void run() {
                try {
                    RequestBody body = json == null
                            ? RequestBody.create(null, new byte[0])
                            : RequestBody.create(JSON, json);
                    enqueue(new Request.Builder().url(buildUrl()).post(body).build(), callBack);
                } catch (ApiException e) {
                    fail(callBack, e);
                }
            }
        });
    }
}
