/*
 * Produces an AddOrUpdateAppointmentsResponse from an AddOrUpdateAppointmentsResult element. The
 * work of reading the element is inherited from PayloadResponseParser, and this class contributes
 * the two tag names, AppointmentParser's list parser, and the hooks that make the response and set
 * its appointments.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.AddOrUpdateAppointmentsResponse;
import com.weldaza.fma.model.Appointment;

import java.util.List;

/**
 * Parses the AddOrUpdateAppointmentsResult element: its Appointments list goes to
 * {@link AppointmentParser}.
 */
public class AddOrUpdateAppointmentsResponseParser extends
        PayloadResponseParser<AddOrUpdateAppointmentsResponse, List<Appointment>> {

    private static final String BASE_TAG = "AddOrUpdateAppointmentsResult";
    private static final String APPOINTMENTS = "Appointments";

    /**
     * One instance, made when the class is initialized, which also calls
     * AppointmentParser.getListParser(). The constructor is private, so callers must go through
     * getParser.
     */
    private static AddOrUpdateAppointmentsResponseParser instance =
            new AddOrUpdateAppointmentsResponseParser();

    /**
     * @return the shared parser
     */
    public static AddOrUpdateAppointmentsResponseParser getParser() {
        return instance;
    }

    private AddOrUpdateAppointmentsResponseParser() {
        super(BASE_TAG, APPOINTMENTS, AppointmentParser.getListParser());
    }

    @Override
    protected AddOrUpdateAppointmentsResponse createResponseObject() {
        return new AddOrUpdateAppointmentsResponse();
    }

    @Override
    protected void setPayload(AddOrUpdateAppointmentsResponse response, List<Appointment> items) {
        // The parsed appointment list becomes the response's appointments.
        response.setAppointments(items);
    }
}
