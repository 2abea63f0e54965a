/*
 * Fetches the enrollments (workshops) for the tab's programs and shows them as a date-sorted list,
 * and builds the detail screen for a tapped row. The inherited provider drives the flow:
 * createRequest builds the server call from the start date and program IDs, and createListAdapter
 * turns the response into the adapter that the list shows. The adapter is reused across loads, so
 * each response replaces the rows instead of stacking a new adapter. The credentials manager is
 * kept for both the request and the gym settings that the adapter needs.
 */
package com.weldaza.fma.views.fragments.adapters.providers;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.GetEnrollmentsResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.MBOTab;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.AsyncGetEnrollmentsRequest;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.fragments.adapters.EnrollmentsArrayAdapter;

import java.util.ArrayList;
import java.util.Collections;

/**
 * AsyncListAdapterProvider to return an asynchronously loaded list of workshops for display.
 */
public class AsyncWorkshopsAdapterProvider extends AsyncListAdapterProvider<SoapMessageBuilder.GetEnrollmentsParam,
        GetEnrollmentsResponse> {

    /**
     * Held for the object's lifetime; it supplies the request's credentials and, when an adapter
     * is first built, the gym settings.
     */
    private CredentialsManager credentialsManager;


    /**
     *
     * @param context The host activity
     * @param credentialsManager Reference to CredentialsManager available to the host activity
     * @param mboData The MBO Tab data for the activity
     */
    public AsyncWorkshopsAdapterProvider(Context context,
                                         CredentialsManager credentialsManager,
                                         MBOTab mboData) {

        super(context, mboData);
        this.credentialsManager = credentialsManager;
    }

    @Override
    protected String getErrorMessageFromException(Exception exception) {
        // Shows the exception's own message; Throwable.getMessage can be null when the exception
        // was built without one.
        return exception.getMessage();
    }

    @Override
    protected ArrayAdapter<?> createListAdapter(GetEnrollmentsResponse response) {
        // The cast assumes the response holds its enrollments in an ArrayList; the sort below
        // reorders that same list in place.
        @SuppressWarnings("unchecked")
        ArrayList<ClassSchedule> classes = (ArrayList<ClassSchedule>) response.getEnrollments();
        // Read on every load but only used when a new adapter has to be made; an adapter that
        // already exists keeps the settings it was built with.
        GymSettings settings = credentialsManager.getGymInfo().getSettings();

        Collections.sort(classes, GetEnrollmentsResponse.getClassScheduleByDate());

        // On the first load there is no adapter yet, so one is made over an empty list and filled
        // just below, the same way a reused one is.
        EnrollmentsArrayAdapter adapter = (EnrollmentsArrayAdapter) getAdapter();
        if (adapter == null) {
            adapter = new EnrollmentsArrayAdapter(getContext(),
                    new ArrayList<ClassSchedule>(), settings);
        }
        // Clearing before adding makes a reload replace the old rows rather than append to them.
        adapter.clear();
        adapter.addAll(classes);
        return adapter;
    }

    @Override
    protected AsyncSoapServerRequestTask<SoapMessageBuilder.GetEnrollmentsParam, GetEnrollmentsResponse>
    createRequest() {

        // Asks for enrollments from the inherited start date, limited to the program IDs of this
        // provider's tab.
        return new AsyncGetEnrollmentsRequest("GetEnrollments",
                credentialsManager, startDate,  getMboTab().getProgramIDs());
    }

    @Override
    public Fragment getFragmentFromListPosition(ListView listView, int listPosition) {
        // Reads the row from the list's current adapter, so the position must be valid for that
        // adapter.
        ClassSchedule classSchedule = (ClassSchedule) listView.getAdapter().getItem(listPosition);
        ArrayList<ClassSchedule> classSchedules = new ArrayList<ClassSchedule>();
        classSchedules.add(classSchedule);
        // The detail screen takes a list and a starting index, so the single schedule is wrapped
        // in a one-item list and opened at index 0.
        return NavigationActivityHelper.getEnrollmentDetailFragment(classSchedules, 0);
    }

}
