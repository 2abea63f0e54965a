/*
 * Lists a user's waitlist entries as rows grouped under month-and-year headers, built on
 * SectionArrayAdapter, which calls getItemResource, createItemViewHolder and bindItemView.
 * createItemViewHolder runs when a row view is created: it caches the row's views in a holder
 * stored as the view's tag and builds the state-dependent backgrounds and the status icon.
 * bindItemView reads that tag on every bind and fills in the class name, duration, location,
 * waitlist position, day and start time. The canShowClassLength flag is fixed at construction and
 * decides whether the duration line may appear at all.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.model.WaitlistEntry;
import com.weldaza.fma.util.ColorHelper;
import com.weldaza.fma.util.DateFormatHelper;
import com.weldaza.fma.views.widgets.StateDrawable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ProfileMyWaitlistAdapter extends SectionArrayAdapter<WaitlistEntry> {
	
	/**
	 * Shared by all rows; bindItemView splits its output on a space, so a pattern with an AM/PM
	 * marker yields a separate suffix part.
	 */
	private final DateFormat timeFormatter = DateFormatHelper.getSupportedTimeFormatter();
	private final DateFormat dateFormatter = new SimpleDateFormat("EEE dd"); //$NON-NLS-1$
	private boolean canShowClassLength;
	
	/**
	 * Caches a row's child views so binding a recycled row needs no findViewById calls; only the
	 * fields set in createItemViewHolder are used when binding.
	 */
	private class MyClassesHolder {
        TextView staffName;
        TextView className;
        TextView classDate;
        TextView classTime;
        TextView hourAMPM;
        TextView location;
        TextView userStatusIcon;
        View row;
        View iconView;
    }
	
	public ProfileMyWaitlistAdapter(Context context, List<WaitlistEntry> waitlist, boolean canShowClassLength) {
		super(
			context, 
			R.layout.appointment_header_row, 
			android.R.id.text1, 
			waitlist, 
			new Sectionizer<WaitlistEntry>() {

				// Headers are full month name plus four-digit year, uppercased in getSection.
				private DateFormat formatter = new SimpleDateFormat("MMMM yyyy"); //$NON-NLS-1$
				
				@Override
				public String getSection(WaitlistEntry item) {
					// Entries with no start date all get the empty key, so they share one section.
					return (item.getStartDateTime() != null) ? formatter.format(item.getStartDateTime()).toUpperCase() : ""; //$NON-NLS-1$
				}
				
			});
		this.canShowClassLength = canShowClassLength;
	}
	
	public void createHolder(View convertView) {
		final MyClassesHolder holder = new MyClassesHolder();
        holder.staffName = (TextView)convertView.findViewById(R.id.class_staff);
        holder.className = (TextView)convertView.findViewById(R.id.class_name);
        holder.classDate = (TextView)convertView.findViewById(R.id.class_hour);
        holder.location = (TextView)convertView.findViewById(R.id.class_location);
        holder.iconView= convertView.findViewById(R.id.class_confirmed_icon);
        convertView.setTag(holder);
	}
	
	@Override
	protected int getItemResource(int position) {
		return R.layout.profile_myclasses_row;
	}
	
	@Override
	protected void createItemViewHolder(int position, View convertView) {
		final Context context = getContext();
		final Resources res = context.getResources();
		final MyClassesHolder holder = new MyClassesHolder();
        holder.staffName = (TextView)convertView.findViewById(R.id.class_staff);
        holder.className = (TextView)convertView.findViewById(R.id.class_name);
        holder.classDate = (TextView)convertView.findViewById(R.id.class_day);
    	holder.classTime = (TextView) convertView.findViewById(R.id.class_hour);
        holder.hourAMPM = (TextView) convertView.findViewById(R.id.class_ampm);
        
        holder.location = (TextView)convertView.findViewById(R.id.class_location);
        holder.userStatusIcon = (TextView)convertView.findViewById(R.id.user_status_icon);
        holder.iconView= convertView.findViewById(R.id.class_confirmed_icon);
        holder.row = convertView.findViewById(R.id.class_row);
        View rowampm = convertView.findViewById(R.id.class_row_ampm);
        
        // The whole row uses the selected color while pressed, focused or selected, the normal
        // color while enabled, and the unavailable color while disabled.
        StateListDrawable rowBgDrawableStateList = createStateDrawableColorBackground(res.getColor(R.color.scheduleBackgroundSelected), res.getColor(R.color.scheduleBackgroundNormal), res.getColor(R.color.scheduleBackgroundUnavailable));
        holder.row.setBackgroundDrawable(rowBgDrawableStateList);
        
        // The left time box uses a state list from resources whose items are layered drawables;
        // only its normal and pressed items are recolored here.
        StateListDrawable leftBgDrawableStateList = (StateListDrawable)res.getDrawable(R.drawable.class_row_left_bg);
        rowampm.setBackgroundDrawable(leftBgDrawableStateList);
        // mutate() gives this row its own drawable state, so recoloring does not change the same
        // resource drawable shown in other rows.
        LayerDrawable bgDrawable = (LayerDrawable)leftBgDrawableStateList.getCurrent().mutate();
        applyColorToLeftBg(res.getColor(R.color.scheduleBackgroundNormal), bgDrawable); //default color
        // To reach the pressed item, the state list is switched to pressed, that item is
        // recolored, and the saved state is then restored so the row does not start out looking
        // pressed.
        int[] currentState = leftBgDrawableStateList.getState();
        leftBgDrawableStateList.setState(new int[]{android.R.attr.state_pressed});
        LayerDrawable pressedBgDrawable = (LayerDrawable)leftBgDrawableStateList.getCurrent().mutate();
        applyColorToLeftBg(res.getColor(R.color.scheduleBackgroundSelected), pressedBgDrawable); //selected color
        leftBgDrawableStateList.setState(currentState);
        
        // Tints the waitlist icon behind the position text with the label colors for normal,
        // pressed and disabled states.
        StateDrawable statusIconDrawable = new StateDrawable(new Drawable[] {res.getDrawable(R.drawable.cell_waitlist)});
        statusIconDrawable.setNormalColor(res.getColor(R.color.scheduleLabelNormal));
        statusIconDrawable.setPressedColor(res.getColor(R.color.scheduleLabelSelected));
        statusIconDrawable.setDisabledColor(res.getColor(R.color.scheduleLabelUnavailable));
        holder.userStatusIcon.setBackgroundDrawable(statusIconDrawable);
        
        // bindItemView relies on this tag being a MyClassesHolder.
        convertView.setTag(holder);
	}
	
	/**
	 * The background must hold GradientDrawable layers with ids border and background; the casts
	 * fail otherwise.
	 */
	private void applyColorToLeftBg(int color, LayerDrawable background) {
		final Context context = getContext();
		final Resources res = context.getResources();
		
        GradientDrawable selectedBgBorder = (GradientDrawable) background.findDrawableByLayerId(R.id.border).mutate();
        GradientDrawable selectedBg = (GradientDrawable) background.findDrawableByLayerId(R.id.background).mutate();
        // The border is shifted by 80% of the factor used for the fill, so it differs less from
        // the base color than the fill does.
        int borderColor = ColorHelper.colorByDarkeningOrLighteningTo(color, ApplicationConstants.CUSTOMIZATIONS_SCHEDULE_TIME_BOX_DARKENING * 0.8f);
        int darkenBackgroundColor = ColorHelper.colorByDarkeningOrLighteningTo(color, ApplicationConstants.CUSTOMIZATIONS_SCHEDULE_TIME_BOX_DARKENING);
        selectedBgBorder.setStroke((int)res.getDimension(R.dimen.schedule_time_border_width), 
        								 borderColor, 
        								 res.getDimension(R.dimen.schedule_time_border_dash_width),         			
        								 res.getDimension(R.dimen.schedule_time_border_dash_gap));
        selectedBg.setColor(darkenBackgroundColor);
	}
	
	/**
	 * A StateListDrawable uses the first entry whose states match, so pressed, focused and
	 * selected win over enabled; a pressed, enabled row gets pressedColor.
	 */
	private StateListDrawable createStateDrawableColorBackground(final int pressedColor, final int normalColor, final int disabledColor) {
		StateListDrawable bgDrawableStateList = new StateListDrawable();
		bgDrawableStateList.addState(new int[] { android.R.attr.state_pressed }, 
									 new ColorDrawable(pressedColor));
		bgDrawableStateList.addState(new int[] { android.R.attr.state_focused }, 
									 new ColorDrawable(pressedColor));
		bgDrawableStateList.addState(new int[] { android.R.attr.state_selected }, 
									 new ColorDrawable(pressedColor));
		bgDrawableStateList.addState(new int[] { android.R.attr.state_enabled }, 
									 new ColorDrawable(normalColor));
		// Reached only when the view is not enabled.
		bgDrawableStateList.addState(new int[] { -android.R.attr.state_enabled }, 
									 new ColorDrawable(disabledColor));
		
		return bgDrawableStateList;
	}
	
	@Override
	protected void bindItemView(int position, View convertView,
			ViewGroup parent, int viewType) {
		final WaitlistEntry item = (WaitlistEntry) getItem(position);
		final MyClassesHolder holder = (MyClassesHolder)convertView.getTag();

        holder.className.setText(Html.fromHtml(item.getClassName()));
             
        // Without a start date both stay zero, so diff is 0 and the duration line is hidden.
        long startMillis=0, endMillis=0;
        if (item.getStartDateTime() != null) {
        	startMillis = item.getStartDateTime().getTime();
        	endMillis = item.getEndDateTime().getTime();
        }
        long diff = endMillis - startMillis;
        
        if (canShowClassLength && diff > 0) {
			holder.staffName.setVisibility(View.VISIBLE);
			// Milliseconds to whole minutes, truncated: a 90-minute class gives 5,400,000 / 60000
			// = 90.
			long diffMinutes = diff / 60000;
			final String classDuration = getContext().getString(R.string.classDuration, diffMinutes);
			holder.staffName.setText(classDuration);
		} else {
			holder.staffName.setVisibility(View.GONE);
		}
        
        if (item.getLocationName() != null) {
			holder.location.setText(item.getLocationName());
		} else {
			// Cleared explicitly so a recycled row does not keep the previous entry's location.
			holder.location.setText(null);
		}

		holder.iconView.setVisibility(View.GONE);
		holder.userStatusIcon.setVisibility(View.VISIBLE);
		// Shows the waitlist position after a hash sign, for example "#3" for position 3.
		holder.userStatusIcon.setText(String.format("#%1$s", item.getPosition())); //$NON-NLS-1$
		
        
        if (item.getStartDateTime() != null) {
			// Resets the size because a recycled row may still have the 8sp size set by the TBD
			// branches.
			holder.classTime.setTextSize(TypedValue.COMPLEX_UNIT_SP,14); 
        	
        	holder.classDate.setVisibility(View.VISIBLE);
        	
        	Date startDate = item.getStartDateTime();
			holder.classDate.setText(dateFormatter.format(startDate));
                   
            String time = timeFormatter.format(item.getStartDateTime());
            // A time such as "7:30 PM" splits into "7:30" and "PM", turning on the AM/PM label; a
            // 24-hour "19:30" gives one part and hides it.
            String[] time_ampm = time.split(" "); //$NON-NLS-1$

            boolean hasAMPM = false;
            if (time_ampm.length > 1) {
            	hasAMPM = true;
            }
            
            // Equal start and end are shown as time TBD in smaller text with no AM/PM suffix.
            if(item.getStartDateTime().equals(item.getEndDateTime())) {
            	 holder.classTime.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
            	 hasAMPM = false;
            	 time_ampm[0] = getContext().getString(R.string.enrollment_time_tbd);
            }
            
            holder.hourAMPM.setVisibility((hasAMPM) ? View.VISIBLE : View.GONE);
            holder.hourAMPM.setText((hasAMPM) ? time_ampm[1] : ""); //$NON-NLS-1$            
            
            holder.classTime.setText(time_ampm[0]);          
        } else {
        	 // No start date: the day label stays visible but empty, and the time shows TBD.
        	 holder.classTime.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
        	 holder.classDate.setVisibility(View.VISIBLE);
        	 holder.classDate.setText(null);
        	 holder.hourAMPM.setVisibility(View.GONE);        	 
        	 holder.classTime.setText(R.string.enrollment_time_tbd);
        }
        
	}
	
	@Override
	protected CharSequence getEmptySectionText() {
		// Returning null supplies no placeholder text for sections.
		return null;
	}
	
}
