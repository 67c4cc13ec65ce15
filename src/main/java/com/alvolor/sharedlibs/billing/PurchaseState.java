/*
 * Purchase states keyed by integer code; valueOf(int) maps codes 0 to 3 to their states and any
 * other code to UNKNOWN.
 */
package com.alvolor.sharedlibs.billing;

public enum PurchaseState {
	UNKNOWN(-1),
	PURCHASED(0),
	CANCELLED(1),
	REFUNDED(2),
	EXPIRED(3);

	private final int id;
	PurchaseState(int id) { this.id = id; };
	static PurchaseState valueOf(int id) {
		switch (id) {
			case 0:
				return PURCHASED;
			case 1:
				return CANCELLED;
			case 2:
				return REFUNDED;
			case 3:
				return EXPIRED;
			default:
				return UNKNOWN;
		}
	}
}
