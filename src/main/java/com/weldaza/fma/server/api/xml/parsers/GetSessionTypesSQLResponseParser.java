package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetSessionTypesResponse;
import com.weldaza.fma.model.SessionType;

import java.util.List;

/**
 * Parses the FunctionDataXmlResult of the DataService function that returns the session types:
 * each Row holds the fields of a SessionType element, read by {@link SessionTypeParser}.
 */
public class GetSessionTypesSQLResponseParser extends
        FunctionDataXmlResponseParser<GetSessionTypesResponse, SessionType> {

    private static final String ROW = "Row";

    private static GetSessionTypesSQLResponseParser instance =
            new GetSessionTypesSQLResponseParser();

    /**
     * @return the shared parser
     */
    public static GetSessionTypesSQLResponseParser getParser() {
        return instance;
    }

    private GetSessionTypesSQLResponseParser() {
        // Overriding startTag makes SessionTypeParser take each Row of the function result as one
        // SessionType. A Row holds the same fields as a SessionType element.
        super(new ListXmlDataParser<SessionType>(new SessionTypeParser() {
            @Override
            protected String startTag() {
                return ROW;
            }
        }));
    }

    @Override
    protected GetSessionTypesResponse createResponseObject() {
        return new GetSessionTypesResponse();
    }

    @Override
    protected void setPayload(GetSessionTypesResponse response, List<SessionType> rows) {
        // The rows are stored as read. An empty result gives an empty list.
        response.setSessionTypes(rows);
    }
}
