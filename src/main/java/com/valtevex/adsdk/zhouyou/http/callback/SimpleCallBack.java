package com.valtevex.adsdk.zhouyou.http.callback;

/** Result of a GET or POST, delivered on the main thread. */
public abstract class SimpleCallBack<T> extends CallBack<T> {
    public abstract void onSuccess(T t);
}
