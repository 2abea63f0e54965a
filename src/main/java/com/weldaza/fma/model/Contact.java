package com.weldaza.fma.model;

import com.weldaza.fma.accounts.GymCredentials;

import java.io.Serializable;
import java.util.List;

/**
 * The gym's contact data from the app server: address, opening hours, contact channels and the
 * back-end credentials the app signs in with. The credentials are stored already decrypted.
 */
public class Contact implements GymCredentials, Serializable {

    /**
     * Fixed so that instances stored or passed earlier can still be read back. Changing it, or
     * changing a field's type, makes those stored objects fail to deserialize.
     */
    private static final long serialVersionUID = 4142838658302874800L;

    // Name of the gym as shown to the user.
    private String title;
    /**
     * Plain text as sent. Any field may be null, and no getter substitutes a default.
     */
    private String address;
    private String address2;
    private String comments;
    private String email;
    private String phone;
    private String website;
    /**
     * Facebook and Twitter have no getters; they are only set and shown by toString.
     */
    private String facebook;
    private String twitter;
    // Opening hours, one free text per day.
    private String monday;
    private String tuesday;
    private String wednesday;
    private String thursday;
    private String friday;
    private String saturday;
    private String sunday;
    // The back end's site id.
    private String siteid;
    // The back end's location id; may be empty.
    private String locationid;
    // Source (integration) credentials.
    private String sourcename;
    private String sourcepass;
    // Staff user credentials of the app.
    private String username;
    private String userpass;
    // Null when the gym has no extra links.
    private List<ExtraLink> extraLinks;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getMonday() {
        return monday;
    }

    public void setMonday(String monday) {
        this.monday = monday;
    }

    public String getTuesday() {
        return tuesday;
    }

    public void setTuesday(String tuesday) {
        this.tuesday = tuesday;
    }

    public String getWednesday() {
        return wednesday;
    }

    public void setWednesday(String wednesday) {
        this.wednesday = wednesday;
    }

    public String getThursday() {
        return thursday;
    }

    public void setThursday(String thursday) {
        this.thursday = thursday;
    }

    public String getFriday() {
        return friday;
    }

    public void setFriday(String friday) {
        this.friday = friday;
    }

    public String getSaturday() {
        return saturday;
    }

    public void setSaturday(String saturday) {
        this.saturday = saturday;
    }

    public String getSunday() {
        return sunday;
    }

    public void setSunday(String sunday) {
        this.sunday = sunday;
    }

    @Override
    public String getSiteid() {
        return siteid;
    }

    public void setSiteid(String siteid) {
        this.siteid = siteid;
    }

    @Override
    public String getLocationid() {
        return locationid;
    }

    public void setLocationid(String locationid) {
        this.locationid = locationid;
    }

    @Override
    public String getSourcename() {
        return sourcename;
    }

    public void setSourcename(String sourcename) {
        this.sourcename = sourcename;
    }

    @Override
    public String getSourcepass() {
        return sourcepass;
    }

    public void setSourcepass(String sourcepass) {
        this.sourcepass = sourcepass;
    }

    @Override
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String getUserpass() {
        return userpass;
    }

    public void setUserpass(String userpass) {
        this.userpass = userpass;
    }

    /**
     * The stored list itself is returned, so changing it changes this contact. A null stays null.
     */
    public List<ExtraLink> getExtraLinks() {
        return extraLinks;
    }

    /**
     * The list is written along with this contact, so it must itself be Serializable, as ArrayList
     * is. Otherwise writing the contact throws NotSerializableException.
     */
    public void setExtraLinks(List<ExtraLink> extraLinks) {
        this.extraLinks = extraLinks;
    }

    /** Lists the fields; passwords are masked so that logs do not hold them. */
    @Override
    public String toString() {
        // A non-null password, even an empty one, shows as "***" and a null one as "null", so the
        // log tells only whether a password is set.
        return "Contact["
                + "title=" + title
                + ", address=" + address
                + ", address2=" + address2
                + ", comments=" + comments
                + ", email=" + email
                + ", phone=" + phone
                + ", website=" + website
                + ", facebook=" + facebook
                + ", twitter=" + twitter
                + ", monday=" + monday
                + ", tuesday=" + tuesday
                + ", wednesday=" + wednesday
                + ", thursday=" + thursday
                + ", friday=" + friday
                + ", saturday=" + saturday
                + ", sunday=" + sunday
                + ", siteid=" + siteid
                + ", locationid=" + locationid
                + ", sourcename=" + sourcename
                + ", sourcepass=" + (sourcepass != null ? "***" : null)
                + ", username=" + username
                + ", userpass=" + (userpass != null ? "***" : null)
                + ", extraLinks=" + extraLinks
                + "]";
    }
}
