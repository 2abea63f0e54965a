package com.weldaza.fma.server.api.xml.parsers;

/**
 * Parses a client's HomeLocation element: the same fields as a Location under another element
 * name.
 */
public class HomeLocationParser extends LocationParser {

    private static final String HOME_LOCATION = "HomeLocation";

    private static HomeLocationParser instance = new HomeLocationParser();

    /**
     * @return the shared parser for a HomeLocation element
     */
    public static HomeLocationParser getParser() {
        return instance;
    }

    /**
     * Only the element name differs; every field is read by the LocationParser code.
     */
    @Override
    protected String startTag() {
        return HOME_LOCATION;
    }
}
