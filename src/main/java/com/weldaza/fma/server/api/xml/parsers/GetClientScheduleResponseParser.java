package com.weldaza.fma.server.api.xml.parsers;

/**
 * Parses the GetClientScheduleResult element like a GetClientVisitsResult: its Visits list goes to
 * {@link VisitParser}.
 */
public class GetClientScheduleResponseParser extends GetVisitsResponseParser {

    private static final String BASE_TAG = "GetClientScheduleResult";

    private static GetClientScheduleResponseParser instance = new GetClientScheduleResponseParser();

    /**
     * @return the shared parser
     */
    public static GetClientScheduleResponseParser getParser() {
        return instance;
    }

    private GetClientScheduleResponseParser() {
        // Only the result element name differs; the parsing of visits is inherited.
        super(BASE_TAG);
    }
}
