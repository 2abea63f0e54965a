/*
 * Shows a dialog listing ClassData items in an expandable list, with a close button and an
 * add-reminders button. The title resource and items travel in the arguments bundle. The button
 * click and share listeners are kept in fields and passed to the dialog builder from the helper.
 */
package com.weldaza.fma.views.fragments.dialogs;

import android.app.Dialog;
import android.app.EngageDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.SparseArray;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TableLayout;

import com.weldaza.fma.R;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.views.fragments.adapters.ClassMessagesExpandableArrayAdapter;

import java.util.ArrayList;

public class RecurringClassesFragmentDialog extends DialogFragment {
	
	/**
	 * Passed to the builder for the dialog's buttons; like the share listener, it is not kept in
	 * the arguments.
	 */
	private DialogInterface.OnClickListener onClickListener;
	private EngageDialog.OnShareButtonClickListener shareButtonListener;
	public RecurringClassesFragmentDialog() {
		// Empty constructor required for DialogFragment
	}
	/**
	 * 
	 * @param titleResource The title resource
	 * @param items A list of ClassData items
	 * @param onClickListener The onClick listener for handling button presses
	 * @param shareButtonListener The share button listener
	 * @return A new RecurringClassesFragmentDialog instance
	 */
	public static RecurringClassesFragmentDialog newInstance(int titleResource, 
			ArrayList<ClassData> items, DialogInterface.OnClickListener onClickListener,
			EngageDialog.OnShareButtonClickListener shareButtonListener) {
		RecurringClassesFragmentDialog frag = new RecurringClassesFragmentDialog();
		Bundle args = new Bundle();
		// The int is boxed and stored as a Serializable; getInt reads it back as the same Integer.
		args.putSerializable("titleResource", titleResource);
		args.putSerializable("items", items);
		frag.setArguments(args);
		frag.onClickListener = onClickListener;
		frag.shareButtonListener = shareButtonListener;
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle b = getArguments();
		String addCalendarButtonLabel = getString(R.string.booking_add_reminders);
		// Labels the close and add-reminders buttons; the third slot is null.
		SparseArray<CharSequence> buttonLabels = DialogHelper.createDialogsButtonsLabelsArray(
				getString(R.string.close), addCalendarButtonLabel, null);

		// Needs arguments from newInstance; b is used without a null check.
		String title = getString(b.getInt("titleResource"));
		EngageDialog.Builder builder = DialogHelper.createAlertDialogBuilder(getActivity(), title, 
				null, buttonLabels, onClickListener);
		builder.setType(EngageDialog.EngageDialogType.DEFAULT);
		builder.setShareButtonListener(shareButtonListener);
		@SuppressWarnings("unchecked")
		ArrayList<ClassData> items = (ArrayList<ClassData>) b.getSerializable("items");
        // The list is built in code rather than inflated. It fills the dialog and has no group
        // indicator icon.
        ExpandableListView messagesListView = new ExpandableListView(getActivity());
        messagesListView.setGroupIndicator(null);
        TableLayout.LayoutParams params = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
        messagesListView.setLayoutParams(params);
        ExpandableListAdapter mAdapter = new ClassMessagesExpandableArrayAdapter(getActivity(),
                items);
        messagesListView.setAdapter(mAdapter);
       
		builder.setView(messagesListView);
		return builder.create();
	}
}
