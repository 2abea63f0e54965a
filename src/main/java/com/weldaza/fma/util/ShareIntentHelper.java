/*
 * Builds plain-text share messages for a class or an enrollment and wraps them in a send intent.
 * Each class-level builder composes a string from the class name, its times and string resources,
 * then hands it to createShareIntent. That method also copies the text to the clipboard, shows a
 * toast and logs a "Share" event through FlurryAgent. The intent is only returned here; the caller
 * decides how to launch it.
 */
package com.weldaza.fma.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.Contact;
import com.flurry.android.FlurryAgent;

import java.util.Map;

/**
 * Used to create a share intent (string of the message) for social media services
 *
 */
public class ShareIntentHelper {
	public static Intent createShareClassIntent(Activity context, CredentialsManager credentialsManager, ClassData data) {
		// The stored name goes through Html.fromHtml and back to a string, so markup or entities
		// in it become plain text in the message.
		String className = Html.fromHtml(data.getClassDescription().getName()).toString();
		String shareString;
		// Both branches fill the same share_text resource. With the customization flag set, its
		// second and third slots get the gym's title and website; otherwise they get the class
		// duration and the formatted start date.
		if (ApplicationConstants.CUSTOMIZATIONS_USE_CUSTOM_SHARE_MESSAGE == true) {
			Contact gymContact = credentialsManager.getGymInfo().getContact();
			shareString = context.getString(R.string.share_text, className, gymContact.getTitle(), gymContact.getWebsite());
		} else {
			long startTime = data.getStartDateTime().getTime();
			long endTime = data.getEndDateTime().getTime();
			// milliseconds to minutes
			long diffTimeInMin = (endTime - startTime) / 60000L;
	        // Integer division truncates: a class from 10:00 to 11:15 spans 4,500,000 ms, giving
	        // 75 minutes, and a 90-second span would give 1.
	        String classDuration = context.getString(R.string.class_duration_min, diffTimeInMin);
	        String startDate = DateFormat.format("EEE MMM dd, yyyy h:mm a", data.getStartDateTime()).toString();
	        shareString = context.getString(R.string.share_text, className, classDuration, startDate);
		}
        return createShareIntent(context, credentialsManager, shareString);
	}

	public static Intent createShareEnrollmentIntent(Activity context, CredentialsManager credentialsManager, ClassSchedule data) {
		String className = Html.fromHtml(data.getClassDescription().getName()).toString();

		// A missing start or end time counts as 0 ms. With both missing, the duration reads 0
		// minutes instead of throwing.
		long startTime = (data.getStartTime() != null) ? data.getStartTime().getTime() : 0;
		long endTime = (data.getEndTime() != null) ? data.getEndTime().getTime() : 0;

		// milliseconds to minutes
		long diffTimeInMin = (endTime - startTime) / 60000L;
        String classDuration = context.getString(R.string.class_duration_min, diffTimeInMin);
        // Date and year come from different fields: month and day from getStartDate, year and
        // clock time from getStartTime; without a start time, the year from getStartDate and TBD.
        String startDate = DateFormat.format("EEE MMM dd", data.getStartDate()).toString();
        String startTimeFormatted = (data.getStartTime() != null)
                ? DateFormat.format("yyyy h:mm a", startTime).toString()
                : DateFormat.format("yyyy", data.getStartDate()) + " " + context.getString(R.string.enrollment_time_tbd);

        // The class name and duration form the first line; the date and then the time, or the year
        // and the TBD text, form the second.
        String shareString = String.format("%s - %s\n%s, %s", className, classDuration, startDate, startTimeFormatted);
        return createShareIntent(context, credentialsManager, shareString);
	}

	/**
	 * Builds the send intent, copies the text to the clipboard and logs the share event.
	 */
	@SuppressLint("ServiceCast")
	public static Intent createShareIntent(Activity currentActivity, CredentialsManager credentialsManager, String shareString) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareString);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, currentActivity.getString(R.string.app_name));
		// Before Honeycomb only the older android.text.ClipboardManager is available, and it takes
		// text directly. Later versions need a ClipData, built here with an empty label.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			@SuppressWarnings("deprecation")
			ClipboardManager clipboard = (ClipboardManager) currentActivity.getSystemService(Activity.CLIPBOARD_SERVICE);
			clipboard.setText(shareString);
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) currentActivity.getSystemService(Activity.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("", shareString);
			clipboard.setPrimaryClip(clip);
		}
        // The toast is shown on every call, before the caller has launched the returned intent.
        Toast.makeText(currentActivity, R.string.share_text_copied_to_clipboard, Toast.LENGTH_SHORT).show();

        Application application = (Application) currentActivity.getApplication();
		Map<String, String> flurryParams = application.getFlurryParameters();
		// The application's parameter map gains a "Message" entry, so the logged event carries the
		// exact shared text.
		flurryParams.put("Message", shareString);
		FlurryAgent.logEvent("Share", flurryParams);

		return shareIntent;
	}

}
