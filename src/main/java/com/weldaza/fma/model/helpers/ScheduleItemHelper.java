package com.weldaza.fma.model.helpers;

import com.weldaza.fma.model.ScheduleItem;
import com.weldaza.fma.model.Time;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class ScheduleItemHelper {

	/**
	 * This method adds new instances of a scheduleItem for each available start time per a given timelength
	 *
	 * Example: Assume a scheduleItem has:
	 * 			start time 12pm
	 * 			end time 1pm
	 *
	 * 			List of activeTimes contains:
	 * 			11am
	 * 			1130am
	 * 			12pm
	 * 			1230pm
	 * 			1pm
	 *
	 * 			Assume session time length is 15min.
	 *
	 * 			Output list will be an array with the following scheduleItems
	 * 			start time 12pm, end time 12:15pm
	 * 			start time 12:30pm, end time 12:45pm
	 * 			start time 1pm, end time 1:15pm
	 *
	 * @param scheduleItems
	 * @param activeTimes
	 * @param apptStartByBookTime true for appts; false for classes
	 * @return New set of schedule items
	 */
	public static List<ScheduleItem> splitScheduleItemsByTimeLength(List<ScheduleItem> scheduleItems, List<Time> activeTimes,
			boolean apptStartByBookTime) {
		List<ScheduleItem> newList = new ArrayList<>();

		// Without active times no schedule item can be made
		if (activeTimes != null && activeTimes.size() > 0) {
			// Items with no active start time inside their bookable window are dropped from the
			// result.
			for (ScheduleItem scheduleItem : scheduleItems) {
				// Available start times for the item
				Date originalBookableEndTime = scheduleItem.getBookableEndDateTime();

				List<Time> filteredTimes = getActiveSessionTimesForItem(scheduleItem.getStartDateTime(),
						originalBookableEndTime, activeTimes);

				// do not make an item if start time is not active
				if (filteredTimes.size() > 0) {
					// Active times keep the order of the input list, so the first one is only
					// earliest if that list is sorted.
					Time firstAvailableTime = filteredTimes.get(0);

					// Replace recurring starttime with first available starttime in filteredTimes list
					scheduleItem.setStartDateTime(firstAvailableTime.getDateTime());

					// Classes do not get cloned so we don't need to break bookable time down into starting blocks

					// Appointment - still need to maintain Booking End DateTime
					if (apptStartByBookTime) {
						// Start Creating appointment blocks of X minutes (per session type)
						// we are going to do this until we reach the bookable end time
						long currentScheduleTime = scheduleItem.getStartDateTime().getTime();
						// The loop bound includes the bookable end, so a slot may start exactly at
						// it.
						long currentEndTime = scheduleItem.getBookableEndDateTime().getTime();

						ScheduleItem newItem;

						// Each pass advances by at least one session length from the slot start,
						// so with a positive length the loop ends; a zero length would never
						// advance.
						while (currentScheduleTime <= currentEndTime) {
							newItem = scheduleItem.clone();
							Date startTime = new Date(currentScheduleTime);
							newItem.setStartDateTime(startTime);

							// set new date and regenerate an endDateTime from the sessionType's duration typetime
							Date endTime = new Date(currentScheduleTime
									+ 60000 * scheduleItem.getSessionType().getDefaultTimeLength().intValue());
							newItem.setEndDateTime(endTime);

							// calculate active session list again for this new slot so it can be trimmed
							List<Time> activeTimesForNewItem;
							// do not look past the original bookable end time

							if (originalBookableEndTime.before(newItem.getEndDateTime())) {
								activeTimesForNewItem = getActiveSessionTimesForItem(
										newItem.getStartDateTime(), originalBookableEndTime, filteredTimes);
							} else {
								activeTimesForNewItem = getActiveSessionTimesForItem(
										newItem.getStartDateTime(), newItem.getEndDateTime(), filteredTimes);
							}

							if (activeTimesForNewItem.size() > 0) {
								Time fistFilteredActiveTime = activeTimesForNewItem.get(0);
								// If the slot start is not itself active, it is moved to the next
								// active time and its window is recomputed from there.
								if (startTime.before(fistFilteredActiveTime.getDateTime())) {
									currentScheduleTime = fistFilteredActiveTime.getDateTime().getTime();
									newItem.setStartDateTime(fistFilteredActiveTime.getDateTime());

									endTime = new Date(
											currentScheduleTime
													+ 60000 * scheduleItem.getSessionType()
															.getDefaultTimeLength().intValue());
									newItem.setEndDateTime(endTime);

									activeTimesForNewItem = getActiveSessionTimesForItem(
											newItem.getStartDateTime(), newItem.getEndDateTime(), filteredTimes);
								}

								// The slot's bookable end becomes the last active time in its
								// window, for example 12:45 for a 12:30 to 12:45 slot.
								Date endBookableEndTime = activeTimesForNewItem.get(activeTimesForNewItem.size() - 1)
										.getDateTime();

								if (scheduleItem.getBookableEndDateTime().compareTo(endBookableEndTime) >= 0) {
									newItem.setBookableEndDateTime(endBookableEndTime);
								} else {
									// If that last active time lies beyond the item's bookable
									// end, bookable end falls back to the slot start.
									newItem.setBookableEndDateTime(startTime);
								}

								// A slot with no active time is skipped, but the loop still
								// advances past it.
								newList.add(newItem);
							}

							// calculate next item in schedule based on current item
							currentScheduleTime = newItem.getStartDateTime().getTime()
									+ 60000 * scheduleItem.getSessionType().getDefaultTimeLength().intValue();
						}

					} else {
						// Classes - drop bookable end datetime to last datetime from active time block
						Date endBookableEndTime = filteredTimes.get(filteredTimes.size() - 1).getDateTime();

						// Only shortens the bookable end; it is never pushed later.
						if (scheduleItem.getBookableEndDateTime().after(endBookableEndTime)) {
							scheduleItem.setBookableEndDateTime(endBookableEndTime);
						}

						// The class end is recomputed from the trimmed bookable end plus one
						// session length.
						Date newEndDateTime = new Date(scheduleItem.getBookableEndDateTime().getTime()
								+ 60000 * scheduleItem.getSessionType().getDefaultTimeLength().intValue());
						scheduleItem.setEndDateTime(newEndDateTime);
						newList.add(scheduleItem);
					}
				}
			}
		}

		return newList;
	}

	/*
	 * Method to get active time slots for an item
	 * filtered by all time blocks in activeTimes that match the start and end time as well as the day, the rest of the
	 * time is not important because we are looking from the query time block
	 */
	public static List<Time> getActiveSessionTimesForItem(Date startDateTime, Date endDateTime, List<Time> activeTimes) {
		List<Time> filteredTimes = new ArrayList<Time>();

		// Calendars use the device default time zone, which decides which day the copied date
		// fields refer to.
		Calendar timeCalendar = new GregorianCalendar();
		Calendar cStart = new GregorianCalendar();
		Calendar cEnd = new GregorianCalendar();

		cStart.setTime(startDateTime);
		cEnd.setTime(endDateTime);

		for (Time time : activeTimes) {
			Date date = time.getDateTime();
			timeCalendar.setTime(date);

			// Only the time of day from each active time is kept; its date is replaced by the
			// start's day, so an end on a later day still matches by clock time.
			timeCalendar.set(Calendar.YEAR, cStart.get(Calendar.YEAR));
			timeCalendar.set(Calendar.MONTH, cStart.get(Calendar.MONTH));
			timeCalendar.set(Calendar.DAY_OF_MONTH, cStart.get(Calendar.DAY_OF_MONTH));

			// Both bounds are inclusive.
			if (timeCalendar.compareTo(cStart) >= 0 &&  timeCalendar.compareTo(cEnd) <= 0) {
				Time newTime = new Time();
				// New Time objects are returned, so the input list is never modified.
				newTime.setDateTime(timeCalendar.getTime());
				filteredTimes.add(newTime);
			}
		}

		return filteredTimes;
	}

	/* Method to verify that a scheduleItem's start time is an active part of a therapist's activeTime block */
	public static boolean isActiveTime(List<Time> activeTimes, Date startTime) {
		boolean isActiveTime = false;
		for (Time time : activeTimes) {
			// This compares a Time with a Date, so it depends on how Time defines equals.
			if (time.equals(startTime)) {
				isActiveTime = true;
				break;
			}
		}

		return isActiveTime;
	}

}
