package com.weldaza.fma.model.enums;

import com.weldaza.fma.model.Perk;

import java.util.Comparator;

/**
 * Orders of the perks lists. Each constant builds a fresh comparator on every call. Perks with
 * equal points are ordered by title.
 */
public enum PerkSortOrder {
    /** Fewest points first. */
    POINT_ASC {
        @Override
        public Comparator<Perk> getComparator() {
            return new Comparator<Perk>() {
                @Override
                public int compare(Perk lhs, Perk rhs) {
                    int compared = compareInts(lhs.getPoints(), rhs.getPoints());
                    return compared != 0 ? compared : compareTitles(lhs, rhs);
                }
            };
        }
    },
    /** Most points first. */
    POINT_DESC {
        @Override
        public Comparator<Perk> getComparator() {
            return new Comparator<Perk>() {
                @Override
                public int compare(Perk lhs, Perk rhs) {
                    // Swapped arguments give most points first; titles still break ties from A to
                    // Z.
                    int compared = compareInts(rhs.getPoints(), lhs.getPoints());
                    return compared != 0 ? compared : compareTitles(lhs, rhs);
                }
            };
        }
    };

    /** Returns a new comparator that sorts perks in this order. */
    public abstract Comparator<Perk> getComparator();

    private static int compareInts(int left, int right) {
        // Compared instead of subtracted, because left - right can overflow: 2,000,000,000 -
        // (-2,000,000,000) wraps to -294,967,296 and would misorder.
        return left < right ? -1 : (left == right ? 0 : 1);
    }

    /** Compares the titles case-insensitively; perks without a title come last. */
    private static int compareTitles(Perk lhs, Perk rhs) {
        String left = lhs.getTitle();
        String right = rhs.getTitle();
        if (left == null || right == null) {
            // A null title sorts after any title; two null titles compare as equal.
            return left == null ? (right == null ? 0 : 1) : -1;
        }
        return left.compareToIgnoreCase(right);
    }
}
