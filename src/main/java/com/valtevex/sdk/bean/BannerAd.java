/*
 * Carries one prepared banner creative together with its cid, placement id and local video path.
 * getPreparedBannerAD hands it to the game, and installBannerAd reports its cid and pid to the
 * server.
 */
package com.valtevex.sdk.bean;

import java.io.Serializable;

/** A prepared banner ad. */
public class BannerAd implements Serializable {
    /**
     * A single creative, despite the plural name.
     */
    private AdResoucesBean adResoucesBeans;
    private String cid;
    private String pid;
    private String videoLocalPath;

    public AdResoucesBean getAdResoucesBeans() {
        return adResoucesBeans;
    }

    public void setAdResoucesBeans(AdResoucesBean adResoucesBeans) {
        this.adResoucesBeans = adResoucesBeans;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getVideoLocalPath() {
        return videoLocalPath;
    }

    public void setVideoLocalPath(String videoLocalPath) {
        this.videoLocalPath = videoLocalPath;
    }
}
