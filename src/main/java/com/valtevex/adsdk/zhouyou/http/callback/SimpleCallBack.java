package com.valtevex.adsdk.zhouyou.http.callback;

import com.valtevex.adsdk.zhouyou.http.exception.ApiException;

/** Result of a GET or POST, delivered on the main thread. */
public abstract class SimpleCallBack<T> {
    public abstract void onError(ApiException e);

    public abstract void onSuccess(T t);
}
