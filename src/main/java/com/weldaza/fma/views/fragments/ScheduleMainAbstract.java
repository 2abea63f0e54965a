package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.model.MBOTab;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.fragments.adapters.listeners.AsyncListProviderListener;
import com.weldaza.fma.views.fragments.adapters.providers.AsyncListAdapterProvider;
import com.weldaza.fma.views.widgets.calendarview.CalendarView;

import java.util.Calendar;
import java.util.Date;

/**
 * A schedule tab of the gym: a day strip over a list that an {@link AsyncListAdapterProvider}
 * loads from the chosen day. The list is a plain list, or an expandable one when the provider's
 * adapter is an {@link ExpandableListAdapter}; a tapped row opens the screen the provider gives for
 * it. The tab ({@link MBOTab}) comes in the arguments under {@link #ARG_TAB_DATA}; subclasses
 * create the provider and start the first load in {@link #setupScheduleAdapters()}, which runs
 * each time the screen's views are created.
 *
 * @param <P> the provider type
 */
public abstract class ScheduleMainAbstract<P extends AsyncListAdapterProvider<?, ?>> extends FMAFragment
        implements AsyncListProviderListener {

    protected static final String TAG = ScheduleMainAbstract.class.getSimpleName();

    /** Argument key of the schedule tab (a Serializable {@link MBOTab}). */
    public static final String ARG_TAB_DATA = "ScheduleMainAbstract.ARG_TAB_DATA";

    /** The tab this screen shows, from the arguments. */
    protected MBOTab tabData;

    /**
     * The chosen day lives in the fragment rather than in the views, so a recreated view tree
     * reopens on the same day.
     */
    private final Calendar calendar = Calendar.getInstance();
    private P adapterProvider;
    /**
     * The adapter on screen, compared by identity so a provider that fills the same adapter again
     * does not reset the list; cleared with each new view tree.
     */
    private ListAdapter shownAdapter;
    private CalendarView calendarView;
    private ListView listView;
    private ExpandableListView expandableListView;
    private TextView emptyView;

    /**
     * Sets the tab as the schedule screen's argument.
     *
     * @return the screen
     */
    public static <F extends ScheduleMainAbstract<?>> F newInstance(F screen, MBOTab tab) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_TAB_DATA, tab);
        screen.setArguments(args);
        return screen;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null unless the screen was set up through newInstance, and then this
        // line throws.
        tabData = (MBOTab) getArguments().getSerializable(ARG_TAB_DATA);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_schedule_main, container, false);
        calendarView = (CalendarView) v.findViewById(R.id.schedule_calendar);
        listView = (ListView) v.findViewById(android.R.id.list);
        expandableListView = (ExpandableListView) v.findViewById(R.id.schedule_expandable_list);
        emptyView = (TextView) v.findViewById(android.R.id.empty);
        // The plain list holds the empty view until an expandable adapter arrives.
        listView.setEmptyView(emptyView);
        shownAdapter = null;

        // The month is Calendar's zero-based one, and the listener's month goes straight back into
        // calendar.set, so both sides use the same form.
        calendarView.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                // Only the date changes; the time of day the calendar was created with is kept.
                calendar.set(year, month, dayOfMonth);
                asyncGetListAdapter(calendar.getTime());
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The provider may give no screen for a row; openScreen ignores null.
                openScreen(adapterProvider.getFragmentFromListPosition(listView, position));
            }
        });
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                openScreen(adapterProvider.getFragmentFromListPosition(expandableListView, groupPosition, childPosition));
                // true marks the click as handled.
                return true;
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so subclasses can already use the list view and the day strip.
        setupScheduleAdapters();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapterProvider != null) {
            // A reply that arrives after the views are gone is also dropped by the getView()
            // checks in the callbacks.
            adapterProvider.cancelRequest();
        }
    }

    /**
     * A null screen opens nothing. The cast requires the host activity to be a
     * MainNavigationActivity; any other host throws ClassCastException.
     */
    private void openScreen(Fragment screen) {
        if (screen != null) {
            ((MainNavigationActivity) getActivity()).addFragmentToStack(screen);
        }
    }

    /**
     * Creates the provider and starts the first load.
     */
    protected abstract void setupScheduleAdapters();

    /**
     * Shows or hides the day strip (hidden for lists that always start today).
     */
    public void showCalendar(boolean show) {
        // Only valid after onCreateView, because calendarView is null before.
        calendarView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * @return the day the list starts from
     */
    public Calendar getCalendar() {
        return calendar;
    }

    public void setAdapterProvider(P adapterProvider) {
        // Cancels the old provider's request so its late reply cannot replace the new list; the
        // callbacks also drop replies from any provider but the current one.
        if (this.adapterProvider != null) {
            this.adapterProvider.cancelRequest();
        }
        this.adapterProvider = adapterProvider;
    }

    public P getAdapterProvider() {
        return adapterProvider;
    }

    public CredentialsManager getCredentialsManager() {
        return getFMAApplication().getCredentialsManager();
    }

    /**
     * @return the plain list (also while the expandable one is shown)
     */
    protected ListView getListView() {
        return listView;
    }

    /**
     * Loads the list from the day, replacing what it shows.
     */
    public void asyncGetListAdapter(Date startDate) {
        // Until the reply arrives, the empty view shows the loading message in place of the empty
        // text.
        emptyView.setText(R.string.progress_dialog_loading_message);
        adapterProvider.setDateParam(startDate);
        // Set on every load because the provider may have been replaced since the last one.
        adapterProvider.setAsyncListAdapterListener(this);
        adapterProvider.startRequest();
    }

    /**
     * Shows the provider's adapter; a provider that fills the adapter it gave before (a further
     * page) needs nothing more.
     */
    @Override
    public void onAsyncCallSuccess(AsyncListAdapterProvider<?, ?> task, ListAdapter adapter) {
        // Replies from a replaced provider, or ones that arrive after the views are destroyed, are
        // dropped.
        if (task != adapterProvider || getView() == null) {
            return;
        }
        // The loading message gives way to the empty text even when the adapter is unchanged.
        emptyView.setText(R.string.schedule_empty);
        // The same adapter means a further page was added to the list on screen, so nothing is
        // reset.
        if (adapter == shownAdapter) {
            return;
        }
        shownAdapter = adapter;
        if (adapter instanceof ExpandableListAdapter) {
            ExpandableListAdapter groups = (ExpandableListAdapter) adapter;
            expandableListView.setAdapter(groups);
            // Every group starts expanded. A repeat of this adapter returns above, so groups added
            // to it later are not expanded here.
            for (int i = 0; i < groups.getGroupCount(); i++) {
                expandableListView.expandGroup(i);
            }
            // The empty view moves to the expandable list, which now shows the empty text when it
            // has no groups, and the plain list is hidden.
            listView.setEmptyView(null);
            listView.setVisibility(View.GONE);
            expandableListView.setEmptyView(emptyView);
        } else {
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onAsyncCallError(AsyncListAdapterProvider<?, ?> task, String errorMessage) {
        if (task != adapterProvider || getView() == null) {
            return;
        }
        // Swaps the loading message for the empty text so the list does not look as though it is
        // still loading.
        emptyView.setText(R.string.schedule_empty);
        new DialogHelper(getActivity()).showErrorDialog(new ApplicationException(errorMessage));
    }
}
