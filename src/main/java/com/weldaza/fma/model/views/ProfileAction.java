/*
 * Serializable description of one profile action: a string resource for its label and either a
 * drawable or a font icon for its image.
 */
package com.weldaza.fma.model.views;

import com.joanzapata.android.iconify.Iconify;

import java.io.Serializable;

public class ProfileAction implements Serializable {

	/**
	 * Fixed version ID, so stored instances stay readable as long as the fields are unchanged.
	 */
	private static final long serialVersionUID = -4752614696157000816L;
	/**
	 * Android string resource ID for the label, not the text itself.
	 */
	private int nameStringResource;
	private int iconResource;
	private Iconify.IconValue iconAwesome;
	
	public int getNameStringResource() {
		return nameStringResource;
	}
	/**
	 * The parameter is a string resource ID, not the name text.
	 */
	public void setNameStringResource(int name) {
		this.nameStringResource = name;
	}
	public int getIconResource() {
		return iconResource;
	}
	public void setIconResource(int iconResource) {
		this.iconResource = iconResource;
	}
	public Iconify.IconValue getIconAwesome() {
		return iconAwesome;
	}
	public void setIconAwesome(Iconify.IconValue iconAwesome) {
		this.iconAwesome = iconAwesome;
	}
	
}
