package com.weldaza.fma.server.api.json.factories;

import com.weldaza.fma.model.PKVGetPerksResponse;
import com.weldaza.fma.model.Perk;
import com.weldaza.fma.util.JsonUtil;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Builds a business's perks: the envelope's status (see {@link PKVGenericResponseFactory}) and
 * the {@code perks} array. Each perk field is set only when its key is present and not JSON null.
 */
public class GetPerksFactory implements ModelFactory<PKVGetPerksResponse> {

    private static final String PERKS_JSON_FIELD = "perks";

    private static final String PERK_ID_JSON_FIELD = "perk_id";

    private static final String TITLE_JSON_FIELD = "title";

    private static final String TYPE_JSON_FIELD = "type";

    private static final String POINTS_JSON_FIELD = "points";

    private static GetPerksFactory factory = new GetPerksFactory();

    private static final ModelFactory<Perk> perkFactory = new ModelFactory<Perk>() {
        @Override
        public Perk create(JSONObject jsonObject) {
            Perk perk = new Perk();
            if (!jsonObject.isNull(PERK_ID_JSON_FIELD)) {
                // optLong reads a non-numeric id as 0.
                perk.setId(jsonObject.optLong(PERK_ID_JSON_FIELD));
            }
            if (!jsonObject.isNull(TITLE_JSON_FIELD)) {
                perk.setTitle(jsonObject.optString(TITLE_JSON_FIELD));
            }
            // Locale.US below makes the upper-casing the same on every device, whatever its
            // default locale.
            if (!jsonObject.isNull(TYPE_JSON_FIELD)) {
                // The app compares types with the upper-case EARN and REDEEM.
                perk.setType(jsonObject.optString(TYPE_JSON_FIELD).toUpperCase(Locale.US));
            }
            if (!jsonObject.isNull(POINTS_JSON_FIELD)) {
                // A non-numeric points value reads as 0.
                perk.setPoints(jsonObject.optInt(POINTS_JSON_FIELD));
            }
            return perk;
        }
    };

    public static GetPerksFactory getFactory() {
        return factory;
    }

    /**
     * Never returns null; without perks the list is empty.
     */
    @Override
    public PKVGetPerksResponse create(JSONObject jsonObject) {
        PKVGetPerksResponse response = new PKVGetPerksResponse();

        if (jsonObject != null) {
            // Status and perks are read independently, so a failed response can still carry perks.
            response.setSuccess(PKVGenericResponseFactory.isSuccess(jsonObject));
            response.setPerks(JsonUtil.optModelObjectList(jsonObject.opt(PERKS_JSON_FIELD),
                    perkFactory));
        }
        return response;
    }
}
