/*
 * Groups the Creatives records of one placement id under an impression group id. getCreatives
 * returns the stored list itself, so callers that add to it or change it are changing this
 * impression.
 */
package com.valtevex.adsdk.modul;

import java.util.List;

/** The creatives shown in one placement during one screen (impression group). */
public class Impression {
    private String pid;
    private String impressionGroupID;
    private List<Creatives> creatives;

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setImpressionGroupID(String impressionGroupID) {
        this.impressionGroupID = impressionGroupID;
    }

    public List<Creatives> getCreatives() {
        return creatives;
    }

    public void setCreatives(List<Creatives> creatives) {
        this.creatives = creatives;
    }
}
