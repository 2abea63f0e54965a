package com.weldaza.fma.model.views.createaccount;

import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.model.views.CreateAccountFieldInfo;
import com.weldaza.fma.model.views.ValidateField;
import com.weldaza.fma.views.widgets.calendarview.DateHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Validation DOB
 * 
 */
public class ValidateBirthDate implements ValidateField<CreateAccountFieldInfo> {
	/**
	 * Accepts only "yyyy-MM-dd" text at least 13 years back; any parse failure, including a null
	 * value, yields false rather than throwing.
	 */
	@Override
	public boolean validate(CreateAccountFieldInfo info) {
		// When this flag is set the value is never parsed, so even an empty or malformed date
		// passes.
		if ( ApplicationConstants.CUSTOMIZATIONS_DISABLE_COPPA_AGE_RESTRICTION ) {
			// ignore age restrictions - return value assuming that DOB is valid
			return true;
		}

		boolean result;

		try {
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
			Date date = sf.parse(info.getValue());

			// Valid only if the date is at least 13 years ago
			result = DateHelper.getDiffYearsSinceNow(date) >= 13;
		} catch (Exception e) {
			// Catches every exception so that bad input is reported as an invalid field, not a
			// crash.
			result = false;
		}

		return result;
	}
}
