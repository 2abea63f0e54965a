/*
 * Drawer row for the signed-in client, holding the client model, a flag to hide the profile photo
 * and a click handler for the membership card.
 */
package com.weldaza.fma.model.views;

import android.view.View;

import com.weldaza.fma.model.Client;

public class MenuDrawerItemClient extends MenuDrawerItem {
	
	private Client mboClient;
	private boolean hideUserPhoto;
	/** OnClickListener for the membership card */
	private View.OnClickListener membershipCardOnClickListener;
	
	public Client getMboClient() {
		return mboClient;
	}

	public void setMboClient(Client mboClient) {
		this.mboClient = mboClient;
	}

	@Override
	public MenuDrawerItemType getType() {
		// Always reports the user row type, whatever setType stored.
		return MenuDrawerItemType.user;
	}

	public View.OnClickListener getMembershipCardOnClickListener() {
		return membershipCardOnClickListener;
	}

	public void setMembershipCardOnClickListener(
			View.OnClickListener membershipCardOnClickListener) {
		this.membershipCardOnClickListener = membershipCardOnClickListener;
	}

	/**
	 * Reads the flag that tells the row to leave out the client's photo.
	 */
	public boolean hideUserPhoto() {
		return hideUserPhoto;
	}

	public void setHideUserPhoto(boolean hideUserPhoto) {
		this.hideUserPhoto = hideUserPhoto;
	}
	
	
}
