/*
 * Turns an UpdateClientVisitsResult element into an UpdateClientVisitsResponse that holds the
 * Visits list, read with the same VisitParser list parser as the client visits response. The
 * inherited parseDataTag handles the Visits and ErrorCode children and returns false for any other
 * child.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.UpdateClientVisitsResponse;
import com.weldaza.fma.model.Visit;

import java.util.List;

/**
 * Parses the UpdateClientVisitsResult element: its Visits list goes to {@link VisitParser}.
 */
public class UpdateClientVisitsResponseParser extends
        PayloadResponseParser<UpdateClientVisitsResponse, List<Visit>> {

    private static final String BASE_TAG = "UpdateClientVisitsResult";
    private static final String VISITS = "Visits";

    private static UpdateClientVisitsResponseParser instance =
            new UpdateClientVisitsResponseParser();

    /**
     * @return the shared parser
     */
    public static UpdateClientVisitsResponseParser getParser() {
        return instance;
    }

    private UpdateClientVisitsResponseParser() {
        super(BASE_TAG, VISITS, VisitParser.getListParser());
    }

    @Override
    protected UpdateClientVisitsResponse createResponseObject() {
        return new UpdateClientVisitsResponse();
    }

    /**
     * Stores the parsed list as given, with no filtering.
     */
    @Override
    protected void setPayload(UpdateClientVisitsResponse response, List<Visit> items) {
        response.setVisits(items);
    }
}
