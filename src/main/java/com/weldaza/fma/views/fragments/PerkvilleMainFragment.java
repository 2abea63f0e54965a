/*
 * Shows the client's Perkville points and progress toward the cheapest redeemable perk. Each
 * onResume shows the loading screen and chains two requests: fetchPerks loads and filters the
 * perks and picks the lowest-point REDEEM perk, then calls fetchUserBalance. If the user's entity
 * comes back as a success and is active, showMainScreen fills in the name, balance and an animated
 * progress bar; any other completed response switches to the subscribe fragment. onPause cancels
 * both requests, so every return to this fragment reloads. The buttons push the perks, invite,
 * vouchers and redeem fragments, passing the loaded perk list and user entity.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.IconTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.GetBalanceResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.PKVEntity;
import com.weldaza.fma.model.PKVGetPerksResponse;
import com.weldaza.fma.model.Perk;
import com.weldaza.fma.model.enums.PerkSortOrder;
import com.weldaza.fma.model.filters.PerkFilters;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.json.perkville.AsyncGetPKVBalanceRequest;
import com.weldaza.fma.server.api.json.perkville.AsyncGetPerksRequest;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.FMAButtonHelper;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.MainNavigationActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PerkvilleMainFragment extends FMAFragment {

    private static final String TAG = PerkvilleMainFragment.class.getSimpleName();

    private DialogHelper dialogHelper;

    /**
     * Copied once in onCreate from the gym settings; the business ID falls back to an empty
     * string, username and password to null.
     */
    private String perkvilleBusinessID;
    private String perkvilleUsername;
    private String perkvillePassword;

    /**
     * Held so onPause, or a repeat fetch, can cancel a request still in flight.
     */
    private AsyncGetPKVBalanceRequest asyncGetPKVBalanceRequest;
    private AsyncGetPerksRequest asyncGetPerksRequest;

    private ViewGroup mainScreen;
    private ViewGroup loadingScreen;
    private ProgressBar perksProgress;
    private TextView perkPoints;
    private TextView perkProgressPoints;
    private ImageView pkvArrow;
    private IconTextView awesomeIcon;
    private TextView userName;
    private TextView email;
    private TextView nextAvailablePerk;
    /**
     * Lowest-point REDEEM perk from the last successful perk fetch, or null when none is left
     * after filtering.
     */
    private Perk nextPerk;
    private Button buttonRedeem;
    /**
     * Perks that survive filterValues; null until a fetch succeeds, and passed unchanged to the
     * earning, invite and redeem screens.
     */
    private ArrayList<Perk> perks;

    /**
     * Set from every successful balance response, including inactive entities; showMainScreen and
     * the redeem button read it.
     */
    private PKVEntity pkvUserEntity;

    final Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup the dialog helper
        dialogHelper = new DialogHelper(getActivity());

        CredentialsManager credentialsManager = getFMAApplication().getCredentialsManager();
        GymSettings settings = credentialsManager.getGymInfo() != null ? credentialsManager.getGymInfo().getSettings() : null;
        perkvilleBusinessID = settings != null ? "" + settings.getPerkvilleBusinessID() : "";
        perkvilleUsername = settings != null ? settings.getPerkvilleUsername() : null;
        perkvillePassword = settings != null ? settings.getPerkvillePassword() : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_perkville_main, container, false);

        loadingScreen = (ViewGroup) v.findViewById(R.id.perkville_loading);
        mainScreen = (ViewGroup) v.findViewById(R.id.perkville_main);

        perksProgress = (ProgressBar) v.findViewById(R.id.pkv_progress);
        perkProgressPoints = (TextView) v.findViewById(R.id.pkv_progress_points);
        perkPoints = (TextView) v.findViewById(R.id.pkv_points);
        userName = (TextView) v.findViewById(R.id.pkv_name);
        email = (TextView) v.findViewById(R.id.pkv_email);
        nextAvailablePerk = (TextView) v.findViewById(R.id.pkv_available_perk);
        pkvArrow = (ImageView) v.findViewById(R.id.pkv_arrow);
        awesomeIcon = (IconTextView) v.findViewById(R.id.pkv_success);


        // Get the colors
        int successColor = getResources().getColor(R.color.successAction);

        View.OnClickListener buttonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleButton((Button)v);
            }
        };

        // All four buttons share one listener; handleButton tells them apart by view ID.
        Button earning = (Button)v.findViewById(R.id.earning);
        FMAButtonHelper.setButtonBackgroundColor(earning, successColor);
        earning.setOnClickListener(buttonClickListener);

        Button referAFriend = (Button)v.findViewById(R.id.refer_friends);
        FMAButtonHelper.setButtonBackgroundColor(referAFriend, successColor);
        referAFriend.setOnClickListener(buttonClickListener);

        Button vouchers = (Button)v.findViewById(R.id.vouchers);
        FMAButtonHelper.setButtonBackgroundColor(vouchers, successColor);
        vouchers.setOnClickListener(buttonClickListener);

        buttonRedeem = (Button)v.findViewById(R.id.redeem);
        FMAButtonHelper.setButtonBackgroundColor(buttonRedeem, successColor);
        buttonRedeem.setOnClickListener(buttonClickListener);

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancel any pending request
        if (asyncGetPKVBalanceRequest != null) {
            asyncGetPKVBalanceRequest.cancel();
            asyncGetPKVBalanceRequest = null;
        }

        if (asyncGetPerksRequest != null) {
            asyncGetPerksRequest.cancel();
            asyncGetPerksRequest = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // First we make the loading screen visible
        mainScreen.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.VISIBLE);

        // Fetch the perks, then the balance to check if the user has signed up
        fetchPerks();
    }

    /**
     * Loads the Perkville entity for the client's email and decides between the main screen and
     * the subscribe screen.
     */
    private void fetchUserBalance() {
        CredentialsManager credentialsManager = getFMAApplication().getCredentialsManager();
        String email = credentialsManager.getClient().getEmail();

        // A still-running request is cancelled before it is replaced.
        if (asyncGetPKVBalanceRequest != null) {
            asyncGetPKVBalanceRequest.cancel();
        }

        asyncGetPKVBalanceRequest = new AsyncGetPKVBalanceRequest(TAG, perkvilleBusinessID, email,
                perkvilleUsername,
                perkvillePassword);
        asyncGetPKVBalanceRequest.execute(new AsyncServerRequestTask.ServerRequestTaskListener<GetBalanceResponse>() {
            @Override
            public void onServerRequestTaskComplete(GetBalanceResponse entityResponse, String taskTag) {
                // Cleared on completion so onPause does not cancel a finished request.
                asyncGetPKVBalanceRequest = null;

                // Only a successful response with an active entity sets this; a non-success
                // response or an inactive entity leaves it false and leads to the subscribe
                // screen.
                boolean onMainScreen = false;

                if (entityResponse.isSuccess()) {
                    // Check if the entity is active
                    pkvUserEntity = entityResponse.getEntity();
                    if (pkvUserEntity.isActive()) {
                        // Show the main screen
                        onMainScreen = true;
                        showMainScreen();
                    }
                }

                // Go to the register screen if the user is not registered
                if (!onMainScreen) {
                    MainNavigationActivity activity = (MainNavigationActivity)getActivity();
                    // The cast requires the host to be a MainNavigationActivity; the subscribe
                    // fragment is opened by class name.
                    activity.switchFragment(PerkvilleSubscribeFragment.class.getName());
                }
            }

            @Override
            public void onServerRequestTaskError(Exception exception, String taskTag) {
                // On error only a dialog is shown, so the loading screen stays visible.
                dialogHelper.showErrorDialog(exception);
            }
        });
    }

    /**
     * Loads the gym's perks, removes filtered ones and chooses nextPerk, then always moves on to
     * the balance fetch.
     */
    private void fetchPerks() {
        if (asyncGetPerksRequest != null) {
            asyncGetPerksRequest.cancel();
        }

        asyncGetPerksRequest = new AsyncGetPerksRequest(TAG, perkvilleBusinessID,
                perkvilleUsername,
                perkvillePassword);
        asyncGetPerksRequest.execute(new AsyncServerRequestTask.ServerRequestTaskListener<PKVGetPerksResponse>() {
            @Override
            public void onServerRequestTaskComplete(PKVGetPerksResponse entityResponse, String taskTag) {
                // On a failed response or a null list, perks and nextPerk keep their earlier
                // values and the balance is still fetched.
                if (entityResponse.isSuccess() && entityResponse.getPerks() != null) {

                    // Copying into a new list means the removals below change only this fragment's
                    // list.
                    perks = new ArrayList<Perk>(entityResponse.getPerks());

                    List<Perk> redeem = new ArrayList<Perk>();
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // traversing the list.
                    for (Iterator<Perk> iterator = perks.iterator(); iterator.hasNext(); ) {
                        Perk perk = iterator.next();
                        if (PerkFilters.filterValues(perk)) {
                            iterator.remove();
                        } else {
                            // Only perks that survive filtering and match type "REDEEM" are
                            // candidates for nextPerk.
                            if (PerkFilters.filterByType(perk, "REDEEM")) {
                                redeem.add(perk);
                            }
                        }
                    }

                    // First we find the next available perk
                    Collections.sort(redeem, PerkSortOrder.POINT_ASC.getComparator());
                    // After ascending sort, index 0 is the cheapest; e.g. 300, 100 and 500 points
                    // sort to 100, 300, 500, so the 100-point perk is chosen.
                    if (redeem.size() > 0) {
                        nextPerk = redeem.get(0);
                    } else {
                        nextPerk = null;
                    }
                }

                // Reached on every completed response, not on errors, so the balance is only
                // requested after the perks have been handled.
                fetchUserBalance();
            }

            @Override
            public void onServerRequestTaskError(Exception exception, String taskTag) {
                dialogHelper.showErrorDialog(exception);
            }
        });
    }

    /**
     * perks may still be null if no perk fetch has succeeded, and is passed on as is.
     */
    private void handleButton(Button b) {
        MainNavigationActivity activity = (MainNavigationActivity)getActivity();


        switch(b.getId()) {
            case R.id.earning:
                activity.addFragmentToStack(NavigationActivityHelper.getPerkvillePerksFragment(perks));
                break;
            case R.id.refer_friends:
                activity.addFragmentToStack(NavigationActivityHelper.getPerkvilleInviteFragment(perks));
                break;
            case R.id.vouchers:
                activity.addFragmentToStack(NavigationActivityHelper.getPerkvilleVouchersFragment());
                break;
            case R.id.redeem:
                activity.addFragmentToStack(NavigationActivityHelper.getPerkvilleRedeemPointsFragment(perks, pkvUserEntity));
                break;
        }
    }

    /**
     * Sets the bar to the given value and uses it as the layout weight of the points label; below
     * 20 the weight is 0, so 15 gives weight 0 and 45 gives weight 45.
     */
    private void setPerkProgress(int points) {
        perksProgress.setProgress(points);

        int p = points;
        if (points < 20) {
            p = 0;
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)perkProgressPoints.getLayoutParams();
        params.weight = p;
        perkProgressPoints.requestLayout();
    }

    /**
     * Each frame calls setPerkProgress with points times the interpolated time, decelerating over
     * 1500 ms; a 60-point target shows 30 when the interpolated time reaches 0.5.
     */
    private void animatePerkProgress(final int points) {
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                setPerkProgress((int)(points * interpolatedTime));
            }
        };

        // Keeps the final transformation applied once the animation ends.
        a.setFillAfter(true);
        a.setInterpolator(new DecelerateInterpolator());
        a.setDuration(1500);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The check icon appears only for a full bar, which showMainScreen requests when
                // the balance covers the next perk.
                if (points == 100) {
                    awesomeIcon.setVisibility(View.VISIBLE);
                }
            }
        });

        perksProgress.startAnimation(a);
    }

    /**
     * Needs pkvUserEntity set; it is called only after a successful balance response with an
     * active entity.
     */
    protected void showMainScreen() {
        mainScreen.setVisibility(View.VISIBLE);
        loadingScreen.setVisibility(View.GONE);
        awesomeIcon.setVisibility(View.GONE);

        // With no next perk this is 0, and the percentage below is then used by no branch.
        int nextPerkPoints = nextPerk != null ? nextPerk.getPoints() : 0;
        int points = pkvUserEntity.getBalance();

        // Balance 150 against a 200-point perk gives a difference of 50 and a percentage of 75;
        // balance 250 gives -50, which counts as enough to redeem.
        int nextPerkDiff = nextPerkPoints - points;

        // Float division then an int cast in the last branch truncates, so 2 of 3 points gives 66.
        float p = ((float)points/(float)nextPerkPoints) * 100;

        perkPoints.setText(String.valueOf(points));
        userName.setText(String.format("%1$s %2$s", pkvUserEntity.getFirstName(), pkvUserEntity.getLastName()));
        email.setText(pkvUserEntity.getEmail());
        perkProgressPoints.setText(getString(R.string.pkv_perks_pts, points));

        // Without a candidate perk the bar is set to 0 with no animation, and the arrow and redeem
        // button are hidden.
        if (nextPerk == null) {
            setPerkProgress(0);
            pkvArrow.setVisibility(View.GONE);
            nextAvailablePerk.setText(R.string.pkv_no_perks_available);
            buttonRedeem.setVisibility(View.GONE);
        } else if (nextPerkDiff <= 0) {
            // A balance equal to or above the perk's cost shows the redeem button and fills the
            // bar to 100.
            nextAvailablePerk.setText(getString(R.string.pkv_enough_to_redeem));
            pkvArrow.setVisibility(View.GONE);
            buttonRedeem.setVisibility(View.VISIBLE);
            animatePerkProgress(100);
        } else {
            // The remaining points and the perk title fill the text, and the bar animates to the
            // truncated percentage.
            nextAvailablePerk.setText(getString(R.string.pkv_perks_pts_until, String.valueOf(nextPerkDiff), nextPerk.getTitle()));
            pkvArrow.setVisibility(View.VISIBLE);
            buttonRedeem.setVisibility(View.GONE);
            animatePerkProgress((int) p);
        }
    }
}
