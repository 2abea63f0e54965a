/*
 * Pages through the promos of one group with a ViewPager. The group comes from the arguments or
 * from saved state, with saved state winning. onResume requests that group's promos for the
 * current gym, and the result becomes a fresh adapter of PromoFragment pages. Previous/next
 * action-bar arrows are rebuilt on every page change, so their enabled state follows the position.
 * onPause cancels a pending request. A missing group shows an error, and dismissing it switches
 * the host to the schedule.
 */
package com.weldaza.fma.views.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.model.Promo;
import com.weldaza.fma.model.PromosGroup;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.json.AsyncGetPromosRequest;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.views.MainNavigationActivity;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

import java.util.List;

public class PromosPagerFragment extends FMAFragment{

    private static final String TAG = PromosPagerFragment.class.getSimpleName();

	public static final String ARG_PROMOS_GROUP = "PromosFragment.ARG_PROMOS_GROUP";

	public static final String SAVED_PROMOS_GROUP = "PromosFragment.SAVED_PROMOS_GROUP";

	private ViewPager mPager;

	private DialogHelper dialogHelper;

	/**
	 * Non-null only while a request is pending; both callbacks clear it and onPause cancels it.
	 */
	private AsyncGetPromosRequest asyncGetPromoRequest;

	private PromosGroup promoGroup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialogHelper = new DialogHelper(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_promos_pager, container, false);

