package com.ag.common.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Gson 的 JSON 转换
 */
public class JsonUtil {
    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromJson(String json, TypeToken<T> type) {
        return gson.fromJson(json, type.getType());
    }
}
