package com.weldaza.fma.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A client (member) of the gym, as read from a Client element. The signed-in client is kept by
 * CredentialsManager, which merges fresher copies into it through setClient.
 */
public class Client implements Serializable {

    /**
     * Fixed so that instances stored or passed earlier can still be read back. Changing it, or
     * changing a field's type, makes those stored objects fail to deserialize.
     */
    private static final long serialVersionUID = -6712462977403780152L;

    // The back end's client id.
    private String id;
    private String firstName;
    private String middleName;
    private String lastName;
    private String action;
    private Boolean isProspect;
    // Messages of the server about this client, such as validation errors.
    private List<String> messages;
    private String addressLine1;
    private String addressLine2;
    private String city;
    private String state;
    private String country;
    private String postalCode;
    private String email;
    // Gender text as the server sends it.
    private String gender;
    private String mobilePhone;
    private String homePhone;
    private String workPhone;
    // The raw EmailOptIn text, such as "true".
    private String emailOptIn;
    private String photoURL;
    private String username;
    private String password;
    private String referredBy;
    private Date birthDate;
    private String emergencyContactInfoName;
    private String emergencyContactInfoPhone;
    private String emergencyContactInfoRelationship;
    // Money on the client's account; positive values can pay purchases.
    private Double accountBalance;
    // The stored card; null when none.
    private ClientCreditCard clientCreditCard;
    // Whether the back end disabled this client.
    private Boolean inactive;
    private Location homeLocation;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setIsProspect(Boolean isProspect) {
        this.isProspect = isProspect;
    }

    public List<String> getMessages() {
        return messages;
    }

