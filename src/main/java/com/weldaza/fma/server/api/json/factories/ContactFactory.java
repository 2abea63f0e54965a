/*
 * Turns one contact JSON object from the server into a Contact, copying each non-null key into the
 * matching setter and leaving absent keys unset. Four credential values, sourcename, sourcepass,
 * username and userpass, are run through SecureCryptUtil.decrypt before they are stored. The
 * extra_links array becomes a list of ExtraLink objects built from each element's url and label. A
 * null input gives back null instead of an empty Contact.
 */
package com.weldaza.fma.server.api.json.factories;

import com.weldaza.fma.model.Contact;
import com.weldaza.fma.model.ExtraLink;
import com.weldaza.fma.util.SecureCryptUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no per-call state, so the single shared instance from getFactory can serve every caller.
 */
public class ContactFactory implements ModelFactory<Contact> {

    /**
     * Keys read from the incoming contact object; each maps to one Contact setter, except the two
     * EXTRA_LINKS_ label and url keys, which are read inside each element of the extra_links
     * array.
     */
    private static final String ADDRESS_JSON_FIELD = "address";

    private static final String ADDRESS2_JSON_FIELD = "address2";

    private static final String COMMENTS_JSON_FIELD = "comments";

    private static final String EMAIL_JSON_FIELD = "email";

    private static final String PHONE_JSON_FIELD = "phone";

    private static final String EXTRA_LINKS_JSON_FIELD = "extra_links";

    private static final String EXTRA_LINKS_LABEL_JSON_FIELD = "label";

    private static final String EXTRA_LINKS_URL_JSON_FIELD = "url";

    private static final String FACEBOOK_JSON_FIELD = "facebook";

    private static final String FRIDAY_JSON_FIELD = "friday";

    private static final String LOCATIONID_JSON_FIELD = "locationid";

    private static final String MONDAY_JSON_FIELD = "monday";

    private static final String SATURDAY_JSON_FIELD = "saturday";

    private static final String SITEID_JSON_FIELD = "siteid";

    private static final String SOURCENAME_JSON_FIELD = "sourcename";

    private static final String SOURCEPASS_JSON_FIELD = "sourcepass";

    private static final String SUNDAY_JSON_FIELD = "sunday";

    private static final String THURSDAY_JSON_FIELD = "thursday";

    private static final String TITLE_JSON_FIELD = "title";

    private static final String TUESDAY_JSON_FIELD = "tuesday";

    private static final String TWITTER_JSON_FIELD = "twitter";

    private static final String USERNAME_JSON_FIELD = "username";

    private static final String USERPASS_JSON_FIELD = "userpass";

    private static final String WEDNESDAY_JSON_FIELD = "wednesday";

    private static final String WEBSITE_JSON_FIELD = "website";

    /**
     * Shared instance handed out by getFactory; the class has no fields that change, so reuse
     * across calls is harmless.
     */
    private static ContactFactory factory = new ContactFactory();

    public static ContactFactory getFactory() {
        return factory;
    }

