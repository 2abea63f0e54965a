package com.weldaza.fma.model;

/**
 * The client whose username and password were checked; set when they are valid.
 */
public class ValidateLoginResponse extends BaseMindBodyResponse {

    /**
     * Left null when the login is refused, so check it for null before reading the client.
     */
    private Client client;

    /**
     * @return the logged-in client; null when the login was refused
     */
    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    @Override
    public String toString() {
        return "ValidateLoginResponse [client=" + client
                + ", getStatus()=" + getStatus() + ", getMessage()=" + getMessage()
                + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()=" + getResultCount()
                + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()="
                + getTotalPageCount() + ", isSuccess()=" + isSuccess() + "]";
    }
}
