/*
 * Shows a list of ContactInfo items and picks one of three row layouts from each item's type.
 * getView inflates a row and caches its child views in a holder only when no view is passed in,
 * then always calls bindView to fill it. For button, email and phone items, bindView scans the
 * info text for known site substrings to choose the button's color and an icon shown before the
 * title. getItemViewType returns the type's enum ordinal, so the list recycles a view only into a
 * row of the same type. Clicks on a bound button go to the item's action listener.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.IconButton;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.views.ContactInfo;
import com.weldaza.fma.util.FMAButtonHelper;
import com.joanzapata.android.iconify.Iconify;

import java.util.List;

public class ContactArrayAdapter extends ArrayAdapter<ContactInfo> {
    protected static final String TAG = ContactArrayAdapter.class.getSimpleName();

    /**
     * Matched with String.contains against the item's info text, in the order of the if-chain in
     * bindView, so the first match wins: info "twitter.com/pinterest" gets the Pinterest style
     * because the Pinterest test runs before the Twitter test.
     */
    private final String PINTEREST_PATTERN = "pinterest";
    private final String FACEBOOK_PATTERN = "facebook";
    private final String TWITTER_PATTERN = "twitter";
    private final String YELP_PATTERN = "yelp";
    private final String FORSQUARE_PATTERN = "foursquare";
    private final String GOOGLEPLUS_PATTERN = "plus.google";
    private final String TUMBLR_PATTERN = "tumblr";
    private final String VIMEO_PATTERN = "vimeo";
    private final String YOUTUBE_PATTERN = "youtube";
    private final String INSTAGRAM_PATTERN = "instagram";
    private final String LINKEDIN_PATTERN = "linkedin";
    private final String WEIBO_PATTERN = "weibo";
    private final String VINE_PATTERN = "vine";

    /**
     * Kept for getResources when resolving button colors in bindView.
     */
    private Context context;

    public ContactArrayAdapter(Context context, List<ContactInfo> objects) {
        // The resource id is 0 because getView inflates its own layouts, and ArrayAdapter's own
        // inflation only runs in the getView that is overridden here.
        super(context, 0, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context ctx = getContext();
        // A non-null convertView already carries a holder from createHolder and has the right
        // layout, because it is only reused for rows of the same view type.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int type = getItemViewType(position);
            int layout = 0;
            // Button, email and phone items share one layout; the logo and every other type get
            // their own.
            if(type == ContactInfo.ContactInfoType.ContactButton.ordinal()
               || type == ContactInfo.ContactInfoType.ContactEmail.ordinal()
               || type == ContactInfo.ContactInfoType.ContactPhone.ordinal()) {
                layout = R.layout.contact_extra_row;
            } else if (type == ContactInfo.ContactInfoType.ContactLogo.ordinal()) {
                layout = R.layout.contact_logo_row;
            } else {
                layout = R.layout.contact_row;
            }
            // With a null root, the layout's own root layout parameters are not applied against
            // the list.
            convertView = inflater.inflate(layout, null);
            createHolder(convertView);
        }
        // Binding runs on every call because a recycled view still shows the previous item's data.
        bindView(position, convertView, parent);
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per enum constant, so ordinals from getItemViewType always fall in 0 to
        // count minus 1.
        return ContactInfo.ContactInfoType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType().ordinal();
    }

    /**
     * Looks up the three child views once per inflated row; findViewById gives null when a layout
     * lacks an id, which is why bindView checks title before using it.
     */
    public void createHolder(View convertView) {
        ContactHolder holder = new ContactHolder();
        holder.button = (IconButton) convertView.findViewById(R.id.button);
        holder.info = (TextView) convertView.findViewById(R.id.contact_info);
        holder.title = (TextView) convertView.findViewById(R.id.contact_title);
        convertView.setTag(holder);
    }

    public void bindView(int position, View convertView, ViewGroup parent) {
        final ContactInfo item = getItem(position);
        int type = getItemViewType(position);
        ContactHolder holder = (ContactHolder) convertView.getTag();
        if(type == ContactInfo.ContactInfoType.ContactButton.ordinal()
           || type == ContactInfo.ContactInfoType.ContactEmail.ordinal()
           || type == ContactInfo.ContactInfoType.ContactPhone.ordinal()) {
            String info = item.getInfo();
            Resources res = context.getResources();
            // Defaults used when no pattern matches: the generic action color and no icon, so only
            // the title is shown.
            int buttonColorResource = R.color.contactAction;
            String extraIcon = null;
            if (info.contains(FACEBOOK_PATTERN)) {
                buttonColorResource = R.color.facebook;
                extraIcon = Iconify.IconValue.fa_facebook_square.formattedName();
            } else if (info.contains(PINTEREST_PATTERN)) {
                buttonColorResource = R.color.pinterest;
                extraIcon = Iconify.IconValue.fa_pinterest_square.formattedName();
            } else if (info.contains(TWITTER_PATTERN)) {
                buttonColorResource = R.color.twitter;
                extraIcon = Iconify.IconValue.fa_twitter_square.formattedName();
            } else if (info.contains(YELP_PATTERN)) {
                buttonColorResource = R.color.yelp;
                extraIcon = Iconify.IconValue.fa_yelp.formattedName();
            } else if (info.contains(FORSQUARE_PATTERN)) {
                buttonColorResource = R.color.forsquare;
                extraIcon = Iconify.IconValue.fa_foursquare.formattedName();
            } else if (info.contains(GOOGLEPLUS_PATTERN)) {
                buttonColorResource = R.color.googlePlus;
                extraIcon = Iconify.IconValue.fa_google_plus_square.formattedName();
            } else if (info.contains(TUMBLR_PATTERN)) {
                buttonColorResource = R.color.tumblr;
                extraIcon = Iconify.IconValue.fa_tumblr_square.formattedName();
            } else if (info.contains(VIMEO_PATTERN)) {
                buttonColorResource = R.color.vimeo;
                extraIcon = Iconify.IconValue.fa_vimeo_square.formattedName();
            } else if (info.contains(YOUTUBE_PATTERN)) {
                buttonColorResource = R.color.youtube;
                extraIcon = Iconify.IconValue.fa_youtube_square.formattedName();
            } else if (info.contains(INSTAGRAM_PATTERN)) {
                buttonColorResource = R.color.instagram;
                extraIcon = Iconify.IconValue.fa_instagram.formattedName();
            } else if (info.contains(LINKEDIN_PATTERN)) {
                buttonColorResource = R.color.linkedin;
                extraIcon = Iconify.IconValue.fa_linkedin_square.formattedName();
            } else if (info.contains(WEIBO_PATTERN)) {
                buttonColorResource = R.color.weibo;
                extraIcon = Iconify.IconValue.fa_weibo.formattedName();
            } else if (info.contains(VINE_PATTERN)) {
                buttonColorResource = R.color.vine;
                extraIcon = Iconify.IconValue.fa_vine.formattedName();
            }

            // With an icon the text is the icon's formatted name, a space, then the title; without
            // one it is the title alone.
            if (extraIcon != null) {
                holder.button.setText(String.format("%1$s %2$s", extraIcon, item.getTitle()));
            } else {
                holder.button.setText(item.getTitle());
            }
            // getColor turns the color resource id into the actual color value the helper applies.
            FMAButtonHelper.setButtonBackgroundColor(holder.button, res.getColor(buttonColorResource));
            // Each click calls the listener fetched at click time, passing the clicked view and
            // the bound item.
            if (item.getActionListener() != null) {
                holder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.getActionListener().onContactItemActionClick(v, item);
                    }
                });
            }
        } else if(type == ContactInfo.ContactInfoType.ContactLogo.ordinal()) {
            // Logo rows show the info text and show the button only when the item has a listener;
            // otherwise the button is removed from layout with GONE.
            holder.info.setText(item.getInfo());
            if (item.getActionListener() != null) {
                holder.button.setVisibility(View.VISIBLE);
                holder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.getActionListener().onContactItemActionClick(v, item);
                    }
                });
            } else {
                holder.button.setVisibility(View.GONE);
            }
        } else {
            // Other types show the info text and, where the layout has a title view, the title.
            holder.info.setText(item.getInfo());
            if (holder.title != null) {
                holder.title.setText(item.getTitle());
            }
        }
    }

    /**
     * Caches the row's child views so binding skips repeated findViewById lookups.
     */
    private class ContactHolder {
        IconButton button;
        TextView info;
        TextView title;
    }
}
