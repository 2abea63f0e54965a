/*
 * Base for profile list screens: on each resume a signed-in user gets the subclass's initialSetup,
 * while an anonymous user is sent to the host activity's default screen.
 */
package com.weldaza.fma.views.fragments;

import com.weldaza.fma.views.MainNavigationActivity;

public abstract class ProfileAbstractListFragment extends FMAListFragment{
    @Override
    public void onResume() {
        super.onResume();
        
        if (!getFMAApplication().getCredentialsManager().isAnonymousUser()) {
            initialSetup();
        }else{
            ((MainNavigationActivity) getActivity()).switchToDefaultScreen();
        }
    }
    
    protected abstract void initialSetup();
}
