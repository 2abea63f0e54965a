package com.weldaza.fma.model.enums;

import com.weldaza.fma.model.Service;

import java.util.Comparator;

/**
 * Orders of the services list of the store. Each constant builds a fresh comparator on every call.
 * Price orders use the price charged in the app and fall back to the name for equal prices.
 */
public enum GetServicesSortOrder {
    /** Cheapest first. */
    PRICE_ASC {
        @Override
        public Comparator<Service> getComparator() {
            // A new comparator on every call; it holds no state of its own.
            return new Comparator<Service>() {
                @Override
                public int compare(Service lhs, Service rhs) {
                    // Double.compare instead of subtraction or ==, so NaN and -0.0 also get a
                    // consistent order.
                    int compared = Double.compare(lhs.getOnlinePrice(), rhs.getOnlinePrice());
                    return compared != 0 ? compared : compareNames(lhs, rhs);
                }
            };
        }
    },
    /** Most expensive first. */
    PRICE_DESC {
        @Override
        public Comparator<Service> getComparator() {
            return new Comparator<Service>() {
                @Override
                public int compare(Service lhs, Service rhs) {
                    // Arguments swapped to put the highest price first; the name tie-break stays
                    // ascending.
                    int compared = Double.compare(rhs.getOnlinePrice(), lhs.getOnlinePrice());
                    return compared != 0 ? compared : compareNames(lhs, rhs);
                }
            };
        }
    },
    /** By name, case ignored. */
    ALPHABETICALLY {
        @Override
        public Comparator<Service> getComparator() {
            return new Comparator<Service>() {
                @Override
                public int compare(Service lhs, Service rhs) {
                    return compareNames(lhs, rhs);
                }
            };
        }
    };

    /** Returns a new comparator that sorts services in this order. */
    public abstract Comparator<Service> getComparator();

    /** Compares the names case-insensitively; services without a name come last. */
    private static int compareNames(Service lhs, Service rhs) {
        String left = lhs.getName();
        String right = rhs.getName();
        if (left == null || right == null) {
            // A null name sorts after any name: a null left gives 1, a null right gives -1, and
            // both null give 0.
            return left == null ? (right == null ? 0 : 1) : -1;
        }
        return left.compareToIgnoreCase(right);
    }
}
