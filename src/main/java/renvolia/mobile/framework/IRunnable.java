/*
 * Work that ThreadMgr.Execute runs; the returned Response goes to the notifier.
 */
package renvolia.mobile.framework;

public interface IRunnable
{
	Response Run();
}
