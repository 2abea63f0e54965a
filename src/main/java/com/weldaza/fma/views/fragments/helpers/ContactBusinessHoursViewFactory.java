/*
 * Builds a styled table of business hours in code: one bold title row spanning both columns, then
 * one row per map entry holding a day and its hours. getView is the only public entry; it calls
 * createView, which sets up the table's columns, background and padding, then adds
 * createTitleRow's row and one createRow row per key. Rows follow the HashMap's key iteration
 * order, which HashMap does not tie to insertion order.
 */
package com.weldaza.fma.views.fragments.helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.weldaza.fma.R;

import java.util.HashMap;

/**
 * A factory that can be used to create the view for the Hours
 */
public class ContactBusinessHoursViewFactory {
    /**
     * Gets the view from the generated business days
     * @param ctx Context object.
     * @param title Business days title.
     * @param businessDays Business days string formatted.
     * @return The view of the data.
     */
    public static View getView(Context ctx, String title, HashMap<String, String> businessDays){
        return createView(ctx, title, businessDays);
    }

    private static View createRow(Context ctx, String day, String hours){
        TableRow rowHour = new TableRow(ctx);
        // Rows centre their cells vertically, while the title row is start-aligned.
        rowHour.setGravity( Gravity.CENTER_VERTICAL );

        //Day
        TextView dayView = new TextView(ctx);
        dayView.setText(day);
        dayView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        dayView.setTypeface(Typeface.DEFAULT);
        dayView.setTextColor(ctx.getResources().getColor(R.color.menuPrimaryText));

        TableRow.LayoutParams params = new TableRow.LayoutParams();
        rowHour.addView(dayView, params);

        //Hours
        TextView hoursView = new TextView(ctx);
        hoursView.setText(hours);
        hoursView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        hoursView.setTypeface(Typeface.DEFAULT);
        hoursView.setTextColor(ctx.getResources().getColor(R.color.menuPrimaryText));

        TableRow.LayoutParams params1 = new TableRow.LayoutParams();
        // A 15 dp gap is converted to pixels, for example 30 px at a density of 2.0, and truncated
        // to int for the margin.
        float marginLeft = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, ctx.getResources().getDisplayMetrics());
        params1.leftMargin = (int)marginLeft;
        rowHour.addView(hoursView,params1);

        return rowHour;
    }

    private static View createTitleRow(Context ctx, String title){
        TableRow rowTitle = new TableRow(ctx);
        // Start gravity aligns the title with the leading edge in both left-to-right and
        // right-to-left layouts.
        rowTitle.setGravity( Gravity.START | Gravity.CENTER_VERTICAL );

        TextView titleView = new TextView(ctx);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        titleView.setTypeface(Typeface.DEFAULT,Typeface.BOLD);
        titleView.setTextColor(ctx.getResources().getColor(R.color.menuPrimaryText));

        TableRow.LayoutParams params = new TableRow.LayoutParams();
        // Spanning 2 columns lets the title sit across both the day and hours columns.
        params.span = 2;
        rowTitle.addView(titleView, params);

        return rowTitle;
    }

    private static View createView(Context ctx, String title, HashMap<String, String> businessDays){
        TableLayout table = new TableLayout(ctx);
        // The day column may shrink, and the hours column stretches to take the remaining width.
        table.setColumnShrinkable(0, true);
        table.setColumnStretchable(1, true);
        table.setBackgroundColor(ctx.getResources().getColor(R.color.menuBackgroundFrost));
        // 10 dp of padding on every side, converted to whole pixels.
        int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, ctx.getResources().getDisplayMetrics());
        table.setPadding(padding, padding, padding, padding);

        //Create the title row
        View titleRow = createTitleRow(ctx, title);

        // The title is added first so it always sits above the day rows.
        table.addView(titleRow);

        // Each key becomes one row. An empty map gives a table holding only the title.
        for(String day : businessDays.keySet()){
            String hours = businessDays.get(day);
            View rowHours = createRow(ctx, day, hours);
            table.addView(rowHours);
        }

        return table;
    }

}
