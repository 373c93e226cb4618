package renvolia.mobile.framework;

import com.android.vending.billing.BillingService;

import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOOpResult;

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
	public void purchaseProdcut(final Cookie cookie, INotify notify, DAOInstanceData data)
	{
		ThreadMgr.Execute(true, cookie, notify, new IRunnable()
		{
			public Response Run()
			{
				DAOOpResult result = new DAOOpResult();
				if (new BillingService().purchase(cookie.getContext1()))
					result.setMessage(ConstantString.Message.MESSAGE_THANKYOU_FOR_PURCHASE, cookie.getEventId());
				else
				{
					result.Error = -1;
					result.setMessage(ConstantString.Message.MESSAGE_DEVICE_NOT_AUTHORIZED_FOR_PURCHASE, cookie.getEventId());
				}
				Trace.WriteInfo("PurchaseManager.purchaseProdcut", cookie.getContext1() + ": " + result.getMessage());
				return new Response(new ErrorObject(0, ""), result);
			}
		});
	}
}
