package com.valtevex.example;

import android.app.Activity;
import android.os.Bundle;

import com.valtevex.adsdk.zhouyou.http.EasyHttp;
import com.valtevex.sdk.AlgorSdk;

/**
 * The Unity game's part, as its Android activity plays it: starts the SDK, points it at the ad
 * server (the stand-in in stubs/ on this machine), prepares a placement and shows it.
 */
public class GameActivity extends Activity {
    public static String adServerUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlgorSdk.Init(this, "test_app", "test_secret");
        EasyHttp.getInstance().setBaseUrl(adServerUrl);
    }

    public void prepare(String pid) {
        AlgorSdk.PrepareAD(this, pid);
    }

    public boolean show(String pid) {
        return AlgorSdk.HasPreparedAD(this, pid) && AlgorSdk.ShowInterstitialAD(this, pid);
    }
}
