/*
 * Opens a gym's live-edit schedule page for one class in the inherited web view. getFragment packs
 * the live-edit settings, class ID, schedule ID and client ID into the arguments, and
 * processArguments reads them back, builds the page URL and loads it.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;

import com.weldaza.fma.model.GymLiveEdit;

public class LiveEditBrowserFragment extends BrowserFragment {
    public static final String ARGUMENT_LIVE_EDIT = "LiveEditBrowserFragment.ARGUMENT_LIVE_EDIT";
    public static final String ARGUMENT_CLASS_ID = "LiveEditBrowserFragment.ARGUMENT_CLASS_ID";
    public static final String ARGUMENT_CLASS_SCHEDULE_ID = "LiveEditBrowserFragment.ARGUMENT_CLASS_SCHEDULE_ID";
    public static final String ARGUMENT_CLIENT_ID = "LiveEditBrowserFragment.ARGUMENT_CLIENT_ID";

    private GymLiveEdit liveEdit;
    private int classID;
    private int classScheduleID;
    private String clientID;

    public static FMAFragment getFragment(GymLiveEdit liveEdit, int classID, int classScheduleID, String clientID) {
        FMAFragment f = new LiveEditBrowserFragment();
        Bundle intent = new Bundle();
        intent.putSerializable(ARGUMENT_LIVE_EDIT, liveEdit);
        intent.putInt(ARGUMENT_CLASS_ID, classID);
        intent.putInt(ARGUMENT_CLASS_SCHEDULE_ID, classScheduleID);
        intent.putString(ARGUMENT_CLIENT_ID, clientID);
        f.setArguments(intent);
        return f;
    }

    @Override
    protected void processArguments(Bundle extras) {
        // Without the live-edit entry, nothing is read and no page is loaded.
        if(extras == null || !extras.containsKey(ARGUMENT_LIVE_EDIT))
            return;

        liveEdit = (GymLiveEdit) extras.getSerializable(ARGUMENT_LIVE_EDIT);
        classID = extras.getInt(ARGUMENT_CLASS_ID);
        classScheduleID = extras.getInt(ARGUMENT_CLASS_SCHEDULE_ID);
        clientID = extras.getString(ARGUMENT_CLIENT_ID);

        String redirectURL = null;
        // The direct URL is a format template that takes the schedule ID, class ID and client ID
        // in that order. For example, "%d/%d/%s" with 7, 3 and "42" gives "7/3/42". The plain
        // schedule URL takes only the class ID.
        if(liveEdit.getScheduleDirectURL() != null && !liveEdit.getScheduleDirectURL().isEmpty()) {
            redirectURL = String.format(liveEdit.getScheduleDirectURL(), classScheduleID, classID, clientID);
        } else if(liveEdit.getScheduleURL() != null && !liveEdit.getScheduleURL().isEmpty()) {
            redirectURL = String.format(liveEdit.getScheduleURL(), classID);
        } else {
            // When neither URL is set, the fragment is popped.
            popFragment();
        }

        getWebView().loadUrl(redirectURL);
    }
}
