package com.weldaza.fma.model;

import com.weldaza.fma.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of creating or updating a client account. The returned client carries the server's
 * messages when the request was refused.
 */
public class AddOrUpdateClientResponse extends BaseMindBodyResponse {

    private List<Client> clients = new ArrayList<Client>();

    /**
     * @return the first client returned (the one created or updated), or null when there is none
     */
    public Client getClient() {
        return firstOrNull(clients);
    }

    public void setClients(List<Client> clients) {
        this.clients = toArrayList(clients);
    }

    /**
     * The messages of the returned clients, or the response message when they carry none.
     */
    private List<String> getErrorMessages() {
        List<String> itemMessages = new ArrayList<String>();
        for (Client client : clients) {
            if (client != null && client.getMessages() != null) {
                itemMessages.addAll(client.getMessages());
            }
        }
        return mergeWithResponseMessage(itemMessages);
    }

    /**
     * The server's reasons for the refusal, one per line and without repeats; an empty string when
     * there are none.
     */
    public String getMergedErrors() {
        return joinLines(getErrorMessages());
    }

    /**
     * {@code R.string.create_account_email_validation_error} when the server refuses the email
     * address as invalid; {@code R.string.empty_message} otherwise (and on success), where the
     * create-account screen shows {@link #getMergedErrors()}.
     */
    @Override
    public int getHumanizedMessageResource() {
        if (isSuccess()) {
            return R.string.empty_message;
        }
        for (String error : getErrorMessages()) {
            if (containsAny(error, "email") && containsAny(error, "invalid", "not valid")) {
                return R.string.create_account_email_validation_error;
            }
        }
        return R.string.empty_message;
    }

    @Override
    public String toString() {
        return "AddOrUpdateClientResponse [clients=" + clients + ", getStatus()=" + getStatus()
                + ", getMessage()=" + getMessage() + ", getXmlDetail()=" + getXmlDetail()
                + ", getResultCount()=" + getResultCount() + ", getCurrentPageIndex()="
                + getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount()
                + ", isSuccess()=" + isSuccess() + "]";
    }
}
