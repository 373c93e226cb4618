/*
 * One-method callback receiving a CallContext and a result object.
 */
package renvolia.mobile.framework;

public interface ICallBack
{
	void Call(CallContext ctx, Object data);
}
