/*
 * Static predicates over Perk objects for filtering lists: matching an exact type, spotting titles
 * with excluded phrases, and finding earnable refer-a-friend perks.
 */
package com.weldaza.fma.model.filters;

import com.weldaza.fma.model.Perk;

public class PerkFilters {
	
	private final static String[] FILTERS = { "INTRO POINTS", "POINT ADJUSTMENT" };
	private final static CharSequence REFER_A_FRIEND = "REFER A FRIEND";
	
	public static boolean filterByType(Perk perk, String type) {
		return perk.getType().equals(type);
	}
	
	public static boolean filterValues(Perk perk) {
		boolean mustRemove = false;
		for (String filter : FILTERS) {
			// The title is upper-cased before matching, so "Intro Points Bonus" matches too; each
			// pass overwrites the flag, and the break keeps the first true.
			mustRemove = perk.getTitle().toUpperCase().contains(filter);
			if (mustRemove)
				break;
		}
		return mustRemove;
	}
	
	public static boolean filterByTitleReferAFriend(Perk perk) {
		// Both conditions must hold: a refer-a-friend title alone is not enough unless the perk is
		// earnable.
		return perk.getTitle().toUpperCase().contains(REFER_A_FRIEND) &&
				perk.isEarn();
	}
}
