/*
 * Looks up a promotion for one client by promo code through the shared data-service function
 * endpoint. The code and client ID travel in a GetClientPromoWithPromoCodeParam, and the builder
 * turns them into the message. The reply is parsed into a GetPromoForClientWithPromoCodeResponse,
 * with the parser supplying its own base tag.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetPromoForClientWithPromoCodeResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetPromoForClientWithPromoCodeResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

public class AsyncGetPromoForClientWithPromoCodeRequest extends AsyncSoapServerRequestTask<SoapMessageBuilder.GetClientPromoWithPromoCodeParam, GetPromoForClientWithPromoCodeResponse> {

    public AsyncGetPromoForClientWithPromoCodeRequest(String requestTag, CredentialsManager credentialsMgr, String promoCode, String clientID) {
        // Java requires super to run first, so the no-success setting that follows can only be
        // applied after the parameter object exists. Because it is applied in the constructor,
        // every run of this task uses it.
        super(requestTag,
                "/0_5/DataService.asmx",
                "http://clients.mindbodyonline.com/api/0_5/FunctionDataXml",
                credentialsMgr,
                new SoapMessageBuilder.GetClientPromoWithPromoCodeParam(promoCode, clientID)
        );
        // it's ok to get errors from this request - don't throw when it reports no success
        setThrowExceptionIfNoSuccess(false);
    }

    @Override
    protected GetPromoForClientWithPromoCodeResponse parseResponse(Reader reader)
            throws Exception {
        GetPromoForClientWithPromoCodeResponseParser parser = GetPromoForClientWithPromoCodeResponseParser.getParser();
        // The parser is fetched once, so the tag and the parser cannot disagree.
        return XmlDataExtractor.extract(reader, parser.getBaseTag(), parser);
    }

    @Override
    protected String buildSoapMessage(GymCredentials creds, SoapMessageBuilder.GetClientPromoWithPromoCodeParam param) {
        // Both the promo code and the client ID reach the message only through this param object.
        return SoapMessageBuilder.buildGetClientPromoWithPromoCode(creds, param);
    }
}
