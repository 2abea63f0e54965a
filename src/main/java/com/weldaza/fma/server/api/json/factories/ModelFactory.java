package com.weldaza.fma.server.api.json.factories;

import org.json.JSONObject;

/**
 * Builds one model object from one JSON object. Implementations keep no state between calls, so
 * each is shared through its static getFactory().
 *
 * @param <T> type of the model built
 */
public interface ModelFactory<T> {

    /**
     * Builds the model from the given JSON object.
     *
     * @param jsonObject the JSON object read from a server response
     * @return the model built from it
     */
    T create(JSONObject jsonObject);
}
