package renvolia.mobile.framework.composite;

/**
 * Device view of an HTMLView: shows a web page.
 */
public interface IDevHTMLView extends IDevComposite
{
	void Show(String url);
}
