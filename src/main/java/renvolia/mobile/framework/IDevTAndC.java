package renvolia.mobile.framework;

/**
 * The terms-and-conditions screen. The callback receives 1 when the user accepts and 0 when the
 * user declines.
 */
public interface IDevTAndC
{
	void setCallback(ICallBack cb);

	void show();
}
