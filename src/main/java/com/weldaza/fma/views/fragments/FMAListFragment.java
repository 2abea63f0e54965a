package com.weldaza.fma.views.fragments;

import android.support.v4.app.ListFragment;

import com.weldaza.fma.Application;

/**
 * Base of the app's list screens.
 */
public class FMAListFragment extends ListFragment {

    /**
     * @return the app's Application of the hosting activity
     */
    public Application getFMAApplication() {
        // getActivity() is null while detached, so call this only when attached.
        return (Application) getActivity().getApplication();
    }
}
