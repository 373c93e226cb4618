package renvolia.mobile.framework.composite;

import renvolia.mobile.framework.ui.CustomView;

/**
 * Device view of a CustomView: shows the component the view names (1 scanner, 2 settings) and
 * receives the scanner's result.
 */
public interface IDevCustomView extends IDevComposite
{
	void showView(CustomView cv);

	void Notify(int code, String content, String format);
}
