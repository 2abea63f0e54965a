/*
 * Lists Perk items in sections through SectionArrayAdapter. The sectionizer puts redeeming perks
 * and earning perks under their uppercased string titles and gives any other perk an empty section
 * name. The class overrides the base class's item layout, holder creation and binding methods.
 * Each perk row shows the title parsed from HTML and a points value signed by whether the perk
 * earns or redeems.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.Perk;

import java.util.List;

public class PerksArrayAdapter extends SectionArrayAdapter<Perk> {

	private class PerkHolder {
		TextView name;
		TextView points;
	}

	/**
	 * Stores a flag for each int key; clearSelections empties it and invalidates the data set so
	 * visible rows are rebuilt.
	 */
	private final SparseBooleanArray selectedItems = new SparseBooleanArray();

	public PerksArrayAdapter(final Context context, List<Perk> objects) {
		super(context, R.layout.appointment_header_row, android.R.id.text1, objects,
				new SectionArrayAdapter.Sectionizer<Perk>() {
					@Override
					public String getSection(Perk perk) {
						final String section;
						// Redeem is checked before earn, so a perk with both flags goes in the
						// redeeming section.
						if (perk.isRedeem()) {
							section = context.getString(R.string.pkv_redeeming_perks).toUpperCase();
						} else if (perk.isEarn()) {
							section = context.getString(R.string.pkv_earning_perks).toUpperCase();
						} else {
							section = "";
						}
						return section;
					}
				});
	}

	public void clearSelections() {
		this.selectedItems.clear();
		notifyDataSetInvalidated();
	}

	@Override
	protected int getItemResource(int position) {
		return R.layout.perk_row;
	}

	@Override
	protected void createItemViewHolder(int position, View convertView) {
		PerkHolder holder = new PerkHolder();
		holder.name = (TextView) convertView.findViewById(R.id.perk_name);
		holder.points = (TextView) convertView.findViewById(R.id.perk_points);

		convertView.setTag(holder);
	}

	@Override
	protected void bindItemView(int position, View convertView, ViewGroup parent, int viewType) {
		final Perk item = (Perk) getItem(position);
		PerkHolder holder = (PerkHolder) convertView.getTag();

		holder.name.setText(Html.fromHtml(item.getTitle()));
		final String points;
		// Earn is checked first here. For 50 points, an earning perk shows "+50", a redeeming perk
		// shows "-50", and a perk with neither flag shows "50". The result is inserted into the
		// pkv_perks_pts format string.
		if (item.isEarn()){
			points = "+"+ item.getPoints();
		} else if (item.isRedeem()){
			points = "-"+ item.getPoints();
		} else {
			points = ""+ item.getPoints();
		}
		holder.points.setText(getContext().getString(R.string.pkv_perks_pts, points));

	}

	@Override
	protected CharSequence getEmptySectionText() {
		return null;
	}

}
