/*
 * Keeps the title, items and checked flags both in the fragment arguments and in fields, and
 * builds the dialog from the fields when they are set or from the arguments when they are not.
 * Each checkbox click writes into the checked array, so the array always matches the ticks on
 * screen. OK hands the items and that array to the listener. The listener is held only in a field
 * and never in the arguments, so it must be passed to newInstance.
 */
package com.weldaza.fma.views.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.weldaza.fma.util.DialogHelper;

/**
 * A multiple-choice list of strings; OK reports every item with the checked array.
 */
public class MultipleStringItemsFragmentDialog extends DialogFragment {

    private static final String TAG = MultipleStringItemsFragmentDialog.class.getSimpleName();

    /**
     * Told the choice on OK.
     */
    public interface OnMultipleStringItemsFragmentDialogListener {
        void onPositiveClickFragmentDialog(String[] items, boolean[] selectedLabels);
    }

    private String[] items;
    private boolean[] checked;
    private OnMultipleStringItemsFragmentDialogListener listener;

    public MultipleStringItemsFragmentDialog() {
        // Empty constructor required for DialogFragment
    }

    /**
     * @param checked the checked state of each item; the dialog checks and unchecks in this same
     *                array, which it reports on OK
     */
    public static MultipleStringItemsFragmentDialog newInstance(int titleRes, String[] items, boolean[] checked,
            OnMultipleStringItemsFragmentDialogListener listener) {
        MultipleStringItemsFragmentDialog frag = new MultipleStringItemsFragmentDialog();
        Bundle args = new Bundle();
        args.putInt("title", titleRes);
        args.putStringArray("items", items);
        args.putBooleanArray("checked", checked);
        frag.setArguments(args);
        // The fields are set alongside the arguments so that onCreateDialog works on these very
        // arrays; the bundle values are read only when the fields are empty.
        frag.items = items;
        frag.checked = checked;
        frag.listener = listener;
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Null items means the fields were never set, for instance when the framework rebuilt the
        // fragment through the empty constructor, so both arrays are taken back from the
        // arguments.
        if (items == null) {
            items = getArguments().getStringArray("items");
            checked = getArguments().getBooleanArray("checked");
        }
        return DialogHelper.getDialogBuilder(getActivity())
                .setTitle(getArguments().getInt("title"))
                .setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // The index of the clicked row is the same index in checked; without this
                        // write, OK would report the ticks the dialog opened with.
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After the fragment is rebuilt the listener field is null, so OK then
                        // reports nothing.
                        if (listener != null) {
                            listener.onPositiveClickFragmentDialog(items, checked);
                        }
                    }
                })
                .create();
    }
}
