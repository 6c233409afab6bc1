/*
 * Converts objects to and from JSON through one shared Gson instance. The two readers return null
 * for a null or whitespace-only string instead of handing it to Gson.
 */
package com.dratavia.commonlib.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class GsonUtils {
    private static final Gson GSON = new Gson();

    private GsonUtils() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /** Null for a null or blank json. */
    public static <T> T fromJson2(String json, Class<T> cls) {
        return isBlank(json) ? null : GSON.fromJson(json, cls);
    }

    /** Null for a null or blank json. */
    public static <T> List<T> fromJsonArray(String json, Class<T> cls) {
        // TypeToken.getParameterized builds the runtime type List<cls>, so Gson creates elements
        // of cls instead of generic maps.
        return isBlank(json) ? null : GSON.<List<T>>fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
    }

    private static boolean isBlank(String json) {
        // trim makes input such as a few spaces count as blank, the same as null.
        return json == null || json.trim().isEmpty();
    }
}
