package com.weldaza.fma.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import com.weldaza.fma.views.fragments.ScheduleClassSignupFragment;
import com.weldaza.fma.views.fragments.ScheduleClassDetail;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.Service;
import com.weldaza.fma.views.fragments.BuyServicesFragment;
import com.weldaza.fma.views.fragments.CheckoutFragment;
import com.weldaza.fma.views.fragments.ScheduleStaffInfoFragment;
import com.weldaza.fma.model.Staff;
import android.support.v4.app.FragmentActivity;

import com.weldaza.fma.views.InitLocationActivity;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.SplashActivity;
import com.weldaza.fma.views.TutorialActivity;
import com.weldaza.fma.views.fragments.ProfileUpdateCCFragment;
import com.weldaza.fma.views.fragments.ProfileUpdateMyInfoFragment;
import com.weldaza.fma.model.PromosGroup;
import com.weldaza.fma.views.BrowserActivity;
import com.weldaza.fma.views.fragments.PromosPagerFragment;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.views.AuthenticationActivity;
import com.weldaza.fma.views.ForgotPasswordFragment;
import com.weldaza.fma.views.LoginFragment;
import com.weldaza.fma.views.fragments.CreateAccountClientMatchesFragment;
import com.weldaza.fma.views.fragments.CreateAccountVerificationFragment;

import com.weldaza.fma.model.PKVEntity;
import com.weldaza.fma.model.Perk;
import com.weldaza.fma.views.fragments.PerkvilleInviteFragment;
import com.weldaza.fma.views.fragments.PerkvillePerksFragment;
import com.weldaza.fma.views.fragments.PerkvilleRedeemFragment;
import com.weldaza.fma.views.fragments.PerkvilleVouchersFragment;

import com.weldaza.fma.model.Appointment;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.ScheduleItem;
import com.weldaza.fma.model.SessionType;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.views.fragments.ScheduleAppointmentDetailFragment;
import com.weldaza.fma.views.fragments.ScheduleAppointmentTimesFragment;
import com.weldaza.fma.views.fragments.ScheduleEnrollmentDetail;
import com.weldaza.fma.views.fragments.ShoppingCartFragment;
import com.weldaza.fma.views.fragments.WebPaymentsFragment;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One place that knows how to start each activity of the app and how to create each screen with
 * the arguments it reads.
 */
public class NavigationActivityHelper {

