/*
 * Reuses the parent class-list screen unchanged, except that after the parent's onCreate it marks
 * the waitlists menu button as selected.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;

import com.weldaza.fma.R;

public class ProfileMyWaitlistFragment extends ProfileMyClassesFragment {

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		selectedMenuButtonID = R.id.menu_waitlists;
    }
}
