/*
 * Holds a page of schedule items together with the status, message and paging fields inherited
 * from BaseMindBodyResponse. It also offers a comparator that orders those items by start time.
 */
package com.weldaza.fma.model;

import java.util.Comparator;
import java.util.List;

public class GetBookableItemsResponse extends BaseMindBodyResponse {

	List<ScheduleItem> scheduleItems;

	public List<ScheduleItem> getScheduleItems() {
        return scheduleItems;
    }

    public void setScheduleItems(List<ScheduleItem> scheduleItems) {
        this.scheduleItems = scheduleItems;
    }

    /**
     * Orders items by ascending start date-time and puts items without one last; for example,
     * starts of 9:00, none and 8:00 sort as 8:00, 9:00, none.
     */
    public static Comparator<ScheduleItem> getItemComparatorByDate() {
        return new Comparator<ScheduleItem>() {
            @Override
            public int compare(ScheduleItem item1, ScheduleItem item2) {
                // The null checks come first so that compareTo runs only when both start times
                // exist.
                if (item1.getStartDateTime() == null && item2.getStartDateTime() == null) {
                    return 0;
                } else if (item1.getStartDateTime() == null && item2.getStartDateTime() != null) {
                    return 1;
                } else if (item1.getStartDateTime() != null && item2.getStartDateTime() == null) {
                    return -1;
                } else {
                    return item1.getStartDateTime().compareTo(item2.getStartDateTime());
                }
            }
        };
    }

	@Override
	public String toString() {
        return "GetPurchasesResponse [ScheduleItems=" + scheduleItems + ", getStatus()="
				+ getStatus() + ", getMessage()=" + getMessage() + ", getXmlDetail()=" + getXmlDetail()
				+ ", getResultCount()=" + getResultCount() + ", getCurrentPageIndex()="
				+ getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount() + "]";
	}
	
}
