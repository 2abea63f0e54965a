/*
 * Binds each ClassData to a class row inside sections keyed by the day it starts, with the titles
 * made by the Sectionizer from the start date. The constructor reads the gym settings once into
 * flags. bindItemView combines them with the row state from getClassState to fill in the time,
 * duration, name, instructor and state text and colours, and to enable or disable the row.
 * createItemViewHolder stores a holder as the view's tag, which bindItemView reads back, so every
 * item view must pass through it before binding.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.ClassDescription;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.util.DateFormatHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * The class schedule: one section per day ("Monday / March 04", the titles the schedule provider
 * adds with addSections), each class with its time, name, instructor and booking state. The gym
 * settings choose whether the instructor, the duration and the spaces left are shown.
 */
public class ClassArrayAdapter extends SectionArrayAdapter<ClassData> {

    /**
     * Start-time format whose output bindItemView splits at a space into the time and its AM/PM
     * marker.
     */
    private final DateFormat timeFormatter = DateFormatHelper.getSupportedTimeFormatter();
    private final boolean isSubsInRed;
    private final boolean allowMobileSignup;
    private final boolean showStaff;
    private final boolean showDuration;
    /**
     * Together with allowMobileSignup, these are fixed per adapter, so changed settings need a new
     * adapter.
     */
    private final boolean showSpaces;

    private class ClassHolder {
        View row;
        TextView time;
        TextView ampm;
        TextView duration;
        TextView name;
        TextView staff;
        TextView state;
        View arrow;
    }

    /**
     * @param gymSettings the gym's settings; may be null, which shows no optional information
     * @param isSubsInRed whether substitute instructors are shown in red
     */
    public ClassArrayAdapter(Context context, ArrayList<ClassData> classes, GymSettings gymSettings, Boolean isSubsInRed) {
        super(context, R.layout.appointment_header_row, android.R.id.text1, classes, new Sectionizer<ClassData>() {
            // Classes starting on the same calendar day give the same string, for example "Monday
            // / March 04", and so share a section. The text uses the default locale.
            private final DateFormat formatter = new SimpleDateFormat("EEEE / MMMM dd");

            @Override
            public String getSection(ClassData item) {
                return formatter.format(item.getStartDateTime());
            }
        });
        // Boolean.TRUE.equals turns null into false, so null settings or null fields turn every
        // option off.
        this.isSubsInRed = Boolean.TRUE.equals(isSubsInRed);
        allowMobileSignup = gymSettings != null && Boolean.TRUE.equals(gymSettings.isAllowMobileSignup());
        showStaff = gymSettings != null && Boolean.TRUE.equals(gymSettings.isInstructorNameAvailable());
        showDuration = gymSettings != null && Boolean.TRUE.equals(gymSettings.isClassDurationAvailable());
        showSpaces = gymSettings != null && Boolean.TRUE.equals(gymSettings.isSpaceInClassAvailable());
    }

    @Override
    protected int getItemResource(int position) {
        return R.layout.class_row;
    }

    @Override
    protected void createItemViewHolder(int position, View convertView) {
        ClassHolder holder = new ClassHolder();
        holder.row = convertView.findViewById(R.id.class_row);
        holder.time = (TextView) convertView.findViewById(R.id.class_hour);
        holder.ampm = (TextView) convertView.findViewById(R.id.class_ampm);
        holder.duration = (TextView) convertView.findViewById(R.id.class_duration);
        holder.name = (TextView) convertView.findViewById(R.id.class_name);
        holder.staff = (TextView) convertView.findViewById(R.id.class_staff);
        holder.state = (TextView) convertView.findViewById(R.id.class_state);
        holder.arrow = convertView.findViewById(R.id.row_arrow);
        convertView.setTag(holder);
    }

