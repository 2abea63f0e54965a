package com.weldaza.fma.views.fragments;

import com.weldaza.fma.views.fragments.adapters.providers.AsyncApointmentsAdapterProvider;

/**
 * The appointments tab: the session types of the tab's programs, grouped by program. A tap on a
 * session type opens its bookable times. Session types have no date, so the day strip is hidden.
 */
public class ScheduleAppointments extends ScheduleMainAbstract<AsyncApointmentsAdapterProvider> {

    @Override
    protected void setupScheduleAdapters() {
        // Session types have no date, so the day strip is hidden before the first load; the load
        // still takes the calendar's day as its start date.
        showCalendar(false);
        setAdapterProvider(new AsyncApointmentsAdapterProvider(getActivity(), getCredentialsManager(), tabData));
        asyncGetListAdapter(getCalendar().getTime());
    }
}
