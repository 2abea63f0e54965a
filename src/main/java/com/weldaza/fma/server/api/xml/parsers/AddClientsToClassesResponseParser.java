/*
 * Turns an AddClientsToClassesResult element into an AddClientsToClassesResponse. It relies on the
 * generic handling in PayloadResponseParser and supplies only the tag names, the list parser, and
 * two hooks: one builds the response, the other attaches the parsed list.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.AddClientsToClassesResponse;
import com.weldaza.fma.model.ClassData;

import java.util.List;

/**
 * Parses the AddClientsToClassesResult element: its Classes list goes to {@link ClassDataParser};
 * the per-class Messages carry the booking errors.
 */
public class AddClientsToClassesResponseParser extends
        PayloadResponseParser<AddClientsToClassesResponse, List<ClassData>> {

    private static final String BASE_TAG = "AddClientsToClassesResult";
    private static final String CLASSES = "Classes";

    /**
     * Created once, when the class initializes, so ClassDataParser.getListParser() runs at that
     * moment. The private constructor leaves getParser as the only way to obtain a parser.
     */
    private static AddClientsToClassesResponseParser instance =
            new AddClientsToClassesResponseParser();

    /**
     * @return the shared parser
     */
    public static AddClientsToClassesResponseParser getParser() {
        return instance;
    }

    private AddClientsToClassesResponseParser() {
        super(BASE_TAG, CLASSES, ClassDataParser.getListParser());
    }

    @Override
    protected AddClientsToClassesResponse createResponseObject() {
        // Returns a fresh response on every call even though the parser instance is shared.
        return new AddClientsToClassesResponse();
    }

    @Override
    protected void setPayload(AddClientsToClassesResponse response, List<ClassData> items) {
        response.setClasses(items);
    }
}
