package com.valtevex.adsdk.modul;

import com.valtevex.sdk.bean.Adsense;

import java.util.List;

/** The app's configuration from /start: its placements. */
public class ConfigBean {
    private List<Adsense> placements;

    public List<Adsense> getPlacements() {
        return placements;
    }
}
