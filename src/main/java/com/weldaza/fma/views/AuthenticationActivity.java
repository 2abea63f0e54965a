package com.weldaza.fma.views;

import android.os.Bundle;

import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.fragments.AuthenticationOptionsFragment;

/**
 * The Activity that handles authentication related parts of the app: login, create account, forgot password
 *
 */
public class AuthenticationActivity extends FMAActivity {

     /**
      * Tag for this activity's logging.
      */
     protected static final String TAG = AuthenticationActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_authentication);
        // Only on first creation; after recreation the fragment manager restores the shown
        // fragment.
        if (savedInstanceState == null) {
        	Application app = (Application) getApplication();
			CredentialsManager credentialsManager = app.getCredentialsManager();
			
        	String goSplash;
        	// if create account is disabled then only show the Login screen.
        	if (credentialsManager.getGymInfo() != null && credentialsManager.getGymInfo().getSettings() != null) {
        		// Without gym info or settings, create-account is treated as disabled.
        		if (credentialsManager.getGymInfo().getSettings().getEnableCreateAccount()) {
        			goSplash = AuthenticationOptionsFragment.class.getName();
        		} else {
        			goSplash = LoginFragment.class.getName();
        		}
        	} else {
        		goSplash = LoginFragment.class.getName();
        	}
        	switchFragment(goSplash);
        }
    }
    
    /**
     * Adds the create account verification fragment to the stack
     * 
     * @param popToRootFirst boolean to determine if the fragment stack should be popped to its root first
     */
	public void switchToCreateAccountVerification(boolean popToRootFirst) {
		if(popToRootFirst) {
			popFragmentStackToRoot();
		}

		// Pushes on top of whatever is shown unless the stack was first popped to its root.
		addFragmentToStack(NavigationActivityHelper.getCreateAccountVerificationFragment());
	}
}
