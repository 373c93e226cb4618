/*
 * Called with a request's ExecutionContext and its Response once it completes.
 */
package renvolia.mobile.framework;

public interface INotify
{
	void Notify(ExecutionContext ctx, Response resp);
}
