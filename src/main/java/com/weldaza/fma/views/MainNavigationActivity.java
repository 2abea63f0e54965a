package com.weldaza.fma.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.geofence.NotificationFactory;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.MBOTab;
import com.weldaza.fma.model.PromosGroup;
import com.weldaza.fma.model.enums.DefaultScreenEnum;
import com.weldaza.fma.model.views.MenuDrawerItem;
import com.weldaza.fma.model.views.MenuDrawerItem.MenuDrawerItemType;
import com.weldaza.fma.model.views.MenuDrawerItemClient;
import com.weldaza.fma.model.views.MenuDrawerItemMBOTab;
import com.weldaza.fma.model.views.MenuDrawerItemPromoGroup;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.fragments.adapters.ActionBarItemsAdapter;
import com.weldaza.fma.views.fragments.adapters.MenuDrawerExpandableArrayAdapter;
import com.weldaza.fma.views.interfaces.FMAActionBarCustomViewInterface;
import com.weldaza.fma.views.fragments.ContactFragment;
import com.weldaza.fma.views.fragments.ScheduleClasses;
import com.weldaza.fma.views.fragments.ScheduleMainAbstract;
import com.weldaza.fma.views.fragments.ScheduleAppointments;
import com.weldaza.fma.views.fragments.ScheduleEnrollments;
import com.weldaza.fma.views.fragments.ProfileMemberCardFragment;
import com.weldaza.fma.views.fragments.ProfileMyAccountFragment;
import com.weldaza.fma.views.fragments.ProfileMyAttendanceFragment;
import com.weldaza.fma.views.fragments.ProfileMyPurchasesFragment;
import com.weldaza.fma.views.fragments.ProfileMyClassesFragment;
import com.weldaza.fma.views.fragments.ProfileMyWaitlistFragment;
import com.weldaza.fma.views.fragments.ProfileMyAppointmentsFragment;
import com.weldaza.fma.views.fragments.NotificationFragment;
import com.weldaza.fma.views.fragments.PerkvilleMainFragment;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify.IconValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The main screen: a side menu built from the stored gym, its schedule tabs and the client, over
 * the stack of screens the menu opens. Each menu entry opens the screen that
 * {@link #createScreen(MenuDrawerItem)} gives it; entries without one are left out of the menu.
 */
public class MainNavigationActivity extends FMAActivity implements FMAActionBarCustomViewInterface {

    private static final String TAG = MainNavigationActivity.class.getSimpleName();

    /**
     * Request code of the activities the menu starts; the menu is rebuilt and the shown screen
     * reloaded when they return.
     */
    private static final int REQUEST_MENU_ACTIVITY = 0x6D65;

    private CredentialsManager credentialsManager;
    private DrawerLayout drawerLayout;
    private ExpandableListView menuList;
    private MenuDrawerExpandableArrayAdapter menuAdapter;
    /** Container of the action bar's custom view; holds at most one child. */
    private FrameLayout actionBarCustomExtra;
    /** The entry whose screen is the root of the stack. */
    private MenuDrawerItem shownEntry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_navigation);
        credentialsManager = ((Application) getApplication()).getCredentialsManager();

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Screens hide some action items while the menu is open, so they are asked again.
        drawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                supportInvalidateOptionsMenu();
            }
        });

        menuList = (ExpandableListView) findViewById(R.id.menu_list);
        menuAdapter = new MenuDrawerExpandableArrayAdapter(this, new ArrayList<MenuDrawerItem>());
        menuList.setAdapter(menuAdapter);
        menuList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                MenuDrawerItem group = (MenuDrawerItem) menuAdapter.getGroup(groupPosition);
                if (group.getType() == MenuDrawerItemType.section) {
                    openMenuEntry(group);
                }
                // Groups stay expanded: a header only labels its entries.
                return true;
            }
        });
        menuList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                openMenuEntry((MenuDrawerItem) menuAdapter.getChild(groupPosition, childPosition));
                return true;
            }
        });

        setupActionBar();
        updateMenuTabs();
        if (savedInstanceState == null) {
            if (getIntent().hasExtra(NotificationFactory.EXTRA_VISIT_CHECK_IN)) {
                showCheckInVisit(getIntent().getExtras());
            } else {
                switchToDefaultScreen();
            }
        }
    }

    /**
     * Shows My classes as the root with the extras of a tapped check-in notification (passed on by
     * the splash) as its arguments; it opens the class of the visit they hold.
     */
    private void showCheckInVisit(Bundle extras) {
        switchToScreen(R.id.menu_my_classes, R.string.menu_my_classes, extras);
    }

    private void setupActionBar() {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(new IconDrawable(this, IconValue.fa_bars)
                .colorRes(R.color.navigationBarItems).actionBarSize());
        actionBar.setCustomView(R.layout.actionbar_custom_layout);
        actionBarCustomExtra = (FrameLayout) actionBar.getCustomView().findViewById(R.id.actionbar_extra);
        if (getActionBar() != null) {
            getActionBar().setDisplayShowCustomEnabled(true);
        }
    }

    /**
     * Rebuilds the menu and the studio switcher from the stored gym, tabs and client, for example
     * after a login.
     */
    public void updateMenuTabs() {
        menuAdapter.clearAll();
        menuAdapter.addAllItems(buildMenu());
        for (int i = 0; i < menuAdapter.getGroupCount(); i++) {
            menuList.expandGroup(i);
        }
        updateStudioSwitcher();
    }

    /**
     * Creates the screen a menu entry opens: a Fragment to show, an Intent of an activity to
     * start, or null when the app has no such screen (the entry is then left out of the menu).
     * Each screen adds its case here; a schedule tab's screen depends on the tab's type.
     */
    private Object createScreen(MenuDrawerItem entry) {
        if (entry instanceof MenuDrawerItemMBOTab) {
            MBOTab tab = ((MenuDrawerItemMBOTab) entry).getScheduleTabInfo();
            switch (tab.getTabType()) {
                case reservation:
                    return ScheduleMainAbstract.newInstance(new ScheduleClasses(), tab);
                case appointment:
                    return ScheduleMainAbstract.newInstance(new ScheduleAppointments(), tab);
                case enrollment:
                    return ScheduleMainAbstract.newInstance(new ScheduleEnrollments(), tab);
                default:
                    return null;
            }
        }
        if (entry instanceof MenuDrawerItemPromoGroup) {
            return NavigationActivityHelper.getPromosPagerFragment(((MenuDrawerItemPromoGroup) entry).getPromosGroup());
        }
        switch (entry.getMenuID()) {
            case R.id.menu_buy_services:
                return NavigationActivityHelper.getBuyServicesFragment(new Bundle(),
                        ((Application) getApplication()).isWebPaymentsEnabledForSelectedGym());
            case R.id.menu_contact:
                return new ContactFragment();
            case R.id.menu_member_card:
                return new ProfileMemberCardFragment();
            case R.id.menu_my_account:
                return new ProfileMyAccountFragment();
            case R.id.menu_my_attendance:
                return new ProfileMyAttendanceFragment();
            case R.id.menu_my_purchases:
                return new ProfileMyPurchasesFragment();
            case R.id.menu_my_classes:
                return new ProfileMyClassesFragment();
            case R.id.menu_my_waitlist:
                return new ProfileMyWaitlistFragment();
            case R.id.menu_my_appointments:
                return new ProfileMyAppointmentsFragment();
            case R.id.menu_notifications:
                return new NotificationFragment();
            case R.id.menu_settings:
                return new Intent(this, SettingsActivity.class);
            case R.id.menu_login:
                return new Intent(this, AuthenticationActivity.class);
            case R.id.menu_rewards:
                // The rewards account is the client's (looked up by e-mail), so only with a client.
                return credentialsManager.getClient() != null ? new PerkvilleMainFragment() : null;
            default:
                return null;
        }
    }

    private ArrayList<MenuDrawerItem> buildMenu() {
        ArrayList<MenuDrawerItem> menu = new ArrayList<MenuDrawerItem>();
        GymInfo gymInfo = credentialsManager.getGymInfo();
        GymSettings settings = gymInfo != null && gymInfo.getSettings() != null ? gymInfo.getSettings() : new GymSettings();
        Client client = credentialsManager.getClient();

        menu.add(newEntry(R.id.menu_logo, 0, null, MenuDrawerItemType.logo));
        if (client != null) {
            MenuDrawerItemClient clientEntry = new MenuDrawerItemClient();
            clientEntry.setMenuID(R.id.menu_client);
            clientEntry.setMboClient(client);
            clientEntry.setHideUserPhoto(Boolean.TRUE.equals(settings.getHideUserPhoto()));
            if (!Boolean.TRUE.equals(settings.getHideIdCard())) {
                clientEntry.setMembershipCardOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openMenuEntry(newEntry(R.id.menu_member_card, R.string.menu_member_card, null, MenuDrawerItemType.primary));
                    }
                });
            }
            menu.add(clientEntry);
        }

        addScheduleTabs(menu, settings);

        if (client != null && !settings.getHideMyProfile()) {
            MenuDrawerItem profile = newEntry(R.id.menu_profile, R.string.menu_my_profile, null, MenuDrawerItemType.header);
            addProfileEntry(profile, R.id.menu_my_classes, R.string.menu_my_classes, IconValue.fa_calendar, true);
            addProfileEntry(profile, R.id.menu_my_appointments, R.string.menu_my_appointments, IconValue.fa_clock_o,
                    Boolean.TRUE.equals(settings.getEnableMyInfoAppointments()));
            addProfileEntry(profile, R.id.menu_my_waitlist, R.string.menu_my_waitlist, IconValue.fa_list,
                    !Boolean.TRUE.equals(settings.getHideMyWaitlists()));
            addProfileEntry(profile, R.id.menu_my_attendance, R.string.menu_my_attendance, IconValue.fa_history,
                    !Boolean.TRUE.equals(settings.getHideMyAttendance()));
            addProfileEntry(profile, R.id.menu_my_purchases, R.string.menu_my_purchases, IconValue.fa_credit_card,
                    !Boolean.TRUE.equals(settings.getHideMyPurchases()));
            addProfileEntry(profile, R.id.menu_my_account, R.string.menu_my_account, IconValue.fa_user,
                    !Boolean.TRUE.equals(settings.getHideMyAccount()));
            addGroup(menu, profile);
        }

        addSection(menu, R.id.menu_buy_services, R.string.menu_buy_services, IconValue.fa_shopping_cart,
                Boolean.TRUE.equals(settings.getEnableBuyServicesTab()));
        if (gymInfo != null && gymInfo.getPromosGroups() != null) {
            for (PromosGroup group : gymInfo.getPromosGroups()) {
                MenuDrawerItemPromoGroup entry = new MenuDrawerItemPromoGroup();
                entry.setPromosGroup(group);
                addIfItOpens(menu, entry);
            }
        }
        addSection(menu, R.id.menu_rewards, R.string.menu_rewards, IconValue.fa_trophy, settings.getPerkvilleBusinessID() != null);
        addSection(menu, R.id.menu_contact, R.string.menu_contact, IconValue.fa_phone, true);
        addSection(menu, R.id.menu_notifications, R.string.menu_notifications, IconValue.fa_bell, true);
        addSection(menu, R.id.menu_settings, R.string.menu_settings, IconValue.fa_cog, true);
        addSection(menu, R.id.menu_login, R.string.menu_login, IconValue.fa_sign_in,
                client == null && !Boolean.TRUE.equals(settings.getHideLogin()));
        if (client != null) {
            menu.add(newEntry(R.id.menu_logout, R.string.menu_logout, IconValue.fa_sign_out, MenuDrawerItemType.section));
        }
        return menu;
    }

    /**
     * Adds the shown schedule tabs in their sort order. A link tab is a header over the tabs that
     * follow it; the tabs before the first link go under a "Schedule" header.
     */
    private void addScheduleTabs(List<MenuDrawerItem> menu, GymSettings settings) {
        if (credentialsManager.getScheduleTabs() == null) {
            return;
        }
        List<MBOTab> tabs = new ArrayList<MBOTab>(credentialsManager.getScheduleTabs());
        Collections.sort(tabs, new Comparator<MBOTab>() {
            @Override
            public int compare(MBOTab lhs, MBOTab rhs) {
                return lhs.getSortOrder() < rhs.getSortOrder() ? -1 : (lhs.getSortOrder() == rhs.getSortOrder() ? 0 : 1);
            }
        });
        MenuDrawerItem header = newEntry(R.id.menu_schedule, R.string.menu_schedule, null, MenuDrawerItemType.header);
        for (MBOTab tab : tabs) {
            if (!isTabShown(tab, settings)) {
                continue;
            }
            MenuDrawerItemMBOTab entry = new MenuDrawerItemMBOTab();
            entry.setScheduleTabInfo(tab);
            if (tab.getTabType() == MBOTab.MBOTabType.link) {
                addGroup(menu, header);
                entry.setSubmenu(new ArrayList<MenuDrawerItem>());
                header = entry;
            } else {
                addIfItOpens(header.getSubmenu(), entry);
            }
        }
        addGroup(menu, header);
    }

    private static boolean isTabShown(MBOTab tab, GymSettings settings) {
        if (settings.getMboTabsBlacklist() != null && settings.getMboTabsBlacklist().contains(tab.getTabID())) {
            return false;
        }
        switch (tab.getTabType()) {
            case reservation:
                return !Boolean.FALSE.equals(settings.getEnableClasses()) && !Boolean.TRUE.equals(settings.getDisableMBOTabsClasses());
            case appointment:
                return !Boolean.FALSE.equals(settings.getEnableAppointments())
                        && !Boolean.TRUE.equals(settings.getDisableMBOTabsAppointments());
            case enrollment:
                return !Boolean.FALSE.equals(settings.getEnableWorkshops()) && !Boolean.TRUE.equals(settings.getDisableMBOTabsWorkshops());
            default:
                return true;
        }
    }

    private MenuDrawerItem newEntry(int menuId, int titleRes, IconValue icon, MenuDrawerItemType type) {
        MenuDrawerItem entry = new MenuDrawerItem();
        entry.setMenuID(menuId);
        entry.setTitle(titleRes != 0 ? getString(titleRes) : null);
        entry.setAwesomeIcon(icon);
        entry.setType(type);
        if (type == MenuDrawerItemType.header) {
            entry.setSubmenu(new ArrayList<MenuDrawerItem>());
        }
        return entry;
    }

    private void addProfileEntry(MenuDrawerItem profile, int menuId, int titleRes, IconValue icon, boolean shown) {
        if (shown) {
            addIfItOpens(profile.getSubmenu(), newEntry(menuId, titleRes, icon, MenuDrawerItemType.primary));
        }
    }

    private void addSection(List<MenuDrawerItem> menu, int menuId, int titleRes, IconValue icon, boolean shown) {
        if (shown) {
            addIfItOpens(menu, newEntry(menuId, titleRes, icon, MenuDrawerItemType.section));
        }
    }

    private void addIfItOpens(List<MenuDrawerItem> entries, MenuDrawerItem entry) {
        if (createScreen(entry) != null) {
            entries.add(entry);
        }
    }

    /** Adds a header with its entries; a header without any is left out. */
    private static void addGroup(List<MenuDrawerItem> menu, MenuDrawerItem header) {
        if (!header.getSubmenu().isEmpty()) {
            menu.add(header);
        }
    }

    /**
     * Shows the screen of a menu entry as the root of the stack, or starts its activity, or logs
     * out, and closes the menu.
     */
    private void openMenuEntry(MenuDrawerItem entry) {
        Object screen = createScreen(entry);
        if (entry.getMenuID() == R.id.menu_logout) {
            logOut();
        } else if (screen instanceof Fragment) {
            shownEntry = entry;
            switchFragment((Fragment) screen);
            setTitle(entry.getTitle());
        } else if (screen instanceof Intent) {
            startActivityForResult((Intent) screen, REQUEST_MENU_ACTIVITY);
        }
        drawerLayout.closeDrawer(menuList);
    }

    /**
     * Drops the client with its stored login, rebuilds the menu and reloads the shown screen.
     */
    private void logOut() {
        credentialsManager.setClient(null);
        updateMenuTabs();
        reloadShownScreen();
    }

    /**
     * Shows the top screen anew so that it loads again, for example after a login; when the menu no
     * longer offers the root's entry (a client's screen after a logout), shows the default screen.
     */
    private void reloadShownScreen() {
        for (MenuDrawerItem entry : getEntries()) {
            if (shownEntry != null && entry.getMenuID() == shownEntry.getMenuID()) {
                Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
                getSupportFragmentManager().beginTransaction().detach(shown).attach(shown).commit();
                return;
            }
        }
        switchToDefaultScreen();
    }

    /**
     * Goes back to the previous screen. A root shown in place of the entry's own screen (the
     * rewards' subscribe screen) goes back to the entry's screen.
     */
    @Override
    public void popFragmentStack() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && shownEntry != null) {
            openMenuEntry(shownEntry);
        } else {
            super.popFragmentStack();
        }
    }

    /** The menu's entries: each group followed by its children. */
    private List<MenuDrawerItem> getEntries() {
        List<MenuDrawerItem> entries = new ArrayList<MenuDrawerItem>();
        for (int i = 0; i < menuAdapter.getGroupCount(); i++) {
            MenuDrawerItem group = (MenuDrawerItem) menuAdapter.getGroup(i);
            entries.add(group);
            if (group.getSubmenu() != null) {
                entries.addAll(group.getSubmenu());
            }
        }
        return entries;
    }

    /** The first menu entry that shows the screen, or null. */
    private MenuDrawerItem findEntry(DefaultScreenEnum screen) {
        for (MenuDrawerItem entry : getEntries()) {
            if (isEntryOf(entry, screen)) {
                return entry;
            }
        }
        return null;
    }

    private static boolean isEntryOf(MenuDrawerItem entry, DefaultScreenEnum screen) {
        if (entry instanceof MenuDrawerItemMBOTab) {
            MBOTab.MBOTabType type = ((MenuDrawerItemMBOTab) entry).getScheduleTabInfo().getTabType();
            return (screen == DefaultScreenEnum.CLASSES && type == MBOTab.MBOTabType.reservation)
                    || (screen == DefaultScreenEnum.WORKSHOPS && type == MBOTab.MBOTabType.enrollment)
                    || (screen == DefaultScreenEnum.APPOINTMENTS && type == MBOTab.MBOTabType.appointment);
        }
        if (entry instanceof MenuDrawerItemPromoGroup) {
            return screen == DefaultScreenEnum.PROMOS;
        }
        switch (entry.getMenuID()) {
            case R.id.menu_buy_services:
                return screen == DefaultScreenEnum.BUY_SERVICES;
            case R.id.menu_contact:
                return screen == DefaultScreenEnum.CONTACT;
            case R.id.menu_notifications:
                return screen == DefaultScreenEnum.NOTIFICATIONS;
            case R.id.menu_rewards:
                return screen == DefaultScreenEnum.REWARDS;
            case R.id.menu_my_classes:
            case R.id.menu_my_appointments:
            case R.id.menu_my_waitlist:
            case R.id.menu_my_attendance:
            case R.id.menu_my_purchases:
            case R.id.menu_my_account:
                return screen == DefaultScreenEnum.PROFILE;
            default:
                return false;
        }
    }

    /**
     * Shows the gym's default screen as the root. Without one, or when the menu lacks it, the
     * class schedule is shown, else the first screen of the menu.
     */
    public void switchToDefaultScreen() {
        GymInfo gymInfo = credentialsManager.getGymInfo();
        DefaultScreenEnum screen = gymInfo != null && gymInfo.getSettings() != null ? gymInfo.getSettings().getDefaultScreen() : null;
        MenuDrawerItem entry = screen != null ? findEntry(screen) : null;
        if (entry == null) {
            entry = findEntry(DefaultScreenEnum.CLASSES);
        }
        if (entry == null) {
            for (MenuDrawerItem candidate : getEntries()) {
                if (createScreen(candidate) instanceof Fragment) {
                    entry = candidate;
                    break;
                }
            }
        }
        if (entry != null) {
            openMenuEntry(entry);
        }
    }

    /**
     * Shows the first class schedule, else the first schedule tab, else the default screen.
     */
    public void switchToScheduleFragment() {
        MenuDrawerItem entry = findEntry(DefaultScreenEnum.CLASSES);
        if (entry == null) {
            for (MenuDrawerItem candidate : getEntries()) {
                if (candidate instanceof MenuDrawerItemMBOTab && candidate.getType() == MenuDrawerItemType.primary) {
                    entry = candidate;
                    break;
                }
            }
        }
        if (entry != null) {
            openMenuEntry(entry);
        } else {
            switchToDefaultScreen();
        }
    }

    /**
     * Shows the buy-services screen as the root, with the arguments (for example the item to buy
     * for), whether or not the menu shows it.
     */
    public void switchToGetClassesFragment(Bundle args) {
        switchToScreen(R.id.menu_buy_services, R.string.menu_buy_services, args);
    }

    /**
     * Shows the screen of a menu entry as the root with the arguments added, whether or not the
     * menu shows it.
     */
    private void switchToScreen(int menuId, int titleRes, Bundle args) {
        MenuDrawerItem entry = newEntry(menuId, titleRes, null, MenuDrawerItemType.section);
        Object screen = createScreen(entry);
        if (screen instanceof Fragment) {
            Fragment fragment = (Fragment) screen;
            if (fragment.getArguments() != null) {
                fragment.getArguments().putAll(args);
            } else {
                fragment.setArguments(args);
            }
            shownEntry = entry;
            switchFragment(fragment);
            setTitle(entry.getTitle());
        }
    }

    /**
     * @return whether the side menu is open
     */
    public boolean isMenuOpen() {
        return drawerLayout.isDrawerOpen(menuList);
    }

    /**
     * With several gyms the action bar shows the gym and the client, and a drop-down whose
     * "change location" entry opens the gym picker.
     */
    private void updateStudioSwitcher() {
        final android.app.ActionBar bar = getActionBar();
        if (bar == null) {
            return;
        }
        List<Gym> gyms = credentialsManager.getGyms();
        if (gyms == null || gyms.size() < 2) {
            bar.setNavigationMode(android.app.ActionBar.NAVIGATION_MODE_STANDARD);
            bar.setDisplayShowTitleEnabled(true);
            return;
        }
        Gym gym = ((Application) getApplication()).getSelectedGym();
        String title = gym != null ? gym.getStudio() : getString(R.string.app_name);
        ActionBarItemsAdapter adapter = new ActionBarItemsAdapter(this, credentialsManager.getClient(), title,
                Arrays.asList(R.string.studio_navigation_current, R.string.studio_navigation_change));
        bar.setDisplayShowTitleEnabled(false);
        bar.setNavigationMode(android.app.ActionBar.NAVIGATION_MODE_LIST);
        bar.setListNavigationCallbacks(adapter, new android.app.ActionBar.OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                if (itemId == R.string.studio_navigation_change) {
                    bar.setSelectedNavigationItem(0);
                    NavigationActivityHelper.startInitLocationActivity(MainNavigationActivity.this);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (isMenuOpen()) {
                drawerLayout.closeDrawer(menuList);
            } else {
                drawerLayout.openDrawer(menuList);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (isMenuOpen()) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MENU_ACTIVITY) {
            updateMenuTabs();
            reloadShownScreen();
        }
    }

    @Override
    public View getActionBarCustomView() {
        return actionBarCustomExtra;
    }

    @Override
    public void setActionBarCustomView(View customView) {
        actionBarCustomExtra.removeAllViews();
        if (customView != null) {
            actionBarCustomExtra.addView(customView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void setActionBarCustomView(int customViewResource) {
        if (customViewResource != 0) {
            setActionBarCustomView(LayoutInflater.from(this).inflate(customViewResource, actionBarCustomExtra, false));
        } else {
            setActionBarCustomView(null);
        }
    }

    @Override
    public void showActionBarCustomView() {
        if (actionBarCustomExtra.getChildCount() > 0) {
            actionBarCustomExtra.getChildAt(0).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideActionBarCustomView() {
        if (actionBarCustomExtra.getChildCount() > 0) {
            actionBarCustomExtra.getChildAt(0).setVisibility(View.GONE);
        }
    }
}
