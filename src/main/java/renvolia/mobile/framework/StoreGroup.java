package renvolia.mobile.framework;

import renvolia.mobile.app.ADDStore;

/**
 * One event's open store and the managers that read their settings from it.
 */
public class StoreGroup
{
	private static final int LAYOUT_LIMIT = 200;
	private static final int IMAGE_LIMIT = 500;
	private static final int ADVT_LIMIT = 50;

	int _eventId;
	IDevStore _devStore;
	AdMgr _adMgr;
	ConfPropertyMgr _confPropMgr;
	ConfActionMgr _confActionMgr;
	EventLabelMgr _eventLableMgr;
	ConfMenuItemMgr _confMenuMgr;
	Constants.GlobalConfig _globalConfig;
	Constants.ConferenceMgr _conferenceMgr;
	NotifyMgr _notifyMgr;

	public StoreGroup(int eventId)
	{
		_eventId = eventId;
	}

	/**
	 * Opens the event's store (copying or downloading it first when needed) and loads every
	 * manager from it. StoreMgr publishes this group before calling init, so the managers can
	 * reach the store through StoreMgr while they load.
	 */
	public void init(int eventId) throws Exception
	{
		_eventId = eventId;
		_devStore = new ADDStore(LAYOUT_LIMIT, IMAGE_LIMIT, ADVT_LIMIT, eventId);

		_globalConfig = new Constants.GlobalConfig();
		_globalConfig.Init(eventId);

		_eventLableMgr = new EventLabelMgr();
		_eventLableMgr.Init(eventId);

		_conferenceMgr = new Constants.ConferenceMgr();
		_conferenceMgr.Init(eventId);
		_conferenceMgr.InitDashboardColors(eventId);

		_confPropMgr = new ConfPropertyMgr();
		_confPropMgr.Init(eventId);

		_confActionMgr = new ConfActionMgr();
		_confActionMgr.Init(eventId);

		_confMenuMgr = new ConfMenuItemMgr();
		_confMenuMgr.init(eventId);

		_notifyMgr = new NotifyMgr(eventId);

		_adMgr = new AdMgr();
		_adMgr.Init(eventId);
	}
}
