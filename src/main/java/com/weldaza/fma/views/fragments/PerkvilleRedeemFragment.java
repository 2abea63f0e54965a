/*
 * Shows the perks passed in through the fragment arguments as a list of redeemable perks and lets
 * the user spend points on the checked one. onCreateView reads the perks and the user entity from
 * the arguments and hands the perks to processPerks, which builds the list adapter. Checking a row
 * enables the redeem button, and the button opens a confirmation dialog. Its positive button calls
 * redeemPoints, which sends the redemption in the background and, on success, swaps this screen
 * for the vouchers screen. onDestroy cancels any redemption still pending.
 */
package com.weldaza.fma.views.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.PKVEntity;
import com.weldaza.fma.model.PKVErrorCode;
import com.weldaza.fma.model.PKVRedeemPointsResponse;
import com.weldaza.fma.model.Perk;
import com.weldaza.fma.model.enums.PerkSortOrder;
import com.weldaza.fma.model.filters.PerkFilters;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.json.perkville.AsyncPerkvilleRedeemPointsRequest;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.FMAButtonHelper;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.fragments.adapters.PerksArrayAdapter;
import com.weldaza.fma.views.fragments.dialogs.VoucherConfirmationFragmentDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PerkvilleRedeemFragment extends FMAListFragment {

	private static final String TAG = PerkvilleRedeemFragment.class.getSimpleName();

	/**
	 * These keys use the same string prefix as the perks fragment, so callers must store the
	 * values under exactly these strings.
	 */
	public static final String ARGS_PERKS = "PerkvillePerksFragment.ARGS_PERKS";
	public static final String ARGS_PKV_ENTITY = "PerkvillePerksFragment.ARGS_PKV_ENTITY";

	private DialogHelper dialogHelper;
	private Button redeemPoints;
	/**
	 * Set only when both arguments are present, otherwise it stays null and is passed as null to
	 * the confirmation dialog.
	 */
	private PKVEntity userEntity;
	/**
	 * Kept in a field so onDestroy can cancel a redemption that is still running.
	 */
	private AsyncPerkvilleRedeemPointsRequest asyncPerkvilleRedeemPointsRequest;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.dialogHelper = new DialogHelper(getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (asyncPerkvilleRedeemPointsRequest != null) {
			asyncPerkvilleRedeemPointsRequest.cancel();
			asyncPerkvilleRedeemPointsRequest = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_perkville_redeem, container, false);

		// If we didnt received a bundle it means we lost our saved state required to
		// display the fragment.
		Bundle args = getArguments();
		// Both keys are required: if either is missing, no adapter is set and userEntity stays
		// null.
		if (args != null && args.containsKey(ARGS_PERKS) && args.containsKey(ARGS_PKV_ENTITY)) {
			@SuppressWarnings("unchecked")
			ArrayList<Perk> perks = (ArrayList<Perk>) args.getSerializable(ARGS_PERKS);

			processPerks(perks);

			userEntity = (PKVEntity) args.getSerializable(ARGS_PKV_ENTITY);
		}

		int successColor = getResources().getColor(R.color.successAction);
		redeemPoints = (Button) v.findViewById(R.id.pkv_redeem_points);
		FMAButtonHelper.setButtonBackgroundColor(this.redeemPoints, successColor);
		redeemPoints.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Show a confirmation dialog
				int index = getListView().getCheckedItemPosition();
				// The checked row's position is used to look up the perk; the button is only
				// enabled once onListItemClick has seen a valid checked position.
				final Perk selectedPerk = (Perk) getListView().getItemAtPosition(index);
				displayConfirmationDialog(selectedPerk);
			}
		});

		// The default state for the redeem points is to be disabled but enabled after the user selects a perk
		redeemPoints.setEnabled(false);

		return v;
	}

	/**
	 * Unlike the perks fragment, no value filtering is done and nothing is removed from the passed
	 * list; entries that are not of type REDEEM are simply skipped. For example, from three perks
	 * typed REDEEM, EARN and REDEEM, only the two REDEEM entries reach the adapter, ordered by the
	 * POINT_ASC comparator.
	 */
	private void processPerks(List<Perk> perks) {

		List<Perk> redeem = new ArrayList<Perk>();

		// Loop through perks and filter
		for (Iterator<Perk> iterator = perks.iterator(); iterator.hasNext();) {
			Perk perk = iterator.next();

			if (PerkFilters.filterByType(perk, "REDEEM")) {
				redeem.add(perk);
			}
		}

		// Sort using the POINT_ASC sort order
		Collections.sort(redeem, PerkSortOrder.POINT_ASC.getComparator());

		// Finally add everything to the view
		final PerksArrayAdapter adapter = new PerksArrayAdapter(getActivity(), null);
		// The adapter starts from a null list and is then filled; setListAdapter replaces any
		// adapter set earlier.
		adapter.addAllItems(redeem);

		setListAdapter(adapter);
	}

	/**
	 * Sends a request to perkville to redeem the user's points for the selected perk.
	 *
	 * @param selectedPerk The perk (redeem type) to subtract points for.
	 */
	private void redeemPoints(Perk selectedPerk) {
		// The modal progress dialog is shown first and is hidden in both callbacks, success and
		// error alike.
		dialogHelper.showModalProgressDialog();

		final CredentialsManager credentialsManager = getFMAApplication().getCredentialsManager();
		final GymSettings gymSettings = (credentialsManager.getGymInfo() != null) ? credentialsManager.getGymInfo().getSettings() : null;

		// Get user info and gym settings for redeeming
		final String clientEmail = credentialsManager.getClient().getEmail();
		// The site id and location id are joined with no separator, so a site id of "12" and a
		// location id of "3" give "123".
		final String locationID = String.format("%1$s%2$s", credentialsManager.getGymCredentials().getSiteid(), credentialsManager.getGymCredentials().getLocationid());
		final String perkID = String.valueOf(selectedPerk.getId());
		// Without gym settings the business id becomes an empty string and the username and
		// password stay null; the "" + form turns the id into a string whatever its type.
		final String perkvilleBusinessID = (gymSettings != null) ? "" + gymSettings.getPerkvilleBusinessID() : "";
		final String perkvilleUsername = (gymSettings != null) ? gymSettings.getPerkvilleUsername() : null;
		final String perkvillePassword = (gymSettings != null) ? gymSettings.getPerkvillePassword() : null;

		// Redeem the points on perkville
		asyncPerkvilleRedeemPointsRequest = new AsyncPerkvilleRedeemPointsRequest(TAG, clientEmail, perkID, locationID, perkvilleBusinessID,
				perkvilleUsername, perkvillePassword);
		asyncPerkvilleRedeemPointsRequest.execute(new AsyncServerRequestTask.ServerRequestTaskListener<PKVRedeemPointsResponse>() {

			@Override
			public void onServerRequestTaskComplete(PKVRedeemPointsResponse response, String taskTag) {
				dialogHelper.hideModalProgressDialog();

				if (response.isSuccess()) {
					String successMessage = getString(R.string.pkv_voucher_created);
					dialogHelper.showSuccessDialog(successMessage, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MainNavigationActivity activity = ((MainNavigationActivity) getActivity());
							// The redeem screen is popped before the vouchers screen is added, so
							// the new voucher list takes the place of this screen.
							activity.popFragmentStack();
							activity.addFragmentToStack(NavigationActivityHelper.getPerkvilleVouchersFragment());
						}
					});
				} else {
					// Only the first error in the response is used to build the message.
					PKVErrorCode errorCode = response.getErrors().get(0);
					String errorMessage = errorCode.getMessage();

					// Handle special error codes
					if (errorCode.getCodeType() == PKVErrorCode.PKVErrorCodes.PKVNotEnoughPointsError) {
						errorMessage = getString(R.string.pkv_voucher_message_not_enough);
					}

					dialogHelper.showErrorDialog(getString(R.string.dialog_error_title), new Throwable(errorMessage));
				}
			}

			@Override
			public void onServerRequestTaskError(Exception exception, String taskTag) {
				dialogHelper.hideModalProgressDialog();
				dialogHelper.showErrorDialog(exception);
			}

		});
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Read after super has handled the click; it is INVALID_POSITION when no row is checked,
		// which keeps the button disabled.
		int index = l.getCheckedItemPosition();

		// Enable or disable the redeem points button
		redeemPoints.setEnabled(index != ListView.INVALID_POSITION);
	}

	/**
	 * Shows a confirmation dialog asking the user if they are sure they want to redeem the selected perk.
	 *
	 * @param selectedPerk The perk to show information about in the dialog.
	 */
	private void displayConfirmationDialog(final Perk selectedPerk) {

		DialogFragment newFragment = VoucherConfirmationFragmentDialog.newInstance(R.string.pkv_redeem_points, userEntity, selectedPerk, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the positive button starts a redemption; any other button value does
				// nothing here.
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					redeemPoints(selectedPerk);
					break;
				}
			}
		});

		DialogHelper.showFragmentDialog(getActivity(), newFragment);
	}
}
