/*
 * Adapts the generic payload parser to the locations result. The constructor names the tags and
 * the location list parser, and the overrides create the response and attach the parsed list.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetLocationsResponse;
import com.weldaza.fma.model.Location;

import java.util.List;

/**
 * Parses the GetLocationsResult element: its Locations list goes to {@link LocationParser}.
 */
public class GetLocationsResponseParser extends
        PayloadResponseParser<GetLocationsResponse, List<Location>> {

    private static final String BASE_TAG = "GetLocationsResult";
    private static final String LOCATIONS = "Locations";

    /**
     * Shared by every caller, so the parser must keep no per-parse state; the private constructor
     * keeps this the only instance.
     */
    private static GetLocationsResponseParser instance = new GetLocationsResponseParser();

    /**
     * @return the shared parser
     */
    public static GetLocationsResponseParser getParser() {
        return instance;
    }

    private GetLocationsResponseParser() {
        super(BASE_TAG, LOCATIONS, LocationParser.getListParser());
    }

    @Override
    protected GetLocationsResponse createResponseObject() {
        return new GetLocationsResponse();
    }

    @Override
    protected void setPayload(GetLocationsResponse response, List<Location> items) {
        response.setLocations(items);
    }
}
