/*
 * Fills one inflated class or appointment header with a title, instructor, date, time, a
 * length-or-capacity line, room or meeting-day text and a check-in marker. The constructor looks
 * up every child view once from the given root, so an instance is tied to that single header.
 * Three entry points format a different model into the same fields: setupWithClassData,
 * setupWithScheduleItem and setupWithClassSchedule. Each sends instructor display through
 * updateStaffData, which may start an asynchronous image download. The classRoom view does double
 * duty: it holds the room name for class data and the meeting days for a class schedule.
 */
package com.weldaza.fma.views.fragments.helpers;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CircleImageView;
import android.widget.IconTextView;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.ClassDescription;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.ScheduleItem;
import com.weldaza.fma.model.SessionType;
import com.weldaza.fma.model.Staff;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.util.ColorHelper;
import com.weldaza.fma.util.DateFormatHelper;
import com.weldaza.fma.util.HttpImageAsync;
import com.weldaza.fma.util.ImageDownloadObserver;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.util.StringUtil;
import com.weldaza.fma.views.MainNavigationActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

public class ClassHeaderWithStaffHelper {

    /**
     * The fragment supplies resources and strings, and through getActivity it reaches the host
     * activity when the instructor picture is tapped.
     */
    private Fragment context;

    private ViewGroup staffDateInfo;
    private ViewGroup instructorInfo;
    private TextView instructorName;
    private CircleImageView instructorPic;
    private TextView className;
    private TextView classDate;
    private TextView classTime;
    private TextView classLengthRemainingSpaces;
    private TextView classRoom;
    private ViewGroup checkInBox;
    private IconTextView checkInIcon;

    public ClassHeaderWithStaffHelper(Fragment ctx, View v) {

        this.context = ctx;

        staffDateInfo = (ViewGroup) v.findViewById(R.id.profile_info);
        instructorInfo = (ViewGroup) v.findViewById(R.id.instructor_info);
        instructorName = (TextView) v.findViewById(R.id.class_instructor);
        instructorPic = (CircleImageView) v.findViewById(R.id.instructor_pic);
        className = (TextView) v.findViewById(R.id.className);
        classDate = (TextView) v.findViewById(R.id.classDate);
        classTime = (TextView) v.findViewById(R.id.classTime);
        classLengthRemainingSpaces = (TextView) v.findViewById(R.id.classLengthSpacesLeft);
        classRoom = (TextView) v.findViewById(R.id.classRoom);
        checkInBox = (ViewGroup) v.findViewById(R.id.checkInBox);
        checkInIcon = (IconTextView) v.findViewById(R.id.checkInIcon);

        // The check-in icon's text colour is chosen to contrast with the success-action colour
        // behind it.
        checkInIcon.setTextColor(ColorHelper.textColorForBackground(ctx.getResources().getColor(R.color.successAction)));
    }

