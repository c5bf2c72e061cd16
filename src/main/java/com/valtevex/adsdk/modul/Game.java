package com.valtevex.adsdk.modul;

import java.io.Serializable;

/** A game of the shortcut's game list. */
public class Game implements Serializable {
    private String name;
    private String icon;
    private String des;
    private String installURL;
    private String trackingURL;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getInstallURL() {
        return installURL;
    }

    public void setInstallURL(String installURL) {
        this.installURL = installURL;
    }

    public String getTrackingURL() {
        return trackingURL;
    }
}
