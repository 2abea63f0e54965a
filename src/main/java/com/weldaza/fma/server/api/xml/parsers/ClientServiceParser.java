/*
 * Reads one ClientService XML element into a ClientService model. The model holds the service's ID
 * and name, three dates, a nested Program, a current flag, and count and remaining numbers. parse
 * requires the ClientService start tag, converts each recognised child through the matching
 * base-class helper, hands Program to ProgramParser, and skips anything else. getListParser wraps
 * the shared instance so that repeated ClientService elements can be read.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.ClientService;

import org.xmlpull.v1.XmlPullParser;

public class ClientServiceParser extends BaseXmlDataParser<ClientService> {
    private static final String TAG = ClientServiceParser.class.getSimpleName();

    private static ClientServiceParser instance = new ClientServiceParser();

    private static final String CLIENT_SERVICE = "ClientService";
    private static final String ID = "ID";
    private static final String NAME = "Name";
    private static final String PAYMENT_DATE = "PaymentDate";
    private static final String ACTIVE_DATE = "ActiveDate";
    private static final String EXPIRATION_DATE = "ExpirationDate";
    private static final String PROGRAM = "Program";
    private static final String CURRENT = "Current";
    private static final String COUNT = "Count";
    private static final String REMAINING = "Remaining";

    public static ClientServiceParser getParser() {
        return instance;
    }

    public static ListXmlDataParser<ClientService> getListParser() {
        // A new list wrapper is created on each call, but it always delegates to the same shared
        // instance.
        return new ListXmlDataParser<ClientService>(instance);
    }

    @Override
    public ClientService parse(XmlPullParser parser) throws Exception {
        // A null namespace matches ClientService in any namespace. The call throws if the parser
        // is on any other event.
        parser.require(XmlPullParser.START_TAG, null, CLIENT_SERVICE);

        ClientService clientService = new ClientService();
        // The loop ends when nextTag returns the ClientService end tag. Each branch must leave the
        // parser on the end tag of the child it handled.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (LogConstants.DEBUG_PARSER) {
                Log.d(TAG, "Start tag=" + name);
            }
            if (name.equals(ID)) {
                // The ID goes through parseLong and not parseInteger as Count and Remaining do, so
                // it is held as a 64-bit value.
                clientService.setClientServiceId(parseLong(safeNextText(parser)));
            } else if (name.equals(NAME)) {
                clientService.setName(safeNextText(parser));
            } else if (name.equals(PAYMENT_DATE)) {
                clientService.setPaymentDate(parseDate(safeNextText(parser)));
            } else if (name.equals(ACTIVE_DATE)) {
                clientService.setActiveDate(parseDate(safeNextText(parser)));
            } else if (name.equals(EXPIRATION_DATE)) {
                clientService.setExpirationDate(parseDate(safeNextText(parser)));
            } else if (name.equals(PROGRAM)) {
                // ProgramParser receives the parser while it is on the Program start tag and must
                // return on the Program end tag.
                clientService.setProgram(ProgramParser.getParser().parse(parser));
            } else if (name.equals(CURRENT)) {
                clientService.setCurrent(parseBoolean(safeNextText(parser)));
            } else if (name.equals(COUNT)) {
                clientService.setCount(parseInteger(safeNextText(parser)));
            } else if (name.equals(REMAINING)) {
                clientService.setRemaining(parseInteger(safeNextText(parser)));
            } else {
                // Unrecognised children are skipped whole.
                skipElement(parser);
            }
        }

        // This verifies that the element closed with the ClientService tag.
        parser.require(XmlPullParser.END_TAG, null, CLIENT_SERVICE);

        return clientService;
    }
}
