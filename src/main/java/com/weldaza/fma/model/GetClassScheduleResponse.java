package com.weldaza.fma.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The class schedule (the recurring series) a class belongs to.
 */
public class GetClassScheduleResponse extends BaseMindBodyResponse {

    /**
     * Starts empty, so getClassSchedule yields null rather than failing when nothing was set.
     */
    private List<ClassSchedule> classSchedules = new ArrayList<ClassSchedule>();

    /**
     * @return the first schedule returned, or null when there is none
     */
    public ClassSchedule getClassSchedule() {
        // Only the first schedule is exposed; any further schedules the server returns are kept
        // but not reachable through this getter.
        return firstOrNull(classSchedules);
    }

    /**
     * Sets the list the server returned; null is kept as an empty list.
     */
    public void setClassSchedules(List<ClassSchedule> classSchedules) {
        this.classSchedules = toArrayList(classSchedules);
    }

    @Override
    public String toString() {
        return "GetClassScheduleResponse [classSchedules=" + classSchedules
                + ", getStatus()=" + getStatus() + ", getMessage()=" + getMessage()
                + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()=" + getResultCount()
                + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()="
                + getTotalPageCount() + ", isSuccess()=" + isSuccess() + "]";
    }
}
