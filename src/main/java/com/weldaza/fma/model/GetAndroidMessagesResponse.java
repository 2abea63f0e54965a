package com.weldaza.fma.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the push messages stored for a gym and device, with the total count for paging.
 */
public class GetAndroidMessagesResponse {

    /**
     * Counts all pages, so it may exceed the size of this page's list. It is 0 until set.
     */
    private int total;
    private List<GCMMessage> messages = new ArrayList<GCMMessage>();

    /**
     * @return how many messages there are in all pages
     */
    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * @return the messages of this page; never null
     */
    public List<GCMMessage> getMessages() {
        return messages;
    }

    /**
     * Sets the messages of this page; null is kept as an empty list.
     */
    public void setMessages(List<GCMMessage> messages) {
        // A non-null list is kept as given, not copied, so later changes the caller makes to it
        // show here.
        this.messages = messages != null ? messages : new ArrayList<GCMMessage>();
    }

    @Override
    public String toString() {
        return "GetAndroidMessagesResponse [total=" + total + ", messages=" + messages + "]";
    }
}
