/*
 * Turns a GetResourcesResult element into a GetResourcesResponse. The inherited parseDataTag
 * matches the Resources child, parses it with ResourceParser's list parser and stores the list
 * through setPayload. getParser hands out one shared instance.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetResourcesResponse;
import com.weldaza.fma.model.Resource;

import java.util.List;

/**
 * Parses the GetResourcesResult element: its Resources list goes to {@link ResourceParser}.
 */
public class GetResourcesResponseParser extends
        PayloadResponseParser<GetResourcesResponse, List<Resource>> {

    private static final String BASE_TAG = "GetResourcesResult";
    private static final String RESOURCES = "Resources";

    private static GetResourcesResponseParser instance = new GetResourcesResponseParser();

    /**
     * @return the shared parser
     */
    public static GetResourcesResponseParser getParser() {
        return instance;
    }

    private GetResourcesResponseParser() {
        // The third argument is the parser run on the Resources element; its list goes to
        // setResources unchanged.
        super(BASE_TAG, RESOURCES, ResourceParser.getListParser());
    }

    @Override
    protected GetResourcesResponse createResponseObject() {
        return new GetResourcesResponse();
    }

    @Override
    protected void setPayload(GetResourcesResponse response, List<Resource> items) {
        response.setResources(items);
    }
}
