/*
 * Lists bookable schedule slots grouped into one section per start day, using the section
 * mechanics of SectionArrayAdapter. Each row shows the slot's start and end times, with the staff
 * name on a second line when the gym allows instructor names. When there are no items, a no-slots
 * message is supplied as the empty-section text.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.ScheduleItem;
import com.weldaza.fma.model.Staff;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class BookableItemsArrayAdapter extends SectionArrayAdapter<ScheduleItem> {
    private final DateFormat formatter = DateFormat.getTimeInstance(DateFormat.SHORT);
    private GymSettings gymSettings;

    public BookableItemsArrayAdapter(Context context, List<ScheduleItem> items,
            GymSettings gymSettings) {
        super(context, R.layout.appointment_header_row, android.R.id.text1, items,
                new Sectionizer<ScheduleItem>() {
                    // The pattern gives the full weekday name, the full month name and a two-digit
                    // day; getSection upper-cases the result, so slots on the same day share one
                    // header.
                    private DateFormat formatter = new SimpleDateFormat("EEEE / MMMM dd");

                    @Override
                    public String getSection(ScheduleItem bookableItem) {
                        // Slots with no start time are grouped under an empty section title
                        // instead of being formatted.
                        return bookableItem.getStartDateTime() != null ? formatter
                                .format(bookableItem.getStartDateTime()).toUpperCase() : "";
                    }
                });
        this.gymSettings = gymSettings;
    }

    @Override
    protected int getItemResource(int position) {
        return R.layout.appointment_bookable_items_row;
    }

    @Override
    protected void createItemViewHolder(int position, View convertView) {
        ServiceHolder holder = new ServiceHolder();
        // The holder stored in the tag is the one bindItemView reads back, so it must be created
        // before a row is bound.
        holder.text1 = (TextView) convertView.findViewById(android.R.id.text1);
        holder.text2 = (TextView) convertView.findViewById(android.R.id.text2);
        convertView.setTag(holder);
    }

    @Override
    protected void bindItemView(int position, View convertView, ViewGroup parent, int viewType) {
        ScheduleItem item = (ScheduleItem) getItem(position);
        ServiceHolder holder = (ServiceHolder) convertView.getTag();
        // Short locale time format; unlike getSection, this does not check for a null start or end
        // time.
        String timeFrom = formatter.format(item.getStartDateTime());
        String timeTo = formatter.format(item.getEndDateTime());

        Staff staff = item.getStaff();
        // The setting is a Boolean that may be null, so it is checked for null before unboxing; a
        // blank name or a missing setting falls through to the time-only branch.
        if (staff != null && staff.getName() != null && !"".equals(staff.getName().trim())
                && gymSettings.isInstructorNameAvailable() != null
                && gymSettings.isInstructorNameAvailable()) {
            holder.text1.setVisibility(View.VISIBLE);
            holder.text1.setText(String.format("%s - %s", timeFrom, timeTo)); // Time from-to
            holder.text2.setVisibility(View.VISIBLE);
            // Staff names are parsed as HTML, so entities and simple tags in the name are
            // rendered.
            holder.text2.setText(Html.fromHtml(staff.getName())); // Staff

        } else {
            holder.text1.setVisibility(View.VISIBLE);
            holder.text1.setText(String.format("%s - %s", timeFrom, timeTo));
            // INVISIBLE rather than GONE keeps the second line's height, so rows with and without
            // staff stay the same size.
            holder.text2.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected CharSequence getEmptySectionText() {
        return getContext().getResources().getString(R.string.no_slots_available);
    }

    private class ServiceHolder {
        TextView text1;
        TextView text2;
    }
}
