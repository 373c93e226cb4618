package renvolia.mobile.app.ui;

import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import renvolia.mobile.framework.composite.IDevHTMLView;
import renvolia.mobile.framework.ui.IDevContainer;

import java.io.File;

/**
 * The HTML composite (type 14): a WebView in the composite's panel. Pages open inside it. A
 * floor-plan address ("svg=<local path>&booth=...") shows the downloaded SVG file.
 */
public class ADDHTMLView extends ADDComposite implements IDevHTMLView
{
	WebView _webView;
	String _url;

	public ADDHTMLView(IDevContainer container, int type)
	{
		super(container, type);
	}

	@Override
	public void Render()
	{
		super.Render();
		ensureWebView();
	}

	void ensureWebView()
	{
		if (_webView != null)
			return;
		_webView = new WebView(_activity);
		WebSettings settings = _webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		_webView.setWebViewClient(new WebViewClient());
		_webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 1f));
		_panel.add(_webView);
	}

	/**
	 * Loads url; null (a floor plan still downloading) leaves the page as it is.
	 */
	public void Show(final String url)
	{
		if (url == null)
			return;
		_url = url;
		_activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				ensureWebView();
				_webView.loadUrl(toLoadableUrl(url));
			}
		});
	}

	static String toLoadableUrl(String url)
	{
		if (url.startsWith("svg="))
		{
			String path = url.substring(4);
			int amp = path.indexOf('&');
			if (amp >= 0)
				path = path.substring(0, amp);
			return path.startsWith("file:") ? path : Uri.fromFile(new File(path)).toString();
		}
		if (url.startsWith("/"))
			return Uri.fromFile(new File(url)).toString();
		return url;
	}
}
