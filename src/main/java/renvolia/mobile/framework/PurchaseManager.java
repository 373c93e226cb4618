package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOInstanceData;

/**
 * In-app purchase of a product through the device's billing service.
 */
public class PurchaseManager
{
	public PurchaseManager()
	{
	}

	/**
	 * Starts the purchase of the product the action's data names; the outcome goes to notify
	 * with the cookie.
	 */
	public void purchaseProdcut(Cookie cookie, INotify notify, DAOInstanceData data)
	{
		throw new UnsupportedOperationException("Peripherals");
	}
}
