// Stand-in for the device's in-app billing service (Google Play billing), not available here: every purchase answers unpaid.
package com.android.vending.billing;

/**
 * A purchase request to the store's billing service. No store is reachable here, so no product is
 * ever paid for.
 */
public class BillingService
{
	/** Asks the store to charge for the product; true when it was paid for. */
	public boolean purchase(String productId)
	{
		return false;
	}
}
