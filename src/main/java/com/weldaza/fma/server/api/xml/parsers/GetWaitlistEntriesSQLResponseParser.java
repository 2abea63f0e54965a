package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetWaitlistEntriesResponse;
import com.weldaza.fma.model.WaitlistEntry;

import java.util.List;

/**
 * Parses the FunctionDataXmlResult of the DataService function that returns the client's waitlist
 * entries, read by {@link SQLWaitlistEntriesParser}.
 */
public class GetWaitlistEntriesSQLResponseParser extends
        FunctionDataXmlResponseParser<GetWaitlistEntriesResponse, WaitlistEntry> {

    private static GetWaitlistEntriesSQLResponseParser instance =
            new GetWaitlistEntriesSQLResponseParser();

    /**
     * @return the shared parser
     */
    public static GetWaitlistEntriesSQLResponseParser getParser() {
        return instance;
    }

    private GetWaitlistEntriesSQLResponseParser() {
        // The rows are read by the list parser of SQLWaitlistEntriesParser with no startTag
        // override, unlike the Service and SessionType row parsers.
        super(SQLWaitlistEntriesParser.getListParser());
    }

    @Override
    protected GetWaitlistEntriesResponse createResponseObject() {
        return new GetWaitlistEntriesResponse();
    }

    @Override
    protected void setPayload(GetWaitlistEntriesResponse response, List<WaitlistEntry> rows) {
        // The entries are stored as read, in one list.
        response.setWaitlistEntries(rows);
    }
}
