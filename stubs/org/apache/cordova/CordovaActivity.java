// Stand-in for Apache Cordova's CordovaActivity as modified for this app (fields headerfm and lytfm); not served by any registry: a WebView host.
package org.apache.cordova;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

/**
 * The content is a vertical LinearLayout: headerfm (the banner), lytfm (the title bar), then the
 * WebView that loadUrl fills. Subclasses draw into headerfm and lytfm.
 */
public class CordovaActivity extends Activity
{
	protected LinearLayout headerfm;
	protected LinearLayout lytfm;
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		headerfm = new LinearLayout(this);
		root.addView(headerfm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		lytfm = new LinearLayout(this);
		root.addView(lytfm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

		setContentView(root);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	/** Loads the page in the activity's WebView; call after onCreate. */
	public void loadUrl(String url)
	{
		webView.loadUrl(url);
	}

	@Override
	protected void onDestroy()
	{
		if (webView != null)
		{
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}
}
