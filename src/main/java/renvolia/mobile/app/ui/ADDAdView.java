/*
 * Shows a banner ad in the composite's panel and opens the ad's link on a tap. Each showAd call
 * asks the event's ad manager for an ad and builds one ImageView on first use. Later calls reuse
 * that view, and it is hidden whenever no ad or no image is available.
 */
package renvolia.mobile.app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.app.socialmedia.SocialUtil;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.serialization.DAOAdData;
import renvolia.mobile.framework.ui.IDevContainer;

/**
 * The ad cell (composite type 18): shows the banner of the next ad from the event's AdMgr and,
 * on a tap, opens the ad's link and records the tap with auditAction, as the ad header does.
 * Each Render shows the next ad.
 */
public class ADDAdView extends ADDComposite
{
	static final int BANNER_HEIGHT_DP = 50;

	ImageView _banner;
	DAOAdData _ad;

	public ADDAdView(IDevContainer container, int type)
	{
		super(container, type);
	}

	@Override
	public void Render()
	{
		super.Render();
		showAd();
	}

	public void showAd()
	{
		final int eventId = _composite.GetLayout().getEventId();
		_ad = Application.getTheAM(eventId).GetAd(_composite.GetLayout().getId(), "", 18);
		// The banner is built only once. Its listener reads the _ad field at tap time, so a tap
		// opens whichever ad the latest showAd fetched.
		if (_banner == null)
		{
			_banner = new ImageView(_activity);
			_banner.setAdjustViewBounds(true);
			_banner.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// 50 dp converted to pixels; at density 2.0 this gives 100, and the cast truncates any
			// fraction.
			int height = (int) (BANNER_HEIGHT_DP * _activity.getResources().getDisplayMetrics().density);
			_banner.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
			_banner.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					openAd(_ad, eventId);
				}
			});
			_panel.add(_banner);
		}
		// A missing ad or an undecodable image hides the banner, so an empty cell takes no space.
		Bitmap bmp = _ad == null ? null : SocialUtil.getImage(_activity, _ad, BANNER_HEIGHT_DP);
		if (bmp != null)
		{
			_banner.setImageBitmap(bmp);
			if (_ad._AlternateText != null)
				_banner.setContentDescription(_ad._AlternateText);
			_banner.setVisibility(View.VISIBLE);
		}
		else
		{
			_banner.setImageDrawable(null);
			_banner.setVisibility(View.GONE);
		}
	}

	static void openAd(DAOAdData ad, int eventId)
	{
		// An ad with no link is ignored and no tap is recorded.
		if (ad == null || ad._LinkURL == null || ad._LinkURL.length() == 0)
			return;
		try
		{
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(ad._LinkURL));
			i.addCategory(Intent.CATEGORY_BROWSABLE);
			// The audit call runs only after startActivity returns. If starting fails, the catch
			// reports the exception and no audit is sent.
			ADDScreenActivity._currentActivity.startActivity(i);
			Object[] cookie = { String.valueOf(108), "0", "", String.valueOf(20012), String.valueOf(ad._AdvertiserID) };
			CommMgr.executeCL(true, new Cookie("ACTION", eventId), null, "auditAction", null, null, null, false, cookie);
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
		}
	}
}
