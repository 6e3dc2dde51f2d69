/*
 * Wraps Gson for generic parsing and serialising, and tests whether a JSON body is an error
 * response with status code 401.
 */
package com.common;

import com.google.gson.Gson;
import com.model.response.ErrorResponse;

import java.lang.reflect.Type;

public class JsonUtils {
    public static <T> T fromJson2(Type classOfT, String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, classOfT);
    }

    public static String toJson2(Object object) {
        Gson gson = new Gson();
        return gson.toJson(object);
    }

    public static boolean isUnauthorized(String json) {
        boolean isUnauthorized = false;
        try {
            ErrorResponse errorResponse = fromJson2(ErrorResponse.class, json);
            if (errorResponse != null && errorResponse.getError() != null) {
                // Unparseable JSON, a null result, a missing error or any other code all leave the
                // result false.
                if (errorResponse.getError().getStatusCode() == 401) {
                    isUnauthorized = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isUnauthorized;
    }
}
