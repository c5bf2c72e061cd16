package com.valtevex.adsdk.modul;

import java.util.List;

/** Heartbeat sent when an ad screen closes: the user's motions and the impressions shown. */
public class HbData {
    private List<Motion> motion;
    private List<Impression> impression;

    public void setMotion(List<Motion> motion) {
        this.motion = motion;
    }

    public List<Impression> getImpression() {
        return impression;
    }

    public void setImpression(List<Impression> impression) {
        this.impression = impression;
    }
}
