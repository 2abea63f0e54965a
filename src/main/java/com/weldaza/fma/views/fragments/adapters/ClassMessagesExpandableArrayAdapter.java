/*
 * Shows a set of classes as groups with the server's messages about each as children, read from
 * the list given to the constructor, which the adapter keeps. A class with no merged messages
 * counts as booked and is shown in the success colour; any message marks it as not booked, in the
 * cancel colour. The class's date and time fill in the group's state text. Children are plain text
 * rows that cannot be selected. Ids are positions and are marked as not stable.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.util.DateFormatHelper;

import java.text.DateFormat;
import java.util.ArrayList;

/**
 * The booking summary of several classes: each class is a group (name, date and whether it was
 * booked) whose children are the server's messages about it. A class with messages was not booked.
 */
public class ClassMessagesExpandableArrayAdapter extends BaseExpandableListAdapter {

    private static final String TAG = ClassMessagesExpandableArrayAdapter.class.getSimpleName();

    private final Context context;
    /**
     * Kept as given, so changes to this list appear the next time the views are drawn.
     */
    private final ArrayList<ClassData> classes;
    private final DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM);
    private final DateFormat timeFormatter = DateFormatHelper.getSupportedTimeFormatter();

    public ClassMessagesExpandableArrayAdapter(Context context, ArrayList<ClassData> classes) {
        this.context = context;
        this.classes = classes;
    }

    @Override
    public int getGroupCount() {
        return classes.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The number of children is the number of merged messages of that class.
        return classes.get(groupPosition).getMergedMessages().size();
    }

    @Override
    public ClassData getGroup(int groupPosition) {
        return classes.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return classes.get(groupPosition).getMergedMessages().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // A child id is only unique within its group, which matches the position ids and
        // hasStableIds returning false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Uses the platform's two-line item layout and reuses convertView when one is passed
            // in.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_2, parent, false);
        }
        ClassData item = getGroup(groupPosition);
        // Booked is decided only by having no messages, not by the class's own state.
        boolean booked = item.getMergedMessages().isEmpty();
        // A class without a description gets an empty name.
        String name = item.getClassDescription() != null ? item.getClassDescription().getName() : "";
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(Html.fromHtml(name));
        TextView state = (TextView) convertView.findViewById(android.R.id.text2);
        // The string takes the medium-style date first, then the start time.
        state.setText(context.getString(booked ? R.string.booking_summary_booked : R.string.booking_summary_not_booked,
                dateFormatter.format(item.getStartDateTime()), timeFormatter.format(item.getStartDateTime())));
        state.setTextColor(context.getResources().getColor(booked ? R.color.successAction : R.color.cancelAction));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Message rows are text only, so tapping them does nothing.
        return false;
    }
}
