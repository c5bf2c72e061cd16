package com.valtevex.iconad;

import android.content.Context;

import com.valtevex.adsdk.DataManager;
import com.valtevex.sdk.bean.Adsense;

/** Looks placements up in the configuration the server sent (/start). */
public class AdIconAPI {

    /** The placement with this id, or null (no configuration yet, or no such placement). */
    public static Adsense getPlacementByID(Context context, String pid) {
        if (DataManager.configBean == null || DataManager.configBean.getPlacements() == null || pid == null) {
            return null;
        }
        for (Adsense adsense : DataManager.configBean.getPlacements()) {
            if (pid.equals(adsense.getPlacement_id())) {
                return adsense;
            }
        }
        return null;
    }
}
