/*
 * Bundles what an icon placement shows: the ordered creative list plus the cid, placement id,
 * call-to-action label, description, title and local video path. The tests check that the list
 * starts with the icon's own creative, followed by the ad it links to.
 */
package com.valtevex.sdk.bean;

import java.io.Serializable;
import java.util.List;

/** A prepared icon ad: the icon bean first, then its linked ad and the fill ads. */
public class IconAd implements Serializable {
    /**
     * Order matters: index 0 is the icon itself, and the linked ad comes right after it.
     */
    private List<AdResoucesBean> adResoucesBeans;
    private String cid;
    private String CTAText;
    private String des;
    private String title;
    private String videoLocalPath;
    private String pid;

    public List<AdResoucesBean> getAdResoucesBeans() {
        return adResoucesBeans;
    }

    public void setAdResoucesBeans(List<AdResoucesBean> adResoucesBeans) {
        this.adResoucesBeans = adResoucesBeans;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCTAText() {
        return CTAText;
    }

    public void setCTAText(String CTAText) {
        this.CTAText = CTAText;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideoLocalPath() {
        return videoLocalPath;
    }

    public void setVideoLocalPath(String videoLocalPath) {
        this.videoLocalPath = videoLocalPath;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }
}
