package com.weldaza.fma.model;

/**
 * The back-end client linked to a social sign-in identity, as read from a ClientFacebookID row.
 */
public class ClientFacebook {

    // The back end's client id.
    private String clientID;
    // Id of the link row itself.
    private String id;
    private String firstName;
    private String lastName;
    private String emailName;
    private String email;
    private String userName;
    private Boolean inactive;

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public void setID(String id) {
        this.id = id;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmailName(String emailName) {
        this.emailName = emailName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setInactive(Boolean inactive) {
        this.inactive = inactive;
    }

    /**
     * Builds a client from this row: the client id becomes the client's id, and the names, e-mail,
     * user name and inactive flag are carried over. A row without an e-mail uses its e-mail name.
     */
    public Client getMBOClient() {
        // A new Client is built on each call, so changes to it do not reach this row.
        Client client = new Client();
        // The link row's own id is not carried over; only clientID identifies the client.
        client.setId(clientID);
        client.setFirstName(firstName);
        client.setLastName(lastName);
        // Only null falls back, so an empty e-mail string is kept. When both values are null, the
        // client's e-mail is null.
        client.setEmail(email != null ? email : emailName);
        client.setUsername(userName);
        // Passed as a Boolean, so it may be null.
        client.setInactive(inactive);
        return client;
    }

    @Override
    public String toString() {
        return "ClientFacebook["
                + "clientID=" + clientID
                + ", id=" + id
                + ", firstName=" + firstName
                + ", lastName=" + lastName
                + ", emailName=" + emailName
                + ", email=" + email
                + ", userName=" + userName
                + ", inactive=" + inactive
                + "]";
    }
}