    /**
     * Sets the data for this header.
     * @param classData Class information data.
     * @param gymSettings Gym settings.
     * @param isSubsInRed is the color of the substitute displayed in Red color?
     */
    public void setupWithClassData(ClassData classData, GymSettings gymSettings, boolean isSubsInRed) {

        // These gym settings are Boolean objects that may be null. Null is treated as false here
        // and for the room-hiding flag below.
        boolean mobileSignupEnabled = (gymSettings.isAllowMobileSignup() != null && gymSettings.isAllowMobileSignup());

        ClassData.ClassRowState rowState = classData.getClassState(mobileSignupEnabled);
        boolean hideClassRoomInformation = (gymSettings.getHideClassRoomInformation() != null && gymSettings.getHideClassRoomInformation());
        //Show the class description and class date
        ClassDescription classDescription = classData.getClassDescription();
        // Either the description or the staff may be null. The title falls back to empty text, and
        // updateStaffData hides the instructor block.
        Staff staff = classData.getStaff();

        //Set Title
        if (classDescription != null) {
            className.setText(classDescription.getName());
        } else {
            className.setText("");
        }

        //Set Instructor Name and Picture
        boolean isClassCanceled = Boolean.TRUE.equals(classData.getIsCanceled());
        // The substitute flag only changes the name colour, and only when isSubsInRed is true. A
        // cancelled class replaces the name altogether.
        updateStaffData(staff, gymSettings.isInstructorNameAvailable(), classData.getSubstitute(), isClassCanceled, isSubsInRed);

        //Set Class length and number of spaces left
        ArrayList<String> classLengthSpacesAvailable = new ArrayList<>();

        //Concat class length in minutes
        if (gymSettings.isClassDurationAvailable()) {
            long startMilli = classData.getStartDateTime().getTime();
            long endMilli = classData.getEndDateTime().getTime();
            long diff = endMilli - startMilli;
            // Whole minutes by integer division: a 5,400,000 ms span gives 90. The check is on the
            // raw span, so an end time at or before the start adds no duration text.
            long lenMinutes = diff / DateUtils.MINUTE_IN_MILLIS;
            if(diff > 0) {
                classLengthSpacesAvailable.add(context.getString(R.string.classDuration, lenMinutes));
            }
        }

        //Concat num spaces left
        int spacesLeft = 0;
        boolean spacesRemainingAvailable = Boolean.TRUE.equals(gymSettings.isSpaceInClassAvailable());
        // When set, capacity info is missing or the gym hides space counts. In that case neither
        // the spaces nor the waitlist text can appear.
        boolean backoutClass = !classData.hasCapacityInfo() || !spacesRemainingAvailable;

        if (classData.hasCapacityInfo()) {
            int maxCapacity = classData.getMaxCapacity();
            int totalBooked = classData.getTotalBooked();
            // Example: a capacity of 20 with 23 booked gives -3, which the clamp below turns into
            // 0.
            spacesLeft = (maxCapacity - totalBooked);
        }

        if (spacesLeft < 0) {
            spacesLeft = 0;
        }

        //Check if the class has a waitlist
        boolean waitlistAvailable = rowState == ClassData.ClassRowState.HAS_WAITLIST;
        boolean isReserved = rowState == ClassData.ClassRowState.RESERVED;

        // The branches are tried in order: remaining spaces first, then the waitlist (only when
        // not already reserved), then the full label whenever capacity info exists. With capacity
        // info present but space counts hidden by settings, the first two branches are skipped and
        // the full label is added.
        if (!backoutClass && spacesLeft > 0) {
            classLengthSpacesAvailable.add(context.getString(R.string.spacesAvailable, spacesLeft));
        } else if (!backoutClass && waitlistAvailable && !isReserved) {
            classLengthSpacesAvailable.add(context.getString(R.string.class_wait_list));
        } else if(classData.hasCapacityInfo()) {
            classLengthSpacesAvailable.add(context.getString(R.string.class_full));
        }

        //Display the length and number of remaining spaces
        String[] itemsArray = new String[classLengthSpacesAvailable.size()];
        itemsArray = classLengthSpacesAvailable.toArray(itemsArray);
        // The duration and capacity pieces become one line separated by " | ", for example the
        // duration text followed by the spaces text.
        String lengthSpaces = StringUtil.join(itemsArray, " | ");
        classLengthRemainingSpaces.setText(lengthSpaces);

        //Display class date information and classroom information
        SimpleDateFormat classDateFormatter = new SimpleDateFormat("EEEE / MMMM dd");
        // The date pattern gives the full weekday name, a slash, the full month name and a
        // two-digit day. Time formatting comes from DateFormatHelper.
        DateFormat classTimeFormatter = DateFormatHelper.getSupportedTimeFormatter();

        //Get the formatted values and display on the header
        String formattedClassDate = classDateFormatter.format(classData.getStartDateTime());
        classDate.setText(formattedClassDate);

        // A class whose time is marked TBD shows the placeholder string instead of a formatted
        // start time. The date line is still formatted from the start.
        if (classData.isClassTimeTBD()) {
            classTime.setText(R.string.enrollment_time_tbd);
        } else {
            String formattedClassTime = classTimeFormatter.format(classData.getStartDateTime());
            classTime.setText(formattedClassTime);
        }


        //If the class has a classroom and a classroom was returned, add it to the header
        boolean isInfoVisible = (!hideClassRoomInformation &&
                classData.getResource() != null && classData.getResource().getName() != null && !"".equals(classData.getResource().getName()));
        // The room is shown only when settings don't hide it and the resource name is non-null and
        // non-empty. The name is parsed as HTML before it is placed into the class_room string.
        classRoom.setVisibility(isInfoVisible ? View.VISIBLE : View.GONE);
        if(isInfoVisible) {
            Spanned htmlText = Html.fromHtml(classData.getResource().getName());
            classRoom.setText(context.getString(R.string.class_room, htmlText));
        }

        //Check In Info
        if ( (classData.getVisits() != null) && classData.getVisits().size() > 0 && Boolean.TRUE.equals(((Visit) classData.getVisits().get(0)).getSignedIn())) {
            checkInBox.setVisibility(View.VISIBLE);
        } else {
            checkInBox.setVisibility(View.GONE);
        }
    }

