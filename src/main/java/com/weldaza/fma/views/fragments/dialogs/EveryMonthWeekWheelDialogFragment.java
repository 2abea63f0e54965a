/*
 * Shows a dialog with two wheels, one for a kind of repeat and one for an amount, both filled from
 * string-array resources. Each wheel's listener records the selected index, and OK sends the two
 * selected strings to a listener. The arrays are loaded in onCreate, which runs before
 * onCreateDialog builds the wheels.
 */
package com.weldaza.fma.views.fragments.dialogs;

import android.app.Dialog;
import android.app.EngageDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldaza.fma.R;
import com.weldaza.fma.util.DialogHelper;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class EveryMonthWeekWheelDialogFragment extends DialogFragment {

	/**
	 * Indexes into everyTypeItems and everyAmountItems. They start at 0, so OK with no scrolling
	 * reports each array's first entry.
	 */
	private int positionKind;
	private int positionValue;
	
	private String[] everyTypeItems;
	private String[] everyAmountItems;
		
	/**
	 * A plain field, absent after the system re-creates the fragment, hence the null check on OK.
	 */
	private OnEveryMonthWeekValueWheelChangedListener valueChangeListener;

	public EveryMonthWeekWheelDialogFragment() {
		// Empty constructor required for DialogFragment
	}

	public static EveryMonthWeekWheelDialogFragment newInstance(int title, 
			OnEveryMonthWeekValueWheelChangedListener valueChangeListener) {
		EveryMonthWeekWheelDialogFragment frag = new EveryMonthWeekWheelDialogFragment();
		Bundle args = new Bundle();
		frag.valueChangeListener = valueChangeListener;
		args.putInt("title", title);
		frag.setArguments(args);
		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Resources res = getResources();
		everyTypeItems = res.getStringArray(R.array.every_types);
		// Loaded once per fragment instance. The indexes above are only valid while the arrays are
		// non-empty.
		everyAmountItems = res.getStringArray(R.array.every_amount);		
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		EngageDialog.Builder builder = DialogHelper.getDialogBuilder(getActivity());
		
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.every_month_week_picker, (ViewGroup)getView(), false);

		final WheelView typesWheel = (WheelView) v.findViewById(R.id.wheel);
		typesWheel.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), everyTypeItems));
		typesWheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				positionKind = newValue;
			}
		});

		final WheelView valuesWheel = (WheelView) v.findViewById(R.id.wheel2);
		valuesWheel.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), everyAmountItems));
		valuesWheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				positionValue = newValue;
			}
		});

		// Reads the arguments without a null check, so the fragment must come from newInstance.
		builder.setTitle(getArguments().getInt("title"));

		builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_NEUTRAL && valueChangeListener != null) {
					// The types wheel is passed as the wheel argument even though the values come
					// from both wheels.
					valueChangeListener.onSingleValueChanged(typesWheel, everyTypeItems[positionKind], everyAmountItems[positionValue]);
				}
			}
		});

		builder.setView(v);
		return builder.create();
	}
	
	/**
	 * Receives the selected type and amount strings when OK is pressed.
	 */
	public interface OnEveryMonthWeekValueWheelChangedListener {
	    /**
		 * Called when the value has changed
		 * @param wheel
		 * @param firstValue
		 * @param secondValue
		 */
		void onSingleValueChanged(WheelView wheel, String firstValue, String secondValue);
	}
}
