/*
 * Thin wrappers over one shared Gson instance; GsonToList builds the List-of-type at runtime with
 * TypeToken.getParameterized, since a Class alone cannot carry the element type.
 */
package com.valtevex.adsdk.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class GsonUtil {
    private static final Gson GSON = new Gson();

    public static <T> T parseJsonWithGson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> GsonToList(String json, Class<T> type) {
        return (List<T>) GSON.fromJson(json, TypeToken.getParameterized(List.class, type).getType());
    }
}