    /**
     * Each call first resets the picture to the tinted placeholder, so a reused header never keeps
     * the previous instructor's image. It then either shows the instructor block with name,
     * picture and tap handler, or hides it and clears the name and the handler.
     */
    private void updateStaffData(final Staff staff, boolean staffNameAvailable, boolean isSubstitute, boolean isClassCanceled, boolean isSubsInRed) {
        Resources res = context.getResources();
        instructorPic.setColorFilter(res.getColor(R.color.classDetailTextColor), PorterDuff.Mode.SRC_ATOP);
        instructorPic.setImageResource(R.drawable.staff_profile);
        if (staff != null && staffNameAvailable) {
            instructorInfo.setVisibility(View.VISIBLE);

            //Set image if it exists
            String thumbUrl = staff.getImageUrl();
            if (thumbUrl != null) {
                // The URL is stored as the view's tag and is also given to the observer along with
                // the view that should receive the image.
                instructorPic.setTag(thumbUrl);
                HttpImageAsync req = new HttpImageAsync();
                req.addObserver(new ImageDownloadObserver(thumbUrl, instructorPic));
                req.request(thumbUrl);
            }

            //Set name
            if (isClassCanceled) {
                // A cancelled class shows the cancelled label in place of the name, and the text
                // colour is left as it was.
                instructorName.setText(R.string.class_cancelled);
            } else {
                if(isSubstitute && isSubsInRed) {
                    instructorName.setTextColor(Color.RED);
                } else {
                    instructorName.setTextColor(res.getColor(R.color.classDetailTextColor));
                }

                String name = staff.getName();
                // The staff name is parsed as HTML; a null name gives empty text.
                instructorName.setText(name != null ? Html.fromHtml(name) : "");
            }

            // A tap pushes the staff-info fragment. The host activity is cast to
            // MainNavigationActivity, so the helper needs that activity as its host.
            instructorPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainNavigationActivity)context.getActivity()).addFragmentToStack(NavigationActivityHelper.getScheduleStaffInfoFragment(context.getActivity(), staff));
                }
            });
        } else {
            instructorInfo.setVisibility(View.GONE);

            //Set name
            instructorName.setText("");
            // Clearing the listener stops a tap from opening a staff member shown earlier in the
            // same header.
            instructorPic.setOnClickListener(null);
        }
    }

    /**
     * Turns on or off specified elements in the header
     * @param enabled True to enable elements, False to disable.
     */
    public void setElementsEnabled(boolean enabled) {
        // Only the profile_info container is toggled; the other header views are not touched.
        staffDateInfo.setEnabled(enabled);
    }

    /**
     * Sets up the header for a schedule item
     * @param scheduleItem The schedule item to display
     * @param gymSettings Gymsettings for this gym
     * @param apptStartDate The start date time for the appointment
     * @param apppEndDate The end date time for the appointment
     */
    public void setupWithScheduleItem(ScheduleItem scheduleItem, GymSettings gymSettings, Date apptStartDate, Date apppEndDate) {

        Staff staff = scheduleItem.getStaff();
        // A null hide-length setting is treated as false, so the length is shown.
        boolean hideAppointmentLength = (gymSettings.getHideAppointmentLength() != null) ? gymSettings.getHideAppointmentLength() : false;

        //Set Instructor Name and Picture
        updateStaffData(staff, gymSettings.isInstructorNameAvailable(), false, false, false);

        //Set the title
        className.setText(scheduleItem.getSessionType().getName());

        //Set the date
        SimpleDateFormat classDateFormatter = new SimpleDateFormat("EEEE / MMMM dd");
        // The date comes from the schedule item's start, while the time range comes from the
        // appointment dates passed in.
        DateFormat classTimeFormatter = DateFormatHelper.getSupportedTimeFormatter();

        //Get the formatted values and display on the header
        String formattedClassDate = classDateFormatter.format(scheduleItem.getStartDateTime());
        String formattedClassTime = classTimeFormatter.format(apptStartDate);
        String formattedEndTime = classTimeFormatter.format(apppEndDate);
        classDate.setText(formattedClassDate);
        // The time line reads as start and end joined by " - ", each in the supported time format.
        classTime.setText(String.format("%s - %s", formattedClassTime, formattedEndTime));
        classRoom.setVisibility(View.GONE);

        //Set the appointment duration
        classLengthRemainingSpaces.setVisibility(hideAppointmentLength ? View.GONE : View.VISIBLE);
        if (!hideAppointmentLength) {
            //Set the length
            int appointmentDuration = 0;
            SessionType sessionType = scheduleItem.getSessionType();
            // The session type's default length in minutes is preferred. A null session type, a
            // null length or a length of 0 falls back to the item's own start and end.
            appointmentDuration = sessionType != null ? ( sessionType.getDefaultTimeLength() != null ? sessionType.getDefaultTimeLength() : 0) : 0;
            if (appointmentDuration == 0) {
                long startMilli = scheduleItem.getStartDateTime().getTime();
                long endMilli = scheduleItem.getEndDateTime().getTime();
                long diff = endMilli - startMilli;
                long lenMinutes = diff / DateUtils.MINUTE_IN_MILLIS;
                // Example: a 2,700,000 ms span becomes 45 minutes. An end before the start would
                // give a negative number here.
                appointmentDuration = (int)lenMinutes;
            }

            // For appointments this line holds only the duration; capacity is never shown.
            classLengthRemainingSpaces.setText(context.getString(R.string.classDuration, appointmentDuration));
        }
    }

    /**
     * Sets up class schedule data on the header
     * @param classSchedule The class schedule item to display
     * @param gymSettings gymsettings for this gym
     */
    public void setupWithClassSchedule(ClassSchedule classSchedule, GymSettings gymSettings) {

        //Show the class description and class date
        Staff staff = classSchedule.getStaff();
        ClassDescription classDesc = classSchedule.getClassDescription();

        //Set the staff info
        updateStaffData(staff, gymSettings.isInstructorNameAvailable(), false, false, false);

        //Set the title
        if (classDesc != null) {
            className.setText(classDesc.getName());
        } else {
            className.setText("");
        }

        //Set the start/end date and time
        DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.SHORT);
        // Dates use the short date style and are shown as a start - end range; times use the
        // supported time formatter.
        DateFormat timeFormatter = DateFormatHelper.getSupportedTimeFormatter();

        // A missing start time shows the TBD string and a missing end shows nothing, so the line
        // can read "TBD - ".
        String startTimeString = classSchedule.getStartTime() != null ?
                timeFormatter.format(classSchedule.getStartTime()) : context.getString(R.string.enrollment_time_tbd);

        String endTimeString = classSchedule.getEndTime() != null ?
                timeFormatter.format(classSchedule.getEndTime()) : "";

        String enrollTimes = String.format("%s - %s",
                startTimeString, endTimeString);

        classDate.setText(String.format("%s - %s",dateFormatter.format(classSchedule.getStartDate()),
                dateFormatter.format(classSchedule.getEndDate())));
        classTime.setText(enrollTimes);

        //Set the days of the week
        updateEnrollmentDays(classSchedule);


        // The meeting days have already been written into classRoom; only the length line depends
        // on the duration setting.
        if(gymSettings.isClassDurationAvailable()) {
            //Set the class duration
            long startMilli = (classSchedule.getStartTime() != null) ? classSchedule.getStartTime().getTime() : 0;
            long endMilli = (classSchedule.getEndTime() != null) ? classSchedule.getEndTime().getTime() : 0;
            // A missing time counts as 0 ms. Duration text appears only for a positive span, and
            // otherwise the view stays visible with empty text.
            long diff = endMilli - startMilli;
            long lenMinutes = diff / DateUtils.MINUTE_IN_MILLIS;

            // Example: 10:00 to 11:15 on the same day gives 75 minutes.
            String lengthMinutes = lenMinutes > 0 ? context.getString(R.string.classDuration, lenMinutes) : "";
            classLengthRemainingSpaces.setVisibility(View.VISIBLE);
            classLengthRemainingSpaces.setText(lengthMinutes);
        } else {
            classLengthRemainingSpaces.setVisibility(View.GONE);
            classLengthRemainingSpaces.setText("");
        }
    }

    /**
     * Shows the days of the week the class meets.
     *
     * @param classSchedule The class schedule to view.
     */
    protected void updateEnrollmentDays(ClassSchedule classSchedule) {

        // The days are the keys of the map from getDaysOfWeekString, joined with " - " in the key
        // set's iteration order.
        Set<String> daysInWeek = classSchedule.getDaysOfWeekString().keySet();
        String[] items = new String[daysInWeek.size()];
        items = daysInWeek.toArray(items);
        classRoom.setText(StringUtil.join(items, " - "));

    }
}
