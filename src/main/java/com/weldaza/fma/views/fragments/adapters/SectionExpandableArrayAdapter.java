package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;

import java.util.List;

/**
 * The sections of a {@link SectionArrayAdapter} for an expandable list: each section is a group
 * (shown with the section header) and its items are the group's children (shown with the item
 * rows). Subclasses show whether a group is open with {@link #setViewExpandedIcon(View, boolean)}.
 *
 * @param <T> the item type
 */
public abstract class SectionExpandableArrayAdapter<T> extends SectionArrayAdapter<T> implements ExpandableListAdapter {

    public SectionExpandableArrayAdapter(Context context, int headerLayoutRes, int headerTextViewId, List<T> items,
            Sectionizer<T> sectionizer) {
        super(context, headerLayoutRes, headerTextViewId, items, sectionizer);
    }

    @Override
    public int getGroupCount() {
        // The untitled section counts as a group too. Its header shows an empty title.
        return getSectionTitles().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return getSectionItems(groupPosition).size();
    }

    /**
     * @return the section title
     */
    @Override
    public Object getGroup(int groupPosition) {
        return getSectionTitles().get(groupPosition);
    }

    @Override
    public T getChild(int groupPosition, int childPosition) {
        return getSectionItems(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        // The group id sits in the high 32 bits with the low bits at 0, so no child's combined id
        // equals a group's.
        return groupId << 32;
    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        // The + 1 keeps child 0 apart from its group. For group 2, the group is 2 << 32 and child
        // 0 is (2 << 32) | 1.
        return (groupId << 32) | (childId + 1);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A group without children shows getEmptySectionText() under its title.
        View view = getHeaderView(getSectionTitles().get(groupPosition), getChildrenCount(groupPosition) == 0,
                convertView, parent);
        setViewExpandedIcon(view, isExpanded);
        return view;
    }

    /**
     * Builds the child with the item-row hooks, at the item's position in the flat rows.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        // Item hooks take flat row positions, so subclasses can use getItem(position) the same way
        // in both list kinds.
        int position = getItemPosition(groupPosition, childPosition);
        // A view carrying a header holder is not reused as a child row. A new child view is
        // inflated instead.
        if (convertView == null || convertView.getTag() instanceof SectionArrayAdapter.SectionHeaderViewHolder) {
            convertView = LayoutInflater.from(getContext()).inflate(getItemResource(position), parent, false);
            createItemViewHolder(position, convertView);
        }
        bindItemView(position, convertView, parent, getItemViewType(position));
        return convertView;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
    }

    /**
     * Shows on a group header whether the group is open.
     */
    protected abstract void setViewExpandedIcon(View header, boolean isExpanded);
}
