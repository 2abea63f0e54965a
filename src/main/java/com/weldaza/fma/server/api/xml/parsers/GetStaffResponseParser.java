/*
 * Turns a GetStaffResult element into a GetStaffResponse. The inherited parseDataTag parses the
 * StaffMembers child with StaffParser's list parser and passes the list to setPayload, which
 * stores it as the response's staff members.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetStaffResponse;
import com.weldaza.fma.model.Staff;

import java.util.List;

/**
 * Parses the GetStaffResult element: its StaffMembers list goes to {@link StaffParser}.
 */
public class GetStaffResponseParser extends PayloadResponseParser<GetStaffResponse, List<Staff>> {

    private static final String BASE_TAG = "GetStaffResult";
    private static final String STAFF_MEMBERS = "StaffMembers";

    private static GetStaffResponseParser instance = new GetStaffResponseParser();

    /**
     * @return the shared parser
     */
    public static GetStaffResponseParser getParser() {
        return instance;
    }

    private GetStaffResponseParser() {
        super(BASE_TAG, STAFF_MEMBERS, StaffParser.getListParser());
    }

    /**
     * Returns a new, empty response, which parseDataTag then fills with the payload and the error
     * code.
     */
    @Override
    protected GetStaffResponse createResponseObject() {
        return new GetStaffResponse();
    }

    @Override
    protected void setPayload(GetStaffResponse response, List<Staff> items) {
        response.setStaffMembers(items);
    }
}
