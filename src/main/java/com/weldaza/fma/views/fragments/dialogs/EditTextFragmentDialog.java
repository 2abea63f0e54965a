/*
 * Shows a dialog with one text field, filled from the arguments, and passes the edited text to a
 * listener when OK is pressed. newInstance stores the title and starting text in the arguments and
 * keeps the listener in a plain field. onCreateDialog reads these back each time the dialog is
 * built.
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
import android.widget.EditText;

import com.weldaza.fma.R;
import com.weldaza.fma.util.DialogHelper;

public class EditTextFragmentDialog extends DialogFragment  {

	/**
	 * Callback for the final text, called only from the dialog's OK button.
	 */
	public interface EditTextFragmentDialogListener {
		/**
		 * On String changed
		 * @param text of the edit text
		 */
		void onFinishEditTextFragmentDialog(String text);
	}

	/**
	 * Not stored in the arguments, so it is null after the system re-creates the fragment; the OK
	 * handler checks for it.
	 */
	private EditTextFragmentDialogListener valueChangeListener;
	private EditText mEditText;

	public EditTextFragmentDialog() {
		// Empty constructor required for DialogFragment
	}

	public static EditTextFragmentDialog newInstance(int title, String text, EditTextFragmentDialogListener valueChangeListener) {
		EditTextFragmentDialog frag = new EditTextFragmentDialog();
		Bundle args = new Bundle();
		frag.valueChangeListener = valueChangeListener;
		args.putInt("title", title);
		args.putString("text", text);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		EngageDialog.Builder builder = DialogHelper.getDialogBuilder(getActivity());

		Bundle b = getArguments();
		// Empty text is used when no arguments were set.
		String dialogText = "";
		if (b != null) {
			builder.setTitle(b.getInt("title"));
			dialogText = b.getString("text");
		}
	
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_edit_text, (ViewGroup)getView(), false);

		mEditText = (EditText) view.findViewById(R.id.editor);
		mEditText.setText(dialogText);

		builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_NEUTRAL && valueChangeListener != null) {
					// Sends the text as it is in the field when OK is pressed, not the starting
					// text.
					valueChangeListener.onFinishEditTextFragmentDialog(mEditText.getText().toString());
				}
			}
		});

		builder.setView(view);
		return builder.create();
	}
	
	public void setInputText(String inputText) {
		// Writes into the arguments, so it needs a fragment made by newInstance, and it only shows
		// up the next time onCreateDialog builds the dialog.
		this.getArguments().putString("text", inputText);
	}
}
