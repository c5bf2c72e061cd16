package com.valtevex.adsdk.modul;

/** A user motion on an ad screen: "slip" or "click", with its time in ms. */
public class Motion {
    private String type;
    private long time;

    public Motion(String type, long time) {
        this.type = type;
        this.time = time;
    }
}
