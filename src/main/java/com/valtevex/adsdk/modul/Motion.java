package com.valtevex.adsdk.modul;

import java.io.Serializable;

/** A user motion on an ad screen: "slip" or "click", with its time in ms. */
public class Motion implements Serializable {
    private String type;
    private long time;

    public Motion() {
    }

    public Motion(String type, long time) {
        this.type = type;
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
