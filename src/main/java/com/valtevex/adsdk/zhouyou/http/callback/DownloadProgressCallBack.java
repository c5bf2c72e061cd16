package com.valtevex.adsdk.zhouyou.http.callback;

/** Progress and result of a download, delivered on the main thread. */
public abstract class DownloadProgressCallBack<T> extends CallBack<T> {
    public abstract void onStart();

    public abstract void update(long bytesRead, long contentLength, boolean done);

    public abstract void onComplete(String path);
}
