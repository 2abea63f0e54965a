package com.weldaza.fma.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Existing clients of the studio whose first and last names match the ones entered on sign-up.
 */
public class GetClientsMatchingNamesResponse extends BaseMindBodyResponse {

    /**
     * Declared as ArrayList because getClients returns that type; setClients therefore needs
     * toArrayList to produce an ArrayList.
     */
    private ArrayList<Client> clients = new ArrayList<Client>();

    /**
     * @return the matching clients; never null, empty when nobody matches
     */
    public ArrayList<Client> getClients() {
        // Returned as is, not copied, so changes by the caller show up here too.
        return clients;
    }

    /**
     * Sets the matching clients; null is kept as an empty list.
     */
    public void setClients(List<Client> clients) {
        this.clients = toArrayList(clients);
    }

    @Override
    public String toString() {
        return "GetClientsMatchingNamesResponse [clients=" + clients
                + ", getStatus()=" + getStatus() + ", getMessage()=" + getMessage()
                + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()=" + getResultCount()
                + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()="
                + getTotalPageCount() + ", isSuccess()=" + isSuccess() + "]";
    }
}
