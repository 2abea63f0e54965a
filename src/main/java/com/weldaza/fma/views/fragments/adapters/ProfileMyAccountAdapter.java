/*
 * Renders a sectioned list of a client's account: a profile card, a balance card with unpaid
 * classes, and purchased services grouped under month headers. The constructor gives the
 * superclass a sectionizer that builds headers from each service's payment date. It also reads
 * settings from the credentials manager to decide on photo hiding and to build the currency
 * formatter. Each non-header row's view type is the ordinal of its MyAccountType. getItemResource,
 * createItemViewHolder and bindItemView all branch on that value, so the three switches must stay
 * in step: each bind method casts the tag that the matching holder branch stored.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CircleImageView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.ClientAccountItem;
import com.weldaza.fma.model.ClientService;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.model.views.ClientBalanceItem;
import com.weldaza.fma.model.views.MyAccountItem;
import com.weldaza.fma.model.views.MyAccountItem.MyAccountType;
import com.weldaza.fma.util.ColorHelper;
import com.weldaza.fma.util.CurrencyHelper;
import com.weldaza.fma.util.HttpImageAsync;
import com.weldaza.fma.util.ImageDownloadObserver;
import com.weldaza.fma.util.StringUtil;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Items of type BalanceInfo must carry a ClientBalanceItem and ClientInfo items a
 * ClientAccountItem. Every other type must carry a ClientService, because the bind methods cast
 * getData() to these classes without checking.
 */
public class ProfileMyAccountAdapter extends SectionArrayAdapter<MyAccountItem<?>> {

