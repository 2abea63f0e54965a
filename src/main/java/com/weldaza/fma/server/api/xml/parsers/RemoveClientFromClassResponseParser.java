package com.weldaza.fma.server.api.xml.parsers;

/**
 * Parses the RemoveClientsFromClassesResult element like a GetClassesResult, without filters.
 */
public class RemoveClientFromClassResponseParser extends GetClassesResponseParser {

    private static final String BASE_TAG = "RemoveClientsFromClassesResult";

    private static RemoveClientFromClassResponseParser instance =
            new RemoveClientFromClassResponseParser();

    /**
     * @return the shared parser
     */
    public static RemoveClientFromClassResponseParser getParser() {
        return instance;
    }

    private RemoveClientFromClassResponseParser() {
        // The two false arguments turn off the filters of GetClassesResponseParser for this
        // result.
        super(BASE_TAG, false, false);
    }
}
