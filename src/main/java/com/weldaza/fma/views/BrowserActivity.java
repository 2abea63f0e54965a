/*
 * Shows one web page in a BrowserFragment whose URL arrives in the EXTRA_URL intent extra, under
 * an action bar with a back chevron. onCreate also locates a FrameLayout slot in the action bar's
 * custom view. The FMAActionBarCustomViewInterface methods fill, replace, show or hide that slot
 * for the activity or its fragment. The back key and the home button both finish the activity
 * outright instead of popping fragments.
 */
package com.weldaza.fma.views;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.weldaza.fma.R;
import com.weldaza.fma.views.fragments.BrowserFragment;
import com.weldaza.fma.views.fragments.FMAFragment;
import com.weldaza.fma.views.interfaces.FMAActionBarCustomViewInterface;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

/**
 * An activity which allows the user to go view a web page in a WebView
 *
 */
public class BrowserActivity extends FMAActionBarActivity implements FMAActionBarCustomViewInterface {
	/** url to be opened in the webview */
	public static final String EXTRA_URL = "BrowserActivity.EXTRA_URL";

	/** container for the actionbar custom view; the use can be set by the activity or the fragment. */
	private FrameLayout actionBarCustomExtra;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser);
		
		String external_url;
		Bundle extras = getIntent().getExtras();
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setHomeAsUpIndicator(new IconDrawable(this, Iconify.IconValue.fa_chevron_left)
			.colorRes(R.color.navigationBarItems).actionBarSize());

		// get the custom view; add the view if it doesn't exist.
		View customActionBarView = actionBar.getCustomView();
		// When the action bar has no custom view yet, the shared custom layout is set first so the
		// extra slot can be found. Every interface method below assumes actionBarCustomExtra is
		// non-null.
		if (customActionBarView == null) {
			actionBar.setCustomView(R.layout.actionbar_custom_layout);
			customActionBarView = actionBar.getCustomView();
		}
		actionBarCustomExtra = (FrameLayout) customActionBarView.findViewById(R.id.actionbar_extra);
		
		// Without the URL extra no fragment is added and the content area stays empty.
		if (extras != null && extras.containsKey(EXTRA_URL)) {
			external_url = extras.getString(EXTRA_URL);
			FMAFragment browserFragment = BrowserFragment.getFragment(external_url);
			addFragment(browserFragment);
		}

	}
	
	@Override
	public void onBackPressed() {
		// Finishing here bypasses the back stack that addFragment fills, so a single press leaves
		// the browser.
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Add fragments to the main activity instead to keep fragment stack active
	 */
	private void addFragment(FMAFragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		String tag = "ROOT";
        // The back-stack name is "ROOT" for the first entry, then "fragment" plus the current
        // count, e.g. "fragment1" when one entry already exists. The fragment tag given to replace
        // stays "ROOT" either way.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            tag = "fragment" + getSupportFragmentManager().getBackStackEntryCount();
        }

		ft.replace(R.id.fragment_content, fragment, "ROOT");
		ft.setCustomAnimations(
				android.R.anim.slide_in_left, android.R.anim.slide_out_right, 
				android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		ft.addToBackStack(tag);
		ft.commit();
	}

	@Override
	public View getActionBarCustomView() {
		return actionBarCustomExtra;
	}

	@Override
	public void setActionBarCustomView(View customView) {
		// Old children are removed first, so the slot holds at most one view; show and hide rely
		// on this when they touch only child 0.
		actionBarCustomExtra.removeAllViews();
		if (customView != null) actionBarCustomExtra.addView(customView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setActionBarCustomView(int customViewResource) {
		// A resource id of 0 clears the slot, just as passing null to the View overload does.
		if(customViewResource != 0) {
			LayoutInflater inflater = getLayoutInflater();
			// The slot is passed as parent only for layout params and the view is not attached,
			// because the View overload adds it.
			View customActionBarView = inflater.inflate(customViewResource, actionBarCustomExtra, false);
			setActionBarCustomView(customActionBarView);
		} else {
			setActionBarCustomView(null);
		}
	}

	@Override
	public void showActionBarCustomView() {
		if(actionBarCustomExtra.getChildCount() > 0) {
			actionBarCustomExtra.getChildAt(0).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void hideActionBarCustomView() {
		if(actionBarCustomExtra.getChildCount() > 0) {
			actionBarCustomExtra.getChildAt(0).setVisibility(View.GONE);
		}
	}
	
}
