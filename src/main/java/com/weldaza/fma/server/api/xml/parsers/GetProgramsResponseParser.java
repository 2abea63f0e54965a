/*
 * Adapts the generic payload parser to the programs result. The constructor names the tags and the
 * program list parser, and the overrides create the response and attach the parsed programs.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetProgramsResponse;
import com.weldaza.fma.model.Program;

import java.util.List;

/**
 * Parses the GetProgramsResult element: its Programs list goes to {@link ProgramParser}.
 */
public class GetProgramsResponseParser extends
        PayloadResponseParser<GetProgramsResponse, List<Program>> {

    private static final String BASE_TAG = "GetProgramsResult";
    private static final String PROGRAMS = "Programs";

    private static GetProgramsResponseParser instance = new GetProgramsResponseParser();

    /**
     * @return the shared parser
     */
    public static GetProgramsResponseParser getParser() {
        return instance;
    }

    private GetProgramsResponseParser() {
        super(BASE_TAG, PROGRAMS, ProgramParser.getListParser());
    }

    @Override
    protected GetProgramsResponse createResponseObject() {
        return new GetProgramsResponse();
    }

    @Override
    protected void setPayload(GetProgramsResponse response, List<Program> items) {
        // All programs are kept here, including any in the excluded id lists; only the classes and
        // enrollments results apply those lists.
        response.setPrograms(items);
    }
}
