/*
 * Shows class schedules in enrollment rows: name, trainer, date range, time range and days of the
 * week. getView inflates a row and builds a holder only when no view is passed in, then always
 * calls bindView to fill it from the item. Trainer visibility is decided from the gym settings
 * when a row is created. A row is enabled only when its schedule reports itself available.
 * Formatters are built once in the constructor and reused for every bind, and addAll adds items
 * one at a time on older API levels.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.Staff;
import com.weldaza.fma.util.DateFormatHelper;
import com.weldaza.fma.util.StringUtil;

import java.text.DateFormat;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * This class recycles the views referred to by the row layout which represents a class enrollment.  It provides
 * the ability to set the values of {@link com.weldaza.fma.model.ClassSchedule} on an item in the list view
 * and enables or disables each row depending on whether the class is available.
 *
 */
public class EnrollmentsArrayAdapter extends ArrayAdapter<ClassSchedule> {

    private Context context;
    /**
     * Read only in createHolder, so a row keeps the trainer visibility it was created with.
     */
    private GymSettings gymSettings;

    /**
     * Built once here rather than per bind, since every row uses the same formats.
     */
    private final DateFormat timeFormatter;
    private final DateFormat dateFormatter;

    public EnrollmentsArrayAdapter(Context context, List<ClassSchedule> objects, GymSettings gymSettings) {
        super(context, 0, objects);
        this.context = context;
        this.gymSettings = gymSettings;

        timeFormatter = DateFormatHelper.getSupportedTimeFormatter();
        // Short date style for the default locale.
        dateFormatter = DateFormat.getDateInstance(DateFormat.SHORT);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context ctx = getContext();
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing the parent with attachToRoot false lets the row's layout parameters resolve
            // against the list without adding the row to it.
            convertView = inflater.inflate(R.layout.enrollment_row, parent, false);
            createHolder(convertView);
        }
        bindView(position, convertView, parent);
        return convertView;
    }

    public void createHolder(View convertView) {
        EnrollmentHolder holder = new EnrollmentHolder();
        holder.enrollmentName = (TextView) convertView.findViewById(R.id.enrollment_name);
        holder.enrollmentTrainer = (TextView) convertView.findViewById(R.id.enrollment_trainer);
        holder.enrollmentDateRange = (TextView) convertView.findViewById(R.id.enrollment_date_range);
        holder.enrollmentTime = (TextView) convertView.findViewById(R.id.enrollment_time);
        holder.enrollmentDaysOfWeek = (TextView) convertView.findViewById(R.id.enrollment_days_of_week);
        holder.row = convertView.findViewById(R.id.class_row);

        // The setting is a Boolean that may be null; null counts as not available.
        if (gymSettings.isInstructorNameAvailable() != null && gymSettings.isInstructorNameAvailable()) {
            holder.enrollmentTrainer.setVisibility(View.VISIBLE);
        } else {
            // hold the view space, just make it invisible
            holder.enrollmentTrainer.setVisibility(View.INVISIBLE);
        }
        convertView.setTag(holder);
    }

    public void bindView(int position, View convertView, ViewGroup parent) {
        EnrollmentHolder holder = (EnrollmentHolder) convertView.getTag();
        final ClassSchedule item = getItem(position);
        // Disabled rows mark classes that are not currently available.
        holder.row.setEnabled(isRowEnabled(item));

        // A missing start time shows the "to be decided" string, while a missing end time leaves
        // that side empty, so the time reads like "<tbd text> - ".
        String startStrTime = "";
        if (item.getStartTime() != null) {
            startStrTime = timeFormatter.format(item.getStartTime());
        } else {
            startStrTime = context.getString(R.string.enrollment_time_tbd);
        }

        String endStrTime = "";
        if (item.getEndTime() != null) {
            endStrTime = timeFormatter.format(item.getEndTime());
        }

        // Both dates are formatted without a null check, so every schedule must have a start and
        // end date; DateFormat.format throws on null.
        String startStrDate = dateFormatter.format(item.getStartDate());
        String endStrDate = dateFormatter.format(item.getEndDate());
        String dateRange = String.format("%s - %s", startStrDate, endStrDate);

        String time = String.format("%s - %s", startStrTime, endStrTime);

        holder.enrollmentName.setText(item.getClassDescription().getName());
        holder.enrollmentDateRange.setText(dateRange);
        holder.enrollmentTime.setText(time);

        Staff staff = item.getStaff();
        // The staff name is passed through Html.fromHtml so entities and tags become plain text;
        // for example "A &amp; B" shows as "A & B". No staff gives an empty trainer field.
        String trainerName = staff != null ? Html.fromHtml(staff.getName()).toString() : "";
        holder.enrollmentTrainer.setText(trainerName);

        // Uses the keys of the days-of-week map in its iteration order; keys "Mon" and "Wed" show
        // as "Mon - Wed".
        Set<String> days = item.getDaysOfWeekString().keySet();
        String[] dayArray = new String[days.size()];
        String[] dayNames = days.toArray(dayArray);
        holder.enrollmentDaysOfWeek.setText(StringUtil.join(dayNames, " - "));
    }

    //Used to determine if the entire row should be enabled/disabled
    private boolean isRowEnabled(ClassSchedule item) {
        // Boolean.TRUE.equals treats a null availability as false instead of failing on unboxing.
        return Boolean.TRUE.equals(item.getIsAvailable());
    }

    /**
    * Adds the items one by one on API levels below 11, where ArrayAdapter has no addAll.
    */
    @Override
    public void addAll(Collection<? extends ClassSchedule> collection) {
        // Honeycomb is API 11, the first level where ArrayAdapter has addAll.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            super.addAll(collection);
        } else {
            // Change notifications are switched off during the loop so each add does not refresh
            // the list, and switched back on afterwards.
            setNotifyOnChange(false);
            for (ClassSchedule classSchedule : collection) {
                add(classSchedule);
            }
            setNotifyOnChange(true);
        }
    }

    private class EnrollmentHolder {
        TextView enrollmentName;
        TextView enrollmentTrainer;
        TextView enrollmentDateRange;
        TextView enrollmentTime;
        TextView enrollmentDaysOfWeek;
        View row;
    }
}
