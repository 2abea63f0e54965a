/*
 * Turns a GetClientPurchasesResult element into a GetPurchasesResponse. The inherited parseDataTag
 * matches the Purchases child, parses it with the SaleItem list parser and passes that list to
 * setPayload; it also reads ErrorCode into the response. One shared instance is built when the
 * class loads.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetPurchasesResponse;
import com.weldaza.fma.model.SaleItem;

import java.util.List;

/**
 * Parses the GetClientPurchasesResult element: its Purchases list of SaleItem elements goes to
 * {@link SaleItemParser}.
 */
public class GetPurchasesResponseParser extends
        PayloadResponseParser<GetPurchasesResponse, List<SaleItem>> {

    private static final String BASE_TAG = "GetClientPurchasesResult";
    private static final String PURCHASES = "Purchases";

    /**
     * Created once at class load; the private constructor keeps it the only instance that
     * getParser hands out.
     */
    private static GetPurchasesResponseParser instance = new GetPurchasesResponseParser();

    /**
     * @return the shared parser
     */
    public static GetPurchasesResponseParser getParser() {
        return instance;
    }

    private GetPurchasesResponseParser() {
        super(BASE_TAG, PURCHASES, SaleItemParser.getListParser());
    }

    @Override
    protected GetPurchasesResponse createResponseObject() {
        return new GetPurchasesResponse();
    }

    @Override
    protected void setPayload(GetPurchasesResponse response, List<SaleItem> items) {
        response.setSaleItems(items);
    }
}
