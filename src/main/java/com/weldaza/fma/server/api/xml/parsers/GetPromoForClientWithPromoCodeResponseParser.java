package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetPromoForClientWithPromoCodeResponse;
import com.weldaza.fma.model.MBOPromo;

import java.util.List;

/**
 * Parses the FunctionDataXmlResult of the DataService function that returns the promotions a promo
 * code gives the client, read by {@link MBOPromoParser}.
 */
public class GetPromoForClientWithPromoCodeResponseParser extends
        FunctionDataXmlResponseParser<GetPromoForClientWithPromoCodeResponse, MBOPromo> {

    /**
     * A shared instance built once at class load, which keeps no per-parse state.
     */
    private static GetPromoForClientWithPromoCodeResponseParser instance =
            new GetPromoForClientWithPromoCodeResponseParser();

    /**
     * @return the shared parser
     */
    public static GetPromoForClientWithPromoCodeResponseParser getParser() {
        return instance;
    }

    private GetPromoForClientWithPromoCodeResponseParser() {
        // Each Row of Results is read by the promo list parser.
        super(MBOPromoParser.getListParser());
    }

    @Override
    protected GetPromoForClientWithPromoCodeResponse createResponseObject() {
        return new GetPromoForClientWithPromoCodeResponse();
    }

    @Override
    protected void setPayload(GetPromoForClientWithPromoCodeResponse response,
            List<MBOPromo> rows) {
        // Every row is kept, because one promo code can give several promotions.
        response.setMBOPromos(rows);
    }
}
