package com.weldaza.fma.server.api.json.factories;

import com.weldaza.fma.model.PKVGetVouchersResponse;

import org.json.JSONObject;

/**
 * Builds a customer's vouchers: the envelope's status (see {@link PKVGenericResponseFactory}) and
 * the {@code expanded} array, each voucher read by {@link PKVVoucherFactory}.
 */
public class PKVGetVouchersResponseFactory implements ModelFactory<PKVGetVouchersResponse> {

    private static final String EXPANDED_JSON_FIELD = "expanded";

    private static PKVGetVouchersResponseFactory factory = new PKVGetVouchersResponseFactory();

    public static PKVGetVouchersResponseFactory getFactory() {
        return factory;
    }

    /**
     * Never returns null; without vouchers the list is empty.
     */
    @Override
    public PKVGetVouchersResponse create(JSONObject jsonObject) {
        PKVGetVouchersResponse response = new PKVGetVouchersResponse();

        // A null object yields a response with nothing set.
        if (jsonObject != null) {
            // The status and the vouchers are read independently, so a failed response can still
            // carry vouchers.
            response.setSuccess(PKVGenericResponseFactory.isSuccess(jsonObject));
            // PKVVoucherFactory gives null for a missing array; the model keeps that as empty.
            response.setExpanded(PKVVoucherFactory.getFactory().createList(
                    jsonObject.opt(EXPANDED_JSON_FIELD)));
        }
        return response;
    }
}
