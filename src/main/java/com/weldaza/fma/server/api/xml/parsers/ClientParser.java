/*
 * Builds a Client model from one Client XML element, which can carry contact, address, login,
 * emergency-contact and account data. parse requires the root tag named by getRootTag, then loops
 * over direct children with nextTag. Text children are stored as strings, and a few are converted:
 * IsProspect and Inactive to booleans, BirthDate to a date, and AccountBalance to a double.
 * Messages, ClientCreditCard and HomeLocation are read by helper or nested parsers, and anything
 * else goes to skipElement. A shared instance serves single Clients, and getListParser wraps it
 * for sequences such as the Clients list inside a ClassSchedule.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.Client;

import org.xmlpull.v1.XmlPullParser;

public class ClientParser extends BaseXmlDataParser<Client> {
    private static final String TAG = ClientParser.class.getSimpleName();

    private static final String STRING = "string";

    /**
     * parse keeps its working state in local variables, so this one shared instance can be reused
     * for every Client element.
     */
    private static ClientParser instance = new ClientParser();

    private static final String CLIENT = "Client";
    private static final String ID = "ID";
    private static final String FIRST_NAME = "FirstName";
    private static final String LAST_NAME = "LastName";
    private static final String ACTION = "Action";
    private static final String IS_PROSPECT = "IsProspect";
    private static final String MESSAGES = "Messages";
    private static final String MIDDLE_NAME = "MiddleName";
    private static final String ADDRESS_LINE1 = "AddressLine1";
    private static final String ADDRESS_LINE2 = "AddressLine2";
    private static final String CITY = "City";
    private static final String STATE = "State";
    private static final String COUNTRY = "Country";
    private static final String POSTAL_CODE = "PostalCode";
    private static final String EMAIL = "Email";
    private static final String GENDER = "Gender";
    private static final String MOBILE_PHONE = "MobilePhone";
    private static final String HOME_PHONE = "HomePhone";
    private static final String WORK_PHONE = "WorkPhone";
    private static final String EMAIL_OPTIN = "EmailOptIn";
    private static final String PHOTO_URL = "PhotoURL";
    private static final String USERNAME = "Username";
    private static final String PASSWORD = "Password";
    private static final String REFERRED_BY = "ReferredBy";
    private static final String BIRTH_DATE = "BirthDate";
    private static final String EMERGENCY_CONTACT_INFO_NAME = "EmergencyContactInfoName";
    private static final String EMERGENCY_CONTACT_INFO_PHONE = "EmergencyContactInfoPhone";
    private static final String EMERGENCY_CONTACT_INFO_RELATIONSHIP =
            "EmergencyContactInfoRelationship";
    private static final String ACCOUNT_BALANCE = "AccountBalance";
    private static final String CLIENT_CREDIT_CARD = "ClientCreditCard";
    private static final String INACTIVE = "Inactive";
    private static final String HOME_LOCATION = "HomeLocation";

    public static ClientParser getParser() {
        return instance;
    }

    public static ListXmlDataParser<Client> getListParser() {
        return new ListXmlDataParser<Client>(getParser());
    }

    /**
     * Both require calls use this method, so a subclass can parse the same child fields under a
     * different root element name by overriding it.
     */
    protected String getRootTag() {
        return CLIENT;
    }

    @Override
    public Client parse(XmlPullParser parser) throws Exception {
        // This uses a null namespace and throws unless the parser is on the root start tag. The
        // caller must therefore advance to that tag before calling parse.
        parser.require(XmlPullParser.START_TAG, null, getRootTag());

        Client client = new Client();
        // The loop stops when nextTag returns the root end tag. Each branch must finish on its own
        // child's end tag or the following nextTag call is misaligned.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (LogConstants.DEBUG_PARSER) {
                Log.d(TAG, "Start tag=" + name);
            }
            if (name.equals(ID)) {
                client.setId(safeNextText(parser));
            } else if (name.equals(FIRST_NAME)) {
                client.setFirstName(safeNextText(parser));
            } else if (name.equals(LAST_NAME)) {
                client.setLastName(safeNextText(parser));
            } else if (name.equals(ACTION)) {
                client.setAction(safeNextText(parser));
            } else if (name.equals(IS_PROSPECT)) {
                client.setIsProspect(parseBoolean(safeNextText(parser)));
            } else if (name.equals(MESSAGES)) {
                // The Messages children are collected through parseStringList using the item tag
                // name "string", as ClassScheduleParser also does.
                client.setMessages(parseStringList(parser, STRING));
            } else if (name.equals(MIDDLE_NAME)) {
                client.setMiddleName(safeNextText(parser));
            } else if (name.equals(ADDRESS_LINE1)) {
                client.setAddressLine1(safeNextText(parser));
            } else if (name.equals(ADDRESS_LINE2)) {
                client.setAddressLine2(safeNextText(parser));
            } else if (name.equals(CITY)) {
                client.setCity(safeNextText(parser));
            } else if (name.equals(STATE)) {
                client.setState(safeNextText(parser));
            } else if (name.equals(COUNTRY)) {
                client.setCountry(safeNextText(parser));
            } else if (name.equals(POSTAL_CODE)) {
                client.setPostalCode(safeNextText(parser));
            } else if (name.equals(EMAIL)) {
                client.setEmail(safeNextText(parser));
            } else if (name.equals(GENDER)) {
                client.setGender(safeNextText(parser));
            } else if (name.equals(MOBILE_PHONE)) {
                client.setMobilePhone(safeNextText(parser));
            } else if (name.equals(HOME_PHONE)) {
                client.setHomePhone(safeNextText(parser));
            } else if (name.equals(WORK_PHONE)) {
                client.setWorkPhone(safeNextText(parser));
            } else if (name.equals(EMAIL_OPTIN)) {
                // EmailOptIn is stored as text, unlike IsProspect and Inactive, which go through
                // parseBoolean.
                client.setEmailOptIn(safeNextText(parser));
            } else if (name.equals(PHOTO_URL)) {
                client.setPhotoURL(safeNextText(parser));
            } else if (name.equals(USERNAME)) {
                client.setUsername(safeNextText(parser));
            } else if (name.equals(PASSWORD)) {
                client.setPassword(safeNextText(parser));
            } else if (name.equals(REFERRED_BY)) {
                client.setReferredBy(safeNextText(parser));
            } else if (name.equals(BIRTH_DATE)) {
                // BirthDate is the only date-typed child of Client and goes through parseDate.
                client.setBirthDate(parseDate(safeNextText(parser)));
            } else if (name.equals(EMERGENCY_CONTACT_INFO_NAME)) {
                client.setEmergencyContactInfoName(safeNextText(parser));
            } else if (name.equals(EMERGENCY_CONTACT_INFO_PHONE)) {
                client.setEmergencyContactInfoPhone(safeNextText(parser));
            } else if (name.equals(EMERGENCY_CONTACT_INFO_RELATIONSHIP)) {
                client.setEmergencyContactInfoRelationship(safeNextText(parser));
            } else if (name.equals(ACCOUNT_BALANCE)) {
                // The balance goes through parseDouble, so it is held as a floating-point value.
                client.setAccountBalance(parseDouble(safeNextText(parser)));
            } else if (name.equals(CLIENT_CREDIT_CARD)) {
                // The parser is handed over while it sits on the ClientCreditCard start tag, which
                // is exactly what ClientCreditCardParser's own require call expects. That parser
                // returns on the matching end tag.
                client.setClientCreditCard(ClientCreditCardParser.getParser().parse(parser));
            } else if (name.equals(INACTIVE)) {
                client.setInactive(parseBoolean(safeNextText(parser)));
            } else if (name.equals(HOME_LOCATION)) {
                // HomeLocation is a nested element and is read by its own parser, not as text.
                client.setHomeLocation(HomeLocationParser.getParser().parse(parser));
            } else {
                // Any child not listed above is skipped, so new server fields do not cause a
                // failure.
                skipElement(parser);
            }
        }

        // This confirms that the loop stopped on the root's closing tag.
        parser.require(XmlPullParser.END_TAG, null, getRootTag());

        return client;
    }
}