    public void setMessages(List<String> messages) {
        this.messages = messages;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /** Returns the mobile phone number, or an empty string when none is known. */
    public String getMobilePhone() {
        // Because of the empty-string fallback, a missing number and an empty one look the same to
        // callers; the home and work phones behave alike.
        return mobilePhone != null ? mobilePhone : "";
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    /** Returns the home phone number, or an empty string when none is known. */
    public String getHomePhone() {
        return homePhone != null ? homePhone : "";
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    /** Returns the work phone number, or an empty string when none is known. */
    public String getWorkPhone() {
        return workPhone != null ? workPhone : "";
    }

    public void setWorkPhone(String workPhone) {
        this.workPhone = workPhone;
    }

    /** Returns the e-mail opt-in text as the server sent it, or "false" when none was sent. */
    public String getEmailOptIn() {
        // The text is returned as sent, not parsed, so a value such as "True" passes through
        // unchanged.
        return emailOptIn != null ? emailOptIn : "false";
    }

    public void setEmailOptIn(String emailOptIn) {
        this.emailOptIn = emailOptIn;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public void setPhotoURL(String photoURL) {
        this.photoURL = photoURL;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getReferredBy() {
        return referredBy;
    }

    public void setReferredBy(String referredBy) {
        this.referredBy = referredBy;
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    public String getEmergencyContactInfoName() {
        return emergencyContactInfoName;
    }

    public void setEmergencyContactInfoName(String emergencyContactInfoName) {
        this.emergencyContactInfoName = emergencyContactInfoName;
    }

    public String getEmergencyContactInfoPhone() {
        return emergencyContactInfoPhone;
    }

    public void setEmergencyContactInfoPhone(String emergencyContactInfoPhone) {
        this.emergencyContactInfoPhone = emergencyContactInfoPhone;
    }

    public String getEmergencyContactInfoRelationship() {
        return emergencyContactInfoRelationship;
    }

    public void setEmergencyContactInfoRelationship(String emergencyContactInfoRelationship) {
        this.emergencyContactInfoRelationship = emergencyContactInfoRelationship;
    }

    /** Returns the account balance, or 0 when none is known. */
    public Double getAccountBalance() {
        // Double.valueOf(0) widens the int to 0.0, so callers can unbox the result without a null
        // check.
        return accountBalance != null ? accountBalance : Double.valueOf(0);
    }

    public void setAccountBalance(Double accountBalance) {
        this.accountBalance = accountBalance;
    }

    public ClientCreditCard getClientCreditCard() {
        return clientCreditCard;
    }

    public void setClientCreditCard(ClientCreditCard clientCreditCard) {
        this.clientCreditCard = clientCreditCard;
    }

    /** Returns whether the client is inactive; a missing value reads as false. */
    public Boolean getInactive() {
        // Returning Boolean.FALSE lets callers unbox without a null check.
        return inactive != null ? inactive : Boolean.FALSE;
    }

    public void setInactive(Boolean inactive) {
        this.inactive = inactive;
    }

    public Location getHomeLocation() {
        return homeLocation;
    }

    public void setHomeLocation(Location homeLocation) {
        this.homeLocation = homeLocation;
    }

    /**
     * Copies every field of the given client into this one, so that references to this instance
     * see the fresher data. A null client leaves this one unchanged.
     */
    public void setClient(Client client) {
        // Returning early means a missing copy cannot wipe this client's fields with nulls.
        if (client == null) {
            return;
        }
        // Every field is overwritten, nulls included, so a copy that lacks a field clears it here.
        // The id and password are taken too, so this instance becomes whichever client is passed
        // in. Lists, dates, the card and the home location are shared with the source, not copied,
        // so changes made in place show in both.
        this.id = client.id;
        this.firstName = client.firstName;
        this.middleName = client.middleName;
        this.lastName = client.lastName;
        this.action = client.action;
        this.isProspect = client.isProspect;
        this.messages = client.messages;
        this.addressLine1 = client.addressLine1;
        this.addressLine2 = client.addressLine2;
        this.city = client.city;
        this.state = client.state;
        this.country = client.country;
        this.postalCode = client.postalCode;
        this.email = client.email;
        this.gender = client.gender;
        this.mobilePhone = client.mobilePhone;
        this.homePhone = client.homePhone;
        this.workPhone = client.workPhone;
        this.emailOptIn = client.emailOptIn;
        this.photoURL = client.photoURL;
        this.username = client.username;
        this.password = client.password;
        this.referredBy = client.referredBy;
        this.birthDate = client.birthDate;
        this.emergencyContactInfoName = client.emergencyContactInfoName;
        this.emergencyContactInfoPhone = client.emergencyContactInfoPhone;
        this.emergencyContactInfoRelationship = client.emergencyContactInfoRelationship;
        this.accountBalance = client.accountBalance;
        this.clientCreditCard = client.clientCreditCard;
        this.inactive = client.inactive;
        this.homeLocation = client.homeLocation;
    }

    /** Lists the fields; passwords are masked so that logs do not hold them. */
    @Override
    public String toString() {
        // Any set password, even an empty one, prints as ***; only a missing one prints null.
        return "Client["
                + "id=" + id
                + ", firstName=" + firstName
                + ", middleName=" + middleName
                + ", lastName=" + lastName
                + ", action=" + action
                + ", isProspect=" + isProspect
                + ", messages=" + messages
                + ", addressLine1=" + addressLine1
                + ", addressLine2=" + addressLine2
                + ", city=" + city
                + ", state=" + state
                + ", country=" + country
                + ", postalCode=" + postalCode
                + ", email=" + email
                + ", gender=" + gender
                + ", mobilePhone=" + mobilePhone
                + ", homePhone=" + homePhone
                + ", workPhone=" + workPhone
                + ", emailOptIn=" + emailOptIn
                + ", photoURL=" + photoURL
                + ", username=" + username
                + ", password=" + (password != null ? "***" : null)
                + ", referredBy=" + referredBy
                + ", birthDate=" + birthDate
                + ", emergencyContactInfoName=" + emergencyContactInfoName
                + ", emergencyContactInfoPhone=" + emergencyContactInfoPhone
                + ", emergencyContactInfoRelationship=" + emergencyContactInfoRelationship
                + ", accountBalance=" + accountBalance
                + ", clientCreditCard=" + clientCreditCard
                + ", inactive=" + inactive
                + ", homeLocation=" + homeLocation
                + "]";
    }
}
