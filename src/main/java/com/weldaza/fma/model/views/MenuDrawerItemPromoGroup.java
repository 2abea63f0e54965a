/*
 * Drawer section row backed by a promotions group, taking its ID, title and font icon from the
 * group.
 */
package com.weldaza.fma.model.views;

import com.weldaza.fma.model.PromosGroup;
import com.weldaza.fma.util.IconValueHelper;
import com.joanzapata.android.iconify.Iconify;

public class MenuDrawerItemPromoGroup extends MenuDrawerItem {

	private PromosGroup promosGroup;
	
	@Override
	public int getMenuID() {
		// The group ID is cast to int, so values outside int range will wrap; -1 marks a missing
		// group.
		return promosGroup == null ? -1 : (int)promosGroup.getId();
	}

	@Override
	public MenuDrawerItemType getType() {
		return MenuDrawerItemType.section;
	}

	@Override
	public String getTitle() {
		return promosGroup == null ? "" : promosGroup.getName();
	}

	@Override
	public int getIconResource() {
		// Section rows never use a drawable and rely on the font icon instead.
		return 0;
	}
	
	@Override
	public Iconify.IconValue getAwesomeIcon() {
		// Turns the group's font-icon character into an Iconify value, or null when there is no
		// group.
		return promosGroup == null ? null : IconValueHelper.iconValueFromChar(promosGroup.getFontAwesomeIcon());
	}

	public PromosGroup getPromosGroup() {
		return promosGroup;
	}

	public void setPromosGroup(PromosGroup promosGroup) {
		this.promosGroup = promosGroup;
	}
	
	
}
