package com.weldaza.fma.server.api.json.factories;

import com.weldaza.fma.model.PKVAddClientResponse;

import org.json.JSONObject;

/**
 * Builds the outcome of adding a customer to the rewards program from the envelope described in
 * {@link PKVGenericResponseFactory}; the response has no other content.
 */
public class PKVAddClientResponseFactory implements ModelFactory<PKVAddClientResponse> {

    private static PKVAddClientResponseFactory factory = new PKVAddClientResponseFactory();

    public static PKVAddClientResponseFactory getFactory() {
        return factory;
    }

    @Override
    public PKVAddClientResponse create(JSONObject jsonObject) {
        PKVAddClientResponse response = new PKVAddClientResponse();
        // fill also sets failure and errors. The factories that read only isSuccess, such as
        // GetPerksFactory, leave those unset.
        PKVGenericResponseFactory.fill(jsonObject, response);
        return response;
    }
}
