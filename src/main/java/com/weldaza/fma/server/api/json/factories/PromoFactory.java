package com.weldaza.fma.server.api.json.factories;

import com.weldaza.fma.model.Promo;
import com.weldaza.fma.util.JsonUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * Builds the promos of one promos group. Each field is set only when its key is present and not
 * JSON null.
 */
public class PromoFactory implements ModelFactory<Promo> {

    private static final String PROMOS_JSON_FIELD = "promos";

    private static final String TITLE_JSON_FIELD = "title";

    private static final String URL_JSON_FIELD = "url";

    private static final String LINK_JSON_FIELD = "link";

    private static final String FLURRY_IDENTIFIER_JSON_FIELD = "flurry_identifier";

    /**
     * One stateless instance serves every caller.
     */
    private static PromoFactory factory = new PromoFactory();

    public static PromoFactory getFactory() {
        return factory;
    }

    @Override
    public Promo create(JSONObject jsonObject) {
        Promo promo = null;

        // A null object gives a null promo, not an empty one.
        if (jsonObject != null) {
            promo = new Promo();
            // isNull is true both for a missing key and for JSON null, so either one leaves the
            // setter uncalled. optString turns a non-string value such as 5 into "5".
            if (!jsonObject.isNull(TITLE_JSON_FIELD)) {
                promo.setTitle(jsonObject.optString(TITLE_JSON_FIELD));
            }
            if (!jsonObject.isNull(URL_JSON_FIELD)) {
                promo.setUrl(jsonObject.optString(URL_JSON_FIELD));
            }
            if (!jsonObject.isNull(LINK_JSON_FIELD)) {
                promo.setLink(jsonObject.optString(LINK_JSON_FIELD));
            }
            if (!jsonObject.isNull(FLURRY_IDENTIFIER_JSON_FIELD)) {
                promo.setFlurryIdentifier(jsonObject.optString(FLURRY_IDENTIFIER_JSON_FIELD));
            }
        }
        return promo;
    }

    /**
     * Builds the promos held under {@code promos} in the response.
     *
     * @param response the whole promos response
     * @return the promos, empty (never null) when there are none
     */
    public List<Promo> createList(JSONObject response) {
        // A null response and a missing promos key both hand null to the list builder.
        Object promos = (response != null) ? response.opt(PROMOS_JSON_FIELD) : null;
        return JsonUtil.optModelObjectList(promos, getFactory());
    }
}
