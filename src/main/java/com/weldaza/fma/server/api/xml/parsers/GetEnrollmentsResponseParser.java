package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.GetEnrollmentsResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the GetEnrollmentsResult element: its Enrollments list of ClassSchedule elements goes to
 * {@link ClassScheduleParser}. Enrollments of the programs excluded from the enrollment tab
 * ({@link ApplicationConstants#CUSTOMIZATION_EXCLUDE_PROGRAM_IDS_ON_ENROLLMENT_TAB}) are left out,
 * and so are the unavailable ones unless
 * {@link ApplicationConstants#CUSTOMIZATIONS_SHOW_UNAVAILABLE_ENROLLMENTS} is set.
 */
public class GetEnrollmentsResponseParser extends
        PayloadResponseParser<GetEnrollmentsResponse, List<ClassSchedule>> {

    private static final String BASE_TAG = "GetEnrollmentsResult";
    private static final String ENROLLMENTS = "Enrollments";

    private static GetEnrollmentsResponseParser instance = new GetEnrollmentsResponseParser();

    /**
     * @return the shared parser
     */
    public static GetEnrollmentsResponseParser getParser() {
        return instance;
    }

    private GetEnrollmentsResponseParser() {
        super(BASE_TAG, ENROLLMENTS, ClassScheduleParser.getListParser());
    }

    @Override
    protected GetEnrollmentsResponse createResponseObject() {
        return new GetEnrollmentsResponse();
    }

    @Override
    protected void setPayload(GetEnrollmentsResponse response, List<ClassSchedule> enrollments) {
        // an ArrayList, as the caller sorts it in place
        List<ClassSchedule> kept = new ArrayList<ClassSchedule>(enrollments.size());
        for (ClassSchedule enrollment : enrollments) {
            // This uses the enrollment-tab exclusion list, not the one GetClassesResponseParser
            // applies to classes.
            boolean excluded = GetClassesResponseParser.isProgramExcluded(
                    GetClassesResponseParser.getProgram(enrollment.getClassDescription()),
                    ApplicationConstants.CUSTOMIZATION_EXCLUDE_PROGRAM_IDS_ON_ENROLLMENT_TAB);
            // Only an explicit false hides an enrollment; a null availability counts as available,
            // so it is kept.
            boolean hidden = !ApplicationConstants.CUSTOMIZATIONS_SHOW_UNAVAILABLE_ENROLLMENTS
                    && Boolean.FALSE.equals(enrollment.getIsAvailable());
            // Both filters always apply here, since this parser has a single shared instance and
            // no filter flags.
            if (!excluded && !hidden) {
                kept.add(enrollment);
            }
        }
        response.setEnrollments(kept);
    }
}