    /**
     * Short date style for the default locale; used for unpaid visit dates and for every date on a
     * service row.
     */
    private final DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.SHORT);
    /**
     * Built once in the constructor from the studio locale and the region-currency flag; formats
     * the balance amount.
     */
    private final NumberFormat currencyFormatter;
    /**
     * When true, the profile picture is hidden, its download is skipped, and the edit icon is
     * re-anchored next to the name.
     */
    private boolean hideUserPhoto;

    public ProfileMyAccountAdapter(Context context, CredentialsManager credentialManager, List<MyAccountItem<?>> items){
    	super(context, R.layout.appointment_header_row, android.R.id.text1, items,  new Sectionizer<MyAccountItem<?>>() {
    		
            // Produces the full month name and four-digit year, which getSection upper-cases to
            // form the header text.
            private DateFormat formatter = new SimpleDateFormat("MMMM yyyy");
    		
			@Override
			public String getSection(MyAccountItem<?> item) {
                // Non-service items, and services without a payment date, yield an empty section
                // string.
                String s = "";
                if(item.getData() instanceof ClientService) {
                    ClientService clientService = (ClientService)item.getData();
                    s = (clientService.getPaymentDate()!=null)?formatter.format(clientService.getPaymentDate()).toUpperCase():"";
                }
                return s;
			}

		});
        // The settings are dereferenced below without a null check, so the credentials manager
        // must supply them.
        LocationMBOSettings mboSettings = credentialManager.getMBOSettings();
        // Only getGymInfo() is null-checked; when it is missing the photo is shown by default.
        this.hideUserPhoto = (credentialManager.getGymInfo() != null)? credentialManager.getGymInfo().getSettings().getHideUserPhoto():false;

        this.currencyFormatter = CurrencyHelper.getFormatter(mboSettings.getStudioLocale(), mboSettings.getUseRegionCurrency());
    }
    
	@Override
	public int getItemViewType(int position) {
		// Headers keep the superclass's type value. Any other row reports its item type's ordinal,
		// so a BalanceInfo row reports BalanceInfo.ordinal().
		int superType = super.getItemViewType(position);
        return (superType == VIEW_TYPE_HEADER)? superType: ((MyAccountItem<?>) getItem(position)).getType().ordinal();
	}

	@Override
	public int getViewTypeCount() {
		// Subtracts one from the superclass count and adds one type per MyAccountType constant.
		return super.getViewTypeCount()-1 + MyAccountItem.MyAccountType.values().length;
	}

	@Override
	protected int getItemResource(int position) {
		// Indexes the enum by the view type, so this is only valid for non-header positions.
		MyAccountType viewType = MyAccountType.values()[getItemViewType(position)];
        switch(viewType) {
            case BalanceInfo:
                return R.layout.profile_myaccount_balance_row;
            case ClientInfo:
    		    return R.layout.profile_myaccount_client_row;
            default:
            return R.layout.profile_myaccount_row;
        }
	}

	@Override
	protected void createItemViewHolder(int position, View convertView) {
        Resources res = getContext().getResources();
        // Holders are created once per inflated view and stored as its tag; the bind methods later
        // read that tag back.
        MyAccountType viewType = MyAccountType.values()[getItemViewType(position)];
        switch(viewType) {
            case BalanceInfo:
                MyAccountBalanceHolder balanceHolder = new MyAccountBalanceHolder();
                balanceHolder.balance = (TextView) convertView.findViewById(R.id.user_balance);
                balanceHolder.unpaidClasses = (TextView) convertView.findViewById(R.id.unpaid_classes);
                convertView.setTag(balanceHolder);
                break;
            case ClientInfo:
                MyAccountProfileHolder profileHolder = new MyAccountProfileHolder();
                profileHolder.profilePic = (CircleImageView) convertView.findViewById(R.id.profile_pic);
                profileHolder.name = (TextView) convertView.findViewById(R.id.client_name);
                profileHolder.address = (TextView)  convertView.findViewById(R.id.client_address);
                profileHolder.city = (TextView)  convertView.findViewById(R.id.client_city);
                profileHolder.zipCodeState = (TextView)  convertView.findViewById(R.id.client_state);
                profileHolder.country = (TextView)  convertView.findViewById(R.id.client_country);
                profileHolder.phone = (TextView)  convertView.findViewById(R.id.client_phone);
                profileHolder.email = (TextView)  convertView.findViewById(R.id.client_mail);
                profileHolder.profileEdit = (ImageView) convertView.findViewById(R.id.profile_edit);
                profileHolder.creditCardButton = (Button) convertView.findViewById(R.id.member_card_button);
                convertView.setTag(profileHolder);
                break;
            default:
                MyAccountServicesHolder holder = new MyAccountServicesHolder();
                holder.active = (TextView) convertView.findViewById(R.id.item_active);
                holder.since = (TextView) convertView.findViewById(R.id.item_active_since);
                holder.itemName = (TextView) convertView.findViewById(R.id.item_name);
                holder.remaining = (TextView) convertView.findViewById(R.id.item_remaining);
                holder.purchaseDate = (TextView) convertView.findViewById(R.id.item_purchased);
                holder.expirationDate = (TextView) convertView.findViewById(R.id.item_expires);
                View row = convertView.findViewById(R.id.row);
                View rowampm = convertView.findViewById(R.id.item_row_left);
        
                // Built fresh for each holder so rows do not share one StateListDrawable instance.
                StateListDrawable rowBgDrawableStateList = createStateDrawableColorBackground(res.getColor(R.color.scheduleBackgroundSelected), res.getColor(R.color.scheduleBackgroundNormal), res.getColor(R.color.scheduleBackgroundUnavailable));
                row.setBackgroundDrawable(rowBgDrawableStateList);

                // Each state's LayerDrawable is mutated before it is recolored, so the colors do
                // not spread to other drawables loaded from the same resource.
                StateListDrawable leftBgDrawableStateList = (StateListDrawable) res.getDrawable(R.drawable.class_row_left_bg);
                rowampm.setBackgroundDrawable(leftBgDrawableStateList);
                // The first recolor applies to whichever child is current when the drawable is
                // loaded, which is treated as the normal look.
                LayerDrawable bgDrawable = (LayerDrawable) leftBgDrawableStateList.getCurrent().mutate();
                applyColorToLeftBg(res.getColor(R.color.scheduleBackgroundNormal), bgDrawable);
                // The current state is saved, then switched to pressed and then to not-enabled, so
                // that getCurrent() returns each child in turn for recoloring. It is restored at
                // the end so the view starts from its original state.
                int[] currentState = leftBgDrawableStateList.getState();
                leftBgDrawableStateList.setState(new int[] { android.R.attr.state_pressed});
                bgDrawable = (LayerDrawable) leftBgDrawableStateList.getCurrent().mutate();
                applyColorToLeftBg(res.getColor(R.color.scheduleBackgroundSelected), bgDrawable);
                leftBgDrawableStateList.setState(new int[] { - android.R.attr.state_enabled});
                bgDrawable = (LayerDrawable) leftBgDrawableStateList.getCurrent().mutate();
                applyColorToLeftBg(res.getColor(R.color.scheduleBackgroundUnavailable), bgDrawable);
                leftBgDrawableStateList.setState(currentState);
                convertView.setTag(holder);
                break;
        }
	}

    /**
     * The layer drawable must contain GradientDrawable layers with the ids border and background.
     * The border takes 80% of the darkening or lightening applied to the fill, so it stays nearer
     * the base color.
     */
    private void applyColorToLeftBg(int color, LayerDrawable background) {
        Context context = getContext();
        Resources res = context.getResources();
        GradientDrawable selectedBgBorder = (GradientDrawable) background.findDrawableByLayerId(R.id.border).mutate();
        GradientDrawable selectedBg = (GradientDrawable) background.findDrawableByLayerId(R.id.background).mutate();
        int borderColor = ColorHelper.colorByDarkeningOrLighteningTo(color, ApplicationConstants.CUSTOMIZATIONS_SCHEDULE_TIME_BOX_DARKENING*.8f);
        int darkenBackgroundColor = ColorHelper.colorByDarkeningOrLighteningTo(color, ApplicationConstants.CUSTOMIZATIONS_SCHEDULE_TIME_BOX_DARKENING);

        // Stroke width is truncated to whole pixels; the dash width and gap stay as float pixel
        // values.
        selectedBgBorder.setStroke((int)res.getDimension(R.dimen.schedule_time_border_width), borderColor,
        		res.getDimension(R.dimen.schedule_time_border_dash_width),
        		res.getDimension(R.dimen.schedule_time_border_dash_gap));
        selectedBg.setColor(darkenBackgroundColor);
    }
    
	/**
	 * StateListDrawable picks the first entry whose state set matches, so pressed, focused and
	 * selected win over enabled. An enabled row in none of those states shows normalColor, and a
	 * disabled row shows disabledColor.
	 */
	private StateListDrawable createStateDrawableColorBackground(int pressedColor, int normalColor, int disabledColor) {
		StateListDrawable bgDrawableStateList = new StateListDrawable();
		bgDrawableStateList.addState(new int[] { android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
		bgDrawableStateList.addState(new int[] { android.R.attr.state_focused}, new ColorDrawable(pressedColor));
		bgDrawableStateList.addState(new int[] { android.R.attr.state_selected}, new ColorDrawable(pressedColor));
		bgDrawableStateList.addState(new int[] { android.R.attr.state_enabled}, new ColorDrawable(normalColor));
		bgDrawableStateList.addState(new int[] { - android.R.attr.state_enabled}, new ColorDrawable(disabledColor));
		return bgDrawableStateList;
	}
	
	@Override
	protected void bindItemView(int position, View convertView, ViewGroup parent, int viewType) {
		// The enum is indexed directly by viewType, with the same default branch as the layout and
		// holder switches.
		MyAccountType viewItemType = MyAccountType.values()[viewType];
        switch(viewItemType) {
            case BalanceInfo:
                bindBalanceInfoView(position, convertView, parent);
                break;
            case ClientInfo:
                bindClientInfoView(position, convertView, parent);
                break;
            default:
                bindAccountItemView(position, convertView, parent);
                break;
        }
	}

    private void bindBalanceInfoView(int position, View convertView, ViewGroup parent) {
        MyAccountItem<?> item = getItem(position);
        ClientBalanceItem clientBalanceItem = (ClientBalanceItem) item.getData();
        List<Visit> unpaidClassesList = clientBalanceItem.getUnpaidClasses();
        // Shows at most the first three unpaid visits in list order; for example, five visits give
        // an array of three.
        String[] unpaidClasses = new String[Math.min(unpaidClassesList.size(),3)];
        for (int i=0;i<unpaidClasses.length;i++){
            Visit unpaidClass = unpaidClassesList.get(i);
            // Each line is the visit name followed by its short-style start date.
            unpaidClasses[i] = String.format("%s %s",unpaidClass.getName(),dateFormatter.format(unpaidClass.getStartDateTime()));
        }
        MyAccountBalanceHolder holder = (MyAccountBalanceHolder) convertView.getTag();
        holder.balance.setText(currencyFormatter.format(clientBalanceItem.getBalance()));
        // With no unpaid visits, the upper-cased "none" string is shown instead of an empty field.
        if (unpaidClasses.length>0) {
            holder.unpaidClasses.setText(StringUtil.join(unpaidClasses, "\n"));
        }else {
            holder.unpaidClasses.setText(getContext().getString(R.string.profile_myaccount_none).toUpperCase());
        }
    }

    private void bindClientInfoView(int position, View convertView, ViewGroup parent) {
        Resources res = getContext().getResources();

        MyAccountItem<?> item = getItem(position);
        ClientAccountItem clientItem = (ClientAccountItem) item.getData();
        Client mboClient = clientItem.getMboClient();

        MyAccountProfileHolder holder = (MyAccountProfileHolder) convertView.getTag();
        // First and last names are joined with a single space.
        holder.name.setText(mboClient.getFirstName() + " " + mboClient.getLastName());
        holder.email.setText(mboClient.getEmail());

        holder.address.setText(mboClient.getAddressLine1());
        holder.city.setText(mboClient.getCity());
        holder.country.setText(mboClient.getCountry());

        String state = mboClient.getState();
        String zipCode = mboClient.getPostalCode();
        // When both are non-empty the text is "zip, state". With only a state it shows the state;
        // otherwise it shows the postal code, which may itself be empty or null.
        if(state != null && !"".equals(state) && zipCode !=null && !"".equals(zipCode)) {
            holder.zipCodeState.setText(String.format("%1$s, %2$s", zipCode, state));
        }else if(state != null && !"".equals(state)){
            holder.zipCodeState.setText(state);
        }else{
            holder.zipCodeState.setText(zipCode);
        }

        holder.phone.setText(mboClient.getHomePhone());
        // The picture is reset to the tinted placeholder on every bind, so a recycled row does not
        // keep the previous client's image while a download is pending or when there is no URL.
        holder.profilePic.setVisibility(this.hideUserPhoto ? View.GONE : View.VISIBLE);
        holder.profilePic.setColorFilter(res.getColor(R.color.menuPrimaryText), PorterDuff.Mode.SRC_ATOP);
        holder.profilePic.setImageResource(R.drawable.staff_profile);
        String photoURL = mboClient.getPhotoURL();
        if(photoURL != null  && !hideUserPhoto) {
            HttpImageAsync req = new HttpImageAsync();
            ImageDownloadObserver observer = new ImageDownloadObserver(photoURL, holder.profilePic);
            req.addObserver( observer );
            // The tag records the URL this view most recently requested.
            holder.profilePic.setTag(photoURL);
            req.request(photoURL);
        }

        // INVISIBLE rather than GONE keeps the icon's space in the layout when no edit listener is
        // provided.
        holder.profileEdit.setVisibility(clientItem.getClientEditOnClickListener()==null?View.INVISIBLE:View.VISIBLE);

        //Configure profile edit icon location and margins
        if (hideUserPhoto){
            // A recycled view may carry rules from an earlier bind. Passing 0 clears BELOW,
            // RIGHT_OF and ALIGN_BOTTOM before the new anchors are set.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.profileEdit.getLayoutParams();
            // 10dp converted to pixels; on a density of 3.0 this is 30px.
            int leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, res.getDisplayMetrics());

            params.addRule(RelativeLayout.BELOW, 0);
            params.addRule(RelativeLayout.RIGHT_OF, 0);
            params.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.client_name);
            params.addRule(RelativeLayout.RIGHT_OF, R.id.client_name);
            params.leftMargin = leftMargin;
            params.topMargin = 0;

        }else {
            // Negative margins pull the icon back over the picture's lower-right corner. On a
            // density of 2.0 they become -30px top and -70px left.
            int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -15, res.getDisplayMetrics());
            int leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -35, res.getDisplayMetrics());
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.profileEdit.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, 0);
            params.addRule(RelativeLayout.RIGHT_OF, 0);
            params.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            params.addRule(RelativeLayout.BELOW, R.id.profile_pic);
            params.addRule(RelativeLayout.RIGHT_OF, R.id.profile_pic);
            params.leftMargin = leftMargin;
            params.topMargin = topMargin;
        }

        // The same edit listener goes on the picture and the icon. A null listener replaces any
        // listener left from a previous bind.
        holder.profilePic.setOnClickListener(clientItem.getClientEditOnClickListener());
        holder.profileEdit.setOnClickListener(clientItem.getClientEditOnClickListener());
        holder.creditCardButton.setOnClickListener(clientItem.getMemberCreditCardOnClickListener());

    }

	protected void bindAccountItemView(int position, View convertView, ViewGroup parent) {
		MyAccountItem<?> item = getItem(position);
		// Service rows assume every item reaching the default branch holds a ClientService.
		ClientService clientServiceItem = (ClientService) item.getData();
		
        MyAccountServicesHolder holder = (MyAccountServicesHolder) convertView.getTag();
        Resources res = getContext().getResources();
            
        holder.itemName.setText(clientServiceItem.getName());
        Date paidDate = clientServiceItem.getPaymentDate();
        Date expDate = clientServiceItem.getExpirationDate();
        Date activeDate = clientServiceItem.getActiveDate();
        
        // Expiration and payment dates are formatted without null checks, so both must be set on
        // every service. The active date is needed only when the row is shown as active.
        holder.expirationDate.setText(res.getString(R.string.profile_myaccount_item_expires, dateFormatter.format(expDate)));
        holder.purchaseDate.setText(res.getString(R.string.profile_myaccount_item_purchased, dateFormatter.format(paidDate)));
        holder.remaining.setText(res.getString(R.string.profile_myaccount_item_remaining, clientServiceItem.getRemaining(), clientServiceItem.getCount()));

        // A service counts as expired once its expiration instant is before the current time. It
        // shows as active only when it is not expired and getCurrent() is true.
        boolean isExpired = expDate.before(Calendar.getInstance().getTime());
        if (!isExpired && clientServiceItem.getCurrent()){
		    holder.since.setVisibility(View.VISIBLE);
            holder.since.setText(res.getString(R.string.profile_myaccount_item_since, dateFormatter.format(activeDate)));
            holder.active.setText(R.string.profile_myaccount_item_active);
            holder.active.setTextColor(res.getColor(R.color.successAction));
        }else{

            holder.active.setText(R.string.profile_myaccount_item_inactive);
            holder.active.setTextColor(res.getColor(R.color.cancelAction));
            // The "since" line is hidden for inactive services, and shown again on rebind when a
            // recycled row becomes active.
            holder.since.setVisibility(View.GONE);
	    }
	}

	@Override
	protected CharSequence getEmptySectionText() {
		return getContext().getString(R.string.profile_myaccount_empty_section);
	}
	
	/**
	 * Cached in a service row's tag by createItemViewHolder, so binding skips repeated
	 * findViewById lookups.
	 */
	private class MyAccountServicesHolder {
        TextView active;
        TextView itemName;
       	TextView remaining;
        TextView purchaseDate;
        TextView expirationDate;
        TextView since;
    }

    /**
     * Built for the ClientInfo row; profileEdit's layout params are rewritten on each bind
     * depending on whether the photo is hidden.
     */
    private class MyAccountProfileHolder {
        CircleImageView profilePic;
        TextView name;
        TextView address;
        TextView city;
        TextView zipCodeState;
        TextView country;
        TextView phone;
        TextView email;
        public ImageView profileEdit;
        Button creditCardButton;
    }

    /**
     * Built for the BalanceInfo row; holds the balance amount and the newline-joined unpaid class
     * list.
     */
    private class MyAccountBalanceHolder {
        TextView balance;
        TextView unpaidClasses;
    }
}
