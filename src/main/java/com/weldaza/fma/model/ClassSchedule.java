package com.weldaza.fma.model;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A class schedule: a recurring class or a workshop (enrollment) that meets on some weekdays
 * between a start and an end date.
 */
public class ClassSchedule implements Serializable {

    /**
     * Fixed so that instances stored or passed earlier can still be read back. Changing it, or
     * changing a field's type, makes those stored objects fail to deserialize.
     */
    private static final long serialVersionUID = -3845638562796494470L;

    private Integer id;
    private Integer semesterId;
    private String action;
    // Whether the schedule meets on this day; one flag per weekday.
    private Boolean daySunday;
    private Boolean dayMonday;
    private Boolean dayTuesday;
    private Boolean dayWednesday;
    private Boolean dayThursday;
    private Boolean dayFriday;
    private Boolean daySaturday;
    // Time of day of the meetings; null while the time is to be decided.
    private Date startTime;
    private Date endTime;
    // First day of the schedule.
    private Date startDate;
    // Last day of the schedule.
    private Date endDate;
    private Staff staff;
    private Location location;
    private ClassDescription classDescription;
    private List<ClassData> classes;
    private List<Client> clients;
    private Boolean isAvailable;
    private List<String> messages;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setSemesterId(Integer semesterId) {
        this.semesterId = semesterId;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setDaySunday(Boolean daySunday) {
        this.daySunday = daySunday;
    }

    public void setDayMonday(Boolean dayMonday) {
        this.dayMonday = dayMonday;
    }

    public void setDayTuesday(Boolean dayTuesday) {
        this.dayTuesday = dayTuesday;
    }

    public void setDayWednesday(Boolean dayWednesday) {
        this.dayWednesday = dayWednesday;
    }

    public void setDayThursday(Boolean dayThursday) {
        this.dayThursday = dayThursday;
    }

    public Boolean getDayFriday() {
        return dayFriday;
    }

    public void setDayFriday(Boolean dayFriday) {
        this.dayFriday = dayFriday;
    }

    public void setDaySaturday(Boolean daySaturday) {
        this.daySaturday = daySaturday;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Staff getStaff() {
        return staff;
    }

    public void setStaff(Staff staff) {
        this.staff = staff;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public ClassDescription getClassDescription() {
        return classDescription;
    }

    public void setClassDescription(ClassDescription classDescription) {
        this.classDescription = classDescription;
    }

    public List<ClassData> getClasses() {
        return classes;
    }

    public void setClasses(List<ClassData> classes) {
        this.classes = classes;
    }

    public List<Client> getClients() {
        return clients;
    }

    public void setClients(List<Client> clients) {
        this.clients = clients;
    }

    public Boolean getIsAvailable() {
        return isAvailable;
    }

    public void setIsAvailable(Boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    public List<String> getMessages() {
        return messages;
    }

    public void setMessages(List<String> messages) {
        this.messages = messages;
    }

    /**
     * Returns the weekdays the schedule meets on, in display order starting with the locale's
     * first day of the week. The keys are the short weekday names of the default locale, as
     * {@code String.format("%ta", date)} writes them (for example "Mon"), and the values are the
     * matching {@link Calendar#DAY_OF_WEEK} numbers.
     */
    public Map<String, Integer> getDaysOfWeekString() {
        // The array is indexed by Calendar.DAY_OF_WEEK minus one, so its order must stay Sunday
        // (1) to Saturday (7). A null flag counts as not meeting.
        Boolean[] flags = {
                daySunday, dayMonday, dayTuesday, dayWednesday,
                dayThursday, dayFriday, daySaturday};
        // LinkedHashMap keeps insertion order, which is the display order from firstDay. The map
        // is empty when no flag is true.
        Map<String, Integer> days = new LinkedHashMap<String, Integer>();
        // getInstance uses the default locale, which decides both the first day of the week and
        // the weekday names.
        Calendar calendar = Calendar.getInstance();
        int firstDay = calendar.getFirstDayOfWeek();
        for (int i = 0; i < 7; i++) {
            // This rotates 1..7 to start at firstDay. For example, with Monday (2) first, i = 0
            // gives (2 - 1 + 0) % 7 + 1 = 2, i = 5 gives 7 (Saturday), and i = 6 gives (1 + 6) % 7
            // + 1 = 1 (Sunday).
            int day = (firstDay - 1 + i) % 7 + 1;
            if (Boolean.TRUE.equals(flags[day - 1])) {
                // Setting the weekday moves the calendar within its current week. Only the day's
                // name is read, so the date it lands on does not matter.
                calendar.set(Calendar.DAY_OF_WEEK, day);
                days.put(String.format("%ta", calendar), day);
            }
        }
        return days;
    }

    @Override
    public String toString() {
        return "ClassSchedule["
                + "id=" + id
                + ", semesterId=" + semesterId
                + ", action=" + action
                + ", daySunday=" + daySunday
                + ", dayMonday=" + dayMonday
                + ", dayTuesday=" + dayTuesday
                + ", dayWednesday=" + dayWednesday
                + ", dayThursday=" + dayThursday
                + ", dayFriday=" + dayFriday
                + ", daySaturday=" + daySaturday
                + ", startTime=" + startTime
                + ", endTime=" + endTime
                + ", startDate=" + startDate
                + ", endDate=" + endDate
                + ", staff=" + staff
                + ", location=" + location
                + ", classDescription=" + classDescription
                + ", classes=" + classes
                + ", clients=" + clients
                + ", isAvailable=" + isAvailable
                + ", messages=" + messages
                + "]";
    }
}
