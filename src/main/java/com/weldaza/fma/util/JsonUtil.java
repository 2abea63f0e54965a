package com.weldaza.fma.util;

import android.util.Log;

import com.weldaza.fma.constants.ErrorConstants;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.server.api.json.factories.ModelFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helpers shared by the JSON request tasks and the JSON factories.
 * <p>
 * <b>Error frames.</b> The app's JSON server reports a failure with a top-level {@code error}
 * member, either an object or a bare message:
 * <pre>
 * {"error": {"code": "GymNotFound", "message": "No gym with id 42"}}
 * {"error": "No gym with id 42"}
 * </pre>
 * {@link #throwExceptionIfError(Object)} turns such a frame into an {@link ApplicationException}.
 * The rewards server reports its failures differently, with a {@code status} member and an
 * {@code errors} array ({@code {"status": "FAILURE", "errors": [{"code": ..., "message": ...}]}});
 * those frames carry no {@code error} member, so they pass the check and reach the rewards
 * factories, whose responses expose them through {@code isFailure()} and {@code getErrors()}.
 */
public class JsonUtil {

    private static final String TAG = JsonUtil.class.getSimpleName();

    /**
     * Member of the JSON server's error frame.
     */
    private static final String ERROR_JSON_FIELD = "error";

    private static final String ERROR_CODE_JSON_FIELD = "code";

    private static final String ERROR_MESSAGE_JSON_FIELD = "message";

    /**
     * Throws an {@link ApplicationException} when the frame is the JSON server's error frame, that
     * is an object with a non-null {@code error} member, or when there is no frame at all. Arrays
     * and every other object pass.
     *
     * @param frame the parsed response, a {@link JSONObject} or a {@link JSONArray}
     * @throws ApplicationException whose error code is {@code "FMA." + code} and whose error
     *             message is the server's message
     */
    public static void throwExceptionIfError(Object frame) throws ApplicationException {
        // A missing response counts as a server failure, not as success.
        if (frame == null) {
            throw new ApplicationException("Empty JSON response",
                    ErrorConstants.APP_UNEXPECTED_SERVER_RESPONSE_ERROR_CODE,
                    ErrorConstants.UNEXPECTED_SERVER_RESPONSE_MESSAGE);
        }
        // Only an object can be an error frame, so arrays pass.
        if (!(frame instanceof JSONObject)) {
            return;
        }

        JSONObject jsonObject = (JSONObject) frame;
        // isNull is true for a missing member and for JSON null, so {"error": null} passes.
        if (jsonObject.isNull(ERROR_JSON_FIELD)) {
            return;
        }

        String code = null;
        String message;
        // Null when error is not an object; a bare message, or any other value such as a number,
        // is then read as its string form.
        JSONObject errorObject = jsonObject.optJSONObject(ERROR_JSON_FIELD);
        if (errorObject != null) {
            code = optString(errorObject, ERROR_CODE_JSON_FIELD);
            message = optString(errorObject, ERROR_MESSAGE_JSON_FIELD);
        } else {
            message = jsonObject.optString(ERROR_JSON_FIELD);
        }
        // An error object without a message, or with an empty one, gets the generic message.
        if (message == null || message.length() == 0) {
            message = ErrorConstants.UNEXPECTED_SERVER_RESPONSE_MESSAGE;
        }
        // Only the object form carries a code: "GymNotFound" gives "FMA.GymNotFound"; the bare
        // form gets the unexpected-response code.
        String errorCode = (code != null)
                ? ErrorConstants.APP_ERROR_CODE_PREFIX + code
                : ErrorConstants.APP_UNEXPECTED_SERVER_RESPONSE_ERROR_CODE;

        Log.w(TAG, "Error frame: " + jsonObject);
        throw new ApplicationException("Error in JSON response: " + message, errorCode, message);
    }

    /**
     * Reads a boolean member.
     *
     * @return the value ({@code true}/{@code false} or the strings "true"/"false"), or null when
     *         the member is missing or JSON null
     */
    public static Boolean optBoolean(JSONObject jsonObject, String name) {
        if (jsonObject == null || jsonObject.isNull(name)) {
            return null;
        }
        // org.json gives false for anything but a boolean or "true"/"false", so 1 or "yes" reads
        // as false, not null.
        return jsonObject.optBoolean(name);
    }

    /**
     * Reads a boolean member, or returns the fallback when it is missing, JSON null or not a
     * boolean.
     */
    public static boolean optBoolean(JSONObject jsonObject, String name, boolean fallback) {
        if (jsonObject == null || jsonObject.isNull(name)) {
            return fallback;
        }
        return jsonObject.optBoolean(name, fallback);
    }

    /**
     * Reads a string member.
     *
     * @return the value as a string, or null when the member is missing or JSON null
     */
    public static String optString(JSONObject jsonObject, String name) {
        if (jsonObject == null || jsonObject.isNull(name)) {
            return null;
        }
        // Other types come back as text: 42 gives "42", an object its JSON form.
        return jsonObject.optString(name);
    }

    /**
     * Reads an integer member (a number or a numeric string).
     *
     * @return the value, or null when the member is missing, JSON null or not a number
     */
    public static Integer optInteger(JSONObject jsonObject, String name) {
        if (jsonObject == null || jsonObject.isNull(name)) {
            return null;
        }
        Object value = jsonObject.opt(name);
        if (value instanceof Number) {
            // intValue() drops fractions, so 3.9 gives 3.
            return ((Number) value).intValue();
        }
        try {
            // " 12 " parses after trimming; "3.5" or non-numeric text gives null.
            return Integer.valueOf(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Reads a list of integers given either as a JSON array or as a comma-separated string.
     * Entries that are not numbers are skipped.
     *
     * @return the list, or null when the member is missing or JSON null
     */
    public static List<Integer> optIntegerList(JSONObject jsonObject, String name) {
        String[] values = optStringArray(jsonObject, name);
        if (values == null) {
            return null;
        }
        List<Integer> list = new ArrayList<Integer>(values.length);
        for (String value : values) {
            try {
                // Values are already trimmed; one beyond int range fails and is skipped like any
                // non-number, so "1, x ,3" gives [1, 3].
                list.add(Integer.valueOf(value));
            } catch (NumberFormatException e) {
                Log.w(TAG, "Not an integer in " + name + ": " + value);
            }
        }
        return list;
    }

    /**
     * Reads a list of strings given either as a JSON array or as a comma-separated string. Values
     * are trimmed and empty values are skipped.
     *
     * @return the values, or null when the member is missing or JSON null
     */
    public static String[] optStringArray(JSONObject jsonObject, String name) {
        if (jsonObject == null || jsonObject.isNull(name)) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        JSONArray jsonArray = jsonObject.optJSONArray(name);
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // JSON null entries are skipped; numbers come back as text, 7 as "7".
                if (!jsonArray.isNull(i)) {
                    addTrimmed(list, jsonArray.optString(i));
                }
            }
        } else {
            // A plain string is split on commas: "a, ,b" gives [a, b], and "" gives an empty
            // array, not null.
            for (String value : jsonObject.optString(name).split(",")) {
                addTrimmed(list, value);
            }
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * Builds a list of models from a JSON array, one model per array entry that is an object;
     * other entries are skipped. A single JSON object gives a list of one model.
     *
     * @param jsonArray a {@link JSONArray}, a {@link JSONObject}, or null
     * @param factory builds each model
     * @return a new {@link ArrayList}, empty (never null) for null or any other input
     */
    public static <T> List<T> optModelObjectList(Object jsonArray, ModelFactory<T> factory) {
        ArrayList<T> list = new ArrayList<T>();
        if (jsonArray instanceof JSONArray) {
            JSONArray array = (JSONArray) jsonArray;
            for (int i = 0; i < array.length(); i++) {
                // Entries that are not objects give null here and are skipped.
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    // Null models from the factory are left out too, so the list can be shorter
                    // than the array.
                    addModel(list, factory.create(item));
                }
            }
        } else if (jsonArray instanceof JSONObject) {
            addModel(list, factory.create((JSONObject) jsonArray));
        }
        return list;
    }

    private static <T> void addModel(List<T> list, T model) {
        if (model != null) {
            list.add(model);
        }
    }

    private static void addTrimmed(List<String> list, String value) {
        String trimmed = value.trim();
        if (trimmed.length() > 0) {
            list.add(trimmed);
        }
    }
}
