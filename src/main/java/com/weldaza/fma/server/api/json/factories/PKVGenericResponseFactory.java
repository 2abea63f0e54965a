package com.weldaza.fma.server.api.json.factories;

import com.weldaza.fma.model.PKVErrorCode;
import com.weldaza.fma.model.PKVGenericResponse;
import com.weldaza.fma.util.JsonUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * Builds the outcome of a rewards-server action. Every rewards response carries the same
 * envelope, which the other rewards factories read through this class:
 * <ul>
 * <li>{@code status}: {@code "SUCCESS"} or {@code "FAILURE"} (case ignored); any other value or
 * none is neither;</li>
 * <li>{@code errors}: on failure, an array of {@code {"code": ..., "message": ...}}, the main
 * error first.</li>
 * </ul>
 */
public class PKVGenericResponseFactory implements ModelFactory<PKVGenericResponse> {

    private static final String STATUS_JSON_FIELD = "status";

    private static final String STATUS_SUCCESS = "SUCCESS";

    private static final String STATUS_FAILURE = "FAILURE";

    private static final String ERRORS_JSON_FIELD = "errors";

    private static final String ERROR_CODE_JSON_FIELD = "code";

    private static final String ERROR_MESSAGE_JSON_FIELD = "message";

    private static PKVGenericResponseFactory factory = new PKVGenericResponseFactory();

    private static final ModelFactory<PKVErrorCode> errorCodeFactory = new ModelFactory<PKVErrorCode>() {
        @Override
        public PKVErrorCode create(JSONObject jsonObject) {
            // Code and message are each null when their key is missing or JSON null.
            return new PKVErrorCode(JsonUtil.optString(jsonObject, ERROR_CODE_JSON_FIELD),
                    JsonUtil.optString(jsonObject, ERROR_MESSAGE_JSON_FIELD));
        }
    };

    public static PKVGenericResponseFactory getFactory() {
        return factory;
    }

    @Override
    public PKVGenericResponse create(JSONObject jsonObject) {
        PKVGenericResponse response = new PKVGenericResponse();
        fill(jsonObject, response);
        return response;
    }

    /**
     * Sets success, failure and errors of a response from the envelope.
     */
    static void fill(JSONObject jsonObject, PKVGenericResponse response) {
        // A status other than SUCCESS or FAILURE, or no status, leaves both flags false. A single
        // status can never set both.
        response.setSuccess(isSuccess(jsonObject));
        response.setFailure(hasStatus(jsonObject, STATUS_FAILURE));
        response.setErrors(createErrors(jsonObject));
    }

    /**
     * @return true when the envelope's status is {@code SUCCESS}
     */
    static boolean isSuccess(JSONObject jsonObject) {
        return hasStatus(jsonObject, STATUS_SUCCESS);
    }

    private static boolean hasStatus(JSONObject jsonObject, String status) {
        String value = JsonUtil.optString(jsonObject, STATUS_JSON_FIELD);
        // The value is trimmed and case is ignored, so " success " counts as SUCCESS.
        return value != null && status.equalsIgnoreCase(value.trim());
    }

    private static List<PKVErrorCode> createErrors(JSONObject jsonObject) {
        // A null object is read as one without errors, instead of failing here.
        Object errors = (jsonObject != null) ? jsonObject.opt(ERRORS_JSON_FIELD) : null;
        return JsonUtil.optModelObjectList(errors, errorCodeFactory);
    }
}
