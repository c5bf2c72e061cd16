/*
 * Checks that a prepared interstitial on placement 1001 is shown and starts VideoADActivity.
 */
package com.valtevex;

import static org.junit.Assert.assertTrue;

import com.valtevex.adsdk.ui.VideoADActivity;
import com.valtevex.sdk.AlgorSdk;

import org.junit.Test;

public class SmokeTest extends SdkTest {
    @Test
    public void showsPreparedInterstitial() {
        prepared("1001");
        assertTrue(AlgorSdk.ShowInterstitialAD(game, "1001"));
        started(VideoADActivity.class);
    }
}
