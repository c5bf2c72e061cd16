package com.valtevex.adsdk.modul;

import java.io.Serializable;

/**
 * Play and click state of one creative in an impression.
 */
public class Creatives implements Serializable {
    private String cid;
    private String seq;
    private String start;
    private String end;
    private String progress;
    private String click;
    private String installClick;
    private String installed;
    private String failfill;
    private String auto;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getClick() {
        return click;
    }

    public void setClick(String click) {
        this.click = click;
    }

    public String getInstallClick() {
        return installClick;
    }

    public void setInstallClick(String installClick) {
        this.installClick = installClick;
    }

    public String getInstalled() {
        return installed;
    }

    public void setInstalled(String installed) {
        this.installed = installed;
    }

    public String getFailfill() {
        return failfill;
    }

    public void setFailfill(String failfill) {
        this.failfill = failfill;
    }

    public String getAuto() {
        return auto;
    }

    public void setAuto(String auto) {
        this.auto = auto;
    }
}
