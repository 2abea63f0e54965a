/*
 * Adapts the generic payload parser to the class visits result, whose payload is one class rather
 * than a list. The overrides create the response and attach that class.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.GetClassVisitsResponse;

/**
 * Parses the GetClassVisitsResult element: its Class, with the class Visits, goes to
 * {@link ClassDataParser}.
 */
public class GetClassVisitsResponseParser extends
        PayloadResponseParser<GetClassVisitsResponse, ClassData> {

    private static final String BASE_TAG = "GetClassVisitsResult";
    private static final String CLASS = "Class";

    private static GetClassVisitsResponseParser instance = new GetClassVisitsResponseParser();

    /**
     * @return the shared parser
     */
    public static GetClassVisitsResponseParser getParser() {
        return instance;
    }

    private GetClassVisitsResponseParser() {
        // Uses ClassDataParser's single-item parser; the classes results use its list parser
        // instead, so the payload type here is ClassData.
        super(BASE_TAG, CLASS, ClassDataParser.getParser());
    }

    @Override
    protected GetClassVisitsResponse createResponseObject() {
        return new GetClassVisitsResponse();
    }

    @Override
    protected void setPayload(GetClassVisitsResponse response, ClassData classData) {
        response.setClassData(classData);
    }
}
