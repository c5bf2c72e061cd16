/*
 * Pairs a placement (Adsense) with the listener to be told about its preparation; both fields
 * start null and are set through the setters.
 */
package com.valtevex.adsdk.modul;

import com.valtevex.sdk.AdPrepareListener;
import com.valtevex.sdk.bean.Adsense;

/** A queued prepare request for one placement. */
public class PrepareTask {
    private Adsense adsense;
    private AdPrepareListener listener;

    public Adsense getAdsense() {
        return adsense;
    }

    public void setAdsense(Adsense adsense) {
        this.adsense = adsense;
    }

    public AdPrepareListener getListener() {
        return listener;
    }

    public void setListener(AdPrepareListener listener) {
        this.listener = listener;
    }
}