    /**
     * Starts the tutorial; the context may be the Application, so the activity gets a new task.
     */
    public static void startTutorialActivity(Context context) {
        Intent intent = new Intent(context, TutorialActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Starts the main screen with the given extras (may be null).
     */
    public static void startMainNavigationActivity(Activity activity, Bundle extras) {
        Intent intent = new Intent(activity, MainNavigationActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }

    /**
     * Starts the main screen anew as the only activity (the gym picker or the settings below it
     * are closed), so its menu reflects a newly chosen gym or language and back leaves the app.
     */
    public static void startMainNavigationActivityClearTop(Activity activity) {
        Intent intent = new Intent(activity, MainNavigationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * Starts the splash, which loads the gym list again.
     */
    public static void startSplashActivity(Activity activity) {
        activity.startActivity(new Intent(activity, SplashActivity.class));
    }

    /**
     * Starts the gym picker.
     */
    public static void startInitLocationActivity(Activity activity) {
        activity.startActivity(new Intent(activity, InitLocationActivity.class));
    }

    /**
     * @return the screen that replaces the client's stored card
     */
    public static Fragment getProfileUpdateCCFragment() {
        return new ProfileUpdateCCFragment();
    }

    /**
     * @return an intent of the in-app browser showing the URL; nothing is started
     */
    public static Intent getBrowserIntent(Context context, String url) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra(BrowserActivity.EXTRA_URL, url);
        return intent;
    }

    /**
     * @return the pages of a promos group
     */
    public static Fragment getPromosPagerFragment(PromosGroup group) {
        Fragment fragment = new PromosPagerFragment();
        Bundle args = new Bundle();
        args.putSerializable(PromosPagerFragment.ARG_PROMOS_GROUP, group);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Starts the login / create-account activity from a screen that needs a client; the result
     * (RESULT_OK after a login or a new account) reaches that fragment's onActivityResult.
     */
    public static void startAuthenticationActivityForResult(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), AuthenticationActivity.class), requestCode);
    }

    /**
     * @return the plain login screen (no matched client)
     */
    public static Fragment getLoginFragment() {
        return new LoginFragment();
    }

    /**
     * @return the screen that e-mails a new password
     */
    public static Fragment getForgotPasswordFragment() {
        return new ForgotPasswordFragment();
    }

    /**
     * @return the first step of creating an account: the client's names
     */
    public static Fragment getCreateAccountVerificationFragment() {
        return new CreateAccountVerificationFragment();
    }

    /**
     * @return the list of accounts matching the names, at the selected studio
     */
    public static Fragment getCreateAccountClientMatchesFragment(ArrayList<Client> matchedClients, String firstName,
            String lastName, GymInfo selectedStudio) {
        return CreateAccountClientMatchesFragment.newCreateAccountClientMatchesFragment(matchedClients, firstName,
                lastName, selectedStudio);
    }

    /**
     * @return the screen that edits the client's details
     */
    public static Fragment getProfileUpdateMyInfoFragment() {
        return new ProfileUpdateMyInfoFragment();
    }

    /**
     * @return the info (picture, name, biography) of an instructor
     */
    public static Fragment getScheduleStaffInfoFragment(FragmentActivity activity, Staff staff) {
        Fragment fragment = new ScheduleStaffInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable(ScheduleStaffInfoFragment.ARG_STAFF, staff);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates the rewards list of ways to earn and rewards. A null list leaves the key out, so the
     * screen starts empty instead of failing on the missing list.
     */
    public static Fragment getPerkvillePerksFragment(ArrayList<Perk> perks) {
        Fragment fragment = new PerkvillePerksFragment();
        Bundle args = new Bundle();
        if (perks != null) {
            args.putSerializable(PerkvillePerksFragment.ARGS_PERKS, perks);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates the invite-a-friend screen; the perks, when known, give the points a referral earns.
     */
    public static Fragment getPerkvilleInviteFragment(ArrayList<Perk> perks) {
        Fragment fragment = new PerkvilleInviteFragment();
        Bundle args = new Bundle();
        if (perks != null) {
            args.putSerializable(PerkvilleInviteFragment.ARGS_PERKS, perks);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates the signed-in client's vouchers screen.
     */
    public static Fragment getPerkvilleVouchersFragment() {
        return new PerkvilleVouchersFragment();
    }

    /**
     * Creates the redeem screen for the given perks and rewards account. Without perks no key is
     * set, and the screen shows an empty list.
     */
    public static Fragment getPerkvilleRedeemPointsFragment(ArrayList<Perk> perks, PKVEntity entity) {
        Fragment fragment = new PerkvilleRedeemFragment();
        Bundle args = new Bundle();
        if (perks != null) {
            args.putSerializable(PerkvilleRedeemFragment.ARGS_PERKS, perks);
            args.putSerializable(PerkvilleRedeemFragment.ARGS_PKV_ENTITY, entity);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * @return the bookable times of the session type
     */
    public static Fragment getAppointmentTimesFragment(SessionType sessionType) {
        return withArgument(new ScheduleAppointmentTimesFragment(),
                ScheduleAppointmentTimesFragment.ARG_SESSION_TYPE, sessionType);
    }

    /**
     * @return the detail of an appointment that was chosen before buying a service for it; the
     *         screen books it at once
     */
    public static Fragment getAppointmentDetailFragment(Appointment appointment) {
        return withArgument(new ScheduleAppointmentDetailFragment(),
                ScheduleAppointmentDetailFragment.ARGS_APPOINTMENT, appointment);
    }

    /**
     * @return the detail of a bookable time, or with a visit (may be null) of the client's
     *         appointment at that time, which the screen then offers to cancel
     */
    public static Fragment getAppointmentDetailFragment(ScheduleItem scheduleItem, Visit visit) {
        Fragment fragment = withArgument(new ScheduleAppointmentDetailFragment(),
                ScheduleAppointmentDetailFragment.ARGS_SCHEDULE_ITEM, scheduleItem);
        fragment.getArguments().putSerializable(ScheduleAppointmentDetailFragment.ARGS_VISIT_ITEM, visit);
        return fragment;
    }

    /**
     * @return the detail of a workshop that was chosen before buying a service for it; the screen
     *         enrols the client at once
     */
    public static Fragment getEnrollmentDetailFragment(ClassSchedule enrollment) {
        return withArgument(new ScheduleEnrollmentDetail(), ScheduleEnrollmentDetail.ARG_ENROLLMENT, enrollment);
    }

    /**
     * @return the detail of the workshop at that index of the list
     */
    public static Fragment getEnrollmentDetailFragment(ArrayList<ClassSchedule> enrollments, int index) {
        Fragment fragment = withArgument(new ScheduleEnrollmentDetail(), ScheduleEnrollmentDetail.ARGS_CLASSES,
                enrollments);
        fragment.getArguments().putInt(ScheduleEnrollmentDetail.ARGS_CLASS_INDEX, index);
        return fragment;
    }

    private static Fragment withArgument(Fragment fragment, String key, Serializable value) {
        Bundle args = new Bundle();
        args.putSerializable(key, value);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates the store: the web payment page when the gym forces web payments, else the buy
     * services list.
     *
     * @param args               the BuyServicesFragment arguments (the class, appointment or
     *                           enrollment to buy for, and the waitlist flag); empty for the
     *                           general store
     * @param webPaymentsEnabled whether the gym forces web payments
     * @return the store screen
     */
    public static Fragment getBuyServicesFragment(Bundle args, boolean webPaymentsEnabled) {
        if (webPaymentsEnabled) {
            return new WebPaymentsFragment();
        }
        Fragment fragment = new BuyServicesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates the shopping cart for the chosen services; the class, appointment and enrollment
     * to book afterwards may be null.
     */
    public static Fragment getShoppingCartFragment(ArrayList<Service> services, ClassData classData,
                                                   Appointment appointment, ClassSchedule enrollment,
                                                   boolean isForWaitlist) {
        Bundle args = new Bundle();
        args.putSerializable(ShoppingCartFragment.ARG_SERVICES, services);
        args.putSerializable(ShoppingCartFragment.ARG_CLASS, classData);
        args.putSerializable(ShoppingCartFragment.ARG_APPOINTMENT, appointment);
        args.putSerializable(ShoppingCartFragment.ARG_ENROLLMENT, enrollment);
        args.putBoolean(ShoppingCartFragment.ARG_IS_FOR_WAITLIST, isForWaitlist);
        Fragment fragment = new ShoppingCartFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates the card checkout for the cart's services; the class, appointment and enrollment
     * to book afterwards may be null.
     */
    public static Fragment getCheckoutFragment(ArrayList<Service> services, boolean useAccountBalance,
                                               ClassData classData, Appointment appointment,
                                               ClassSchedule enrollment) {
        Bundle args = new Bundle();
        args.putSerializable(CheckoutFragment.ARG_SERVICES, services);
        args.putBoolean(CheckoutFragment.ARG_USE_ACCOUNT_BALANCE, useAccountBalance);
        args.putSerializable(CheckoutFragment.ARG_CLASS, classData);
        args.putSerializable(CheckoutFragment.ARG_APPOINTMENT, appointment);
        args.putSerializable(CheckoutFragment.ARG_CLASS_SCHEDULE, enrollment);
        Fragment fragment = new CheckoutFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * @return the detail of a class to book at once (the client has just bought what it needs)
     */
    public static Fragment getClassDetailFragment(ClassData classData) {
        Fragment fragment = new ScheduleClassDetail();
        Bundle args = new Bundle();
        args.putSerializable(ScheduleClassDetail.ARGS_CLASS_READY_FOR_BOOK, classData);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * @return the detail of a class (the index is not read by the screen)
     */
    public static Fragment getClassDetailFragment(ClassData classData, int index) {
        Fragment fragment = new ScheduleClassDetail();
        Bundle args = new Bundle();
        args.putSerializable(ScheduleClassDetail.ARGS_CLASS, classData);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * @return the recurring booking of a class
     */
    public static Fragment getScheduleClassSignupFragment(FragmentActivity activity, ClassData classData) {
        Fragment fragment = new ScheduleClassSignupFragment();
        Bundle args = new Bundle();
        args.putSerializable(ScheduleClassSignupFragment.ARG_CLASS, classData);
        fragment.setArguments(args);
        return fragment;
    }
}
