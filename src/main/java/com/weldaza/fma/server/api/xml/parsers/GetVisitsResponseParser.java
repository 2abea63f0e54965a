package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.model.Visit;

import java.util.List;

/**
 * Parses the GetClientVisitsResult element: its Visits list goes to {@link VisitParser}.
 */
public class GetVisitsResponseParser extends PayloadResponseParser<GetVisitsResponse, List<Visit>> {

    private static final String BASE_TAG = "GetClientVisitsResult";
    private static final String VISITS = "Visits";

    private static GetVisitsResponseParser instance = new GetVisitsResponseParser();

    /**
     * @return the shared parser
     */
    public static GetVisitsResponseParser getParser() {
        return instance;
    }

    private GetVisitsResponseParser() {
        // The shared parser reads the Visits list from GetClientVisitsResult.
        this(BASE_TAG);
    }

    /**
     * @param baseTag name of the result element holding the Visits list
     */
    protected GetVisitsResponseParser(String baseTag) {
        // A subclass passes another result element name to read the same Visits list. The payload
        // parsing is the same for all of them.
        super(baseTag, VISITS, VisitParser.getListParser());
    }

    @Override
    protected GetVisitsResponse createResponseObject() {
        return new GetVisitsResponse();
    }

    @Override
    protected void setPayload(GetVisitsResponse response, List<Visit> visits) {
        response.setVisits(visits);
    }
}
