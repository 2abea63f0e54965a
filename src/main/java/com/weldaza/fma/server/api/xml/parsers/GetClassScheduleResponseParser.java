/*
 * Adapts the generic payload parser to the class schedules result. The constructor names the tags
 * and the class schedule list parser, and the overrides create the response and attach the parsed
 * schedules.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.GetClassScheduleResponse;

import java.util.List;

/**
 * Parses the GetClassSchedulesResult element: its ClassSchedules list goes to
 * {@link ClassScheduleParser}.
 */
public class GetClassScheduleResponseParser extends
        PayloadResponseParser<GetClassScheduleResponse, List<ClassSchedule>> {

    private static final String BASE_TAG = "GetClassSchedulesResult";
    private static final String CLASS_SCHEDULES = "ClassSchedules";

    private static GetClassScheduleResponseParser instance = new GetClassScheduleResponseParser();

    /**
     * @return the shared parser
     */
    public static GetClassScheduleResponseParser getParser() {
        return instance;
    }

    /**
     * Private, so the instance behind getParser is the only one. The enrollment result uses the
     * same list parser but filters its output, whereas this class passes every schedule through.
     */
    private GetClassScheduleResponseParser() {
        super(BASE_TAG, CLASS_SCHEDULES, ClassScheduleParser.getListParser());
    }

    @Override
    protected GetClassScheduleResponse createResponseObject() {
        return new GetClassScheduleResponse();
    }

    @Override
    protected void setPayload(GetClassScheduleResponse response, List<ClassSchedule> items) {
        response.setClassSchedules(items);
    }
}
