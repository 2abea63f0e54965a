package com.weldaza.fma.model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The client's purchases: one item per line of each sale.
 */
public class GetPurchasesResponse extends BaseMindBodyResponse {

    /**
     * Starts empty, so a client with no purchases gets an empty list.
     */
    private List<SaleItem> saleItems = new ArrayList<SaleItem>();

    /**
     * @return the purchased items; never null
     */
    public List<SaleItem> getSaleItems() {
        return saleItems;
    }

    /**
     * Sets the purchased items; null is kept as an empty list.
     */
    public void setSaleItems(List<SaleItem> saleItems) {
        this.saleItems = toArrayList(saleItems);
    }

    /**
     * Orders items by the date and time of their sale, oldest first (callers reverse the list to
     * show the newest on top). The sale's date is used when it has no date-time; items without a
     * sale or a date go after the dated ones. Both items must be non-null.
     */
    public static Comparator<SaleItem> getSaleItemComparatorByDate() {
        return new Comparator<SaleItem>() {
            @Override
            public int compare(SaleItem lhs, SaleItem rhs) {
                // Dates come from the sale, not the item, so all lines of one sale sort together.
                Date lhsDate = getSaleDate(lhs);
                Date rhsDate = getSaleDate(rhs);
                // Items without a date compare as later and go to the end; two such items compare
                // equal.
                if (lhsDate == null && rhsDate == null) {
                    return 0;
                } else if (lhsDate == null) {
                    return 1;
                } else if (rhsDate == null) {
                    return -1;
                } else {
                    return lhsDate.compareTo(rhsDate);
                }
            }
        };
    }

    private static Date getSaleDate(SaleItem item) {
        // The item itself must be non-null; only a missing sale is tolerated.
        Sale sale = item.getSale();
        if (sale == null) {
            return null;
        }
        // The date-time is preferred; the bare date is the fallback, so a sale without a date-time
        // still sorts by its day.
        return sale.getSaleDateTime() != null ? sale.getSaleDateTime() : sale.getSaleDate();
    }

    @Override
    public String toString() {
        return "GetPurchasesResponse [saleItems=" + saleItems
                + ", getStatus()=" + getStatus() + ", getMessage()=" + getMessage()
                + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()=" + getResultCount()
                + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()="
                + getTotalPageCount() + ", isSuccess()=" + isSuccess() + "]";
    }
}
