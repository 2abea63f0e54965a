/*
 * Builds an AddClientsToEnrollmentsResponse from an AddClientsToEnrollmentsResult element. Parsing
 * is left to PayloadResponseParser. This subclass names the outer and list tags, hands over the
 * ClassSchedule list parser, and fills in the hooks that create the response and store the list in
 * it.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.AddClientsToEnrollmentsResponse;
import com.weldaza.fma.model.ClassSchedule;

import java.util.List;

/**
 * Parses the AddClientsToEnrollmentsResult element: its Enrollments list of ClassSchedule elements
 * goes to {@link ClassScheduleParser}.
 */
public class AddClientsToEnrollmentsResponseParser extends
        PayloadResponseParser<AddClientsToEnrollmentsResponse, List<ClassSchedule>> {

    private static final String BASE_TAG = "AddClientsToEnrollmentsResult";
    private static final String ENROLLMENTS = "Enrollments";

    /**
     * Eagerly built shared instance; creating it calls ClassScheduleParser.getListParser() during
     * class initialization.
     */
    private static AddClientsToEnrollmentsResponseParser instance =
            new AddClientsToEnrollmentsResponseParser();

    /**
     * @return the shared parser
     */
    public static AddClientsToEnrollmentsResponseParser getParser() {
        return instance;
    }

    private AddClientsToEnrollmentsResponseParser() {
        // The base class receives the outer tag, the Enrollments list tag and the element parser
        // in that order.
        super(BASE_TAG, ENROLLMENTS, ClassScheduleParser.getListParser());
    }

    @Override
    protected AddClientsToEnrollmentsResponse createResponseObject() {
        return new AddClientsToEnrollmentsResponse();
    }

    @Override
    protected void setPayload(AddClientsToEnrollmentsResponse response, List<ClassSchedule> items) {
        // The parsed list goes into the response as the enrollments.
        response.setEnrollments(items);
    }
}
