/*
 * Write-only record of one creative's state, with every value kept as text. AlgorPlayer sets start
 * to "true" on the first playing state, progress to the latest progress number, and end to "true"
 * on completion. Impression carries these records in its creatives list.
 */
package com.valtevex.adsdk.modul;

/** Play and click state of one creative in an impression. */
public class Creatives {
    private String cid;
    private String seq;
    private String start;
    private String end;
    /**
     * Decimal text of the latest progress value; for example, it is "100" after a play runs to
     * completion.
     */
    private String progress;
    private String click;
    private String installClick;
    private String installed;
    private String failfill;
    private String auto;

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public void setClick(String click) {
        this.click = click;
    }

    public void setInstallClick(String installClick) {
        this.installClick = installClick;
    }

    public void setInstalled(String installed) {
        this.installed = installed;
    }

    public void setFailfill(String failfill) {
        this.failfill = failfill;
    }

    public void setAuto(String auto) {
        this.auto = auto;
    }
}
