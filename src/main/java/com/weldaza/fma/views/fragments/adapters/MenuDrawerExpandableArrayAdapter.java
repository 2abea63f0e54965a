/*
 * Turns a list of MenuDrawerItem objects into a two-level expandable menu: each list element is a
 * group, and its submenu list, if present, supplies that group's children. Group rows choose a
 * layout from the item's type: header and section share the menu row, user gets the client card,
 * and logo gets a static logo layout. A view is inflated only when no recycled view is passed in,
 * and its child widgets are cached in a holder stored as the view's tag. Binding later reads that
 * holder back. Child rows always use the menu row and the same bindMenuItem path as header and
 * section groups.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.text.TextUtilsCompat;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CircleImageView;
import android.widget.IconTextView;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.views.MenuDrawerItem;
import com.weldaza.fma.model.views.MenuDrawerItemClient;
import com.weldaza.fma.util.HttpImageAsync;
import com.weldaza.fma.util.ImageDownloadObserver;
import com.weldaza.fma.views.widgets.StateDrawable;
import com.joanzapata.android.iconify.Iconify;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

/**
 * Menu drawer list adapter
 */
public class MenuDrawerExpandableArrayAdapter extends BaseExpandableListAdapter {

	/**
	 * Holder for menu_row views, kept in the view tag so each rebind reuses the looked-up widgets
	 * instead of searching the layout again.
	 */
	private class MenuItemHolder {
		TextView tabName;
		IconTextView leftIcon;
		IconTextView rightIcon;
	}

	/**
	 * Holder for the menu_client layout that user-type groups inflate.
	 */
	private class UserItemHolder {
		CircleImageView profilePic;
		Button membershipCard;
		TextView userName;
		TextView userEmail;
	}

	/**
	 * The caller's list is stored by reference, so addItem, addAllItems and clearAll change that
	 * same list.
	 */
	private ArrayList<MenuDrawerItem> items;
	private Context context;

	public MenuDrawerExpandableArrayAdapter(Context ctx, ArrayList<MenuDrawerItem> menuItems) {
		this.items = menuItems;
		this.context = ctx;
	}

	/**
	 * Appends only when a list exists, but observers are notified in either case.
	 */
	public void addItem(MenuDrawerItem item) {
		if (items != null) {
			items.add(item);
		}
		notifyDataSetChanged();
	}

	public void addAllItems(Collection<MenuDrawerItem> items) {
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	public void clearAll() {
		this.items.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return this.items.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose submenu is null reports zero children, so expanding it produces no child
		// rows.
		return this.items.get(groupPosition).getSubmenu() == null ? 0 : this.items.get(groupPosition).getSubmenu()
				.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.items.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Yields null for a group without a submenu; getChildrenCount is zero for such a group, so
		// the list has no child positions to ask about.
		return this.items.get(groupPosition).getSubmenu() == null ? null : this.items.get(groupPosition).getSubmenu()
				.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids come from the item's menu id; hasStableIds returns false, so the list does not rely
		// on them across data changes.
		return this.items.get(groupPosition).getMenuID();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return ((MenuDrawerItem) getChild(groupPosition, childPosition)).getMenuID();
	}

	

	@Override
	public int getChildTypeCount() {
		// One view type per enum constant, and the type methods below return the constant's
		// ordinal, so every type index falls in the range 0 to count minus 1.
		return MenuDrawerItem.MenuDrawerItemType.values().length;
	}
	@Override
	public int getChildType(int groupPosition, int childPosition) {
		return ((MenuDrawerItem) getChild(groupPosition, childPosition)).getType().ordinal();
	}
	@Override
	public int getGroupTypeCount() {
		return MenuDrawerItem.MenuDrawerItemType.values().length;
	}
	@Override
	public int getGroupType(int groupPosition) {
		return ((MenuDrawerItem) getGroup(groupPosition)).getType().ordinal();
	}
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final MenuDrawerItem item;

		//only need to create new view if there is no convertView
		if (convertView == null) {
			// A recycled convertView is passed only for a group of the same type, so its tag
			// already holds the holder that matches this item.
			convertView = createGroupViewForItemType(groupPosition, isExpanded, parent);
		}

		item = (MenuDrawerItem) this.items.get(groupPosition);
		// Turns the ordinal from getGroupType back into the enum constant so the switch can
		// dispatch on it.
		final MenuDrawerItem.MenuDrawerItemType itemType = MenuDrawerItem.MenuDrawerItemType.values()[getGroupType(groupPosition)];
		switch (itemType) {
		case header:
		case section:
			// Groups pass their real expanded state, which chooses the header's up or down arrow
			// in bindMenuItem.
			this.bindMenuItem(item, false, isExpanded, convertView, parent);
			break;
		case user:
			bindMenuClientItem((MenuDrawerItemClient) item, convertView, parent);
			break;
		// Logo rows have nothing to bind; their inflated layout is shown as is.
		default:
			break;
		}

		return convertView;
	}