    @Override
    public Contact create(JSONObject contactJSONObject) {
        // Stays null when the argument is null, so callers must check the result before using it.
        Contact contact = null;

        if (contactJSONObject != null) {
            contact = new Contact();

            // Restore all values that could come from the server.
            if (!contactJSONObject.isNull(ADDRESS_JSON_FIELD)) {
                // isNull is true both for a missing key and for an explicit JSON null, so either
                // case leaves the Contact field at its default; optString turns non-string values
                // into text, so a number 42 is stored as "42".
                contact.setAddress(contactJSONObject.optString(ADDRESS_JSON_FIELD));
            }
            if (!contactJSONObject.isNull(ADDRESS2_JSON_FIELD)) {
                contact.setAddress2(contactJSONObject.optString(ADDRESS2_JSON_FIELD));
            }
            if (!contactJSONObject.isNull(COMMENTS_JSON_FIELD)) {
                contact.setComments(contactJSONObject.optString(COMMENTS_JSON_FIELD));
            }
            if (!contactJSONObject.isNull(EMAIL_JSON_FIELD)) {
                contact.setEmail(contactJSONObject.optString(EMAIL_JSON_FIELD));
            }
            if (!contactJSONObject.isNull(FACEBOOK_JSON_FIELD)) {
                contact.setFacebook(contactJSONObject.optString(FACEBOOK_JSON_FIELD));
            }
            if (!contactJSONObject.isNull(FRIDAY_JSON_FIELD)) {
                contact.setFriday(contactJSONObject.optString(FRIDAY_JSON_FIELD));
            }
            if (!contactJSONObject.isNull(LOCATIONID_JSON_FIELD)) {
                contact.setLocationid(contactJSONObject.optString(LOCATIONID_JSON_FIELD));
            }
            if (!contactJSONObject.isNull(MONDAY_JSON_FIELD)) {
                contact.setMonday(contactJSONObject.optString(MONDAY_JSON_FIELD));
            }
            if (!contactJSONObject.isNull(PHONE_JSON_FIELD)) {
                contact.setPhone(contactJSONObject.optString(PHONE_JSON_FIELD));
            }
            if (!contactJSONObject.isNull(SATURDAY_JSON_FIELD)) {
                contact.setSaturday(contactJSONObject.optString(SATURDAY_JSON_FIELD));
            }
            if (!contactJSONObject.isNull(SITEID_JSON_FIELD)) {
                contact.setSiteid(contactJSONObject.optString(SITEID_JSON_FIELD));
            }
            if (!contactJSONObject.isNull(SOURCENAME_JSON_FIELD)) {
                // The stored text is passed through SecureCryptUtil.decrypt, and the plain result
                // is what the Contact keeps; the same key string is used for all four credential
                // fields.
                String sourceName = contactJSONObject.optString(SOURCENAME_JSON_FIELD);
                String sourceNameDecrypted = SecureCryptUtil.decrypt(
                        sourceName, "c29tZXNlY3JldGtleWZvcmZpdG5lc3Ntb2JpbGVhcHBz");
                contact.setSourcename(sourceNameDecrypted);
            }
            if (!contactJSONObject.isNull(SOURCEPASS_JSON_FIELD)) {
                String sourcePass = contactJSONObject.optString(SOURCEPASS_JSON_FIELD);
                String sourcePassDecrypted = SecureCryptUtil.decrypt(sourcePass,
                        "c29tZXNlY3JldGtleWZvcmZpdG5lc3Ntb2JpbGVhcHBz");
                contact.setSourcepass(sourcePassDecrypted);
            }
            if (!contactJSONObject.isNull(SUNDAY_JSON_FIELD)) {
                contact.setSunday(contactJSONObject.optString(SUNDAY_JSON_FIELD));
            }
            if (!contactJSONObject.isNull(THURSDAY_JSON_FIELD)) {
                contact.setThursday(contactJSONObject.optString(THURSDAY_JSON_FIELD));
            }
            if (!contactJSONObject.isNull(TITLE_JSON_FIELD)) {
                contact.setTitle(contactJSONObject.optString(TITLE_JSON_FIELD));
            }
            if (!contactJSONObject.isNull(TUESDAY_JSON_FIELD)) {
                contact.setTuesday(contactJSONObject.optString(TUESDAY_JSON_FIELD));
            }
            if (!contactJSONObject.isNull(TWITTER_JSON_FIELD)) {
                contact.setTwitter(contactJSONObject.optString(TWITTER_JSON_FIELD));
            }
            if (!contactJSONObject.isNull(USERNAME_JSON_FIELD)) {
                // Like sourcename and sourcepass, username and userpass arrive encrypted and are
                // decrypted with the same key string before being set.
                String userName = contactJSONObject.optString(USERNAME_JSON_FIELD);
                String userNameDecrypted = SecureCryptUtil.decrypt(userName,
                        "c29tZXNlY3JldGtleWZvcmZpdG5lc3Ntb2JpbGVhcHBz");
                contact.setUsername(userNameDecrypted);
            }
            if (!contactJSONObject.isNull(USERPASS_JSON_FIELD)) {
                String userPass = contactJSONObject.optString(USERPASS_JSON_FIELD);
                String userPassDecrypted = SecureCryptUtil.decrypt(userPass,
                        "c29tZXNlY3JldGtleWZvcmZpdG5lc3Ntb2JpbGVhcHBz");
                contact.setUserpass(userPassDecrypted);
            }
            if (!contactJSONObject.isNull(WEDNESDAY_JSON_FIELD)) {
                contact.setWednesday(contactJSONObject.optString(WEDNESDAY_JSON_FIELD));
            }
            if (!contactJSONObject.isNull(WEBSITE_JSON_FIELD)) {
                contact.setWebsite(contactJSONObject.optString(WEBSITE_JSON_FIELD));
            }
            if (!contactJSONObject.isNull(EXTRA_LINKS_JSON_FIELD)) {
                JSONArray extraLinksArray = contactJSONObject.optJSONArray(EXTRA_LINKS_JSON_FIELD);
                // An empty array leaves extraLinks unset on the Contact, the same as a missing or
                // null key, rather than setting an empty list.
                if (extraLinksArray.length() > 0) {
                    ArrayList<ExtraLink> extraLinks = new ArrayList<ExtraLink>(extraLinksArray.length());
                    // Every index adds exactly one ExtraLink, so the list length always equals the
                    // array length, e.g. three elements give three links.
                    for (int i = 0; i < extraLinksArray.length(); i++) {
                        JSONObject extraLinkJSONObj = extraLinksArray.optJSONObject(i);
                        // An element that is not a JSON object still adds an ExtraLink with no url
                        // or label set, keeping the list aligned with the array positions.
                        ExtraLink extraLink = new ExtraLink();
                        if (extraLinkJSONObj != null) {
                            // optString returns an empty string when url or label is missing, so a
                            // link object without a label gets "" rather than null.
                            extraLink.setUrl(extraLinkJSONObj.optString(EXTRA_LINKS_URL_JSON_FIELD));
                            extraLink.setLabel(extraLinkJSONObj
                                    .optString(EXTRA_LINKS_LABEL_JSON_FIELD));
                        }
                        extraLinks.add(extraLink);
                    }
                    contact.setExtraLinks(extraLinks);
                }
            }
        }
        // Either the filled Contact or null when the input was null.
        return contact;
    }

}
