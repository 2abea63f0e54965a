/*
 * Shows a client's upcoming appointments by reusing the classes screen's visit loading and keeping
 * only appointment visits not before now; tapping a row opens an appointment detail screen built
 * from that visit.
 */
package com.weldaza.fma.views.fragments;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.ScheduleItem;
import com.weldaza.fma.model.SessionType;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.server.api.xml.helpers.VisitsFilter;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.MainNavigationActivity;

import java.util.Iterator;
import java.util.List;

public class ProfileMyAppointmentsFragment extends ProfileMyClassesFragment {

  protected void filterList(List<Visit> visits) {

    // Removal goes through the iterator, because removing from the list inside a for-each loop
    // would throw ConcurrentModificationException.
    Iterator<Visit> it = visits.iterator();
    while(it.hasNext()) {
      Visit visitData = it.next();
      if(!VisitsFilter.isAppointment(visitData) || VisitsFilter.isBeforeNow(visitData)) {
        it.remove();
      }
    }
  }

  protected void refreshData() {

    getAsyncGetVisitsRequest();
  }

  public void onListItemClick(ListView l, View v, int position, long id) {

    Visit visit = (Visit) l.getItemAtPosition(position);
    // The detail screen takes a ScheduleItem, so one is built from the visit's name, times, staff
    // and location, and the visit itself is passed along too.
    ScheduleItem scheduleItem = new ScheduleItem();
    SessionType sessionType = new SessionType();
    sessionType.setName(visit.getName());
    scheduleItem.setStartDateTime(visit.getStartDateTime());
    scheduleItem.setEndDateTime(visit.getEndDateTime());
    scheduleItem.setSessionType(sessionType);
    scheduleItem.setStaff(visit.getStaff());
    scheduleItem.setLocation(visit.getLocation());

    FragmentActivity parent = getActivity();
    ((MainNavigationActivity)parent).addFragmentToStack(
        NavigationActivityHelper.getAppointmentDetailFragment(scheduleItem, visit));
  }

  @Override
  protected String getEmptyMessage() {
    return getString(R.string.appointment_main_schedule_empty);
  }
}
