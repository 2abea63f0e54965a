/*
 * Declares the site, user, source and location values a gym's contact supplies.
 */
package com.weldaza.fma.accounts;

public interface GymCredentials {
	String getSiteid();
	String getUsername();
	String getUserpass();
	String getSourcename();
	String getSourcepass();
    String getLocationid();
}
