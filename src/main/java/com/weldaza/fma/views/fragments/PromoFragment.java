/*
 * Shows a single promo: an optional caption plus an image downloaded over HTTP. getFragment packs
 * the promo into the arguments, and onCreateView reads it back. onResume wires the click, sets the
 * caption and starts the image load. A tap on the image logs a Flurry event and pushes a browser
 * fragment for the promo link.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.Promo;
import com.weldaza.fma.util.HttpImageAsync;
import com.weldaza.fma.util.ImageDownloadObserver;
import com.weldaza.fma.views.MainNavigationActivity;
import com.flurry.android.FlurryAgent;

import java.util.Map;

public class PromoFragment extends FMAFragment{

    private static final String ARGS_PROMO = "PromoFragment.ARGS_PROMO";

	private TextView mPromoCaption;
	private ImageView mPromoImage;
	private ProgressBar mLoading;
	private Promo promo;

	/**
	 * The promo travels as a Serializable argument, so it survives fragment recreation.
	 */
	public static Fragment getFragment(Promo promo) {
		Bundle args = new Bundle();
		args.putSerializable(ARGS_PROMO, promo);
		Fragment promoFragment = new PromoFragment();
		promoFragment.setArguments(args);
		return promoFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_promo, container, false);

		mPromoCaption = (TextView) v.findViewById(R.id.promo_caption);
		mPromoImage = (ImageView) v.findViewById(R.id.promo_image);
		mLoading = (ProgressBar) v.findViewById(R.id.loading);

		Bundle args = getArguments();
		if ( args != null ) {
			// If the arguments are missing, promo stays null and onResume does nothing.
			promo = (Promo) args.get(ARGS_PROMO);
		}

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume, so the image is requested again each time the page resumes.
		if ( promo != null ) {
			mPromoImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onPromoClick();
				}
			});
			if ( promo.getTitle() != null && !promo.getTitle().isEmpty() ) {
				mPromoCaption.setVisibility(View.VISIBLE);
				mPromoCaption.setText(promo.getTitle());
			} else {
				mPromoCaption.setVisibility(View.GONE);
			}
			loadPromoImage();
		}
	}

	private void loadPromoImage() {
		final String thumbUrl = promo.getUrl();
		// The tag records the latest requested URL, so a slower download for an older URL does not
		// hide the spinner.
		mPromoImage.setTag(thumbUrl);
		mLoading.setVisibility(View.VISIBLE);

		HttpImageAsync req = new HttpImageAsync();
		req.addObserver(new ImageDownloadObserver(thumbUrl, mPromoImage){
			@Override
			public void modelFinished( HttpImageAsync model) {
				// url is the address given to this observer. The spinner is hidden on the view's
				// thread only when this URL is still current.
				if (mPromoImage.getTag().equals(url)){
					mPromoImage.post(new Runnable() {
						@Override
						public void run() {
							mLoading.setVisibility(View.GONE);
						}
					});
				}
				// The parent handling runs whether or not the URL still matches.
				super.modelFinished(model);
			}
		});
		req.request(thumbUrl);
	}

	private void onPromoClick() {
		String link = promo.getLink();
		if ( link != null && !"".equals(link) ) {
			// The Identifier entry is added to the application's parameter map only when the promo
			// has a non-empty identifier.
			Map<String, String> parameters = getFMAApplication().getFlurryParameters();
			String flurryIdentifier = promo.getFlurryIdentifier();
			if (flurryIdentifier != null && !"".equals(flurryIdentifier)) {
				parameters.put("Identifier", flurryIdentifier);
			}
			// Nothing happens for an empty link. Otherwise the host must be a
			// MainNavigationActivity, or the cast fails.
			FlurryAgent.logEvent("PromoClick", parameters);
			((MainNavigationActivity) getActivity()).addFragmentToStack(BrowserFragment.getFragment(link));
		}
	}
}
