/*
 * Adapts the generic payload parser to the active session times result. The constructor names the
 * tags and the list parser built from TimeParser, and the overrides create the response and attach
 * the parsed times.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetActiveSessionTimesResponse;
import com.weldaza.fma.model.Time;

import java.util.List;

/**
 * Parses the GetActiveSessionTimesResult element: each child of its Times list is a date-time read
 * by {@link TimeParser}.
 */
public class GetActiveSessionTimesResponseParser extends
        PayloadResponseParser<GetActiveSessionTimesResponse, List<Time>> {

    private static final String BASE_TAG = "GetActiveSessionTimesResult";
    private static final String TIMES = "Times";

    /**
     * A single instance serves every caller, so the parser must hold no state between parses;
     * getParser only hands out this object.
     */
    private static GetActiveSessionTimesResponseParser instance =
            new GetActiveSessionTimesResponseParser();

    /**
     * @return the shared parser
     */
    public static GetActiveSessionTimesResponseParser getParser() {
        return instance;
    }

    private GetActiveSessionTimesResponseParser() {
        super(BASE_TAG, TIMES, TimeParser.getListParser());
    }

    @Override
    protected GetActiveSessionTimesResponse createResponseObject() {
        return new GetActiveSessionTimesResponse();
    }

    @Override
    protected void setPayload(GetActiveSessionTimesResponse response, List<Time> items) {
        response.setTimes(items);
    }
}
