package renvolia.mobile.framework;

/**
 * The device application as the framework sees it: its factory, connectivity, device facts, the UI
 * thread and the screens.
 */
public interface IDevApp
{
	IDevFactory GetDeviceFactory();

	IDevUtil.ConnectStatus isConnected();

	DeviceInfo getDeviceInfo();

	/**
	 * Runs the task on the UI thread, later.
	 */
	void Enqueue(Runnable r);

	void showProgress(String msg);

	void hideProgress();

	void showSyncProgress();

	void stopSyncProgress();

	Object getCurrentScreen();

	/**
	 * Closes the given screen, as returned by getCurrentScreen.
	 */
	void End(Object screen);

	void registerForPN();

	void handlePNRegRequest(int requestType, String regId, int userId, int eventId);

	void getSettingDialog();

	public interface DeviceInfo
	{
		String getDeviceIMEIId();
	}
}
