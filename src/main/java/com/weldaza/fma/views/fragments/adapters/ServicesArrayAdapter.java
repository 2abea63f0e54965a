/*
 * Shows purchasable services grouped under uppercased type-group headers, with each row's price, a
 * struck-through original price when a promotion applies, and a tax amount. The constructor builds
 * one currency formatter from the studio's location settings, and every amount shown uses it.
 * Selection state lives in selectedItems, keyed by list position: toggleItemAtPosition flips an
 * entry and redraws, and bindItemView disables the row background of any selected position.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.model.Service;
import com.weldaza.fma.util.CurrencyHelper;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;

public class ServicesArrayAdapter extends SectionArrayAdapter<Service> {
	
	/**
	 * Positions missing from the array count as not selected.
	 */
	private final SparseBooleanArray selectedItems = new SparseBooleanArray();
	private final NumberFormat formatter;
	
	private class ServiceHolder {
		ViewGroup row;
		TextView name;
		TextView price;
		TextView originalPrice;
		TextView taxes;
	}
	
	public ServicesArrayAdapter(Context context, CredentialsManager credentialManager, List<Service> objects) {
		super(context, R.layout.appointment_header_row, android.R.id.text1, objects, new Sectionizer<Service>() {
			
			@Override
			public String getSection(Service item) {
				// Services with no type group share the section with the empty key.
				return (item.getTypeGroup() != null) ? item.getTypeGroup().toUpperCase() : ""; //$NON-NLS-1$
			}
			
		});
		
		final LocationMBOSettings mboSettings = credentialManager.getMBOSettings();
		formatter = CurrencyHelper.getFormatter(mboSettings.getStudioLocale(), mboSettings.getUseRegionCurrency());
	}
	
	/**
	 * Unlike resetSelectedItems, this also invalidates the list so visible rows redraw as
	 * unselected.
	 */
	public void clearSelections() {
		selectedItems.clear();
		notifyDataSetInvalidated();
	}
	
	@Override
	public boolean isEnabled(int position) {
		// When this constant is set, no row can be clicked.
		if (ApplicationConstants.CUSTOMIZATIONS_DISABLE_CHECKOUT) {
			return false;
		}

		return super.isEnabled(position);
	}
	
	/**
	 * Clears selections without notifying, so visible rows keep their look until the next redraw.
	 */
	public void resetSelectedItems() {
		selectedItems.clear();
	}
	
	public void toggleItemAtPosition(int position) {
		final boolean value = selectedItems.get(position, false);
		// Flips the flag: an unselected position becomes selected and vice versa.
		selectedItems.put(position, !value);
		notifyDataSetInvalidated();
	}
	
	@Override
	protected int getItemResource(int position) {
		return R.layout.services_row;
	}
	
	@Override
	protected void createItemViewHolder(int position, View convertView) {
		final ServiceHolder holder = new ServiceHolder();
		holder.row = (ViewGroup)convertView.findViewById(R.id.row_bg);
		holder.name = (TextView)convertView.findViewById(R.id.name);
		holder.price = (TextView)convertView.findViewById(R.id.price);
		holder.originalPrice = (TextView)convertView.findViewById(R.id.original_price);
		holder.taxes = (TextView)convertView.findViewById(R.id.taxes);
		
		// Set once per created view, so recycled rows keep the strike-through; visibility decides
		// when it shows.
		holder.originalPrice.setPaintFlags(holder.originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		convertView.setTag(holder);
	}
	
	@Override
	protected void bindItemView(int position, View convertView, ViewGroup parent, int viewType) {		
		final Service item = (Service) getItem(position);
		
		final ServiceHolder holder = (ServiceHolder)convertView.getTag();
		holder.name.setText(Html.fromHtml(item.getName()));

		double onlinePrice = item.getOnlinePrice();
        double appliedPrice = onlinePrice;
		// With a promotion, the online price is shown struck through and the promo price becomes
		// the price used for display and tax.
		if (item.getAppliedPromo() != null){
			holder.originalPrice.setVisibility(View.VISIBLE);
            holder.originalPrice.setText(formatter.format(onlinePrice));
            appliedPrice = item.getPriceWithPromo();
        }
        else{
			holder.originalPrice.setVisibility(View.GONE);
        }
        
		holder.price.setText(formatter.format(appliedPrice));

		// A null tax rate counts as 0, which hides the tax line.
		double taxRate = (item.getTaxRate() != null) ? item.getTaxRate() : 0;
		
		if (taxRate == 0) {
			holder.taxes.setVisibility(View.GONE);
		} else {
			holder.taxes.setVisibility(View.VISIBLE);
			double number = appliedPrice * taxRate;
			// Truncates rather than rounds to two decimals: 19.99 × 0.0825 = 1.649175 becomes
			// 1.64.
			number = new BigDecimal(number).setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
			holder.taxes.setText(formatter.format(number));
		}
		
		final boolean value = selectedItems.get(position, false);
		// A selected position gets a disabled row background.
		holder.row.setEnabled(!value);
	}
	
	@Override
	protected CharSequence getEmptySectionText() {
		return null;
	}
	
}
