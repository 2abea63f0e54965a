/*
 * Shows three buttons offering login, account creation or cancel, colors them, and routes their
 * clicks to the host activity. onCreateView inflates the layout, stores the buttons in fields and
 * registers the fragment as their one click listener. onClick then matches the clicked view
 * against those fields. The login and create-account branches cast getActivity() to
 * AuthenticationActivity, so any other host would throw on those clicks.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.weldaza.fma.R;
import com.weldaza.fma.util.FMAButtonHelper;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.AuthenticationActivity;

public class AuthenticationOptionsFragment extends FMAFragment implements View.OnClickListener {

	private Button mButtonLogin;
	private Button mButtonCreateAccount;
	private Button mButtonCancel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_authentication_options, container, false);

		mButtonLogin = (Button) v.findViewById(R.id.login);
		mButtonCreateAccount = (Button) v.findViewById(R.id.create_account);
		mButtonCancel = (Button) v.findViewById(R.id.cancel);

		mButtonLogin.setOnClickListener(this);
		mButtonCreateAccount.setOnClickListener(this);
		mButtonCancel.setOnClickListener(this);

		// Login gets the successAction color and the other two get neutralAction.
		FMAButtonHelper.setButtonBackgroundColor(mButtonLogin, this.getResources().getColor(R.color.successAction));
		FMAButtonHelper.setButtonBackgroundColor(mButtonCreateAccount, this.getResources().getColor(R.color.neutralAction));
		FMAButtonHelper.setButtonBackgroundColor(mButtonCancel, this.getResources().getColor(R.color.neutralAction));

		return v;
	}

	@Override
	public void onClick(View v) {
		// Reference comparison is enough because onClick is only registered on these three
		// buttons. Cancel finishes the whole activity instead of returning to an earlier fragment.
		if (v == mButtonCancel) {
			this.getActivity().finish();
		} else if (v == mButtonCreateAccount) {
			((AuthenticationActivity) this.getActivity()).switchToCreateAccountVerification(false);
		} else if (v == mButtonLogin) {
			((AuthenticationActivity) this.getActivity()).addFragmentToStack(NavigationActivityHelper.getLoginFragment());
		}
	}
}
