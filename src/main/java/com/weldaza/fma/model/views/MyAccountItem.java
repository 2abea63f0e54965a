package com.weldaza.fma.model.views;

import java.util.ArrayList;
import java.util.List;

/** One row of the My Account screen: a payload and the kind of row that shows it. */
public class MyAccountItem<T> {

    /**
     * Kind of a My Account row. The ordinal is the row's view type, so the order and the number of
     * constants matter to the adapter.
     */
    public enum MyAccountType {
        /** The client with the membership card and edit buttons. */
        ClientInfo,
        /** The account balance and the unpaid classes. */
        BalanceInfo,
        /** One service the client owns. */
        AccountService
    }

    private MyAccountType type;
    // A ClientAccountItem, a ClientBalanceItem or a ClientService, depending on the type.
    private T data;

    public MyAccountType getType() {
        return type;
    }

    public void setType(MyAccountType type) {
        this.type = type;
    }

    /**
     * The type does not enforce the pairing: the caller must pick T to match the row type.
     */
    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * Wraps each of the items in a row of the given type, keeping their order.
     *
     * @param items the payloads; null gives an empty list
     * @param type the kind of all the rows
     */
    public static <T> List<MyAccountItem<?>> createList(List<T> items, MyAccountType type) {
        // Always a new list, empty for null or empty input. Its element type allows rows of other
        // types to be added to it.
        List<MyAccountItem<?>> list = new ArrayList<MyAccountItem<?>>();
        if (items != null) {
            for (T item : items) {
                // A separate row per payload, all with the same type.
                MyAccountItem<T> accountItem = new MyAccountItem<T>();
                accountItem.setType(type);
                accountItem.setData(item);
                list.add(accountItem);
            }
        }
        return list;
    }

    @Override
    public String toString() {
        return "MyAccountItem["
                + "type=" + type
                + ", data=" + data
                + "]";
    }
}
