/*
 * Has the same Notify signature as INotify but is its own type.
 */
package renvolia.mobile.framework;

public interface INotifyForSlideMenu
{
	void Notify(ExecutionContext ctx, Response resp);
}
