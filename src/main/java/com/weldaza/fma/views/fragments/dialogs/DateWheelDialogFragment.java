/*
 * Shows a dialog of scroll wheels for day, month and year, ordered to match the device's date
 * format, and reports the chosen date to a listener when OK is pressed. A bit mask picks which
 * wheels are visible, and the year wheel spans a set number of years either side of the current
 * year. Each wheel's listener updates its own field (dayNum, monthNum or yearNum) and a shared
 * Calendar. After each change it runs verifyValidDate, which moves the day wheel back when the
 * chosen day is past the end of the chosen month. The month is reported zero-based, as
 * Calendar.MONTH is.
 */
package com.weldaza.fma.views.fragments.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.EngageDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldaza.fma.R;
import com.weldaza.fma.util.CalendarHelper;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.views.fragments.adapters.DateArrayAdapter;
import com.weldaza.fma.views.fragments.adapters.DateNumericAdapter;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

public class DateWheelDialogFragment extends DialogFragment {

	/**
	 * Bit flags for the fields argument, combined with OR; for example DAY | MONTH (3) hides the
	 * year wheel.
	 */
	public static int DAY = 1;
	public static int MONTH = 2;
	public static int YEAR = 4;

	private WheelView month;
	private WheelView day;
	private WheelView year;
	/**
	 * The values last chosen, and the ones sent to the listener; monthNum is zero-based (0 =
	 * January).
	 */
	private int monthNum;
	private int dayNum;
	private int yearNum;

	/**
	 * Created in onCreate at the current date. It tracks the chosen month and year so the month's
	 * length can be looked up.
	 */
	private Calendar calendar;

	private DatePickerDialog.OnDateSetListener dateChangeListener;
	private ViewGroup mSpinners;

	public DateWheelDialogFragment() {
		// Empty constructor required for DialogFragment
	}

	public static DateWheelDialogFragment newInstance(int title, int past, 
			int future, DatePickerDialog.OnDateSetListener dateChangeListener, int fields) {
		DateWheelDialogFragment frag = new DateWheelDialogFragment();
		Bundle args = new Bundle();
		// The listener is kept in a field and not in the arguments, so a dialog that the system
		// re-creates has none; the OK handler checks for null.
		frag.dateChangeListener = dateChangeListener;
		args.putInt("title", title);
		args.putInt("fields", fields);
		args.putInt("minusYears", past);
		args.putInt("plusYears", future);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		calendar = Calendar.getInstance();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		EngageDialog.Builder builder = DialogHelper.getDialogBuilder(getActivity());

		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.expiration_date_picker, (ViewGroup)getView(), false);

		Bundle b = getArguments();
		// Defaults to all three wheels and a zero-year range when no arguments were set.
		int fields = DAY | MONTH | YEAR;
		int minusYears = 0;
		int plusYears = 0;
		if (b != null) {
			builder.setTitle(b.getInt("title"));
			fields = b.getInt("fields");
			minusYears = b.getInt("minusYears");
			plusYears = b.getInt("plusYears");
		}

		mSpinners = (ViewGroup) v.findViewById(R.id.spinners);

		month = (WheelView) v.findViewById(R.id.month);
		day = (WheelView) v.findViewById(R.id.day);
		year = (WheelView)v.findViewById(R.id.year);

		// Must come after the three wheels are looked up, because it adds them back into the
		// container in locale order.
		reorderSpinners();

		// With the day wheel hidden, the date is pinned to the 1st, so the reported day is 1 and
		// is valid in any month.
		if ((DAY & fields) == 0) {
			calendar.set(Calendar.DAY_OF_MONTH, 1);
		}

		// Labels "1" to "31"; wheel index i stands for day i + 1, hence the curDay - 1 offsets
		// below.
		String[] days = new String[31];
		for (int i = 0; i < days.length; i++) {
			days[i] = String.valueOf(i + 1);
		}

		final String days2[] = days;
		int curDay = calendar.get(Calendar.DAY_OF_MONTH);
		dayNum = curDay;
		day.setViewAdapter(new DateArrayAdapter(getActivity(), days, curDay - 1));
		day.setCurrentItem(curDay - 1);
		day.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				dayNum = Integer.valueOf(days2[newValue]);
				int maxDayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
				// The calendar's day is only moved when the new day is below the current month's
				// length; otherwise it keeps its previous day.
				if (dayNum < maxDayOfMonth) {
					calendar.set(Calendar.DAY_OF_MONTH, dayNum);
				}
				verifyValidDate();
			}
		});


		int curMonth = calendar.get(Calendar.MONTH);
		monthNum = curMonth;
		String months[] = CalendarHelper.getMonthsOfTheYear();
		month.setViewAdapter(new DateArrayAdapter(getActivity(), months, curMonth));
		month.setCurrentItem(curMonth);
		month.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				monthNum = newValue;
				// The day is reset to 1 before the month changes so a lenient Calendar does not
				// roll over (Jan 31 moved to February would become early March), and
				// getActualMaximum then reads the chosen month.
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				calendar.set(Calendar.MONTH, newValue);
				verifyValidDate();
			}
		});

		// year
		int curYear = calendar.get(Calendar.YEAR);
		// The wheel lists minYear to maxYear, so index i is year minYear + i. For example, with
		// minusYears 5 the current year sits at index 5, which is why the current item is set to
		// minusYears.
		final int minYear = curYear - minusYears;
		final int maxYear = curYear + plusYears;
		yearNum = curYear;
		year.setViewAdapter(new DateNumericAdapter(getActivity(), minYear, maxYear, minusYears));
		year.setCurrentItem(minusYears);
		year.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				yearNum = minYear + newValue;
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				calendar.set(Calendar.YEAR, yearNum);
				verifyValidDate();
			}
		});

		changeWheelVisibility(fields);

		builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_NEUTRAL && dateChangeListener != null) {
					// No DatePicker exists here, so null is passed as the view; the values are
					// those last set by the wheel listeners.
					dateChangeListener.onDateSet(null, yearNum, monthNum, dayNum);
				}
			}
		});

		builder.setView(v);
		return builder.create();
	}

	private void verifyValidDate() {
		// If the chosen day is past the end of the month, the day wheel is moved to index dayNum -
		// 2, which is day dayNum - 1. For example, day 31 in a 30-day month moves the wheel to 30.
		int maxDayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		if (dayNum > maxDayOfMonth) {
			day.setCurrentItem(dayNum - 2, true);
		}
	}

	private void changeWheelVisibility(int fields) {
		// A wheel is shown only when its bit is set in fields; otherwise it is GONE and takes no
		// space.
		day.setVisibility((DAY & fields) == DAY ? View.VISIBLE : View.GONE);
		month.setVisibility((MONTH & fields) == MONTH ? View.VISIBLE : View.GONE);
		year.setVisibility((YEAR & fields) == YEAR ? View.VISIBLE : View.GONE);
	}

	private void reorderSpinners() {
		// The wheels are taken out first so each can be added again in the locale's order.
		mSpinners.removeAllViews();
		// Each char is 'M', 'd' or 'y'; anything else throws IllegalArgumentException.
		final char[] order = DateFormat.getDateFormatOrder(getActivity());
		final int spinnerCount = order.length;
		for (int i=0; i<spinnerCount; i++) {
			switch (order[i]) {

			case 'M':
				mSpinners.addView(month);
				break;
			case 'd':
				mSpinners.addView(day);
				break;
			case 'y':
				mSpinners.addView(year);
				break;
			default:
				throw new IllegalArgumentException();
			}
		}
	}
}
