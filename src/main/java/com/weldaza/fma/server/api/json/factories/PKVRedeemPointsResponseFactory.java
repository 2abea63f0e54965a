package com.weldaza.fma.server.api.json.factories;

import com.weldaza.fma.model.PKVRedeemPointsResponse;

import org.json.JSONObject;

/**
 * Builds the outcome of redeeming points from the envelope described in
 * {@link PKVGenericResponseFactory}. The voucher a redemption creates is read later through the
 * vouchers request, not here.
 */
public class PKVRedeemPointsResponseFactory implements ModelFactory<PKVRedeemPointsResponse> {

    /**
     * One stateless instance serves every caller.
     */
    private static PKVRedeemPointsResponseFactory factory = new PKVRedeemPointsResponseFactory();

    public static PKVRedeemPointsResponseFactory getFactory() {
        return factory;
    }

    @Override
    public PKVRedeemPointsResponse create(JSONObject jsonObject) {
        PKVRedeemPointsResponse response = new PKVRedeemPointsResponse();
        // Only the envelope fields shared with other responses are filled; nothing else is read.
        PKVGenericResponseFactory.fill(jsonObject, response);
        return response;
    }
}
