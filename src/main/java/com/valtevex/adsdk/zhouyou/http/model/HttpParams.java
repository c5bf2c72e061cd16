/*
 * Collects query parameters for EasyHttp.addCommonParams. A null key is dropped, and a repeated
 * key keeps its first position but takes the newest value.
 */
package com.valtevex.adsdk.zhouyou.http.model;

import java.util.LinkedHashMap;
import java.util.Map;

/** Query parameters, kept in insertion order; a null value is stored as "". */
public class HttpParams {
    private final Map<String, String> params = new LinkedHashMap<>();

    public void put(Map<String, String> map) {
        if (map == null) {
            return;
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    public void put(String key, String value) {
        if (key != null) {
            params.put(key, value == null ? "" : value);
        }
    }

    public Map<String, String> getParams() {
        // The live map, not a copy; changes after addCommonParams do not reach EasyHttp, which
        // copied the entries.
        return params;
    }
}