	/**
	 * Header and section rows take the header label color and all other types take the primary
	 * text color; this value tints the icon drawable's normal and disabled states.
	 */
	private int getDefaultTextColor(Resources res, MenuDrawerItem item) {
		int textColor = res.getColor(R.color.menuPrimaryText);

		switch (item.getType()) {
		case header:
		case section:
			textColor = res.getColor(R.color.menuHeaderLabel);
			break;
		default:
			break;
		}

		return textColor;
	}

	private View createGroupViewForItemType(int groupPosition, boolean isExpanded, ViewGroup parent) {
		View convertView = null;
		final LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final MenuDrawerItem.MenuDrawerItemType itemType = MenuDrawerItem.MenuDrawerItemType.values()[getGroupType(groupPosition)];

		switch (itemType) {
		case header:
		case section: {
			MenuItemHolder holder = new MenuItemHolder();

			convertView = inflater.inflate(R.layout.menu_row, parent, false);

			holder.rightIcon = (IconTextView) convertView.findViewById(R.id.rightIcon);
			holder.tabName = (TextView) convertView.findViewById(R.id.menuName);
			holder.leftIcon = (IconTextView) convertView.findViewById(R.id.leftIcon);
			convertView.setTag(holder);
		}
			break;
		case user: {
			UserItemHolder holder = new UserItemHolder();

			convertView = inflater.inflate(R.layout.menu_client, parent, false);

			holder.profilePic = (CircleImageView) convertView.findViewById(R.id.profile_pic);
			holder.userName = (TextView) convertView.findViewById(R.id.client_name);
			holder.userEmail = (TextView) convertView.findViewById(R.id.client_mail);
			holder.membershipCard = (Button) convertView.findViewById(R.id.member_card_button);

			convertView.setTag(holder);
		}
			break;
		case logo:
			convertView = inflater.inflate(R.layout.menu_item_logo, parent, false);
			break;
		}
		return convertView;
	}

	private void bindMenuClientItem(MenuDrawerItemClient item, View convertView, ViewGroup parent) {
		final Resources res = this.context.getResources();
		UserItemHolder holder = (UserItemHolder) convertView.getTag();
		final Client mboClient = item.getMboClient();
		// Shows first and last name joined by one space.
		holder.userName.setText(mboClient.getFirstName() + " " + mboClient.getLastName());
		holder.userEmail.setText(mboClient.getEmail());
		// Resets the tinted placeholder on every bind, so a recycled view does not keep the
		// previous client's photo.
		holder.profilePic.setColorFilter(res.getColor(R.color.menuPrimaryText), PorterDuff.Mode.SRC_ATOP);
		holder.profilePic.setImageResource(R.drawable.staff_profile);

		holder.profilePic.setVisibility(item.hideUserPhoto() ? View.GONE : View.VISIBLE);

		String photoURL = mboClient.getPhotoURL();
		// No download starts when the photo is hidden or there is no URL; otherwise HttpImageAsync
		// fetches the URL and an observer that holds the URL and the target view receives the
		// result.
		if (photoURL != null && !item.hideUserPhoto()) {
			holder.profilePic.setTag(photoURL);
			final HttpImageAsync req = new HttpImageAsync();
			req.addObserver(new ImageDownloadObserver(photoURL, holder.profilePic));
			req.request(photoURL);
		}
		// Set on every bind, so a recycled button calls the current item's handler.
		holder.membershipCard.setOnClickListener(item.getMembershipCardOnClickListener());
	}

	/**
	 * Picks the text color state list: a header style for header and section rows, and the regular
	 * row style for everything else.
	 */
	private ColorStateList getDefaultColorStateTextColor(Resources res, MenuDrawerItem item) {
		ColorStateList textColor = res.getColorStateList(R.color.menu_row_text);

		switch (item.getType()) {
		case header:
		case section:
			textColor = res.getColorStateList(R.color.menu_header_row_text);
			break;
		default:
			break;
		}

		return textColor;
	}

