/*
 * Shows session types as an expandable list whose headers carry a chevron icon for their expanded
 * state. Section headers use a holder that adds the right icon to the base title and empty-text
 * views; setViewExpandedIcon reads that holder from the header's tag. Each item row shows the name
 * and a description limited to the line count given at construction, with 0 hiding the
 * description.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.IconTextView;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.SessionType;
import com.joanzapata.android.iconify.Iconify;

import java.util.List;

/**
 * An expandable adapter listing SessionType objects, grouped into sections by program name.
 */
public class SessionTypesSectionAdapter extends SectionExpandableArrayAdapter<SessionType> {
	
	/**
	 * Extends the base header holder so setViewExpandedIcon can reach rightIcon through the header
	 * view's tag.
	 */
	private class SessionTypeHeaderHolder extends SectionArrayAdapter<SessionType>.SectionHeaderViewHolder {
		IconTextView rightIcon;
    }
	
	private class SessionTypeHolder {
        TextView description;
        TextView text1;
        View row;
    }

    /**
     * Fixed number of description lines per row; 0 hides the description.
     */
    private int descriptionLines;
	
	public SessionTypesSectionAdapter(Context context, List<SessionType> objects, int descriptionLines) {
		super(context, R.layout.appointment_header_row, android.R.id.text1, objects, 
				new SectionArrayAdapter.Sectionizer<SessionType>() {
			
			@Override
			public String getSection(SessionType item) {
				return (item.getProgramName() != null) ? item.getProgramName().toUpperCase() : ""; //$NON-NLS-1$
			}
			
		});

        this.descriptionLines = descriptionLines;
	}
	
	@Override
	protected void createSectionHeaderViewHolder(View convertView) {
		final SessionTypeHeaderHolder holder = new SessionTypeHeaderHolder();
		holder.sectionTitle = (TextView)convertView.findViewById(android.R.id.text1);	
		holder.sectionEmpty = (TextView)convertView.findViewById(android.R.id.text2);
		holder.rightIcon = (IconTextView)convertView.findViewById(R.id.rightIcon);
		convertView.setTag(holder);
	}
	
	@Override
	protected int getItemResource(int position) {
		return R.layout.appointment_row;
	}
	
	@Override
	protected void createItemViewHolder(int position, View convertView) {
		final SessionTypeHolder holder = new SessionTypeHolder();
		holder.row = convertView.findViewById(R.id.row);
		holder.text1 = (TextView)convertView.findViewById(android.R.id.text1);
		holder.description = (TextView)convertView.findViewById(R.id.appointment_description);
		
		convertView.setTag(holder);
	}
	
	@Override
	protected void bindItemView(int position, View convertView, ViewGroup parent, int viewType) {		
		final SessionType item = (SessionType) getItem(position);
		// 10dp converted to pixels for the screen density, for example 20 px at density 2.0.
		final int padding_10dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics());
		
		final SessionTypeHolder holder = (SessionTypeHolder)convertView.getTag();
		// Padding is applied on every bind, so recycled rows always end up with the same spacing.
		holder.row.setPadding(padding_10dp, padding_10dp, padding_10dp, padding_10dp);
		holder.text1.setText(Html.fromHtml(item.getName()));
		holder.description.setText(Html.fromHtml(item.getDescription()));
        if(descriptionLines==0) {
            holder.description.setVisibility(View.GONE);
        }
        else
        {
            holder.description.setVisibility(View.VISIBLE);
            // setLines fixes the height to this many lines, so rows keep an even height whatever
            // the description length.
            holder.description.setLines(descriptionLines);
        }
	}


	
	@Override
	protected CharSequence getEmptySectionText() {
		return null;
	}
	
	@Override
	protected void setViewExpandedIcon(View v, boolean isExpanded) {
		// Requires the tag set in createSectionHeaderViewHolder.
		SessionTypeHeaderHolder holder = (SessionTypeHeaderHolder) v.getTag();
		holder.rightIcon.setVisibility(View.VISIBLE);
		// Chevron points down when the section is expanded and right when collapsed.
		holder.rightIcon.setText(
				isExpanded ? Iconify.IconValue.fa_chevron_down.formattedName() : Iconify.IconValue.fa_chevron_right.formattedName());
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row can be selected.
		return true;
	}
}
