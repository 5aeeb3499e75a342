package com.rentarix.fxyyapp.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rentarix.fxyyapp.bean.ConsultInfo;

/**
 * Reads the server's JSON replies: {"error":"reason"} on failure, else {"result":"1", ...}.
 */
public class SCParser {

    private static JSONObject parse(String json) {
        try {
            // Malformed text gives null instead of an exception, so callers only test for null.
            return JSON.parseObject(json);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The error text of the reply, or null when it has none; text that is no JSON object counts as
     * an error.
     */
    public static String parseErrorCode(String json) {
        JSONObject obj = parse(json);
        if (obj == null) {
            // A reply that cannot be parsed is reported as an error, the same way a server error
            // is.
            return "数据解析异常";
        }
        // Returns null when the object has no "error" key. Any "error" value counts as failure.
        return obj.getString("error");
    }

    public static String parseBodyResult(String json) {
        JSONObject obj = parse(json);
        return obj == null ? null : obj.getString("result");
    }

    /**
     * The reply's "user", or null.
     */
    public static ConsultInfo parseUserInfo(String json) {
        JSONObject obj = parse(json);
        // An absent "user" gives null, so callers must check the result before using it.
        if (obj == null || obj.getJSONObject("user") == null) {
            return null;
        }
        return obj.getObject("user", ConsultInfo.class);
    }

    /**
     * Returns the same result as parseUserInfo.
     */
    public static ConsultInfo parserOtherInfo(String json) {
        return parseUserInfo(json);
    }
}
