/*
 * Reads one ClientCreditCard XML element into a ClientCreditCard model. Every recognised child is
 * stored as its raw text, with no number or date conversion. Children with other names are
 * skipped, and the element must open and close on ClientCreditCard tags. ClientParser hands this
 * parser the ClientCreditCard start tag that it finds inside a Client.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.ClientCreditCard;

import org.xmlpull.v1.XmlPullParser;

public class ClientCreditCardParser extends BaseXmlDataParser<ClientCreditCard> {
    private static final String TAG = ClientCreditCardParser.class.getSimpleName();

    /**
     * This single shared instance is returned by getParser and wrapped by getListParser. parse
     * holds no state in its fields.
     */
    private static ClientCreditCardParser instance = new ClientCreditCardParser();

    private static final String CLIENT_CREDIT_CARD = "ClientCreditCard";
    private static final String CARD_TYPE = "CardType";
    private static final String LAST_FOUR = "LastFour";
    private static final String CARD_HOLDER = "CardHolder";
    private static final String EXP_MONTH = "ExpMonth";
    private static final String EXP_YEAR = "ExpYear";
    private static final String ADDRESS = "Address";
    private static final String POSTAL_CODE = "PostalCode";

    public static ClientCreditCardParser getParser() {
        return instance;
    }

    public static ListXmlDataParser<ClientCreditCard> getListParser() {
        return new ListXmlDataParser<ClientCreditCard>(getParser());
    }

    @Override
    public ClientCreditCard parse(XmlPullParser parser) throws Exception {
        // A null namespace accepts the tag in any namespace. If the parser is on anything other
        // than the ClientCreditCard start tag, require throws before any model is built.
        parser.require(XmlPullParser.START_TAG, null, CLIENT_CREDIT_CARD);

        ClientCreditCard clientCreditCard = new ClientCreditCard();
        // The loop runs until nextTag reaches the ClientCreditCard end tag. Each branch must
        // consume its child through that child's end tag for this to work.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (LogConstants.DEBUG_PARSER) {
                Log.d(TAG, "Start tag=" + name);
            }
            if (name.equals(CARD_TYPE)) {
                clientCreditCard.setCardType(safeNextText(parser));
            } else if (name.equals(LAST_FOUR)) {
                clientCreditCard.setLastFour(safeNextText(parser));
            } else if (name.equals(CARD_HOLDER)) {
                clientCreditCard.setCardHolder(safeNextText(parser));
            } else if (name.equals(EXP_MONTH)) {
                // ExpMonth and ExpYear are kept as strings, so any leading zero or other
                // formatting is stored exactly as sent.
                clientCreditCard.setExpMonth(safeNextText(parser));
            } else if (name.equals(EXP_YEAR)) {
                clientCreditCard.setExpYear(safeNextText(parser));
            } else if (name.equals(ADDRESS)) {
                clientCreditCard.setAddress(safeNextText(parser));
            } else if (name.equals(POSTAL_CODE)) {
                clientCreditCard.setPostalCode(safeNextText(parser));
            } else {
                // Children with unknown names are skipped whole, so extra fields in the response
                // are tolerated.
                skipElement(parser);
            }
        }

        // This confirms that the element closed with the same tag name it opened with.
        parser.require(XmlPullParser.END_TAG, null, CLIENT_CREDIT_CARD);

        return clientCreditCard;
    }
}
