/*
 * Adapts a list of string resource ids for an action bar drop-down. The closed spinner always
 * shows one fixed header with a title and the client's email, while each drop-down row shows the
 * text of its resource id.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.Client;

import java.util.List;

public class ActionBarItemsAdapter extends ArrayAdapter<Integer> {

    private LayoutInflater mInflater;
    private View selectedView;

    @SuppressLint("InflateParams")
    public ActionBarItemsAdapter(Context ctx, Client client, String title, List<Integer> objects) {
        super(ctx, R.layout.studio_navigation, objects);
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setDropDownViewResource(R.layout.studio_navigation);

        // Built once with no parent, which is why the lint warning is suppressed; getView returns
        // this same view for every position.
        selectedView = mInflater.inflate(R.layout.title_view, null);
        TextView titleTV = (TextView) selectedView.findViewById(R.id.title);

        titleTV.setText(title);

        TextView subtitle = (TextView) selectedView.findViewById(R.id.subtitle);
        // The email subtitle is removed from the layout when there is no client or no email, so
        // the title stands alone.
        if (client != null && client.getEmail() != null) {
            subtitle.setVisibility(View.VISIBLE);
            subtitle.setText(client.getEmail());
        } else {
            subtitle.setVisibility(View.GONE);
        }
    }

    @Override
    public long getItemId(int position) {
        Integer item = getItem(position);
        // The item's id is the resource id itself, so listeners can tell rows apart by string
        // resource.
        return item.longValue();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return selectedView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            // Recycled rows are reused, and only new rows are inflated from the same layout set
            // above.
            view = mInflater.inflate(R.layout.studio_navigation, parent, false);
        } else {
            view = convertView;
        }

        TextView text = (TextView) view;
        Integer item = getItem(position);
        // The int overload of setText looks the value up as a string resource rather than showing
        // the number.
        text.setText(item.intValue());
        return view;
    }
}
