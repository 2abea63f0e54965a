/*
 * Builds the relative paths, with any query strings, for three families of server endpoints:
 * /api2, /gcm and /v1/business. The request tasks below take the /v1 paths, and their base class
 * prefixes them with the API root. Every method is static and keeps no state, and arguments are
 * inserted exactly as passed.
 */
package com.weldaza.fma.server.api.json.helpers;

import java.util.Locale;

public class UriBuilder {

    public static String buildRelativeAllGymUri(String appIdentifier) {
        // A null Locale tells String.format to apply no localization, so numeric placeholders in
        // these methods come out as plain ASCII digits.
        return String.format((Locale) null, "/api2/all_gym/%1$s", appIdentifier);
    }

    public static String buildRelativeCheckUserUri(String clientId, int versionCode) {
        return String.format((Locale) null, "/api2/check_user/%1$s?build=%2$d", clientId,
                versionCode);
    }

    public static String buildRelativeCheckGymUri(String gymIdentifier) {
        return String.format((Locale) null, "/api2/check_gym/%1$s", gymIdentifier);
    }

    public static String buildRelativeGymUri(String appIdentifier) {
        return String.format((Locale) null, "/api2/gym/%1$s", appIdentifier);
    }

    public static String buildRelativePromosUri(String appIdentifier, long pageId) {
        // Example: appIdentifier "club" with pageId 7 gives "/api2/promos/club/7".
        return String.format((Locale) null, "/api2/promos/%1$s/%2$d", appIdentifier, pageId);
    }
    
    public static String buildRelativeGCMRegisterDeviceUri() {
        return "/gcm/registerDevice";
    }

    public static String buildRelativeGCMUnRegisterDeviceUri() {
        return "/gcm/unRegisterDevice";
    }
    
    public static String buildRelativeGCMReadMessageUri() {
        return "/gcm/readMessage";
    }


    /**
     * Example: gymID "g1", deviceID "d9" and pageID 2 give
     * "/api2/getAndroidMessages?gymid=g1&deviceid=d9&page=2". A pageID of 0 or less drops the page
     * parameter.
     */
    public static String buildRelativeGCMGetMessagesUri(String gymID, String deviceID, int pageID) {
        StringBuilder paramBuilder = new StringBuilder();
        paramBuilder.append("gymid=").append(gymID);
        paramBuilder.append("&deviceid=").append(deviceID);

        if (pageID > 0) {
            paramBuilder.append("&page=").append(pageID);
        }
        // Uses the default locale, but only %s placeholders appear, so the locale has no effect;
        // the page number was already appended as text above.
        return String.format("%1$s?%2$s", "/api2/getAndroidMessages", paramBuilder.toString());
    }
    
    public static String buildRelativeGetPerksUri(String businessId) {
    	// Each /v1 path takes the business id as its first segment after /business and ends in
    	// .json.
    	return String.format("/v1/business/%1$s/perk.json", businessId);
    }
    
    public static String buildRelativeGetBalanceWithEmailUri(String businessId, String email) {
    	// The email is placed in the path as a segment rather than sent as a parameter.
    	return String.format("/v1/business/%1$s/connection/%2$s.json", businessId, email);
    }
    
    public static String buildRelativePKVAddClientWithEmailUri(String businessId) {
    	return String.format("/v1/business/%1$s/customer.json", businessId);
    }
    
    public static String buildRelativePKVInviteFriendUri(String businessId){
    	return String.format("/v1/business/%1$s/referral.json", businessId);
    }
    
    public static String buildRelativePKVRedeemPointsUri(String businessId){
    	return String.format("/v1/business/%1$s/connection.json", businessId);
    }
    
    public static String buildRelativePKVGetVouchersUri(String businessId, String email) {
    	return String.format("/v1/business/%1$s/connection/%2$s/voucher.json", businessId, email);
    }
}
