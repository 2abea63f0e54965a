package com.weldaza.fma.server.api.json.factories;

import com.weldaza.fma.model.GetBalanceResponse;
import com.weldaza.fma.model.PKVEntity;

import org.json.JSONObject;

/**
 * Builds a customer's rewards account: the envelope's status (see
 * {@link PKVGenericResponseFactory}) and the {@code entity} object. Each entity field is set only
 * when its key is present and not JSON null.
 */
public class GetPKVBalanceFactory implements ModelFactory<GetBalanceResponse> {

    private static final String ENTITY_JSON_FIELD = "entity";

    private static final String BALANCE_JSON_FIELD = "balance";

    private static final String FIRST_NAME_JSON_FIELD = "first_name";

    private static final String LAST_NAME_JSON_FIELD = "last_name";

    private static final String EMAIL_JSON_FIELD = "email";

    private static final String ACTIVE_JSON_FIELD = "active";

    private static GetPKVBalanceFactory factory = new GetPKVBalanceFactory();

    public static GetPKVBalanceFactory getFactory() {
        return factory;
    }

    /**
     * Never returns null. The response is a success only when the status is {@code SUCCESS} and
     * an entity came with it, since callers read the entity of every success.
     */
    @Override
    public GetBalanceResponse create(JSONObject jsonObject) {
        GetBalanceResponse response = new GetBalanceResponse();

        if (jsonObject != null) {
            // optJSONObject gives null when the key is missing or holds anything but an object,
            // such as a string.
            JSONObject entityJSONObj = jsonObject.optJSONObject(ENTITY_JSON_FIELD);
            if (entityJSONObj != null) {
                response.setEntity(createEntity(entityJSONObj));
            }
            // The entity is set first so this check sees it. A SUCCESS status without an entity is
            // reported as no success.
            response.setSuccess(PKVGenericResponseFactory.isSuccess(jsonObject)
                    && response.getEntity() != null);
        }
        return response;
    }

    private PKVEntity createEntity(JSONObject jsonObject) {
        PKVEntity entity = new PKVEntity();
        // isNull covers a missing key and JSON null, so those fields keep the PKVEntity defaults.
        // A non-numeric balance reads as 0.
        if (!jsonObject.isNull(BALANCE_JSON_FIELD)) {
            entity.setBalance(jsonObject.optInt(BALANCE_JSON_FIELD));
        }
        if (!jsonObject.isNull(FIRST_NAME_JSON_FIELD)) {
            entity.setFirstName(jsonObject.optString(FIRST_NAME_JSON_FIELD));
        }
        if (!jsonObject.isNull(LAST_NAME_JSON_FIELD)) {
            entity.setLastName(jsonObject.optString(LAST_NAME_JSON_FIELD));
        }
        if (!jsonObject.isNull(EMAIL_JSON_FIELD)) {
            entity.setEmail(jsonObject.optString(EMAIL_JSON_FIELD));
        }
        if (!jsonObject.isNull(ACTIVE_JSON_FIELD)) {
            // optBoolean also accepts the strings "true" and "false", case ignored; any other
            // value reads as false.
            entity.setActive(jsonObject.optBoolean(ACTIVE_JSON_FIELD));
        }
        return entity;
    }
}
