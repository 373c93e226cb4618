/*
 * Shows a social feed page bundled as a web asset inside a Cordova activity, passing the hashtags
 * and access token from the starting intent in the URL fragment, and draws the app's header and
 * layout title over it.
 */
package renvolia.mobile.app.socialmedia.twitter;

import android.content.res.Configuration;
import android.os.Bundle;

import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.app.socialmedia.SocialUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.cordova.CordovaActivity;

public class TwitterActivity extends CordovaActivity
{
	private String launchUrl = "";
	private String HASH_TAGS;
	private String ACCESS_TOKEN;
	private int EVENT_ID;
	
	/**
	 * Sets the header colour, event header and title. The last two calls run again in
	 * onConfigurationChanged.
	 */
	private void updateUI()
    {
    	lytfm.setBackgroundColor(ADDConstants.COLOR.LYTHDR_BGCOLOR);
		SocialUtil.SetHeader(this,headerfm, EVENT_ID);
		SocialUtil.setLytTitle(this, lytfm, "Twitter");
		
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		EVENT_ID = getIntent().getIntExtra("EVENT_ID", -1);
		HASH_TAGS = getIntent().getStringExtra("HASH_TAGS");
		ACCESS_TOKEN = getIntent().getStringExtra("ACCESS_TOKEN");
		String encoded = "";
		try {
			// The hashtags are URL-encoded as UTF-8 so that characters such as # and spaces do not
			// break the fragment query, e.g. "#expo" becomes "%23expo". If encoding fails, encoded
			// stays empty.
			encoded = URLEncoder.encode(HASH_TAGS, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		launchUrl = String.format("file:///android_asset/wwwtwitter/index.html#/twitter?hashtag=%s&access_token=%s", encoded, ACCESS_TOKEN);
        loadUrl(launchUrl);
		updateUI();
        
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
		super.onConfigurationChanged(newConfig);
		SocialUtil.SetHeader(this,headerfm, EVENT_ID);
		SocialUtil.setLytTitle(this, lytfm, "Twitter");
    }
}
