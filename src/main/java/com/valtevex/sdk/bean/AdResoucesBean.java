/*
 * Holds one ad creative as a LitePal row (DataSupport), so each field is a column that can be
 * queried by cid or bulk-updated, as the tests do with "cid = ?" and "playTime". The creative also
 * travels between components as a Serializable object, for example as an Intent extra. Download
 * and playback code writes the mutable fields: state, local path, video size, play counts and like
 * state. The identity and content fields (cid, file, adType, orientation, assistant_, ctabanner)
 * have only getters, so they are filled when the row is parsed from JSON or loaded from the
 * database.
 */
package com.valtevex.sdk.bean;

import org.litepal.crud.DataSupport;

import java.io.Serializable;

/**
 * One ad creative, stored as a database row. time is when it was stored, resouceState 1 means its
 * file is downloaded, assistant_ holds the comma-separated cids of the ads an icon links to.
 */
public class AdResoucesBean extends DataSupport implements Serializable {
    /**
     * Creative id, the key the tests use to look a row up.
     */
    private String cid;
    /**
     * URL of the creative's file. The download manager maps it to a local path and a decoded
     * bitmap.
     */
    private String file;
    /**
     * Type string. The tests give the ads of a placement the same string as that placement's
     * placement_type.
     */
    private String adType;
    private String orientation;
    private String assistant_;
    private long time;
    private int resouceState;
    private int downLevel;
    /**
     * Pixel size of the video. It stays 0 for an image creative even after that creative is
     * downloaded.
     */
    private int videoHeight;
    private int videoWidth;
    private String localPath;
    /**
     * Play count. Setting it to 1 with updateAll marks a row as already played, which the strict
     * prepared check reacts to.
     */
    private int playTime;
    private long lastPlayTime;
    private int apkstate;
    private int likesize;
    private int commentsize;
    private boolean like;
    private String iid;
    private int playOrder;
    /**
     * Nested call-to-action data parsed from the ad JSON, not set through any method here.
     */
    private Ctabanner ctabanner;

    public String getCid() {
        return cid;
    }

    public String getFile() {
        return file;
    }

    public String getAdType() {
        return adType;
    }

    public String getOrientation() {
        return orientation;
    }

    public String getAssistant_() {
        return assistant_;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getResouceState() {
        return resouceState;
    }

    public void setResouceState(int resouceState) {
        this.resouceState = resouceState;
    }

    public int getDownLevel() {
        return downLevel;
    }

    public void setDownLevel(int downLevel) {
        this.downLevel = downLevel;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public long getLastPlayTime() {
        return lastPlayTime;
    }

    public void setLastPlayTime(long lastPlayTime) {
        this.lastPlayTime = lastPlayTime;
    }

    public int getApkstate() {
        return apkstate;
    }

    public void setApkstate(int apkstate) {
        this.apkstate = apkstate;
    }

    public int getLikesize() {
        return likesize;
    }

    public void setLikesize(int likesize) {
        this.likesize = likesize;
    }

    public int getCommentsize() {
        return commentsize;
    }

    public boolean isLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public String getIid() {
        return iid;
    }

    public void setIid(String iid) {
        this.iid = iid;
    }

    public int getPlayOrder() {
        return playOrder;
    }

    public void setPlayOrder(int playOrder) {
        this.playOrder = playOrder;
    }

    public Ctabanner getCtabanner() {
        return ctabanner;
    }

    /**
     * Store-card content for the ad: title, text, icon, button label, rating, and the install and
     * tracking URLs. The web game screen loads the install URL for one ad and the tracking URL for
     * another.
     */
    public static class Ctabanner implements Serializable {
        private String title;
        private String description;
        private String icon;
        private String cta;
        private String installURL;
        private String trackingURL;
        private float rating;

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getIcon() {
            return icon;
        }

        public String getCta() {
            return cta;
        }

        public String getInstallURL() {
            return installURL;
        }

        public String getTrackingURL() {
            return trackingURL;
        }

        public float getRating() {
            return rating;
        }
    }

    @Override
    public String toString() {
        // Prints only the fields useful when tracing downloads and plays. The other fields are
        // left out to keep log lines short.
        return "AdResoucesBean{cid=" + cid + ", adType=" + adType + ", file=" + file + ", resouceState=" + resouceState
                + ", playTime=" + playTime + "}";
    }
}
