/*
 * Read-only entry holding a game's display name, icon, description, install URL and tracking URL;
 * the class has getters only and no constructor.
 */
package com.valtevex.adsdk.modul;

/** A game of the shortcut's game list. */
public class Game {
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

    public String getDes() {
        return des;
    }

    public String getInstallURL() {
        return installURL;
    }

    public String getTrackingURL() {
        return trackingURL;
    }
}
