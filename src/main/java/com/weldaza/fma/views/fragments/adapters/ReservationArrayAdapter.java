/*
 * Shows reservation cells as rows with a title, text and an optional right arrow, reusing recycled
 * row views. getView inflates reservation_row and attaches a holder only when no view is passed
 * in; bindView then fills the row from the holder on every call.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.IconTextView;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.views.ReservationCellInfo;

import java.util.List;

public class ReservationArrayAdapter extends ArrayAdapter<ReservationCellInfo> {
	
	private class ReservationHolder {
        TextView text;
        TextView title;
        IconTextView arrow;
    }

	public ReservationArrayAdapter(Context context, List<ReservationCellInfo> objects) {
		// Resource id 0 is passed because getView inflates its own layout rather than using
		// ArrayAdapter's default view.
		super(context, 0, objects);
	}
		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Context ctx = getContext();
		
		if (convertView == null) {
			final LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.reservation_row, parent, false);
			
			// The holder is created only for a freshly inflated view; recycled views already carry
			// one in their tag.
			createHolder(convertView);
		}
		
		bindView(position, convertView, parent);
		
		return convertView;
	}
	
	public void createHolder(View convertView) {
		final ReservationHolder holder = new ReservationHolder();
		
		holder.text = (TextView)convertView.findViewById(R.id.reservation_text);
		holder.title = (TextView)convertView.findViewById(R.id.reservation_title);
		holder.arrow = (IconTextView)convertView.findViewById(R.id.arrow_right);
		
		convertView.setTag(holder);
	}
	
	/**
	 * Expects convertView to carry the ReservationHolder set in createHolder.
	 */
	public void bindView(int position, View convertView, ViewGroup parent) {
		final ReservationCellInfo info = getItem(position);
		
		final ReservationHolder holder = (ReservationHolder)convertView.getTag();
		
		holder.text.setText(info.getText());
		holder.title.setText(info.getTitle());
		// GONE rather than INVISIBLE, so rows without an arrow give its space to the text.
		holder.arrow.setVisibility(info.isShowArrow()?View.VISIBLE:View.GONE);
	}
	
}
