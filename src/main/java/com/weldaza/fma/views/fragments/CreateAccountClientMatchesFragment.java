package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.util.FMAButtonHelper;
import com.weldaza.fma.views.FMAActivity;
import com.weldaza.fma.views.LoginFragment;
import com.weldaza.fma.views.fragments.adapters.MatchedClientsArrayAdapter;

import java.util.ArrayList;

/**
 * {@link Fragment} that displays a list of matched {@link Client}s and allows the user to select which matched {@link Client} is them.
 *
 */
public class CreateAccountClientMatchesFragment extends FMAFragment implements AdapterView.OnItemClickListener {
	public static final String ARG_MATCHED_CLIENTS = "CreateAccountClientMatchesFragment.ARG_MATCHED_CLIENTS"; //$NON-NLS-1$
	public static final String ARG_FIRST_NAME = "CreateAccountClientMatchesFragment.ARG_FIRST_NAME"; //$NON-NLS-1$
	public static final String ARG_LAST_NAME = "CreateAccountClientMatchesFragment.ARG_LAST_NAME"; //$NON-NLS-1$
	public static final String ARG_SELECTED_STUDIO = "CreateAccountClientMatchesFragment.ARG_SELECTED_STUDIO"; //$NON-NLS-1$

	private Button mButtonContinue;
	
	private ArrayList<Client> mMatchedClients;
	private String mFirstName;
	private String mLastName;
	private GymInfo mSelectedStudio;
	private ListView mListView;
	
	/**
	 * Provides a convenience method for creating a new instance of {@link CreateAccountClientMatchesFragment} 
	 * @param pMatchedClients a list of matched clients to display
	 * @param pFirstName the first name the user entered
	 * @param pLastName the last name the user entered
	 * @param pSelectedStudio the studio the user selected
	 * @return a new Instance of {@link CreateAccountClientMatchesFragment}
	 */
	public static Fragment newCreateAccountClientMatchesFragment(ArrayList<Client> pMatchedClients, String pFirstName, String pLastName, GymInfo pSelectedStudio) {
		Fragment f = new CreateAccountClientMatchesFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_MATCHED_CLIENTS, pMatchedClients);
		args.putSerializable(ARG_SELECTED_STUDIO, pSelectedStudio);
		args.putString(ARG_FIRST_NAME, pFirstName);
		args.putString(ARG_LAST_NAME, pLastName);
		f.setArguments(args);
		return f;
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_create_account_client_matches, container, false);
		mButtonContinue = (Button) v.findViewById(R.id.action_button);

		TextView topLabel = (TextView) v.findViewById(R.id.client_matches_disclaimer);

		// The button starts in the "not listed" state until a row is checked.
		setItemHasBeenSelected(false);
		mListView = (ListView) v.findViewById(android.R.id.list);
		mListView.setOnItemClickListener(this);

		mButtonContinue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				continueButtonClicked();
			}
		});

		// Falls back to the logged-in gym's title; it is replaced below by the selected studio
		// when arguments were passed.
		String topLabelString = getString(R.string.create_account_client_matches_label, getFMAApplication().getCredentialsManager().getGymInfo().getContact().getTitle());
		Bundle args = getArguments();
		// Parse the arguments to get the list of values.
		if (args != null && args.containsKey(ARG_MATCHED_CLIENTS)) {
			mMatchedClients = (ArrayList<Client>) args.getSerializable(ARG_MATCHED_CLIENTS);
			mFirstName = args.getString(ARG_FIRST_NAME);
			mLastName = args.getString(ARG_LAST_NAME);
			mSelectedStudio = (GymInfo) args.getSerializable(ARG_SELECTED_STUDIO);
			topLabelString = getString(R.string.create_account_client_matches_label, mSelectedStudio.getContact().getTitle());
			setupList();
		}


		topLabel.setText(topLabelString);

		return v;
	}

	protected void continueButtonClicked() {
		SparseBooleanArray checkedItemPositions = mListView.getCheckedItemPositions();
		Client item = null;
		// The first checked position wins; with none checked the user goes to account creation
		// with the entered names.
		for(int i=0; i<checkedItemPositions.size(); i++){
			int index = checkedItemPositions.keyAt(i);
			boolean isChecked = checkedItemPositions.get(index, false);
			if(isChecked) {
				item = (Client) mListView.getItemAtPosition(index);
				break;
			}
		}

		FMAActivity activity = (FMAActivity)getActivity();
		if (item == null){
			Client c = new Client();
			c.setFirstName(mFirstName);
			c.setLastName(mLastName);
			activity.addFragmentToStack(CreateAccountFragment.newInstance(c));
		}
		else {
			((FMAActivity) getActivity()).addFragmentToStack(LoginFragment.newInstance(item, mSelectedStudio));
		}
	}

	/**
	 * Set up the adapter for displaying the list of matched {@link Client}s.
	 */
	private void setupList() {
		MatchedClientsArrayAdapter adapter = new MatchedClientsArrayAdapter(getActivity(), mMatchedClients);
		mListView.setAdapter(adapter);
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SparseBooleanArray checkedItemPositions = ((ListView) parent).getCheckedItemPositions();
		SparseBooleanArray checkedAdapterItemPositions = ((MatchedClientsArrayAdapter) (parent.getAdapter())).getSelectedPositions();

		boolean shouldButtonBeActive = false;
		// The adapter's own selection is read before it is cleared below, so a tap on the already
		// selected row can unselect it.
		boolean wasSelectedInAdapter = checkedAdapterItemPositions.get(position, false);
		for(int i=0; i<checkedItemPositions.size(); i++){
			int index = checkedItemPositions.keyAt(i);
			boolean isChecked = checkedItemPositions.get(index, false);
			if(isChecked) {
				shouldButtonBeActive = true;
			}
		}

		((MatchedClientsArrayAdapter)(parent.getAdapter())).clearSelections();
		if (wasSelectedInAdapter) {
			// Tapping the selected row again unchecks it and sends the button back to "not
			// listed".
			shouldButtonBeActive = false;
			((ListView) parent).setItemChecked(position, false);
		} else {
			((MatchedClientsArrayAdapter)(parent.getAdapter())).toggleItemAtPosition(position);
		}
		setItemHasBeenSelected(shouldButtonBeActive);   


	}

	/**
	 * Update action button background color and text to indicate whether a list item is currently selected.
	 * @param itemSelected whether a list item is selected
	 */
	private void setItemHasBeenSelected(boolean itemSelected) {
		FMAButtonHelper.setButtonBackgroundColor(mButtonContinue, getResources().getColor(itemSelected?R.color.successAction:R.color.cancelAction));
		mButtonContinue.setText(itemSelected?R.string.create_account_client_matches_thats_me:R.string.create_account_client_matches_not_listed);
	}


}