	/**
	 * Returns the row background drawable, using the header background for header and section
	 * rows.
	 */
	private Drawable getDefaultColorStateBgColor(Resources res, MenuDrawerItem item) {
		Drawable textColor = res.getDrawable(R.drawable.menu_item_bg);

		switch (item.getType()) {
		case header:
		case section:
			textColor = res.getDrawable(R.drawable.menu_row_header_bg);
			break;
		default:
			break;
		}

		return textColor;
	}

	private void bindMenuItem(MenuDrawerItem item, boolean isLastChild, boolean isExpanded, View convertView,
			ViewGroup parent) {
		final Resources res = this.context.getResources();
		MenuItemHolder holder = (MenuItemHolder) convertView.getTag();
		
		Iconify.IconValue fontAwesomeIcon = item.getAwesomeIcon();

		// The left icon uses a drawable resource when its id is positive, otherwise a font icon if
		// one is set, and is hidden when neither exists. Each branch resets what the other branch
		// sets, because views are reused.
		if (item.getIconResource() > 0) {
			// Wraps the drawable so it is tinted by state: normal and disabled use the type's
			// default color, and pressed uses the selected color.
			final StateDrawable statusIconDrawable = new StateDrawable(new Drawable[] { res.getDrawable(item.getIconResource()) });
			statusIconDrawable.setNormalColor(getDefaultTextColor(res, item));
			statusIconDrawable.setPressedColor(res.getColor(R.color.menuSelectedText));
			statusIconDrawable.setDisabledColor(getDefaultTextColor(res, item));

			holder.leftIcon.setText("");
			holder.leftIcon.setBackgroundDrawable(statusIconDrawable);

			holder.leftIcon.setVisibility(View.VISIBLE);

		} else if (fontAwesomeIcon != null) {
			holder.leftIcon.setVisibility(View.VISIBLE);
			// Removes any drawable background left on a recycled view by the resource-icon branch.
			holder.leftIcon.setBackgroundDrawable(null);
			holder.leftIcon.setTextColor(getDefaultColorStateTextColor(res, item));
			holder.leftIcon.setText(fontAwesomeIcon.formattedName());
		} else {
			holder.leftIcon.setVisibility(View.GONE);
		}
		convertView.setBackgroundDrawable(getDefaultColorStateBgColor(res, item));
		holder.tabName.setText(item.getTitle());
		holder.tabName.setTextColor(getDefaultColorStateTextColor(res, item));

		switch (item.getType()) {
		case header:
			// The header arrow appears only when the item can collapse, pointing up while expanded
			// and down while collapsed.
			holder.rightIcon.setVisibility(item.canCollapse() ? View.VISIBLE : View.GONE);
			holder.rightIcon.setTextColor(getDefaultColorStateTextColor(res, item));
			holder.rightIcon.setText(isExpanded ? Iconify.IconValue.fa_arrow_up.formattedName() : 
				Iconify.IconValue.fa_arrow_down.formattedName());
			break;
		default: {
			// Other types show a chevron pointing in the reading direction: left for a
			// right-to-left default locale, right otherwise.
			boolean isRTL = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL;
			holder.rightIcon.setTextColor(getDefaultColorStateTextColor(res, item));
			holder.rightIcon.setText(isRTL ? Iconify.IconValue.fa_chevron_left.formattedName() : 
				Iconify.IconValue.fa_chevron_right.formattedName());
		}
			
			break;
		}

	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {

		// Children inflate menu_row whatever their type, because bindMenuItem expects a
		// MenuItemHolder tag.
		if (convertView == null) {
			MenuItemHolder holder = new MenuItemHolder();
			final LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.menu_row, parent, false);

			holder.rightIcon = (IconTextView) convertView.findViewById(R.id.rightIcon);
			holder.tabName = (TextView) convertView.findViewById(R.id.menuName);
			holder.leftIcon = (IconTextView) convertView.findViewById(R.id.leftIcon);
			convertView.setTag(holder);

		}
		MenuDrawerItem item = (MenuDrawerItem) getChild(groupPosition, childPosition);
		// Children are always bound as not expanded.
		this.bindMenuItem(item, isLastChild, false, convertView, parent);
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row can be selected.
		return true;
	}

}
