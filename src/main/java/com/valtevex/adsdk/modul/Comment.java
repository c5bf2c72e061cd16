package com.valtevex.adsdk.modul;

import java.io.Serializable;

/** A user comment on an ad. */
public class Comment implements Serializable {
    private String name;
    private String content;
    private String time;

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
