/*
 * Shows GCMMessage notifications as rows built from gcm_message_row, each with a long-form date, a
 * relative "time ago" label, a location and the message text. getView inflates a row only when no
 * recycled view is passed in and stores its widgets in a holder in the tag. bindItemView then
 * fills those widgets from the item at the given position. The date format and the top margin are
 * computed once in the constructor and reused for every row.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.GCMMessage;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

public class NotificationMessageArrayAdapter extends ArrayAdapter<GCMMessage> {

	private class NotificationViewHolder {
		private TextView date;
		private TextView dateSince;
		private TextView message;
		private TextView location;
	}

	private Context mContext;
	private int headerMargin;
	private DateFormat dateFormatter;
	
	public NotificationMessageArrayAdapter(Context context, List<GCMMessage> objects) {
		super(context, R.layout.gcm_message_row, objects);
		mContext = context;
		
		// Uses the long date format that matches the context's locale and settings.
		this.dateFormatter = android.text.format.DateFormat.getLongDateFormat(context);

		// Converts 10dp to pixels using the screen density; for example, a density of 2.0 gives 20
		// px.
		headerMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources()
				.getDisplayMetrics());
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			final LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.gcm_message_row, parent, false);
			createViewHolder(convertView);
		}

		this.bindItemView(position, convertView, parent);
		return convertView;
	}

	private void createViewHolder(View convertView) {
		NotificationViewHolder holder = new NotificationViewHolder();
		holder.date = (TextView) convertView.findViewById(R.id.notification_date);
		holder.dateSince = (TextView) convertView.findViewById(R.id.notification_since);
		holder.location = (TextView) convertView.findViewById(R.id.notification_location);
		holder.message = (TextView) convertView.findViewById(R.id.notification_message);

		convertView.setTag(holder);
	}

	protected void bindItemView(int position, View convertView, ViewGroup parent) {
		final GCMMessage item = getItem(position);
		final Resources res = mContext.getResources();
		NotificationViewHolder holder = (NotificationViewHolder) convertView.getTag();

		// Age of the message in milliseconds, measured from its creation time to now.
		long timeDiff = Calendar.getInstance().getTimeInMillis() - item.getDateCreated().getTime();
		// Messages a week old or older hide the relative label. Messages younger than a day get
		// the highlight color, and messages between one day and one week get the regular row
		// color.
		if ( timeDiff >= DateUtils.WEEK_IN_MILLIS) {
			holder.dateSince.setVisibility(View.GONE);
		} else {
			holder.dateSince.setVisibility(View.VISIBLE);
			if (timeDiff < DateUtils.DAY_IN_MILLIS) {
				holder.dateSince.setTextColor(res.getColor(R.color.notificationLabelTimeAgo));
			} else {
				holder.dateSince.setTextColor(res.getColorStateList(R.color.class_row_text));
				
			}
			// Minutes are the smallest unit, so the label never counts seconds, and unit names are
			// abbreviated.
			holder.dateSince.setText(DateUtils.getRelativeTimeSpanString(item.getDateCreated().getTime(), Calendar
					.getInstance().getTimeInMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_ALL));
		}

		holder.date.setText(dateFormatter.format(item.getDateCreated()));
		holder.location.setText(item.getLocation());
		// Parses the HTML to plain text, then turns each literal backslash-n pair into a real line
		// break.
		holder.message.setText(Html.fromHtml(item.getText()).toString().replace("\\n", "\n"));

		// The first row gets no top padding and every later row gets the margin; padding is set on
		// every bind because views are reused.
		convertView.setPadding(0, (position == 0) ? 0 : headerMargin, 0, 0);
	}

}