		mPager = (ViewPager) v.findViewById(R.id.pager);
		// DepthPageTransformer animates pages as they are swiped.
		mPager.setPageTransformer(true, new DepthPageTransformer());
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Rebuilding the menu keeps the arrow enabled states in step with the current
				// page.
				getActivity().supportInvalidateOptionsMenu();
			}
		});

		Bundle args = getArguments();
		if ( args != null && args.containsKey(ARG_PROMOS_GROUP)) {
			promoGroup = (PromosGroup) args.getSerializable(ARG_PROMOS_GROUP);
		}

		// Saved state is read after the arguments, so it replaces them.
		if ( savedInstanceState != null && savedInstanceState.containsKey(SAVED_PROMOS_GROUP) ) {
			promoGroup = (PromosGroup) savedInstanceState.getSerializable(SAVED_PROMOS_GROUP);
		}

		setHasOptionsMenu(true);

		return v;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Arrows are added unless the host is a MainNavigationActivity whose menu is open.
		if ( !(getActivity() instanceof MainNavigationActivity) || !((MainNavigationActivity) getActivity()).isMenuOpen() ) {
			PagerAdapter mPagerAdapter = mPager.getAdapter();
			MenuItem itemPrev = menu.add(Menu.NONE, R.id.action_prev, Menu.NONE, R.string.empty_message);
			MenuItem itemNext = menu.add(Menu.NONE, R.id.action_next, Menu.NONE, R.string.empty_message);

			itemPrev.setIcon(new IconDrawable(getActivity(), Iconify.IconValue.fa_caret_left)
					.colorRes(R.color.navigationBarText)
					.actionBarSize());
			itemNext.setIcon(new IconDrawable(getActivity(), Iconify.IconValue.fa_caret_right)
					.colorRes(R.color.navigationBarText)
					.actionBarSize());

			// Before promos load there is no adapter, so isLastItem is false and only next is
			// enabled. With 3 promos on page 2, isLastItem is true.
			boolean isLastItem = (mPagerAdapter != null) && mPager.getCurrentItem() == (mPagerAdapter.getCount() - 1);
			boolean isFirstItem = (mPager.getCurrentItem() == 0);

			MenuItemCompat.setShowAsAction(itemPrev, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
			MenuItemCompat.setShowAsAction(itemNext, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

			itemPrev.setEnabled(!isFirstItem);
			itemNext.setEnabled(!isLastItem);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;
		switch ( item.getItemId() ) {
			case R.id.action_next:
				// The arrows are disabled at the ends, so these steps stay within the page range.
				mPager.setCurrentItem(mPager.getCurrentItem() + 1);
				break;
			case R.id.action_prev:
				mPager.setCurrentItem(mPager.getCurrentItem() - 1);
				break;
			default:
				returnValue = super.onOptionsItemSelected(item);
				break;
		}
		return returnValue;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// promoGroup may be null here; putSerializable then stores null.
		outState.putSerializable(SAVED_PROMOS_GROUP, promoGroup);
	}

	@Override
	public void onResume() {
		super.onResume();
		CredentialsManager credentialsManager = getFMAApplication().getCredentialsManager();
		String gymId = credentialsManager.getGymId();
		// The request is made on every resume, rebuilding the pages each time.
		if (promoGroup != null) {
			asyncGetPromoRequest = new AsyncGetPromosRequest("getPromos", gymId, promoGroup.getId());
			asyncGetPromoRequest.execute(createAysncGetPromostListener());
		} else {
			ApplicationException appException = new ApplicationException(getString(R.string.server_data_error));
			dialogHelper.showErrorDialog(appException, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (getActivity() instanceof MainNavigationActivity) {
						MainNavigationActivity mainActivity = (MainNavigationActivity) getActivity();
						mainActivity.switchToScheduleFragment();
					}
				}
			});
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if ( asyncGetPromoRequest != null ) {
			asyncGetPromoRequest.cancel();
		}
	}

	protected void onGetPromosRequestComplete(List<Promo> promos) {
		// A new adapter each time discards the old pages and restarts at the first promo.
		mPager.setAdapter( new PromoFragmentAdapter( getChildFragmentManager(), promos ) );
		mPager.setCurrentItem(0);
		getActivity().supportInvalidateOptionsMenu();
	}

	private AsyncServerRequestTask.ServerRequestTaskListener<List<Promo>> createAysncGetPromostListener() {
		return new AsyncServerRequestTask.ServerRequestTaskListener<List<Promo>>() {
			@Override
			public void onServerRequestTaskComplete(List<Promo> response, String taskTag) {
				// Clearing the reference first means a later onPause does not cancel a finished
				// task.
				asyncGetPromoRequest = null;
				onGetPromosRequestComplete(response);
			}

			@Override
			public void onServerRequestTaskError(Exception exception, String taskTag) {
				asyncGetPromoRequest = null;
				dialogHelper.showConnectionErrorDialog();
			}
		};
	}

	/**
	 * INVISIBLE hides the view but keeps its layout space, unlike GONE.
	 */
	protected void setVisibility(View view, boolean visible) {
		if (visible) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * position is the page's offset from centre in page widths. Pages leaving to the left slide
	 * normally, while pages entering from the right stay in place, fading and shrinking.
	 */
	public class DepthPageTransformer implements ViewPager.PageTransformer {
	    private static final float MIN_SCALE = 0.75f;

		@Override
	    public void transformPage(View view, float position) {
	        int pageWidth = view.getWidth();

	        if (position < -1) { // [-Infinity,-1)
	            // This page is way off-screen to the left.
	            view.setAlpha(0);

	        } else if (position <= 0) { // [-1,0]
	            // Use the default slide transition when moving to the left page
	            view.setAlpha(1);
	            view.setTranslationX(0);
	            view.setScaleX(1);
	            view.setScaleY(1);

	        } else if (position <= 1) { // (0,1]
	            // Fade the page out.
	            view.setAlpha(1 - position);

	            // Counteract the default slide transition
	            view.setTranslationX(pageWidth * -position);

	            // Scale the page down (between MIN_SCALE and 1)
	            float scaleFactor = MIN_SCALE
	                    + (1 - MIN_SCALE) * (1 - Math.abs(position));
	            // Example: at position 0.5, alpha is 0.5, translation is half the width to the
	            // left, and scale is 0.75 + 0.25 × 0.5 = 0.875.
	            view.setScaleX(scaleFactor);
	            view.setScaleY(scaleFactor);

	        } else { // (1,+Infinity]
	            // This page is way off-screen to the right.
	            view.setAlpha(0);
	        }
	    }
	}

	/**
	 * One PromoFragment page per promo. Pages are built on demand from the list.
	 */
	private class PromoFragmentAdapter extends FragmentStatePagerAdapter {

		private List<Promo> promos;

		public PromoFragmentAdapter(FragmentManager fm, List<Promo> promos) {
			super(fm);
			this.promos = promos;
		}

		@Override
		public Fragment getItem(int position) {
			return PromoFragment.getFragment(promos.get(position));
		}

		@Override
		public int getCount() {
			return promos.size();
		}

		@Override
		public Parcelable saveState() {
			// Returning null means no page fragment state is kept, so pages are rebuilt from the
			// promos list.
			return null;
		}
	}
}
