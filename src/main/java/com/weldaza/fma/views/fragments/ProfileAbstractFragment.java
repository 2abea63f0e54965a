package com.weldaza.fma.views.fragments;

import com.weldaza.fma.views.MainNavigationActivity;

/**
 * Profile screens that only an identified user may see; anonymous users are sent back to the
 * default screen.
 */
public abstract class ProfileAbstractFragment extends FMAFragment {

    @Override
    public void onResume() {
        // The host must be a MainNavigationActivity, because the anonymous branch casts to it.
        super.onResume();

        // Runs on every resume, so signing out while paused is caught the next time the screen is
        // shown.
        if (!getFMAApplication().getCredentialsManager().isAnonymousUser()) {
            initialSetup();
        } else {
            ((MainNavigationActivity) getActivity()).switchToDefaultScreen();
        }
    }

    /**
     * Called on each resume for non-anonymous users; implementations should expect repeated calls.
     */
    protected abstract void initialSetup();
}
