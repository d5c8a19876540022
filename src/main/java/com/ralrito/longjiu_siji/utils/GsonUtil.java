/*
 * Parses server JSON with one shared Gson, either into a key-sorted map for reading status and
 * result, or into a UserModel.
 */
package com.ralrito.longjiu_siji.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralrito.longjiu_siji.model.UserModel;

import java.util.TreeMap;

public class GsonUtil {
    private static final Gson GSON = new Gson();

    public static TreeMap<String, Object> jsonToTreeMap(String json) {
        // The anonymous TypeToken keeps the generic type. Gson reads JSON numbers stored as Object
        // as Double, so "status":200 comes back as 200.0.
        return GSON.fromJson(json, new TypeToken<TreeMap<String, Object>>() {
        }.getType());
    }

    public static UserModel jsonToUserBean(String json) {
        // Keys with no matching field are ignored, and missing keys leave fields null.
        return GSON.fromJson(json, UserModel.class);
    }
}
