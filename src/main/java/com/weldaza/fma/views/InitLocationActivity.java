/*
 * Opens the location picker on the authentication layout when saved gyms exist. If
 * CredentialsManager returns a null or empty gym list, it starts the splash activity and finishes.
 */
package com.weldaza.fma.views;

import android.os.Bundle;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.fragments.LocationPickerFragment;

import java.util.List;

public class InitLocationActivity extends FMAActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authentication);

		CredentialsManager credentailManager = CredentialsManager.getInstance(this);
		List<Gym> gymList = credentailManager.getGyms();
		if (gymList == null || gymList.size() == 0) {
			NavigationActivityHelper.startSplashActivity(this);
			finish();
		}

		// The picker is selected by its class name, the form switchFragment accepts.
		switchFragment(LocationPickerFragment.class.getName());
	}
}
