package com.valtevex.adsdk.zhouyou.http.request;

import com.valtevex.adsdk.zhouyou.http.callback.SimpleCallBack;
import com.valtevex.adsdk.zhouyou.http.exception.ApiException;

import okhttp3.Request;

public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(String url) {
        super(url);
    }

    public void execute(final SimpleCallBack<String> callBack) {
        startOnMain(new Runnable() {
            @Override
            public void run() {
                try {
                    enqueue(new Request.Builder().url(buildUrl()).get().build(), callBack);
                } catch (ApiException e) {
                    fail(callBack, e);
                }
            }
        });
    }
}
