/*
 * Lists workshops (enrollments) on the shared schedule screen. It hides the calendar, resets it to
 * today and loads the list from an AsyncWorkshopsAdapterProvider starting at the current date.
 */
package com.weldaza.fma.views.fragments;

import android.widget.ListAdapter;

import com.weldaza.fma.views.fragments.adapters.providers.AsyncListAdapterProvider;
import com.weldaza.fma.views.fragments.adapters.providers.AsyncWorkshopsAdapterProvider;

import java.util.Date;

public class ScheduleEnrollments extends ScheduleMainAbstract<AsyncWorkshopsAdapterProvider> {

    @Override
    public void onAsyncCallSuccess(
            AsyncListAdapterProvider<?, ?> adapterProvider, ListAdapter adapter) {

        // Adds no behaviour and passes the call straight to the parent.
        super.onAsyncCallSuccess(adapterProvider, adapter);
    }

    @Override
    protected void setupScheduleAdapters() {
        // Hide the calendar for enrollments
        showCalendar(false);

        // Set the calendar to the current date
        getCalendar().setTime(new Date());

        setAdapterProvider(new AsyncWorkshopsAdapterProvider(getActivity(),
                getCredentialsManager(), tabData));

        asyncGetListAdapter(getCalendar().getTime());

    }

}
