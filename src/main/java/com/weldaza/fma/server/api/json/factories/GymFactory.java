package com.weldaza.fma.server.api.json.factories;

import com.weldaza.fma.model.Gym;
import com.weldaza.fma.util.JsonUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * Builds the gyms of the all-gym response. Each field is set only when its key is present and not
 * JSON null.
 */
public class GymFactory implements ModelFactory<Gym> {

    private static final String GYMS_JSON_FIELD = "gyms";

    private static final String ID_JSON_FIELD = "id";

    private static final String NAME_JSON_FIELD = "name";

    private static final String STUDIO_JSON_FIELD = "studio";

    private static final String STUDIO_ID_JSON_FIELD = "studio_id";

    private static final String LOCATION_ID_JSON_FIELD = "location_id";

    private static final String COUNTRY_JSON_FIELD = "country";

    private static final String STATE_JSON_FIELD = "state";

    private static GymFactory factory = new GymFactory();

    public static GymFactory getFactory() {
        return factory;
    }

    @Override
    public Gym create(JSONObject jsonObject) {
        // Unlike the response factories, a null object gives a null gym rather than an empty one.
        Gym gym = null;

        if (jsonObject != null) {
            gym = new Gym();
            if (!jsonObject.isNull(ID_JSON_FIELD)) {
                // Numeric ids are kept as their text, since the gym id is a string everywhere.
                gym.setId(jsonObject.optString(ID_JSON_FIELD));
            }
            if (!jsonObject.isNull(NAME_JSON_FIELD)) {
                gym.setName(jsonObject.optString(NAME_JSON_FIELD));
            }
            if (!jsonObject.isNull(STUDIO_JSON_FIELD)) {
                gym.setStudio(jsonObject.optString(STUDIO_JSON_FIELD));
            }
            // optInteger gives null for a missing or JSON null key, so an absent id stays null
            // rather than becoming 0.
            gym.setStudioID(JsonUtil.optInteger(jsonObject, STUDIO_ID_JSON_FIELD));
            gym.setLocationID(JsonUtil.optInteger(jsonObject, LOCATION_ID_JSON_FIELD));
            if (!jsonObject.isNull(COUNTRY_JSON_FIELD)) {
                gym.setCountry(jsonObject.optString(COUNTRY_JSON_FIELD));
            }
            if (!jsonObject.isNull(STATE_JSON_FIELD)) {
                gym.setState(jsonObject.optString(STATE_JSON_FIELD));
            }
        }
        return gym;
    }

    /**
     * Builds the gym list from the response: either a JSON array of gyms or an object holding that
     * array under {@code gyms}.
     *
     * @param jso a {@link org.json.JSONArray} or a {@link JSONObject}
     * @return an {@link java.util.ArrayList}, empty when no gym is found
     */
    public List<Gym> createList(Object jso) {
        // Anything other than a JSONObject, an array included, goes to the list reader unchanged.
        Object gyms = jso;
        if (jso instanceof JSONObject) {
            // opt gives null when the object has no gyms key.
            gyms = ((JSONObject) jso).opt(GYMS_JSON_FIELD);
        }
        return JsonUtil.optModelObjectList(gyms, getFactory());
    }
}
