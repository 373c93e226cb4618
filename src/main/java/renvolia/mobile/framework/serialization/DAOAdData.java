/*
 * Only the twelve ad fields and the image bytes go into the JSON. The four bitmaps and
 * _RequestedFromServer are neither written nor read, so a stored ad comes back without them. On
 * reading, AdvertiserID is the one required key.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;
import renvolia.mobile.framework.WebRequestParam;

import java.util.Base64;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * An advertisement. toJSONString and fromJSON use the same keys, so the ad store can keep it as
 * text; the downloaded image (_imgdata) is kept as Base64, the decoded bitmaps are not kept.
 */
public class DAOAdData extends WebRequestParam implements IWebResponseParam
{
	public int _AdvertiserID;
	public int _Class;
	public String _Name;
	public String _LinkURL;
	public String _AlternateText;
	public String _ImageURL;
	public String _ImageURL2;
	public String _ImageURL3;
	public String _ImageURL4;
	public int _TargetLayout;
	public int _TargetInstance;
	public int _TargetKeyPropid;
	/**
	 * toJSON writes "ImgData" only when this is not null, and fromJSON sets it to null when that
	 * key is missing, so an ad with no downloaded image reads back the same.
	 */
	public byte[] _imgdata;
	/**
	 * The bitmaps are typed Object and neither toJSON nor fromJSON touches them; after fromJSON
	 * they keep whatever they held before, null on a new instance.
	 */
	public Object _imgBitmap;
	public Object _imgBitmap2;
	public Object _imgBitmap3;
	public Object _imgBitmap4;
	/**
	 * This flag is not in the JSON, so it keeps its earlier value, false on a new instance.
	 */
	public boolean _RequestedFromServer;

	public DAOAdData()
	{
	}

	public JSONObject toJSON() throws JSONException
	{
		JSONObject data = new JSONObject();
		data.put("AdvertiserID", _AdvertiserID);
		data.put("Class", _Class);
		data.put("Name", _Name);
		data.put("LinkURL", _LinkURL);
		data.put("AlternateText", _AlternateText);
		data.put("ImageURL", _ImageURL);
		data.put("ImageURL2", _ImageURL2);
		data.put("ImageURL3", _ImageURL3);
		data.put("ImageURL4", _ImageURL4);
		data.put("TargetLayout", _TargetLayout);
		data.put("TargetInstance", _TargetInstance);
		data.put("TargetKeyPropid", _TargetKeyPropid);
		// The null check is needed because encodeToString throws NullPointerException on null;
		// Base64 keeps the raw bytes safe inside a JSON string.
		if (_imgdata != null)
			data.put("ImgData", Base64.getEncoder().encodeToString(_imgdata));
		return data;
	}


	public void fromJSON(JSONObject json) throws JSONException
	{
		// getInt throws JSONException when "AdvertiserID" is missing, so a stored ad without it
		// fails to load.
		_AdvertiserID = json.getInt("AdvertiserID");
		_Class = json.optInt("Class");
		_Name = json.optString2("Name");
		_LinkURL = json.optString2("LinkURL");
		_AlternateText = json.optString2("AlternateText");
		_ImageURL = json.optString2("ImageURL");
		_ImageURL2 = json.optString2("ImageURL2");
		_ImageURL3 = json.optString2("ImageURL3");
		_ImageURL4 = json.optString2("ImageURL4");
		_TargetLayout = json.optInt("TargetLayout");
		_TargetInstance = json.optInt("TargetInstance");
		_TargetKeyPropid = json.optInt("TargetKeyPropid");
		String img = json.optString2("ImgData");
		// decode throws IllegalArgumentException when the text is not valid Base64.
		_imgdata = img == null ? null : Base64.getDecoder().decode(img);
	}
}
