package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetLocationMBOSettingsResponse;
import com.weldaza.fma.model.LocationMBOSettings;

import java.util.List;

/**
 * Parses the FunctionDataXmlResult of the DataService function that returns the location settings,
 * read by {@link LocationMBOSettingsParser}; the first row.
 */
public class GetLocationMBOSettingsSQLResponseParser extends
        FunctionDataXmlResponseParser<GetLocationMBOSettingsResponse, LocationMBOSettings> {

    /**
     * A shared instance built once at class load, which keeps no per-parse state.
     */
    private static GetLocationMBOSettingsSQLResponseParser instance =
            new GetLocationMBOSettingsSQLResponseParser();

    /**
     * @return the shared parser
     */
    public static GetLocationMBOSettingsSQLResponseParser getParser() {
        return instance;
    }

    private GetLocationMBOSettingsSQLResponseParser() {
        // Results is read as a list of rows, even though only one is kept.
        super(LocationMBOSettingsParser.getListParser());
    }

    @Override
    protected GetLocationMBOSettingsResponse createResponseObject() {
        return new GetLocationMBOSettingsResponse();
    }

    @Override
    protected void setPayload(GetLocationMBOSettingsResponse response,
            List<LocationMBOSettings> rows) {
        // Only the first row is used as the location settings; any later rows are ignored.
        response.setLocationSettings(first(rows));
    }
}
