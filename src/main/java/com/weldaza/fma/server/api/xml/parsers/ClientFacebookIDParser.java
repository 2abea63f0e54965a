/*
 * Reads one Row XML element into a ClientFacebook model holding an account's IDs, names, email
 * fields, user name and inactive flag. parse requires the start tag named by startTag, walks the
 * direct children with nextTag, and stores each recognised child as text. Inactive is the
 * exception and goes through parseBoolean. Unrecognised children go to skipElement. getListParser
 * wraps the shared instance so that a sequence of Row elements can be read.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.ClientFacebook;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parses a client's Facebook-linked account data from a "Row" element.
 */
public class ClientFacebookIDParser extends BaseXmlDataParser<ClientFacebook> {
    private static final String TAG = LiabilityInfoParser.class.getSimpleName();

    private static final String ROW = "Row";
    private static final String ID = "ID";
    private static final String EMAIL = "Email";
    private static final String FIRST_NAME = "FirstName";
    private static final String LAST_NAME = "LastName";
    private static final String EMAIL_NAME = "EmailName";
    private static final String INACTIVE = "Inactive";
    private static final String USER_NAME = "UserName";
    private static final String CLIENT_ID = "ClientID";

    /**
     * This shared instance keeps no per-parse state in its fields.
     */
    private static ClientFacebookIDParser instance = new ClientFacebookIDParser();

    /**
     * Gets a parser for a list of client Facebook rows
     * 
     * @return a {@link ListXmlDataParser} for a list of {@link ClientFacebook}s
     */
    public static ListXmlDataParser<ClientFacebook> getListParser() {
        return new ListXmlDataParser<ClientFacebook>(getParser());
    }

    /**
     * Gets a parser for a client Facebook row
     * 
     * @return a {@link ClientFacebookIDParser}
     */
    public static ClientFacebookIDParser getParser() {
        return instance;
    }

    /**
     * Both require calls go through this method, so a subclass that overrides it changes the
     * expected opening and closing tag together.
     */
    protected String startTag() {
        return ROW;
    }

    @Override
    public ClientFacebook parse(XmlPullParser parser) throws Exception {
        // A null namespace matches Row in any namespace. The call throws if the parser is not on
        // that start tag.
        parser.require(XmlPullParser.START_TAG, null, startTag());

        ClientFacebook info = new ClientFacebook();
        // The loop ends when nextTag returns the Row end tag. Each branch leaves the parser on its
        // child's end tag so that the next call moves on to the following sibling.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (LogConstants.DEBUG_PARSER) {
                Log.d(TAG, "Start tag=" + name);
            }
            // ClientID and ID are separate children, and both are stored as text and not as
            // numbers.
            if (name.equals(CLIENT_ID)) {
                info.setClientID(safeNextText(parser));
            } else if (name.equals(ID)) {
                info.setID(safeNextText(parser));
            } else if (name.equals(FIRST_NAME)) {
                info.setFirstName(safeNextText(parser));
            } else if (name.equals(LAST_NAME)) {
                info.setLastName(safeNextText(parser));
            } else if (name.equals(EMAIL_NAME)) {
                info.setEmailName(safeNextText(parser));
            } else if (name.equals(EMAIL)) {
                info.setEmail(safeNextText(parser));
            } else if (name.equals(EMAIL_NAME)) {
                info.setEmailName(safeNextText(parser));
            } else if (name.equals(USER_NAME)) {
                info.setUserName(safeNextText(parser));
            } else if (name.equals(INACTIVE)) {
                // Inactive is the only child that is converted rather than stored as raw text.
                info.setInactive(parseBoolean(safeNextText(parser)));
            } else {
                // Children that match none of the names above are skipped, so unknown Row columns
                // are ignored.
                skipElement(parser);
            }
        }

        // This checks that the loop stopped on the closing tag of the same element it started on.
        parser.require(XmlPullParser.END_TAG, null, startTag());

        return info;
    }
}
