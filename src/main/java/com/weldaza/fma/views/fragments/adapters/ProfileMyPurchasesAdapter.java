/*
 * Shows a user's purchased sale items as a sectioned list, grouped by the month of each item's
 * sale. The constructor builds one currency formatter from the studio locale and region-currency
 * setting held by the credentials manager, and that formatter is reused for every amount. When a
 * row view is first built, createItemViewHolder looks up its views, gives the row and its date box
 * state-dependent backgrounds, and stores the views in the row's tag. bindItemView reads that tag
 * and fills in the name, amounts, date and location. The tax and quantity rows are hidden when
 * they add nothing.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.model.SaleItem;
import com.weldaza.fma.util.ColorHelper;
import com.weldaza.fma.util.CurrencyHelper;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ProfileMyPurchasesAdapter extends SectionArrayAdapter<SaleItem> {

    /**
     * Short weekday name, such as "Tue", shown above the day number.
     */
    private final DateFormat dateNameFormatter = new SimpleDateFormat("EEE");
    /**
     * Two-digit day of month; for example, the 5th is shown as "05".
     */
    private final DateFormat dateDayFormatter = new SimpleDateFormat("dd");
    /**
     * Shared by the paid, price and tax fields, so every amount in the list uses the same locale
     * and currency.
     */
    private final NumberFormat numberFormatter;

    public ProfileMyPurchasesAdapter(Context context, CredentialsManager credentialsManager, List<SaleItem> list) {
        super(context, R.layout.appointment_header_row, android.R.id.text1, list, new Sectionizer<SaleItem>() {
            private DateFormat formatter = new SimpleDateFormat("MMMM yyyy");

            @Override
            public String getSection(SaleItem item) {
                // Sections use getSaleDate(); an item with no sale or no sale date is placed under
                // an empty-string title.
                return item.getSale() != null && item.getSale().getSaleDate() != null ? formatter.format(item.getSale().getSaleDate()).toUpperCase() : "";
            }
        });

        // The credentials manager must return MBO settings here, since their locale and currency
        // flag are read at once.
        LocationMBOSettings mboSettings = credentialsManager.getMBOSettings();
        numberFormatter = CurrencyHelper.getFormatter(
                mboSettings.getStudioLocale(),
                mboSettings.getUseRegionCurrency());
    }

    @Override
    protected int getItemResource(int position) {
        return R.layout.profile_mypurchases_row;
    }

    @Override
    protected void createItemViewHolder(int position, View convertView) {
        Context context = getContext();
        Resources res = context.getResources();
        // Built once per new row view and attached with setTag, so bindItemView can read it back
        // without repeating lookups.
        MyPurchasesHolder holder = new MyPurchasesHolder();

        holder.pricePaid = (TextView) convertView.findViewById(R.id.item_price_total);
        holder.itemDateName = (TextView) convertView.findViewById(R.id.item_day_name);
        holder.itemName = (TextView) convertView.findViewById(R.id.item_name);
        holder.itemDate = (TextView) convertView.findViewById(R.id.item_date);
        holder.taxes = (TextView) convertView.findViewById(R.id.item_tax);
        holder.taxRow = (TableRow) convertView.findViewById(R.id.item_row_tax);
        holder.price = (TextView) convertView.findViewById(R.id.item_price);
        holder.quantity = (TextView) convertView.findViewById(R.id.item_qty);
        holder.qtyRow = (TableRow) convertView.findViewById(R.id.item_row_qty);
        holder.locationName = (TextView) convertView.findViewById(R.id.item_location);

        View row = convertView.findViewById(R.id.row);
        View rowampm = convertView.findViewById(R.id.row_date_layout);

        // Pressed, focused and selected rows get the selected color, enabled rows the normal
        // color, and disabled rows the unavailable color.
        StateListDrawable rowBgDrawableStateList = createStateDrawableColorBackground(res.getColor(R.color.scheduleBackgroundSelected),
                res.getColor(R.color.scheduleBackgroundNormal),
                res.getColor(R.color.scheduleBackgroundUnavailable));
        row.setBackgroundDrawable(rowBgDrawableStateList);

        StateListDrawable leftBgDrawableStateList = (StateListDrawable) res.getDrawable(R.drawable.class_row_left_bg);
        rowampm.setBackgroundDrawable(leftBgDrawableStateList);

        // mutate() keeps this tint off other drawables loaded from the same resource.
        LayerDrawable bgDrawable = (LayerDrawable) leftBgDrawableStateList.getCurrent().mutate();
        applyColorToLeftBg(res.getColor(R.color.scheduleBackgroundNormal), bgDrawable);

        int[] currentState = leftBgDrawableStateList.getState();
        // getCurrent() returns only the child for the active state, so the list is switched to
        // pressed and then disabled to tint each child. The saved state is put back at the end.
        leftBgDrawableStateList.setState(new int[]{android.R.attr.state_pressed});
        LayerDrawable bgDrawable1 = (LayerDrawable) leftBgDrawableStateList.getCurrent().mutate();
        applyColorToLeftBg(res.getColor(R.color.scheduleBackgroundSelected), bgDrawable1);
        leftBgDrawableStateList.setState(new int[]{-android.R.attr.state_enabled});
        LayerDrawable bgDrawable2 = (LayerDrawable) leftBgDrawableStateList.getCurrent().mutate();
        applyColorToLeftBg(res.getColor(R.color.scheduleBackgroundUnavailable), bgDrawable2);
        leftBgDrawableStateList.setState(currentState);
        convertView.setTag(holder);
    }

    /**
     * The layer drawable must hold GradientDrawable layers with the ids border and background, or
     * the casts throw.
     */
    private void applyColorToLeftBg(int color, LayerDrawable background) {
        Context context = getContext();
        Resources res = context.getResources();

        // border and background are tinted from the same base color by different amounts
        GradientDrawable selectedBgBorder = (GradientDrawable) background.findDrawableByLayerId(R.id.border).mutate();
        GradientDrawable selectedBg = (GradientDrawable) background.findDrawableByLayerId(R.id.background).mutate();
        // The border is darkened by 0.8 times the amount used for the fill.
        int borderColor = ColorHelper.colorByDarkeningOrLighteningTo(color, ApplicationConstants.CUSTOMIZATIONS_SCHEDULE_TIME_BOX_DARKENING * .8f);
        int darkenBackgroundColor = ColorHelper.colorByDarkeningOrLighteningTo(color, ApplicationConstants.CUSTOMIZATIONS_SCHEDULE_TIME_BOX_DARKENING);
        selectedBgBorder.setStroke((int) res.getDimension(R.dimen.schedule_time_border_width),
                borderColor, res.getDimension(R.dimen.schedule_time_border_dash_width),
                res.getDimension(R.dimen.schedule_time_border_dash_gap));
        selectedBg.setColor(darkenBackgroundColor);
    }

    private StateListDrawable createStateDrawableColorBackground(int pressedColor,
                                                                 int normalColor, int disabledColor) {
        // The first matching entry wins, so pressed, focused and selected all beat plain enabled.
        StateListDrawable bgDrawableStateList = new StateListDrawable();
        bgDrawableStateList.addState(new int[] { android.R.attr.state_pressed },
                new ColorDrawable(pressedColor));
        bgDrawableStateList.addState(new int[] { android.R.attr.state_focused },
                new ColorDrawable(pressedColor));
        bgDrawableStateList.addState(new int[] { android.R.attr.state_selected },
                new ColorDrawable(pressedColor));
        bgDrawableStateList.addState(new int[] { android.R.attr.state_enabled },
                new ColorDrawable(normalColor));
        bgDrawableStateList.addState(new int[] { -android.R.attr.state_enabled },
                new ColorDrawable(disabledColor));

        return bgDrawableStateList;
    }

    @Override
    protected void bindItemView(int position, View convertView, ViewGroup parent, int viewType) {
        SaleItem item = (SaleItem) getItem(position);
        MyPurchasesHolder holder = (MyPurchasesHolder) convertView.getTag();

        // item name
        holder.itemName.setText(item.getDescription());

        // item price paid
        holder.pricePaid.setText(numberFormatter.format(item.getAmountPaid()));

        // item price
        holder.price.setText(numberFormatter.format(item.getPrice()));

        // item taxes
        holder.taxes.setText(numberFormatter.format(item.getTax()));
        // The tax row shows only for a positive tax, so a zero tax keeps the row hidden.
        holder.taxRow.setVisibility(item.getTax().floatValue() > 0 ? View.VISIBLE : View.GONE);

        // item quantity
        holder.quantity.setText(String.valueOf(item.getQuantity()));
        // The quantity row shows only when more than one was bought; for example, a quantity of 1
        // hides it and 3 shows it.
        holder.qtyRow.setVisibility(item.getQuantity() > 1 ? View.VISIBLE : View.GONE);

        // sale item date
        Date startDate = item.getSale() != null ? item.getSale().getSaleDateTime() : null;
        if (startDate != null) {
            holder.itemDateName.setText(dateNameFormatter.format(startDate));
            holder.itemDate.setText(dateDayFormatter.format(startDate));
        } else {
            holder.itemDateName.setText("");
            holder.itemDate.setText("");
        }

        // sale location name
        String locationName = "";

        if (item.getSale() != null && item.getSale().getLocation() != null) {
            locationName = item.getSale().getLocation().getName();
        }

        holder.locationName.setText(locationName);
    }

    @Override
    protected CharSequence getEmptySectionText() {
        // No text is supplied for a section without items.
        return null;
    }

    /**
     * Holder for this purchases row's views.
     */
    private class MyPurchasesHolder {
        TextView itemName;
        TextView itemDateName;
        TextView itemDate;
        TextView pricePaid;
        TextView price;
        TextView taxes;
        TableRow taxRow;
        TextView quantity;
        TableRow qtyRow;
        TextView locationName;
    }
}
