package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetClientModeTabResponse;
import com.weldaza.fma.model.MBOTab;

import java.util.List;

/**
 * Parses the FunctionDataXmlResult of the DataService function that returns the schedule tabs,
 * read by {@link GetClientModeTabParser}.
 */
public class GetClientModeTabResponseParser extends
        FunctionDataXmlResponseParser<GetClientModeTabResponse, MBOTab> {

    /**
     * A shared instance, with no per-parse state.
     */
    private static GetClientModeTabResponseParser instance = new GetClientModeTabResponseParser();

    /**
     * @return the shared parser
     */
    public static GetClientModeTabResponseParser getParser() {
        return instance;
    }

    private GetClientModeTabResponseParser() {
        // Each Row of Results is read by the tab list parser.
        super(GetClientModeTabParser.getListParser());
    }

    @Override
    protected GetClientModeTabResponse createResponseObject() {
        return new GetClientModeTabResponse();
    }

    @Override
    protected void setPayload(GetClientModeTabResponse response, List<MBOTab> rows) {
        // All rows are kept, unlike the parsers that keep only the first row.
        response.setMboTabs(rows);
    }
}
