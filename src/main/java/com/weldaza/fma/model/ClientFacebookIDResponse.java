package com.weldaza.fma.model;

/**
 * The member account linked to a social sign-in identity: the first row the studio's lookup
 * returned.
 */
public class ClientFacebookIDResponse extends BaseMindBodyResponse {

    private ClientFacebook clientFacebook;

    /**
     * @return the linked account's row, or null when no account is linked
     */
    public ClientFacebook getClientFacebook() {
        return clientFacebook;
    }

    /**
     * A null set here is what getClientFacebook reports as no linked account.
     */
    public void setClientFacebook(ClientFacebook clientFacebook) {
        this.clientFacebook = clientFacebook;
    }

    @Override
    public String toString() {
        // Along with the row, the base response's status, message and paging values are listed.
        return "ClientFacebookIDResponse [clientFacebook=" + clientFacebook
                + ", getStatus()=" + getStatus() + ", getMessage()=" + getMessage()
                + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()=" + getResultCount()
                + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()="
                + getTotalPageCount() + ", isSuccess()=" + isSuccess() + "]";
    }
}
