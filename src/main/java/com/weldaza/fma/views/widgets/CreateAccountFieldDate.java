/*
 * Shows a date field as tappable text that opens a day, month and year picker through a
 * DialogHelper supplied from outside. A picked date goes to the field info as yyyy-MM-dd, while
 * the text shows the device's short locale format. setWidgetValue accepts that same yyyy-MM-dd
 * form and only redraws the text. setDialogHelper must be called before the first tap, or the
 * click ends in IllegalStateException.
 */
package com.weldaza.fma.views.widgets;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.views.fragments.dialogs.DateWheelDialogFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CreateAccountFieldDate extends CreateAccountFieldView<TextView>{
    /**
     * Has no default; it is set only through setDialogHelper.
     */
    private DialogHelper dialogHelper;
    public CreateAccountFieldDate(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public CreateAccountFieldDate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreateAccountFieldDate(Context context) {
        super(context);
    }

    @Override
    protected void setWidgetHint(String hint) {
        widget.setHint(hint);
    }

    /**
     * The click listener reaches the helper only through this getter, so a missing helper fails
     * here with a clear message.
     */
    public DialogHelper getDialogHelper() {
        if (this.dialogHelper == null) {
            throw new IllegalStateException("The DialogHelper is not set. This widget is not Usable");
        }
        return dialogHelper;
    }

    public void setDialogHelper(DialogHelper dialogHelper) {
        this.dialogHelper = dialogHelper;
    }

    @Override
    protected void doSetupWidget() {
        widget.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the title, two numeric arguments and the month, year and day flags
                // combined with bitwise OR. A fresh listener from getDateListener receives the
                // chosen date.
                getDialogHelper().showDatePickerDialog(
                        R.string.create_account_birth_date_dialog_title,
                        90,
                        0,
                        DateWheelDialogFragment.MONTH | DateWheelDialogFragment.YEAR | DateWheelDialogFragment.DAY,
                        getDateListener());
            }
        });
    }

    /**
     * monthOfYear is zero-based, the same as Calendar's month, so it goes into set unchanged. For
     * example, year 1990, month 4, day 9 is stored as 1990-05-09.
     */
    protected DatePickerDialog.OnDateSetListener getDateListener() {
        return new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                    int dayOfMonth) {
                DateFormat formatter = DateFormat.getDateInstance(DateFormat.SHORT);
                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
                Calendar c = Calendar.getInstance();
                // set changes only the date fields and keeps the current time of day, which
                // neither format prints.
                c.set(year, monthOfYear, dayOfMonth);

                // The stored value uses a fixed pattern that does not depend on locale, while the
                // displayed text follows the locale. Both are built from the same Calendar
                // instant.
                onWidgetValueChanged(sf.format(c.getTime()));
                widget.setText(formatter.format(c.getTime()));
            }
        };
    }

    @Override
    protected TextView createWidget() {
        LayoutInflater li = LayoutInflater.from(getContext());
        return (TextView)li.inflate(R.layout.create_account_date_row, null);
    }

    /**
     * Null or unparsable input throws inside the try and leaves the text as it was. This method
     * never calls onWidgetValueChanged, so the info value is not touched. SimpleDateFormat is
     * lenient by default, so an out-of-range month rolls over into the next year.
     */
    @Override
    public void setWidgetValue(String value) {
        DateFormat formatter = DateFormat.getDateInstance(DateFormat.SHORT);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date parsedDate = sf.parse(value);
            widget.setText(formatter.format(parsedDate));
        } catch (Exception e) {
            //Keep the value for no changes
        }
    }


}
