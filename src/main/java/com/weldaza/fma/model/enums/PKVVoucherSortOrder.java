/*
 * Sort orders for PKV vouchers, each handing out a fresh Comparator: alphabetical by perk title,
 * or by expiry date ascending or descending. Both date orders fall back to the title comparator
 * when two expiry dates are equal, so vouchers expiring together stay in a stable, readable order.
 */
package com.weldaza.fma.model.enums;

import com.weldaza.fma.model.PKVVoucher;

import java.util.Comparator;
import java.util.Date;

public enum PKVVoucherSortOrder {
	TITLE {
		@Override
		public Comparator<PKVVoucher> getComparator() {
			return new Comparator<PKVVoucher>() {
				@Override
				public int compare(PKVVoucher lhs, PKVVoucher rhs) {
					// Uses String natural ordering, so it is case-sensitive and needs a non-null
					// title on both vouchers.
					return lhs.getPerkTitle().compareTo(rhs.getPerkTitle());
				}
			};
		}
	},
	EXP_DATE_ASC {
		@Override
		public Comparator<PKVVoucher> getComparator() {
			return new Comparator<PKVVoucher>() {
				@Override
				public int compare(PKVVoucher lhs, PKVVoucher rhs) {
					Date leftDate = lhs.getExpireDate();
					Date rightDate = rhs.getExpireDate();
					// Expiry dates must be non-null, since Date.compareTo dereferences its
					// argument.
					int compared = leftDate.compareTo(rightDate);
					if (compared == 0) {
						// Equal dates fall through to title order, e.g. two vouchers expiring the
						// same day sort "Apple" before "Zumba".
						compared = TITLE.getComparator().compare(lhs, rhs);
					}
					return compared;
				}
			};
		}
	},
	EXP_DATE_DESC {
		@Override
		public Comparator<PKVVoucher> getComparator() {
			return new Comparator<PKVVoucher>() {
				@Override
				public int compare(PKVVoucher lhs, PKVVoucher rhs) {
					Date leftDate = lhs.getExpireDate();
					Date rightDate = rhs.getExpireDate();
					// Swapping the operands reverses the order, putting later dates first, while
					// ties still sort by ascending title.
					int compared = rightDate.compareTo(leftDate);
					if (compared == 0) {
						compared = TITLE.getComparator().compare(lhs, rhs);
					}
					return compared;
				}
			};
		}
	};
	
	public abstract Comparator<PKVVoucher> getComparator();
}
