package com.weldaza.fma.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Clients returned by GetClients; the app asks for one client by id.
 */
public class GetClientsResponse extends BaseMindBodyResponse {

    /**
     * Starts empty, so getClient returns null instead of failing before the setter runs.
     */
    private List<Client> clients = new ArrayList<Client>();

    /**
     * @return the first client returned, or null when there is none
     */
    public Client getClient() {
        // Only the first client is used, since the request asks for a single client by id.
        return firstOrNull(clients);
    }

    /**
     * Sets the list the server returned; null is kept as an empty list.
     */
    public void setClients(List<Client> clients) {
        this.clients = toArrayList(clients);
    }

    @Override
    public String toString() {
        // Uses the runtime class name, so GetClientAccountBalancesResponse, which inherits this
        // method, prints under its own name.
        return getClass().getSimpleName() + " [clients=" + clients
                + ", getStatus()=" + getStatus() + ", getMessage()=" + getMessage()
                + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()=" + getResultCount()
                + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()="
                + getTotalPageCount() + ", isSuccess()=" + isSuccess() + "]";
    }
}
