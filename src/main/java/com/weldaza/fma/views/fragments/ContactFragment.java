/*
 * Shows a gym's contact details as a stack of rows, with an optional map above them. onCreateView
 * hides the map when Google Play services is unavailable or the gym settings ask for it. With a
 * map, content loading waits until onMapReady calls setupView; without one, setupView runs at
 * once. setupView first shows any contact already held by the credentials manager, then asks the
 * server for fresh gym info, and both paths render through setContact. initContactList builds the
 * rows and also starts geocoding the address for the map marker, and the address row's button
 * expands or collapses the map through toggleMapView.
 */
package com.weldaza.fma.views.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.IconButton;
import android.widget.LinearLayout;

import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.Contact;
import com.weldaza.fma.model.ExtraLink;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.views.ContactInfo;
import com.weldaza.fma.model.views.ContactInfo.ContactInfoType;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.json.AsyncGetGymInfoRequest;
import com.weldaza.fma.util.DateFormatHelper;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.fragments.adapters.ContactArrayAdapter;
import com.weldaza.fma.views.fragments.helpers.ContactBusinessHoursViewFactory;
import com.weldaza.fma.views.widgets.LockableParallaxScrollView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.joanzapata.android.iconify.Iconify;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class ContactFragment extends FMAFragment implements OnMapReadyCallback {
	@SuppressWarnings("unused")
	private static final String TAG = ContactFragment.class.getSimpleName();

	/**
	 * Stays null in the no-map layout; mapView is only assigned in onMapReady, and
	 * setupMapWithAddressAndName does nothing while it is null.
	 */
	private SupportMapFragment mapFragment;
	private GoogleMap mapView;

	private ViewGroup contactViewGroup;
	protected Handler mHandler = new Handler();
	private DialogHelper dialogHelper;
	/**
	 * Non-null only while a server request is in flight; both listener callbacks clear it, so
	 * onPause cancels only a pending request.
	 */
	private AsyncGetGymInfoRequest asyncGetGymInfoRequest;
	private LockableParallaxScrollView scrollView;

	/**
	 * The first rendered row, which is the address row; its height is subtracted from the fragment
	 * height when the map expands.
	 */
	private View logoView;
	private ViewGroup mapContainer;
	/**
	 * False while the map is at its collapsed height; toggleMapView reads it before flipping it.
	 */
	private boolean mapOpen;
	/**
	 * Collapsed map height in pixels, read from the dimension resource and restored whenever the
	 * map closes.
	 */
	private int defaultMapHeight;
	/**
	 * Decided once per onCreateView and later read by initContactList to decide whether the
	 * address row gets a map toggle.
	 */
	private boolean hideMap;

	public ContactFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Application app = getFMAApplication();
		CredentialsManager credentialManager = app.getCredentialsManager();
		GymSettings settings = null;
		// Either the manager or its gym info may be absent, in which case the map setting defaults
		// to false.
		if (credentialManager != null && credentialManager.getGymInfo()!= null) {
			settings = credentialManager.getGymInfo().getSettings();
		}
		boolean hideMapSetting = false;
		if(settings != null && settings.getHideMap() != null){
			hideMapSetting = settings.getHideMap();
		}

		dialogHelper = new DialogHelper(getActivity());	
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
		// The map is hidden if either condition holds. For example, if Play services reports
		// anything other than SUCCESS, the map is hidden even when the setting is false.
		hideMap = (status != ConnectionResult.SUCCESS || hideMapSetting);

		defaultMapHeight = getResources().getDimensionPixelSize(R.dimen.contact_map_default_height);

		View v;
		if (!hideMap) {
			v = inflater.inflate(R.layout.fragment_contact, container, false);
		} else {
			v = inflater.inflate(R.layout.fragment_contact_no_map, container, false);
		}
		// Rows are added to this group one by one by setContact, rather than being bound to a list
		// adapter.
		contactViewGroup = (ViewGroup) v.findViewById(android.R.id.list);
		scrollView = (LockableParallaxScrollView) v.findViewById(R.id.contactScrollView);

		if (!hideMap) {
			mapContainer = (ViewGroup) v.findViewById(R.id.mapContainer);
			// The map fragment is placed inside mapContainer. getMapAsync later calls onMapReady,
			// which is what triggers setupView for the map layout.
			mapFragment = SupportMapFragment.newInstance();
			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			fragmentTransaction.add(R.id.mapContainer, mapFragment);
			fragmentTransaction.commit();
			mapFragment.getMapAsync(this);
		} else {
			// With no map there is nothing to wait for, so the contact rows load immediately.
			setupView();

		}

		return v;
	}

	private void setupView(){
		CredentialsManager credentialsManager = getFMAApplication().getCredentialsManager();
		// If contact info stored in memory, set to view before doing asynch request.
		Contact contact = null;
		// Unlike onCreateView, the manager itself is not null-checked here.
		if (credentialsManager.getGymInfo() != null) {
			contact = credentialsManager.getGymInfo().getContact();
		}

		if (contact != null) {
			setContact(contact);
		}

		// Request Contact From Server.
		asyncGetContact(credentialsManager);
	}



	/**
	 * This may run twice, once for cached data and once for the server result. removeAllViews
	 * makes the second call replace the rows instead of appending to them. The adapter is used
	 * only to create views by position. The hours placeholder is drawn by
	 * ContactBusinessHoursViewFactory and is skipped when no day has hours.
	 */
	private void setContact(Contact contact){
		List<ContactInfo> list = initContactList(contact);

		ContactArrayAdapter contactArrayAdapter =
				new ContactArrayAdapter(getActivity(), list);

		contactViewGroup.removeAllViews();
		for (int i=0; i<contactArrayAdapter.getCount(); i++) {
			if (contactArrayAdapter.getItemViewType(i) != ContactInfo.ContactInfoType.ContactHours.ordinal()) {
				View v = contactArrayAdapter.getView(i, null, contactViewGroup);
				contactViewGroup.addView(v);
				// Index 0 is always the address row, because initContactList adds it first.
				if (i == 0) {
					logoView = v;
				}

			} else {
				HashMap<String,String> dayHours = initBusinessHoursMap(contact);
				if (!dayHours.isEmpty()) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					View v = ContactBusinessHoursViewFactory.getView(getActivity(), getString(R.string.contact_title_hours), dayHours);
					contactViewGroup.addView(v, params);

				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The request is cancelled and its dialog dismissed here. The field itself is left for the
		// callbacks to clear.
		if(asyncGetGymInfoRequest != null){
			asyncGetGymInfoRequest.cancel();
			dialogHelper.hideModalProgressDialog();
		}
	}

	protected void asyncGetContact(CredentialsManager credentialsManager){
		// The tag "getContact" is passed back to the listener as taskTag.
		asyncGetGymInfoRequest = new AsyncGetGymInfoRequest("getContact", credentialsManager.getGymId(), credentialsManager);
		asyncGetGymInfoRequest.execute(createAysncGetGymInfoListener());
		dialogHelper.showModalProgressDialog();
	}

	private AsyncServerRequestTask.ServerRequestTaskListener<GymInfo> createAysncGetGymInfoListener(){
		return new AsyncServerRequestTask.ServerRequestTaskListener<GymInfo>() {

			@Override
			public void onServerRequestTaskComplete(GymInfo result, String taskTag) {
				// Clearing the field first means a later onPause will not cancel a request that
				// has already completed.
				asyncGetGymInfoRequest = null;
				((MainNavigationActivity)getActivity()).updateMenuTabs();
				// The server's contact replaces any rows built from the cached contact.
				setContact(result.getContact());
				dialogHelper.hideModalProgressDialog();								
			}

			@Override
			public void onServerRequestTaskError(Exception ex, String taskTag) {
				// On failure, any rows from the cached contact stay on screen.
				asyncGetGymInfoRequest = null;
				dialogHelper.hideModalProgressDialog();	
				dialogHelper.showConnectionErrorDialog();
			}
		};
	}

	private void setupMapWithAddressAndName(final String address, final String name){
		if(mapView != null){
			// Removes the marker from an earlier setContact call before a new one is geocoded.
			mapView.clear();

			// Geocode the address off the main thread and post the marker back to it.
			final Handler handler = new Handler();
			// The context and resources are captured on the calling thread so the worker thread
			// does not call into the fragment.
			final Context appContext = getActivity().getApplicationContext();
			final Resources resources = getResources();
			new Thread(new Runnable() {
				@Override
				public void run() {
					Geocoder geo = new Geocoder(appContext, Locale.getDefault());
					List<Address> addresses;
					try {
						// At most one match is requested. An empty or null result leaves the map
						// cleared and without a marker.
						addresses = geo.getFromLocationName(address, 1);
						if (addresses != null && addresses.size() > 0) {
							Address x = addresses.get(0);
							final LatLng coordinates = new LatLng(x.getLatitude(), x.getLongitude());
							Bitmap b = BitmapFactory.decodeResource(resources, R.drawable.icon);
							// The marker icon is halved with integer division. For example, a
							// 97x97 bitmap becomes 48x48.
							Bitmap bhalfsize = Bitmap.createScaledBitmap(b, b.getWidth()/2, b.getHeight()/2, false); 
							BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bhalfsize);
							final MarkerOptions marker = new MarkerOptions()
									.position(coordinates).title(name).icon(icon);
							// Zoom level 14 centres on the geocoded point.
							final CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(coordinates, 14);
							handler.post(new Runnable() {

								@Override
								public void run() {
									// can access UI-Elements
									mapView.addMarker(marker);
									mapView.animateCamera(cu);
								}
							});
						}
					} catch (IOException e) {
						// On a geocoding I/O failure, the trace is printed and the map is left
						// without a marker.
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	private HashMap<String, String> initBusinessHoursMap(Contact c){
		// LinkedHashMap keeps insertion order, so the hours show Monday through Sunday.
		HashMap<String, String> businessHours = new LinkedHashMap<String, String>();
		String item = null;

		item = c.getMonday();
		// Null or empty days are left out. If all seven are empty, the map is empty and setContact
		// adds no hours view.
		if(item != null && !"".equals(item))
			businessHours.put(DateFormatHelper.getShortDayName(Calendar.MONDAY).toUpperCase(), item);

		item = c.getTuesday();
		if(item != null && !"".equals(item))
			businessHours.put(DateFormatHelper.getShortDayName(Calendar.TUESDAY).toUpperCase(), item);

		item = c.getWednesday();
		if(item != null && !"".equals(item))
			businessHours.put(DateFormatHelper.getShortDayName(Calendar.WEDNESDAY).toUpperCase(), item);

		item = c.getThursday();
		if(item != null && !"".equals(item))
			businessHours.put(DateFormatHelper.getShortDayName(Calendar.THURSDAY).toUpperCase(), item);

		item = c.getFriday();
		if(item != null && !"".equals(item))
			businessHours.put(DateFormatHelper.getShortDayName(Calendar.FRIDAY).toUpperCase(), item);

		item = c.getSaturday();
		if(item != null && !"".equals(item))
			businessHours.put(DateFormatHelper.getShortDayName(Calendar.SATURDAY).toUpperCase(), item);

		item = c.getSunday();
		if(item != null && !"".equals(item))
			businessHours.put(DateFormatHelper.getShortDayName(Calendar.SUNDAY).toUpperCase(), item);

		return businessHours;
	}

	private List<ContactInfo> initContactList(Contact c){
		List<ContactInfo> list = new ArrayList<ContactInfo>();

		// One shared handler serves the phone, email, website and extra-link rows. It sends email
		// to a mailto URI, phone numbers to the dialer through a tel URI, and everything else to
		// ACTION_VIEW with the raw info string as the URI.
		ContactInfo.ContactItemActionClickListener clickListener = new ContactInfo.ContactItemActionClickListener() {

			@Override
			public void onContactItemActionClick(View v, ContactInfo contactInfo) {
				ContactInfoType contactType = contactInfo.getType();
				Intent in;
				if(contactType == ContactInfoType.ContactEmail){
					in = new Intent(Intent.ACTION_VIEW);
					in.setData(Uri.parse("mailto:" + contactInfo.getInfo()));
				} else if(contactType == ContactInfoType.ContactPhone){
					in = new Intent(Intent.ACTION_DIAL);
					in.setData(Uri.parse("tel:" + contactInfo.getInfo()));
				} else {
					in = new Intent(Intent.ACTION_VIEW);
					in.setData(Uri.parse(contactInfo.getInfo()));
				}
				// The intent is wrapped in a chooser titled with the app name.
				getActivity().startActivity(Intent.createChooser(in, getString(R.string.app_name)));
			}
		};

		String item = c.getAddress();
		// Only the first address line is geocoded; the second line is appended afterwards and is
		// used for display only.
		setupMapWithAddressAndName(item, c.getTitle());
		if(c.getAddress2() != null) {
			item += "\n" + c.getAddress2();
		}
		ContactInfo ci = new ContactInfo();
		ci.setInfo(item);
		ci.setTitle(getString(R.string.contact_title_address));
		// The address row uses the ContactLogo type.
		ci.setType(ContactInfoType.ContactLogo);
		if (!hideMap) {
			ci.setActionListener(new ContactInfo.ContactItemActionClickListener() {

				@Override
				public void onContactItemActionClick(View v,
						ContactInfo contactInfo) {
					IconButton b = (IconButton)v;
					// mapOpen is read before toggleMapView flips it. A closed map therefore gets
					// the up chevron as it opens, and an open one gets the down chevron as it
					// closes.
					b.setText( (mapOpen)?Iconify.IconValue.fa_chevron_circle_down.formattedName():Iconify.IconValue.fa_chevron_circle_up.formattedName());
					toggleMapView();
				}
			});
		}
		list.add(ci);

		ci = new ContactInfo();
		// This row carries no info; setContact recognises its type and builds the hours view in
		// its place.
		ci.setType(ContactInfoType.ContactHours);
		list.add(ci);

		item = c.getComments();
		if (item!=null && !"".equals(item)) {
			ci = new ContactInfo();
			ci.setType(ContactInfo.ContactInfoType.ContactNormal);
			ci.setInfo(item);
			ci.setTitle(getString(R.string.contact_title_comments));
			list.add(ci);
		}

		item = c.getPhone();
		if(item != null && !"".equals(item)){
			ci = new ContactInfo();
			ci.setType(ContactInfoType.ContactPhone);
			ci.setInfo(item);
			// The phone title string is formatted with the number itself.
			ci.setTitle(getString(R.string.contact_title_phone, item));
			ci.setActionListener(clickListener);
			list.add(ci);
		}

		item = c.getEmail();
		if(item != null && !"".equals(item)){
			ci = new ContactInfo();
			ci.setType(ContactInfoType.ContactEmail);
			ci.setInfo(item);
			ci.setTitle(getString(R.string.contact_title_email));
			ci.setActionListener(clickListener);
			list.add(ci);
		}

		item = c.getWebsite();
		if(item != null && !"".equals(item)){
			ci = new ContactInfo();
			ci.setType(ContactInfoType.ContactButton);
			ci.setInfo(item);
			ci.setTitle(getString(R.string.contact_title_website));
			ci.setActionListener(clickListener);
			list.add(ci);
		}

		// Each extra link adds one button row in list order, using its label as the title and its
		// URL as the info.
		List<ExtraLink> links = c.getExtraLinks();
		if (links!=null && links.size()>0) {
			for (ExtraLink link : links) {
				ci = new ContactInfo();
				ci.setType(ContactInfo.ContactInfoType.ContactButton);
				ci.setInfo(link.getUrl());
				ci.setTitle(link.getLabel());
				ci.setActionListener(clickListener);
				list.add(ci);
			}
		}

		return list;
	}

	@Override
	public void onMapReady(GoogleMap map) {
		mapView = map;
		UiSettings mapSettings = map.getUiSettings();
		// The map starts with every gesture and control disabled; toggleMapView turns scroll and
		// zoom on only while the map is expanded.
		mapSettings.setScrollGesturesEnabled(false);
		mapSettings.setZoomGesturesEnabled(false);
		mapSettings.setTiltGesturesEnabled(false);
		mapSettings.setCompassEnabled(false);
		mapSettings.setRotateGesturesEnabled(false);
		mapSettings.setZoomControlsEnabled(false);
		// By this point mapView is set, so the geocoding started from setContact can place a
		// marker.
		setupView();
	}

	private void toggleMapView() {
		// Expanded height is the fragment height minus the address row. For example, 1200 - 300
		// gives a 900 px map.
		int mapheight = getView().getHeight() - logoView.getHeight();

		ViewGroup.LayoutParams params = mapContainer.getLayoutParams();

		// While opening (mapOpen is still false), map panning and zoom are enabled and page
		// scrolling is locked. Closing reverses both.
		mapView.getUiSettings().setScrollGesturesEnabled(!mapOpen);
		mapView.getUiSettings().setZoomGesturesEnabled(!mapOpen);
		if(scrollView!=null) {
			scrollView.setScrollingEnabled(mapOpen);
		}

		// With the example above, opening sets 900 px and closing restores defaultMapHeight.
		params.height = (mapOpen) ? defaultMapHeight : mapheight;
		mapContainer.setLayoutParams(params);
		mapOpen = (mapOpen) ? false : true;
	}
}
