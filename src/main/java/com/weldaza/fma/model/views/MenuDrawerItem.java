/*
 * Plain data holder for one navigation drawer row, with its icon, menu ID, row type, title,
 * optional child items and collapse flag. Subclasses override the getters to derive these values
 * from a backing model object instead of the stored fields.
 */
package com.weldaza.fma.model.views;

import com.joanzapata.android.iconify.Iconify;

import java.util.List;

public class MenuDrawerItem {
    /**
     * The row kinds a drawer entry can have; getType falls back to primary when none is set.
     */
    public enum MenuDrawerItemType {
        logo, user, header, primary, section
    }

	/**
	 * Drawable resource ID; 0 is what subclasses return for rows with no image.
	 */
	private int iconResource;
	private int menuID;
	private MenuDrawerItemType type;
	private String title;
	private List<MenuDrawerItem> submenu;
	private boolean canCollapse;
	/**
	 * Font icon that can be used in place of the drawable resource.
	 */
	private Iconify.IconValue awesomeIcon;
	
	
	public int getIconResource() {
		return iconResource;
	}
	public void setIconResource(int iconResource) {
		this.iconResource = iconResource;
	}
	public int getMenuID() {
		return menuID;
	}
	public void setMenuID(int menuID) {
		this.menuID = menuID;
	}
	public MenuDrawerItemType getType() {
		// An unset type reads as primary, so callers never receive null here.
		return type == null ? MenuDrawerItemType.primary : type;
	}
	public void setType(MenuDrawerItemType type) {
		this.type = type;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public List<MenuDrawerItem> getSubmenu() {
		return submenu;
	}
	public void setSubmenu(List<MenuDrawerItem> submenu) {
		this.submenu = submenu;
	}
	
	
	
	public boolean canCollapse() {
		return canCollapse;
	}
	public void setCanCollapse(boolean canCollapse) {
		this.canCollapse = canCollapse;
	}
	
	
	public Iconify.IconValue getAwesomeIcon() {
		return awesomeIcon;
	}
	public void setAwesomeIcon(Iconify.IconValue awesomeIcon) {
		this.awesomeIcon = awesomeIcon;
	}
	
	
	
}
