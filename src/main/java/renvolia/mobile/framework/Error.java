package renvolia.mobile.framework;

/**
 * Error codes the framework raises itself.
 */
public class Error
{
	public static final int ERROR_INVALIDMASTER = -100;
}
