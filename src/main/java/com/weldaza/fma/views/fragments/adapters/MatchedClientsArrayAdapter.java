/*
 * Lists clients with full name and shortened email, and tracks which rows are selected. Selection
 * is kept by list position in a SparseBooleanArray. toggleItemAtPosition flips one position and
 * invalidates the list, so bindView redraws each row with a checkmark and a disabled state when
 * selected. clearSelections clears and redraws, while resetSelectedItems only clears, leaving
 * visible rows as they are until the next redraw.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.IconTextView;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.util.StringUtil;

import java.util.List;

public class MatchedClientsArrayAdapter extends ArrayAdapter<Client> {
    private Context mContext;
    /**
     * Keyed by row position, not by client, so selections stay with positions if the list contents
     * change.
     */
    private final SparseBooleanArray selectedItems = new SparseBooleanArray();

    public MatchedClientsArrayAdapter(Context context, List<Client> objects) {
        // The resource id only matters to ArrayAdapter's own getView, which is overridden here.
        super(context, R.layout.matched_client_row, objects);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.matched_client_row, parent, false);
            createHolder(convertView);
        }
        bindView(position, convertView, parent);
        return convertView;
    }

    private void createHolder(View convertView) {
        MatchedClientHolder holder = new MatchedClientHolder();
        holder.row = convertView;
        holder.name = (TextView) convertView.findViewById(R.id.name);
        holder.email = (TextView) convertView.findViewById(R.id.email);
        holder.checkmark = (IconTextView) convertView.findViewById(R.id.checkmark);
        convertView.setTag(holder);
    }

    private void bindView(int position, View convertView, ViewGroup parent) {
        MatchedClientHolder holder = (MatchedClientHolder) convertView.getTag();
        Client client = getItem(position);
        // First and last name joined by one space; a null part shows as "null" through
        // String.format.
        holder.name.setText(String.format("%1$s %2$s", client.getFirstName(), client.getLastName()));
        holder.email.setText(StringUtil.ellipseWithSplit(client.getEmail(), "@"));
        // Positions never toggled default to false.
        boolean value = selectedItems.get(position, false);
        holder.checkmark.setVisibility(value ? View.VISIBLE : View.GONE);
        // Selected rows are disabled, so they show the checkmark and react as disabled.
        holder.row.setEnabled(!value);
    }

    public void clearSelections() {
        selectedItems.clear();
        // Invalidating makes the list rebuild all rows, so every checkmark is redrawn from the
        // cleared array.
        notifyDataSetInvalidated();
    }

    public void resetSelectedItems() {
        selectedItems.clear();
    }

    public void toggleItemAtPosition(int position) {
        boolean value = selectedItems.get(position, false);
        // Stores false rather than removing the key when deselecting, so the array can hold both
        // true and false entries.
        selectedItems.put(position, !value);
        notifyDataSetInvalidated();
    }

    public SparseBooleanArray getSelectedPositions() {
        // Returns the adapter's own array, so callers see later toggles and any change they make
        // affects the rows.
        return selectedItems;
    }

    private class MatchedClientHolder {
        View row;
        TextView name;
        TextView email;
        IconTextView checkmark;
    }

}
