/*
 * Shows a dialog with one wheel of strings and reports the selected string and its index to a
 * listener on OK. newInstance copies the list into a String[] in the arguments, and onCreateDialog
 * reads it back and builds the wheel from it. The selection is read from the wheel when OK is
 * pressed instead of being tracked by a change listener.
 */
package com.weldaza.fma.views.fragments.dialogs;

import android.app.Dialog;
import android.app.EngageDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldaza.fma.R;
import com.weldaza.fma.util.DialogHelper;

import java.util.List;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class SimpleWheelDialogFragment extends DialogFragment {

	/**
	 * Set from the arguments in onCreateDialog; the OK handler indexes into it.
	 */
	private String[] items;
	private OnSimpleValueWheelChangedListener valueChangeListener;

	public SimpleWheelDialogFragment() {
		// Empty constructor required for DialogFragment
	}

	public static SimpleWheelDialogFragment newInstance(int title, List<String> items, 
			OnSimpleValueWheelChangedListener valueChangeListener) {
		SimpleWheelDialogFragment frag = new SimpleWheelDialogFragment();
		Bundle args = new Bundle();
		frag.valueChangeListener = valueChangeListener;
		args.putInt("title", title);
		// toArray fills the given array when it is large enough, and here it is exactly the list's
		// size.
		String[] array = new String[items.size()];
		String[] itemsArray = items.toArray(array);
		args.putSerializable("items", itemsArray);
		frag.setArguments(args);
		return frag;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle b = getArguments();
		if (b != null) {
			this.items = (String[]) b.getSerializable("items");
		}
	
		EngageDialog.Builder builder = DialogHelper.getDialogBuilder(getActivity());
		
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.single_week_picker, (ViewGroup)getView(), false);

		final WheelView itemsWheel = (WheelView) v.findViewById(R.id.wheel);
		itemsWheel.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), items));

		builder.setTitle(b.getInt("title"));

		builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_NEUTRAL && valueChangeListener != null) {
					// The wheel's current index at the moment OK is pressed, so the selection
					// never goes stale.
					int position = itemsWheel.getCurrentItem();
					valueChangeListener.onSingleValueChanged(itemsWheel, items[position], position);
				}
			}
		});

		builder.setView(v);
		return builder.create();
	}
	
	/**
	 * Receives the selected string together with its position in the original list.
	 */
	public interface OnSimpleValueWheelChangedListener {
	    /**
		 * Called when the value has changed
		 * @param wheel
		 * @param value
		 */
		void onSingleValueChanged(WheelView wheel, String value, int position);
	}
}
