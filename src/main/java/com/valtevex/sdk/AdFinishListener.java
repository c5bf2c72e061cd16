package com.valtevex.sdk;

/** Told when an ad screen closes. */
public interface AdFinishListener {
    void onFinish(boolean finish);
}
