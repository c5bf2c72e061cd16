package com.valtevex.adsdk.zhouyou.http.callback;

import com.valtevex.adsdk.zhouyou.http.exception.ApiException;

/** Progress and result of a download, delivered on the main thread. */
public abstract class DownloadProgressCallBack<T> {
    public abstract void onStart();

    public abstract void update(long bytesRead, long contentLength, boolean done);

    public abstract void onComplete(String path);

    public abstract void onError(ApiException e);
}
