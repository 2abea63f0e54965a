package com.weldaza.fma.model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Enrollments (workshops and courses) of the requested programs.
 */
public class GetEnrollmentsResponse extends BaseMindBodyResponse {

    /**
     * Starts as an ArrayList and the setter keeps it one, so the cast callers make to sort in
     * place cannot fail.
     */
    private List<ClassSchedule> enrollments = new ArrayList<ClassSchedule>();

    /**
     * @return the enrollments; never null, and always an ArrayList, which callers cast to sort in
     *         place
     */
    public List<ClassSchedule> getEnrollments() {
        // Not copied: sorting the returned list reorders this response's enrollments.
        return enrollments;
    }

    /**
     * Sets the enrollments; a list other than an ArrayList is copied into one, null is kept as an
     * empty list.
     */
    public void setEnrollments(List<ClassSchedule> enrollments) {
        this.enrollments = toArrayList(enrollments);
    }

    /**
     * Orders enrollments by start date, earliest first, then by start time on the same date;
     * enrollments lacking a date (or a time) go after the dated ones. Both enrollments must be
     * non-null.
     */
    public static Comparator<ClassSchedule> getClassScheduleByDate() {
        return new Comparator<ClassSchedule>() {
            @Override
            public int compare(ClassSchedule lhs, ClassSchedule rhs) {
                // The date decides first, and the time only breaks ties. For example, two
                // enrollments on the same date at 18:00 and 09:00 put 09:00 first.
                int byDate = compareNullsLast(lhs.getStartDate(), rhs.getStartDate());
                if (byDate != 0) {
                    return byDate;
                }
                // This is also reached when both dates are missing, so undated enrollments are
                // still ordered by time among themselves.
                return compareNullsLast(lhs.getStartTime(), rhs.getStartTime());
            }
        };
    }

    /**
     * Missing values sort last, and two missing values compare equal.
     */
    private static int compareNullsLast(Date lhs, Date rhs) {
        if (lhs == null && rhs == null) {
            return 0;
        } else if (lhs == null) {
            return 1;
        } else if (rhs == null) {
            return -1;
        } else {
            return lhs.compareTo(rhs);
        }
    }

    @Override
    public String toString() {
        return "GetEnrollmentsResponse [enrollments=" + enrollments
                + ", getStatus()=" + getStatus() + ", getMessage()=" + getMessage()
                + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()=" + getResultCount()
                + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()="
                + getTotalPageCount() + ", isSuccess()=" + isSuccess() + "]";
    }
}