    @Override
    protected void bindItemView(int position, View convertView, ViewGroup parent, int viewType) {
        ClassData item = getItem(position);
        ClassHolder holder = (ClassHolder) convertView.getTag();
        Resources res = getContext().getResources();
        // The row state depends on whether the gym allows mobile sign-up, so the same class may
        // read differently between gyms.
        ClassData.ClassRowState state = item.getClassState(allowMobileSignup);

        // A 12-hour time such as "9:30 AM" is split into the time and its marker.
        String[] time = item.isClassTimeTBD() ? new String[] {res.getString(R.string.enrollment_time_tbd)}
                : timeFormatter.format(item.getStartDateTime()).split(" ");
        holder.time.setText(time[0]);
        // A 24-hour time such as "14:30", or the TBD text, gives one part, so the marker is
        // cleared.
        holder.ampm.setText(time.length > 1 ? time[1] : "");
        // Whole minutes between start and end, with integer division: 9:00 to 10:15 gives 75. A
        // zero or negative span shows no duration.
        long minutes = (item.getEndDateTime().getTime() - item.getStartDateTime().getTime()) / DateUtils.MINUTE_IN_MILLIS;
        holder.duration.setText(showDuration && minutes > 0 ? res.getString(R.string.classDuration, minutes) : "");

        ClassDescription description = item.getClassDescription();
        // With no description the name is empty. With the customization constant on, the session
        // type's name replaces it when there is one.
        String name = description == null ? "" : description.getName();
        if (ApplicationConstants.CUSTOMIZATIONS_SHOW_SESSION_TYPE_NAME_IN_SCHEDULE && description != null
                && description.getSessionType() != null) {
            name = description.getSessionType().getName();
        }
        // The session type's name can be null here, so it falls back to empty text.
        holder.name.setText(Html.fromHtml(name != null ? name : ""));

        // Visibility and colour are set on every bind because rows are reused, and a reused row
        // must not keep an earlier class's instructor.
        boolean staffShown = showStaff && item.getStaff() != null;
        holder.staff.setVisibility(staffShown ? View.VISIBLE : View.GONE);
        if (staffShown) {
            holder.staff.setText(Html.fromHtml(item.getStaff().getName()));
            // Red only when the option is on and the class is flagged as a substitute. Otherwise
            // the normal text colour is set back.
            holder.staff.setTextColor(isSubsInRed && Boolean.TRUE.equals(item.getSubstitute()) ? Color.RED
                    : res.getColor(R.color.menuPrimaryText));
        }

        holder.state.setText(getStateText(item, state, res));
        // Reserved classes use the success colour, cancelled ones the cancel colour, and every
        // other state the neutral colour.
        holder.state.setTextColor(res.getColor(state == ClassData.ClassRowState.RESERVED ? R.color.successAction
                : state == ClassData.ClassRowState.CANCELED ? R.color.cancelAction : R.color.neutralAction));

        // Cancelled and unavailable classes open nothing, so their rows look disabled.
        boolean enabled = state != ClassData.ClassRowState.CANCELED && state != ClassData.ClassRowState.NOT_AVAILABLE;
        holder.row.setEnabled(enabled);
        // INVISIBLE rather than GONE keeps the arrow's space, so disabled rows line up with
        // enabled ones.
        holder.arrow.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * States without a case, such as NOT_AVAILABLE, show no text.
     */
    private CharSequence getStateText(ClassData item, ClassData.ClassRowState state, Resources res) {
        switch (state) {
            case RESERVED:
                return res.getString(R.string.class_state_reserved);
            case WAITLISTED:
                return res.getString(R.string.class_state_waitlisted);
            case HAS_WAITLIST:
                return res.getString(R.string.class_wait_list);
            case FULL:
                return res.getString(R.string.class_full);
            case CANCELED:
                return res.getString(R.string.class_cancelled);
            case AVAILABLE:
                if (showSpaces && item.hasCapacityInfo()) {
                    // Spaces left are capacity minus bookings, never below zero: capacity 20 with
                    // 22 booked shows 0.
                    return res.getString(R.string.spacesAvailable, Math.max(0, item.getMaxCapacity() - item.getTotalBooked()));
                }
                return "";
            default:
                return "";
        }
    }

    @Override
    protected CharSequence getEmptySectionText() {
        // Text shown for a section that has no classes.
        return getContext().getString(R.string.schedule_no_classes);
    }
}
