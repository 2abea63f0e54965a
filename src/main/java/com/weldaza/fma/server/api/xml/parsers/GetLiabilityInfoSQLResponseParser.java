package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetLiabilityInfoResponse;
import com.weldaza.fma.model.LiabilityInfo;

import java.util.List;

/**
 * Parses the FunctionDataXmlResult of the DataService function that returns the liability release
 * settings, read by {@link LiabilityInfoParser}; the first row.
 */
public class GetLiabilityInfoSQLResponseParser extends
        FunctionDataXmlResponseParser<GetLiabilityInfoResponse, LiabilityInfo> {

    /**
     * A shared instance built once at class load, with no per-parse state.
     */
    private static GetLiabilityInfoSQLResponseParser instance =
            new GetLiabilityInfoSQLResponseParser();

    /**
     * @return the shared parser
     */
    public static GetLiabilityInfoSQLResponseParser getParser() {
        return instance;
    }

    private GetLiabilityInfoSQLResponseParser() {
        // Results is read as a list of rows, even though only one is kept.
        super(LiabilityInfoParser.getListParser());
    }

    @Override
    protected GetLiabilityInfoResponse createResponseObject() {
        return new GetLiabilityInfoResponse();
    }

    @Override
    protected void setPayload(GetLiabilityInfoResponse response, List<LiabilityInfo> rows) {
        // Only the first row is used as the settings; any later rows are ignored.
        response.setLiabilityInfo(first(rows));
    }
}
