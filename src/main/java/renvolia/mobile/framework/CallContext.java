/*
 * Declares no fields or methods, so instances carry no state.
 */
package renvolia.mobile.framework;

public class CallContext
{
}
