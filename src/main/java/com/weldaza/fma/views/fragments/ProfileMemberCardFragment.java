/*
 * Shows the signed-in client's membership card: name, contact details, photo and a barcode of the
 * client id. onCreate takes the client from the credentials manager, and onCreateView binds the
 * views and applies the hide-photo setting. initialSetup fills the views through
 * updateProfileInfo, which picks and formats a phone number, hides empty or suppressed fields,
 * pads the id for EAN formats, starts barcode rendering and loads the photo. The barcode is drawn
 * on a background thread and posted to the UI thread, which then hides the loading spinner. Gym
 * settings, read from the credentials manager, choose the barcode format and which details to
 * hide.
 */
package com.weldaza.fma.views.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.util.HttpImageAsync;
import com.weldaza.fma.util.ImageDownloadObserver;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Locale;

/**
 * A fragment in Profile item for Membership information
 */

public class ProfileMemberCardFragment extends ProfileAbstractFragment {
    private static final String TAG = ProfileMemberCardFragment.class.getName();
    private ImageView           profilePic;
    private ImageView           barcode;
    private TextView            profileClientName;
    private TextView            profileClientID;
    private TextView            profileClientMail;
    private TextView            profileClientPhone;
    private TextView            profileClientAddress;
    private TextView            profileClientCity;
    private TextView            profileClientCountry;
    /**
     * Stays visible until a barcode bitmap has been posted; an encode that produces no bitmap
     * leaves it showing.
     */
    private ProgressBar         loadingBarcode;
    /**
     * Taken once in onCreate; every field shown by updateProfileInfo comes from this object, so it
     * has to be set before initialSetup runs.
     */
    private Client              client;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CredentialsManager credentialsManager = getFMAApplication()
                .getCredentialsManager();
        client = credentialsManager.getClient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        CredentialsManager credentialsManager = getFMAApplication()
                .getCredentialsManager();
        GymSettings gymSettings = null;
        if (credentialsManager.getGymInfo() != null) {
            gymSettings = credentialsManager.getGymInfo().getSettings();
        }
        View view = inflater.inflate(R.layout.fragment_profile_member_card,
                container, false);
        profilePic = (ImageView) view.findViewById(R.id.profile_pic);
        profileClientName = (TextView) view
                .findViewById(R.id.profile_client_name);
        profileClientMail = (TextView) view
                .findViewById(R.id.profile_client_mail);
        profileClientPhone = (TextView) view
                .findViewById(R.id.profile_client_phone);
        profileClientAddress = (TextView) view
                .findViewById(R.id.profile_client_address);
        profileClientCity = (TextView) view
                .findViewById(R.id.profile_client_city);
        profileClientCountry = (TextView) view
                .findViewById(R.id.profile_client_country);
        profileClientID = (TextView) view.findViewById(R.id.member_card_id);
        loadingBarcode = (ProgressBar) view
                .findViewById(R.id.member_card_loading);
        barcode = (ImageView) view.findViewById(R.id.member_card_barcode);
        // The photo is hidden only when gym settings exist and ask for it; without settings it is
        // shown.
        profilePic.setVisibility((gymSettings != null && gymSettings.getHideUserPhoto()) ? View.GONE : View.VISIBLE);
        return view;
    }

    @Override
    public void initialSetup() {

        updateProfileInfo();
    }

    protected void updateProfileInfo() {
        String phone = "";
        // Takes the first non-empty of the mobile and home phone, else the work phone even if that
        // is empty, which later hides the phone row.
        if (client.getMobilePhone().length() > 0) {
            phone = client.getMobilePhone();
        } else if (client.getHomePhone().length() > 0) {
            phone = client.getHomePhone();
        } else {
            phone = client.getWorkPhone();
        }

        CredentialsManager credentialsManager = getFMAApplication()
                .getCredentialsManager();
        
        String formattedNumber = phone;
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber number = null;

        // Formatting runs only when the customization flag allows it; otherwise the raw number is
        // shown.
        if (!ApplicationConstants.CUSTOMIZATIONS_DISABLE_PHONE_FORMATTING) {
            LocationMBOSettings mboSettings = credentialsManager
                    .getMBOSettings();

            // The region for numbers without a country code comes from the location's MBO
            // settings, falling back to the device locale's country.
            String defaultCountry = mboSettings == null ? Locale
                    .getDefault().getCountry() : mboSettings.getLocationCountryCode();
                    // A parse failure leaves number null, so the unformatted phone text is
                    // displayed.
                    try {
                        number = phoneUtil.parse(phone, defaultCountry);
                    } catch (NumberParseException e) {
                        // Invalid number or could not determine country
                    }
        }

        if (number != null) {
            // NATIONAL format drops the country code and uses the region's local layout.
            formattedNumber = phoneUtil.format(number,
                    PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
        }
        
        
        GymSettings gymSettings = null;
        if (credentialsManager.getGymInfo() != null) {
            gymSettings = credentialsManager.getGymInfo().getSettings();
        }

        // Without gym settings the barcode defaults to CODE_39.
        BarcodeFormat barcodeType = (gymSettings == null ? BarcodeFormat.CODE_39 : gymSettings.getBarcodeType());

        profileClientName
                .setText(client.getFirstName() + " " + client.getLastName());
        profileClientMail.setText(client.getEmail());
        if (formattedNumber == null || "".equals(formattedNumber)) {
            profileClientPhone.setVisibility(View.GONE);
        }else{
            profileClientPhone.setVisibility(View.VISIBLE);
            profileClientPhone.setText(formattedNumber);

        }

        String address = client.getAddressLine1();
        if (address == null || "".equals(address)) {
            profileClientAddress.setVisibility(View.GONE);
        } else {
            profileClientAddress.setVisibility(View.VISIBLE);
            profileClientAddress.setText(client.getAddressLine1());
        }

        String city = client.getCity();
        if (city == null || "".equals(city)) {
            profileClientCity.setVisibility(View.GONE);
        } else {
            profileClientCity.setVisibility(View.VISIBLE);
            profileClientCity.setText(client.getCity());
        }

        String country = client.getCountry();
        if (country == null || "".equals(country)) {
            profileClientCountry.setVisibility(View.GONE);
        } else {
            profileClientCountry.setVisibility(View.VISIBLE);
            profileClientCountry.setText(client.getCountry());
        }

        // Runs after the per-field checks, so its choice decides: true hides all five detail rows,
        // and false makes all five visible.
        if (gymSettings != null) {
            hideProfileInfo(gymSettings.getHideMembershipProfileInfo());
        }

        // The same padded string is both encoded and shown as the member id, so the text matches
        // the barcode.
        String data = getDataString(client.getId(), barcodeType);

        generateBarCode(data, barcode, barcodeType);

        profileClientID.setText(data);

        retrieveProfilePic(client.getPhotoURL());
    }

    private void hideProfileInfo(boolean val){
        profileClientMail.setVisibility(val ?  View.GONE : View.VISIBLE);
        profileClientPhone.setVisibility(val ?  View.GONE : View.VISIBLE);
        profileClientAddress.setVisibility(val ?  View.GONE : View.VISIBLE);
        profileClientCity.setVisibility(val ?  View.GONE : View.VISIBLE);
        profileClientCountry.setVisibility(val ?  View.GONE : View.VISIBLE);
    }

    private void retrieveProfilePic(String url) {
        // Default placeholder until the photo is loaded
        profilePic.setColorFilter(getResources().getColor(
                R.color.classDetailTextColor), PorterDuff.Mode.SRC_ATOP);
        // This tinted placeholder is shown until the download replaces it; with a null URL it
        // stays.
        profilePic.setImageResource(R.drawable.staff_profile);
        if (url != null) {
            HttpImageAsync req = new HttpImageAsync();
            ImageDownloadObserver observer = new ImageDownloadObserver(url,
                    profilePic);
            req.addObserver(observer);

            // The URL is stored as the view's tag before the request starts, and the observer is
            // given the same URL and view.
            profilePic.setTag(url);
            req.request(url);
        }
    }

    /**
     * Left-pads the id with zeros to the fixed length that EAN_13 (13) and EAN_8 (8) need, and
     * keeps only the last digits of longer ids; other formats get the id unchanged. For EAN_13, id
     * 12345 becomes 13 zeros plus 12345 (18 chars), and substring(5) leaves 0000000012345; a
     * 15-digit id gives a 28-char string whose substring(15) is the id's last 13 digits.
     */
    private String getDataString(String string, BarcodeFormat barcodeType) {
        String result = string;
        switch (barcodeType) {
        case EAN_13:
            int sz13 = string.length();
            result = ("0000000000000" + string).substring(sz13).substring(0, 13);
            break;
        case EAN_8:
            int sz8 = string.length();
            result = ("00000000" + string).substring(sz8).substring(0, 8);
            break;
        default:
            break;
        }
        return result;
    }

    /**
     * Computes the size on the calling thread, since that needs the activity and resources, then
     * encodes and rasterizes off the UI thread.
     */
    public void generateBarCode(final String data, final ImageView imageView,
            final BarcodeFormat barcodeType) {
        Resources res = getResources();
        Display display = getActivity().getWindowManager()
                .getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // The barcode spans the screen width minus 20 pixels; its height is a fixed dimension
        // resource.
        final int finalWidth = size.x - 20;
        final int finalHeight = res
                .getDimensionPixelSize(R.dimen.member_card_barcode_height);
        final Activity activity = getActivity();
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                Bitmap mBitmap = null;

                Writer codeWriter = new MultiFormatWriter();
                try {
                    // Input is upper-cased with a fixed locale, since CODE_39's standard character
                    // set has no lowercase letters and a fixed locale avoids locale-specific case
                    // mapping.
                    BitMatrix byteMatrix = codeWriter.encode(
                            data.toUpperCase(Locale.US), barcodeType,
                            finalWidth, finalHeight);
                    mBitmap = Bitmap.createBitmap(finalWidth, finalHeight,
                            Bitmap.Config.ARGB_8888);
                    // Define custom colors
                    int blackColor;
                    int whiteColor;

                    whiteColor = 0xFFFFFFFF;
                    blackColor = 0xFF000000;

                    // Copies the matrix column by column, black where a module is set and white
                    // elsewhere, with one setPixel call per pixel.
                    for (int i = 0; i < finalWidth; i++) {
                        // this loop is for y axis
                        for (int j = 0; j < finalHeight; j++) {
                            mBitmap.setPixel(i, j,
                                    byteMatrix.get(i, j) ? blackColor
                                            : whiteColor);
                        }
                    }
                } catch (WriterException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    // Thrown instead of WriterException for an id that the barcode format rejects.
                    e.printStackTrace();
                    mBitmap = null;
                }

                if (mBitmap != null) {
                    final Bitmap image = mBitmap;
                    // The bitmap is posted only if the fragment is still visible when encoding
                    // ends; otherwise it is dropped and the spinner stays.
                    if (isVisible()) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                imageView.setImageBitmap(image);
                                loadingBarcode.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }
        });

        thread.start();
    }
}
