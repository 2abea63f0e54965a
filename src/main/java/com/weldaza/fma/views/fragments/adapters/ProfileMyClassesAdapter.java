/*
 * Shows a user's booked visits as a sectioned list, one header per start month and one row per
 * visit. The Sectionizer passed to the superclass picks each visit's month title.
 * createItemViewHolder runs when a row view is first built: it looks up the row's child views,
 * gives the row and its time box backgrounds that change with pressed and disabled state, and
 * stores the looked-up views in the row's tag. bindItemView reads that tag back on every bind and
 * fills in the name, staff, location, confirmation icons and day and time. Both constructor flags
 * are kept in fields and read on every bind.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.IconTextView;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.util.ColorHelper;
import com.weldaza.fma.util.DateFormatHelper;
import com.joanzapata.android.iconify.Iconify;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ProfileMyClassesAdapter extends SectionArrayAdapter<Visit> {

    /**
     * Its output is split on a space in bindItemView, so any text after the first space is shown
     * as the AM/PM marker.
     */
    private final DateFormat timeFormatter = DateFormatHelper.getSupportedTimeFormatter();
    /**
     * Short weekday plus two-digit day of month, such as "Tue 05", shown in the row's day box.
     */
    private final DateFormat dateFormatter = new SimpleDateFormat("EEE dd");
    private boolean showStaffName;
    /**
     * When true, bindItemView hides iconView in every row; it is set from the constructor's fourth
     * argument.
     */
    private boolean hideWaitlistInfo;

    public ProfileMyClassesAdapter(Context context, List<Visit> list, boolean staffName, boolean showWaitlist) {
        super(context, R.layout.appointment_header_row, android.R.id.text1, list, new Sectionizer<Visit>() {
            private DateFormat formatter = new SimpleDateFormat("MMMM yyyy");

            @Override
            public String getSection(Visit visit) {
                // A visit with no start time is titled with an empty string; otherwise a start in
                // March is titled "MARCH" followed by the four-digit year.
                return visit.getStartDateTime() != null ? formatter.format(visit.getStartDateTime()).toUpperCase() : "";
            }
        });
        showStaffName = staffName;
        hideWaitlistInfo = showWaitlist;
    }

    @Override
    protected int getItemResource(int position) {
        return R.layout.profile_myclasses_row;
    }

    @Override
    protected void createItemViewHolder(int position, View convertView) {
        Context context = getContext();
        Resources res = context.getResources();
        // Built once per new row view and stored with setTag at the end, so later binds of a
        // recycled view skip the findViewById lookups.
        MyClassesHolder holder = new MyClassesHolder();
        holder.staffName = (TextView) convertView.findViewById(R.id.class_staff);
        holder.className = (TextView) convertView.findViewById(R.id.class_name);
        holder.classDate = (TextView) convertView.findViewById(R.id.class_day);
        holder.classTime = (TextView) convertView.findViewById(R.id.class_hour);
        holder.hourAMPM = (TextView) convertView.findViewById(R.id.class_ampm);
        holder.location = (TextView) convertView.findViewById(R.id.class_location);
        holder.confirmed = (IconTextView) convertView.findViewById(R.id.confirmed);
        holder.waitlistUnconfirmed = (TextView) convertView.findViewById(R.id.waitlist_unconfirmed);
        holder.iconView = convertView.findViewById(R.id.class_confirmed_icon);

        holder.chevron = (IconTextView) convertView.findViewById(R.id.row_arrow);
        holder.row = convertView.findViewById(R.id.class_row);
        View rowampm = convertView.findViewById(R.id.class_row_ampm);

        // Pressed, focused and selected rows share the selected color, enabled rows the normal
        // color, and disabled rows the unavailable color.
        StateListDrawable rowBgDrawableStateList = createStateDrawableColorBackground(res.getColor(R.color.scheduleBackgroundSelected),
                res.getColor(R.color.scheduleBackgroundNormal),
                res.getColor(R.color.scheduleBackgroundUnavailable));
        holder.row.setBackgroundDrawable(rowBgDrawableStateList);

        StateListDrawable leftBgDrawableStateList = (StateListDrawable) res.getDrawable(R.drawable.class_row_left_bg);
        rowampm.setBackgroundDrawable(leftBgDrawableStateList);

        // mutate() gives this child its own drawable state, so the tint does not change other
        // drawables loaded from the same resource.
        LayerDrawable bgDrawable = (LayerDrawable) leftBgDrawableStateList.getCurrent().mutate();
        applyColorToLeftBg(res.getColor(R.color.scheduleBackgroundNormal), bgDrawable);

        int[] currentState = leftBgDrawableStateList.getState();
        // getCurrent() only returns the child for the active state, so the list is briefly
        // switched to pressed and then to disabled to reach and tint those children. The saved
        // state is restored at the end.
        leftBgDrawableStateList.setState(new int[]{android.R.attr.state_pressed});
        LayerDrawable bgDrawable1 = (LayerDrawable) leftBgDrawableStateList.getCurrent().mutate();
        applyColorToLeftBg(res.getColor(R.color.scheduleBackgroundSelected), bgDrawable1);
        leftBgDrawableStateList.setState(new int[]{-android.R.attr.state_enabled});
        LayerDrawable bgDrawable2 = (LayerDrawable) leftBgDrawableStateList.getCurrent().mutate();
        applyColorToLeftBg(res.getColor(R.color.scheduleBackgroundUnavailable), bgDrawable2);
        leftBgDrawableStateList.setState(currentState);
        convertView.setTag(holder);
    }

    /**
     * Both layers must be GradientDrawables with the ids border and background, or the casts fail.
     * The dash width and gap make the border a dashed stroke.
     */
    private void applyColorToLeftBg(int color, LayerDrawable background) {
        Context context = getContext();
        Resources res = context.getResources();

        // border and background are tinted from the same base color by different amounts
        GradientDrawable selectedBgBorder = (GradientDrawable) background.findDrawableByLayerId(R.id.border).mutate();
        GradientDrawable selectedBg = (GradientDrawable) background.findDrawableByLayerId(R.id.background).mutate();
        // The border uses 0.8 times the darkening amount, so it stays a little closer to the base
        // color than the fill.
        int borderColor = ColorHelper.colorByDarkeningOrLighteningTo(color, ApplicationConstants.CUSTOMIZATIONS_SCHEDULE_TIME_BOX_DARKENING * .8f);
        int darkenBackgroundColor = ColorHelper.colorByDarkeningOrLighteningTo(color, ApplicationConstants.CUSTOMIZATIONS_SCHEDULE_TIME_BOX_DARKENING);
        selectedBgBorder.setStroke((int) res.getDimension(R.dimen.schedule_time_border_width),
                borderColor, res.getDimension(R.dimen.schedule_time_border_dash_width),
                res.getDimension(R.dimen.schedule_time_border_dash_gap));
        selectedBg.setColor(darkenBackgroundColor);
    }

    private StateListDrawable createStateDrawableColorBackground(int pressedColor,
                                                                 int normalColor, int disabledColor) {
        // A StateListDrawable uses the first entry that matches, so a view that is both enabled
        // and pressed gets pressedColor. The enabled entry only applies when no earlier state
        // matches.
        StateListDrawable bgDrawableStateList = new StateListDrawable();
        bgDrawableStateList.addState(new int[] { android.R.attr.state_pressed },
                new ColorDrawable(pressedColor));
        bgDrawableStateList.addState(new int[] { android.R.attr.state_focused },
                new ColorDrawable(pressedColor));
        bgDrawableStateList.addState(new int[] { android.R.attr.state_selected },
                new ColorDrawable(pressedColor));
        bgDrawableStateList.addState(new int[] { android.R.attr.state_enabled },
                new ColorDrawable(normalColor));
        bgDrawableStateList.addState(new int[] { -android.R.attr.state_enabled },
                new ColorDrawable(disabledColor));

        return bgDrawableStateList;
    }

    @Override
    protected void bindItemView(int position, View convertView, ViewGroup parent, int viewType) {
        Visit item = (Visit) getItem(position);
        Integer appointmentID = item.getAppointmentID();
        // A null or zero appointment ID means the visit is treated as a class, not an appointment.
        boolean isAppointment = appointmentID != null && appointmentID != 0;
        MyClassesHolder holder = (MyClassesHolder) convertView.getTag();
        // A visit is enabled if it starts now or later. The start time must be non-null here,
        // because before() is called on it.
        boolean isEnabled = !item.getStartDateTime().before(Calendar.getInstance().getTime());

        // The name is parsed as HTML, so markup in it is rendered rather than shown as text.
        holder.className.setText(Html.fromHtml(item.getName()));
        if (showStaffName) {
            holder.staffName.setVisibility(View.VISIBLE);
            if (item.getStaff() != null) {
                holder.staffName.setText(item.getStaff().getName());
            } else {
                holder.staffName.setText(R.string.empty_message);
            }
        } else {
            holder.staffName.setVisibility(View.GONE);
        }
        if (item.getLocation() != null) {
            holder.location.setText(item.getLocation().getName());
        } else {
            // The location is cleared explicitly so a recycled row does not keep the previous
            // visit's location.
            holder.location.setText(null);
        }

        holder.chevron.setVisibility(isEnabled ? View.VISIBLE : View.GONE);

        // The confirmation icon shows only for upcoming classes: a check circle in the success
        // color when confirmed, and a warning triangle in the neutral color when not.
        holder.confirmed.setVisibility(isEnabled && !isAppointment ? View.VISIBLE : View.GONE);
        holder.confirmed.setText(item.isConfirmed() ? Iconify.IconValue.fa_check_circle_o.formattedName() : Iconify.IconValue.fa_exclamation_triangle.formattedName());
        holder.confirmed.setTextColor(getContext().getResources().getColor(item.isConfirmed() ?
                R.color.successAction : R.color.neutralAction));
        // This follows only the confirmed flag, so unconfirmed past visits and appointments still
        // show it.
        holder.waitlistUnconfirmed.setVisibility(item.isConfirmed() ? View.GONE : View.VISIBLE);

        holder.iconView.setVisibility(hideWaitlistInfo ? View.GONE : View.VISIBLE);

        // visit item date
        Date startDate = item.getStartDateTime();
        holder.classDate.setText(dateFormatter.format(startDate));

        // A formatted time of "7:30 PM" splits into "7:30" and "PM", so hasAMPM is true; a time
        // with no space gives one element, and the marker is hidden.
        String[] time_ampm = timeFormatter.format(item.getStartDateTime()).split(" ");
        boolean hasAMPM = time_ampm.length > 1;
        // The size is reset to 14sp on every bind because a recycled view may still have the 8sp
        // set for a TBD visit.
        holder.classTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        if (item.isVisitTimeTBD()) {
            holder.classTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
            // When the time is TBD, the first slot is replaced with the TBD label in smaller text
            // and the AM/PM marker is hidden.
            hasAMPM = false;
            time_ampm[0] = getContext().getString(R.string.enrollment_time_tbd);
        }

        holder.hourAMPM.setVisibility(hasAMPM ? View.VISIBLE : View.GONE);
        holder.hourAMPM.setText(hasAMPM ? time_ampm[1] : "");
        holder.classTime.setText(time_ampm[0]);
    }

    @Override
    protected CharSequence getEmptySectionText() {
        return null;
    }

    /**
     * Caches the row's child views between binds; createItemViewHolder fills it and bindItemView
     * reads it.
     */
    private class MyClassesHolder {
        TextView staffName;
        TextView className;
        TextView classDate;
        TextView classTime;
        TextView hourAMPM;
        TextView location;
        IconTextView confirmed;
        TextView waitlistUnconfirmed;
        IconTextView chevron;
        View row;
        View iconView;
    }
}
