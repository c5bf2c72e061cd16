package com.valtevex.adsdk.zhouyou.http.callback;

import com.valtevex.adsdk.zhouyou.http.exception.ApiException;

/** What every request's callback has: its failure, delivered on the main thread. */
public abstract class CallBack<T> {
    public abstract void onError(ApiException e);
}
