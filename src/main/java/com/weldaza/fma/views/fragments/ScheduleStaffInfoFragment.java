/*
 * Shows a staff member's name, biography and picture. It first uses the Staff from the arguments,
 * then the matching member from the staff list, which is requested each time the screen resumes.
 * The request is kept in staffRequest so that onPause can cancel it, and both callbacks clear that
 * field. When a returned member's id equals the shown one, that member replaces the staff field
 * and showStaff redraws the views, which onCreateView must have created.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.GetStaffResponse;
import com.weldaza.fma.model.Staff;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.xml.AsyncGetStaffRequest;
import com.weldaza.fma.views.fragments.adapters.ImageArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * An instructor's info: picture, name and biography. It shows the staff member it was opened with
 * at once, then the studio's own record of that member once the staff list has loaded.
 */
public class ScheduleStaffInfoFragment extends FMAFragment {

    protected static final String TAG = ScheduleStaffInfoFragment.class.getSimpleName();

    /** Argument key of the staff member (a Serializable {@link Staff}). */
    public static final String ARG_STAFF = "ScheduleStaffInfoFragment.ARG_STAFF";

    /**
     * Replaced by the loaded record on a match, so it holds whichever version was shown last.
     */
    private Staff staff;
    private Gallery pictures;
    private View noPicture;
    private TextView name;
    private TextView bio;
    /**
     * Non-null only while a request is running.
     */
    private AsyncGetStaffRequest staffRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold ARG_STAFF, because every view method reads this field.
        staff = (Staff) getArguments().getSerializable(ARG_STAFF);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_schedule_staff_info, container, false);
        pictures = (Gallery) v.findViewById(R.id.staff_pictures);
        noPicture = v.findViewById(R.id.staff_no_picture);
        name = (TextView) v.findViewById(R.id.staff_name);
        bio = (TextView) v.findViewById(R.id.staff_bio);
        // Lets links inside the HTML biography be tapped.
        bio.setMovementMethod(LinkMovementMethod.getInstance());
        showStaff();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new request on every resume, so coming back to the screen refreshes the member.
        staffRequest = new AsyncGetStaffRequest(TAG, getFMAApplication().getCredentialsManager());
        staffRequest.execute(new AsyncServerRequestTask.ServerRequestTaskListener<GetStaffResponse>() {
            @Override
            public void onServerRequestTaskComplete(GetStaffResponse response, String tag) {
                staffRequest = null;
                for (Staff member : response.getStaffMembers()) {
                    // Members without an id are skipped. The loop does not stop at a match, so if
                    // the id appears more than once, the last match stays shown.
                    if (member.getId() != null && member.getId().equals(staff.getId())) {
                        staff = member;
                        showStaff();
                    }
                }
            }

            @Override
            public void onServerRequestTaskError(Exception exception, String tag) {
                // The staff member it was opened with stays shown.
                staffRequest = null;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (staffRequest != null) {
            // Cancelled so that no response is handled while paused. Clearing the field keeps a
            // later onPause from cancelling twice.
            staffRequest.cancel();
            staffRequest = null;
        }
    }

    private void showStaff() {
        name.setText(Html.fromHtml(staff.getName()));
        String text = staff.getBio();
        // A null, empty or whitespace-only biography shows the no-biography text instead.
        bio.setText(text != null && text.trim().length() > 0 ? Html.fromHtml(text) : getString(R.string.staff_info_no_bio));
        List<String> urls = new ArrayList<String>();
        // The list holds at most one URL. When it is empty, the gallery is hidden and the
        // placeholder is shown.
        if (staff.getImageUrl() != null && staff.getImageUrl().length() > 0) {
            urls.add(staff.getImageUrl());
        }
        pictures.setAdapter(new ImageArrayAdapter(getActivity(), urls));
        pictures.setVisibility(urls.isEmpty() ? View.GONE : View.VISIBLE);
        noPicture.setVisibility(urls.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
