package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.GetClassResponse;

import java.util.List;

/**
 * Parses a GetClassesResult element asked for one class: its Classes list goes to
 * {@link ClassDataParser}, unfiltered.
 */
public class GetClassResponseParser extends
        PayloadResponseParser<GetClassResponse, List<ClassData>> {

    /**
     * Same result element as GetClassesResponseParser; this parser differs only in applying no
     * filter.
     */
    private static final String BASE_TAG = "GetClassesResult";
    private static final String CLASSES = "Classes";

    private static GetClassResponseParser instance = new GetClassResponseParser();

    /**
     * @return the shared parser
     */
    public static GetClassResponseParser getParser() {
        return instance;
    }

    private GetClassResponseParser() {
        super(BASE_TAG, CLASSES, ClassDataParser.getListParser());
    }

    @Override
    protected GetClassResponse createResponseObject() {
        return new GetClassResponse();
    }

    @Override
    protected void setPayload(GetClassResponse response, List<ClassData> items) {
        // With no program or workshop filter, a requested class comes back even when its program
        // is excluded.
        response.setClasses(items);
    }
}
