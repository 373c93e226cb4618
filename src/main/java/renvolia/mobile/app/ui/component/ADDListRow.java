/*
 * Builds the Android views for one row of a list from a JSON style template and the row's field
 * values, and also holds the row objects the list has added. The constructor reads display options
 * from the composite and sizes a base layout from the template's node heights in dp.
 * GetCustomLayout then walks the template's "ND" nodes through getNodeField, which makes text,
 * group, image, action and colour-band views and styles each one through setAttributes. Remote
 * images are requested from ImageMgr with this object as listener, so Notify later sets a bitmap
 * only while the view's row tag still matches the cookie. The colorBandColor and colorBandNode
 * fields carry state from getNodeField back to GetCustomLayout within a single call.
 */
package renvolia.mobile.app.ui.component;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.app.ADDUtil;
import renvolia.mobile.app.common.ADDInfo;
import renvolia.mobile.app.ui.ADDCircularView;
import renvolia.mobile.app.ui.ADDComposite;
import renvolia.mobile.app.ui.ADDList;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.ImageMgr;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.common.FieldInfo;
import renvolia.mobile.framework.common.FieldValue;
import renvolia.mobile.framework.serialization.DAOAction;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import org.json.me.JSONArray;
import org.json.me.JSONObject;

/**
 * Implements INotify so that image downloads started by getNodeField and getActionView call back
 * into Notify with the cookie they were given.
 */
public class ADDListRow implements INotify {

	private Context ctx;
	/**
	 * Row objects appended by addRowData and read back by get, getRowData and getSize; delete
	 * keeps it index-aligned with evaluatedExps.
	 */
	private Vector items;
	JSONObject styleTemplate;
	/**
	 * State sets shared by every ColorStateList built here. Colour arrays passed with them need
	 * four entries in this same order, and the empty last set matches any state, so its colour is
	 * the fallback.
	 */
	private int[][] states;
	/**
	 * Only sized and cleared here; delete(int) allows it to be shorter than items.
	 */
	private Vector evaluatedExps;
	private FieldInfo[] fields;
    Bitmap userImage;

    boolean useAlternateColors = false;
    ADDComposite devComposite;
	private LinearLayout customLayout;
	/**
	 * Pixel width reserved for the check box column in the selection layout: 50dp converted once
	 * at construction, then subtracted from the display width for the left column.
	 */
	private int checkBoxWidth = 0;
	private CheckBox listCheck;
	/**
	 * Read once from the composite's "ShowBadgeInList" setting; selects the badge branch of the
	 * first GetCustomLayout.
	 */
	private boolean ShowBadgeInList_SL = false;
	/**
	 * When set, GetCustomLayout looks up the download status of the row's image URL, adds a
	 * warning icon column and leaves out the action or badge column.
	 */
	private boolean showProgress = false;

	/**
	 * Needs a non-null composite, since both flags are read from it first. styleTemplate may be
	 * null, and rows then fall back to the first field's plain text.
	 */
	public ADDListRow(Context context, long style, JSONObject styleTemplate, boolean useAlternateColors, ADDComposite composite){
		this.ctx = context;
		this.styleTemplate = styleTemplate;
		this.useAlternateColors = useAlternateColors;
		this.ShowBadgeInList_SL = composite.getCDBoolValue("ShowBadgeInList",false);
		this.showProgress = composite.getCDBoolValue("ShowProgress",false);
		states = new int[][] {
				new int[] { android.R.attr.state_selected }, // selected
				new int[] { android.R.attr.state_focused }, // focused
				new int[] { android.R.attr.state_pressed }, // pressed
				new int[] { } // enabled
		};
		userImage = BitmapFactory.decodeResource(ctx.getResources(), ADDUtil.getResource("user1.jpg"));
		items = new Vector();
		evaluatedExps = new Vector();
		this.devComposite = composite;
		checkBoxWidth = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(50);
		// Runs last because the base layout's height comes from styleTemplate, which must already
		// be assigned.
		initCustomLayout(context);
	}
	
	/**
	 * Rebuilds customLayout as a full-width horizontal row. With a template, its height is the
	 * root node's dp height plus 4dp, each converted to pixels; e.g. if getPxlFromDpi returned 80
	 * for 40 and 8 for 4, a 40dp root gives 88 px. A computed height of 0 leaves WRAP_CONTENT.
	 */
	public void initCustomLayout(Context ctx){
		customLayout  = new LinearLayout(ctx);
		customLayout.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		lp.gravity = Gravity.CENTER;
		if(styleTemplate != null){
			JSONObject rootNode = styleTemplate.optJSONObject("ND");
			// Requires the template to hold an "ND" object, since calculateNodeHeight reads its
			// keys directly.
			int height = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(calculateNodeHeight(rootNode));
			if(height > 0){
				lp.height = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(4) + height;
			}
		}
		this.customLayout.setLayoutParams(lp);
	}

	/**
	 * Returns the pixel height set by initCustomLayout, or LayoutParams.WRAP_CONTENT (-2) when the
	 * template gave no height.
	 */
	public int GetCustomLayoutHeight(){
		return this.customLayout.getLayoutParams().height;
	}

	public void setFields(FieldInfo[] fields) {
		this.fields = fields;
	}

	/**
	 * Appends every element of rowData to items in order; duplicates are kept and nothing is
	 * cleared first.
	 */
	public void addRowData(Vector rowData) {
		Enumeration iterator = rowData.elements();
		while(iterator.hasMoreElements()){
			items.addElement(iterator.nextElement());
		}
	}

	public Vector getRowData() {
		return items;
	}

	public int getSize(){
		return items.size();
	}

	public int getEvaluatedExpsSize(){
		return evaluatedExps.size();
	}

	/**
	 * Height of a group node in dp. Children stack when OR is "V" or absent, so their heights add;
	 * any other OR puts them side by side and the tallest wins. E.g. children of 14 and 20 give 34
	 * vertically and 20 horizontally; no ND array gives 0.
	 */
	private int calculateGroupHeight(JSONObject node){
		int h = 0;
		String orientn = node.optString2("OR","V");

		boolean vertical = (orientn.equals("V"));

		JSONArray nodes = node.optJSONArray("ND");
		if(nodes != null){
			int len = nodes.length();
			for(int n = 0; n < len; n++){
				int nodeHeight = calculateNodeHeight(nodes.optJSONObject(n));

				if(vertical)
					h += nodeHeight;
				else{
					if(nodeHeight > h)
						h = nodeHeight;
				}
			}
		}
		return h;
	}

	/**
	 * Template heights are dp and so is the result. HX acts as a minimum, and PD counts twice,
	 * for top and bottom. Types 2 to 4 take 14 for DF 2 or 3; FS overrides that, falling back to
	 * 14 when FS is not an int.
	 */
	private int calculateNodeHeight(JSONObject node){
		// hx is kept apart from h so it can act as a floor after padding is added.
		int h = 0, hx = 0;
		if(node.has("HX"))
			hx = node.optInt("HX");
		int type = node.optInt("TP");

		switch(type){
		// Groups recurse through calculateGroupHeight, which calls back here for each child.
		case 1: h = calculateGroupHeight(node);break;
		case 2:
		case 3:
		case 4:
			if(node.has("DF")){
				int ds = node.optInt("DF");	
				// Font styles 2 and 3 use a default font size of 14
				switch(ds){
				case 2:
				case 3:h = 14;break;
				}
			}
			// FS is checked after DF, so it overrides it; e.g. DF 2 with FS 18 gives 18.
			if(node.has("FS")){
				h = 14;
				try{h = node.getInt("FS");} catch(Exception e){}
			}
			break;
		// Image nodes take their height only from HX; unknown types start at 0 and get only
		// padding.
		case 5:
		case 6:
			if(node.has("HX"))
				h = node.optInt("HX");
			break;
		}
		// Example: type 2 with FS 12, PD 4 and HX 18 gives 12 + 8 = 20, and 20 beats the HX floor
		// of 18.
		if(node.has("PD")){
			int p = node.optInt("PD");
			h += (p * 2);
		}
		return hx > h ? hx : h;
	}
	
	
	/**
	 * Starting value for colorBandColor; GetCustomLayout builds a colour band only when a type-8
	 * node in getNodeField has lowered it below this.
	 */
	int colorBandColor = 16777217;
	/**
	 * The last type-8 node met during the current GetCustomLayout call; its style keys are applied
	 * to the band.
	 */
	JSONObject colorBandNode = null;
	/**
	 * Builds the full row: the template's top-level nodes go into an inner layout, then an
	 * optional colour band goes before it and an action, badge or download-warning column after
	 * it. Both colour-band fields are reset first because getNodeField writes them while walking
	 * this row's nodes.
	 */
	public LinearLayout GetCustomLayout(Context ctx, int row, FieldValue[] rowData){
	
		LinearLayout layout = new LinearLayout(ctx);


		colorBandColor = 16777217;
		colorBandNode = null;
		String downloadStatus = null;
		if(showProgress)
		{
			// Finds the first field with the fixed image id, turns its value into the URL form the
			// download manager keys by and reads that URL's status; the status only decides
			// whether the warning icon shows.
			for(FieldValue fldValue : rowData){
				if(fldValue.Id.equals("1200020102")){
					String url = Application.getTheApp().GetDeviceFactory().GetUtil().prepareImageUrl(fldValue.Value);
					if(Application.getTheDM().getUrlsStatusMap()!=null)
					{
						downloadStatus = (String) Application.getTheDM().getUrlsStatusMap().get(url);
					}

					break;
				}
			}
		}

		if(styleTemplate != null){
			// Any exception while building children or applying attributes is swallowed, so the
			// row keeps whatever views were added before it.
			try {

				JSONObject rootNode = styleTemplate.optJSONObject("ND");
				JSONArray nodes = rootNode.optJSONArray("ND");
				if(nodes != null){
					for(int i = 0; i < nodes.length(); i++){
						JSONObject node = nodes.getJSONObject(i);		
						// getNodeField returns null for type-8 and unknown nodes, so those add
						// nothing here.
						View v = getNodeField(ctx,row, node, rowData);
						if(v!=null)
							layout.addView(v);
					}
				}
				// Root attributes are applied after the children, so keys such as OR and PD act on
				// the filled layout.
				setAttributes(row,layout, rootNode, false);

                // Fixed vertical padding between rows
                int fixedPadding = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(10);
                // Only top and bottom are replaced: left and right from the root's PD stay, while
                // any top or bottom PD is overwritten with 10dp.
                int lp = layout.getPaddingLeft();
                int rp = layout.getPaddingRight();
                layout.setPadding(lp, fixedPadding, rp, fixedPadding);

			} catch(Exception e){

			}
		}
		else{
			// Without a template the row shows only the first field's raw value, or empty text
			// when rowData is null or empty.
			String rowText = getText(rowData,0);
			ADDStyleField textField = new ADDStyleField(ctx, rowText);
			layout.addView(textField);
		}

		LinearLayout colorBandLayout = null;
		if(colorBandColor < 16777217)
		{
				colorBandLayout = new LinearLayout(ctx);
				// Forces the inner layout horizontal whenever a band exists, even when the root's
				// OR set it vertical.
				layout.setOrientation(LinearLayout.HORIZONTAL);

				colorBandLayout.setBackgroundColor(colorBandColor);
				// 5dp minimum in pixels; a WX key on the band node replaces it through
				// setAttributes.
				colorBandLayout.setMinimumWidth(((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(5));
				if(colorBandNode != null)
				{
					setAttributes(row, colorBandLayout, colorBandNode, false);
				}
				LayoutParams lp = (LayoutParams)colorBandLayout.getLayoutParams();
				if(lp == null)
				{
					// Used only when setAttributes gave the band no params (only VA or HA do);
					// this slot is 5 pixels wide, full height, on the left.
					lp = new LayoutParams(5, LayoutParams.MATCH_PARENT);
					lp.gravity = Gravity.LEFT;
				}
				// setAttributes stores the band's WX width in pixels under this tag; without a WX
				// key the band keeps its default width.
				Integer wx = (Integer)colorBandLayout.getTag(ADDConstants.CustomR.id.colorBandWx());
				if(wx != null)
					lp.width = wx.intValue();
				colorBandLayout.setLayoutParams(lp);
		}
		LinearLayout imageLayout = null;
		// The warning icon is always created here; getViewForDownloadProgress decides whether it
		// is visible.
		if(showProgress)
		{
			View view = getViewForDownloadProgress(downloadStatus,ctx);
			imageLayout = new LinearLayout(ctx);
			imageLayout.addView(view);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.RIGHT;
			lp.gravity = Gravity.CENTER_VERTICAL;
			imageLayout.setLayoutParams(lp);

		}
		LinearLayout rowLayout;
		// Badge branch: the inner layout takes weight 0.8 and a red circle holding the event's
		// count takes 0.2.
		if(ShowBadgeInList_SL){
			String currentEventForRow="0";
			// The event id comes from the first field only when its numeric id equals the fixed
			// event field; otherwise the count for "0" is looked up. Integer.parseInt requires
			// that id to be numeric.
			if(rowData!=null && rowData.length>0 && Integer.parseInt(rowData[0].Id) == 2300101)
				currentEventForRow = rowData[0].Value;
			String badgeCount = ADDApp.getTheApp().getEventPNCount(currentEventForRow);
			LinearLayout actionLayout = new LinearLayout(ctx);

			LinearLayout.LayoutParams lytparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,.8f);
			layout.setLayoutParams(lytparams);

			LinearLayout.LayoutParams actionsLparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,.2f);
			actionsLparams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			actionLayout.setLayoutParams(actionsLparams);
			actionLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

			TextView notifCount_tv = new TextView(ctx);
			notifCount_tv.setText(badgeCount);
			notifCount_tv.setTextColor(Color.WHITE);
			notifCount_tv.setMaxLines(1);

			ADDCircularView cv = new ADDCircularView(ctx);
			cv.setPaintColor(Color.argb(255, 160, 0, 0));
			cv.setBackgroundColor(Color.TRANSPARENT);
			LinearLayout.LayoutParams cvparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			cv.addView(notifCount_tv);
			int space = 8;
			// Minimum size is in raw pixels, 45 by 45, not converted from dp.
			cv.setMinimumHeight(45);
			cv.setMinimumWidth(45);
			cvparams.setMargins(space, 0, space, 0);
			cvparams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			cv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			cv.setLayoutParams(cvparams);
			notifCount_tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			actionLayout.addView(cv);
			rowLayout = new LinearLayout(ctx);
			if(colorBandLayout != null)
				rowLayout.addView(colorBandLayout);
			rowLayout.addView(layout);   
			// With showProgress on, the badge column is left out and the warning column takes its
			// place.
			if(!showProgress)
				rowLayout.addView(actionLayout);
			if(imageLayout != null)
				rowLayout.addView(imageLayout);
			// A zero count hides the badge with GONE, so it takes no space in the row.
			if(badgeCount.equals("0"))
				actionLayout.setVisibility(View.GONE);
			
		}

		else if(!ShowBadgeInList_SL)
		{
			// Default branch: a 70dp square action column holds a navigation arrow unless
			// ListShowNavigateImg is false or ListAction is true, in which case the column is
			// empty but keeps its size.
			LinearLayout actionLayout = new LinearLayout(ctx);

			LinearLayout.LayoutParams lytparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,.8f);
			layout.setLayoutParams(lytparams);

			int htWdpx = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(70);
			LinearLayout.LayoutParams actionsLparams = new LinearLayout.LayoutParams(htWdpx, htWdpx);
			actionsLparams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			actionLayout.setLayoutParams(actionsLparams);
			actionLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			// Boolean.parseBoolean treats anything but "true" (any case) as false, so a missing or
			// odd value only falls back when the default string applies.
			boolean isNeedNavigateImg = Boolean.parseBoolean(devComposite.getComposite().getCDValue("ListShowNavigateImg", "true"));

			boolean showListAction= Boolean.parseBoolean(devComposite.getComposite().getCDValue("ListAction", "false"));
			if(isNeedNavigateImg && !showListAction){
				ImageView iv = new ImageView(ctx);
				iv.setImageResource(ADDUtil.getResource("navigationnextitem.png"));

				iv.setAdjustViewBounds(true);
				iv.setMaxHeight(htWdpx);
				iv.setMaxWidth(htWdpx);
				iv.setMinimumHeight(htWdpx);
				iv.setMinimumWidth(htWdpx);
				actionLayout.addView(iv);
			}
			rowLayout = new LinearLayout(ctx);
			if(colorBandLayout != null)
				rowLayout.addView(colorBandLayout);
			rowLayout.addView(layout);   
			if(actionLayout != null && !showProgress)
				rowLayout.addView(actionLayout);
			if(imageLayout != null)
				rowLayout.addView(imageLayout);
		}
		else{
			rowLayout = layout;
		}

		return rowLayout;


	}
	/**
	 * Selection variant for an Activity: the template's nodes go into a left column as wide as the
	 * display minus checkBoxWidth, and a check box reflecting isSelected sits in the right column.
	 * Each call stores its new check box in listCheck, replacing the previous one, and adds no
	 * colour band, badge or action column.
	 */
	public LinearLayout GetCustomLayout(Activity ctx, int row, FieldValue[] rowData,boolean isSelected){
	
		LinearLayout layout = new LinearLayout(ctx);

		layout.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams lp = (LayoutParams)layout.getLayoutParams();
		if(lp == null)
		{
			lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.NO_GRAVITY;
		}
		LinearLayout layoutLHS = new LinearLayout(ctx);
		layoutLHS.setOrientation(LinearLayout.VERTICAL);
		LayoutParams lhsParams = (LayoutParams)layoutLHS.getLayoutParams();
		if(lhsParams == null)
		{
			// Display width is in pixels; e.g. a 1080-px display with a 150-px check box column
			// leaves 930 px for the left column.
			lhsParams = new LayoutParams(ctx.getWindowManager().getDefaultDisplay().getWidth() - checkBoxWidth, LayoutParams.WRAP_CONTENT);
			lhsParams.gravity = Gravity.LEFT;
		}
		layoutLHS.setLayoutParams(lhsParams);

		LinearLayout layoutRHS = new LinearLayout(ctx);
		layoutRHS.setOrientation(LinearLayout.VERTICAL);
		LayoutParams rhsParams = (LayoutParams)layoutRHS.getLayoutParams();
		if(rhsParams == null)
		{
			rhsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rhsParams.gravity = Gravity.CENTER;
		}
		layoutRHS.setLayoutParams(rhsParams);
		
		listCheck = new CheckBox(ctx);
		// The check box takes neither clicks nor focus, so touches and focus go to the row; its
		// state comes only from isSelected.
		listCheck.setClickable(false);
		listCheck.setFocusable(false);
		listCheck.setMaxWidth(((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(50)-2);
		listCheck.setChecked(isSelected);
		 
		layoutRHS.addView(listCheck);
		layout.addView(layoutLHS);
		layout.addView(layoutRHS);

		if(styleTemplate != null){
			try {

				
				JSONObject rootNode = styleTemplate.optJSONObject("ND");
				JSONArray nodes = rootNode.optJSONArray("ND");
				if(nodes != null){
					for(int i = 0; i < nodes.length(); i++){
						JSONObject node = nodes.getJSONObject(i);		
						View v = getNodeField(ctx,row, node, rowData);
						if(v!=null)
							layoutLHS.addView(v);
					}
				}
				setAttributes(row,layoutLHS, rootNode, false);

			} catch(Exception e){

			}
		}
		else{
			String rowText = getText(rowData,0);
			ADDStyleField textField = new ADDStyleField(ctx, rowText);
			layoutLHS.addView(textField);
		}

		return layout;
	}
	/**
	 * Turns one template node into a view by its TP: 1 group (recursing into ND), 2 field text, 3
	 * field name, 4 literal text, 5 remote image, 6 bundled image, 7 action icon, 8 colour band
	 * recorded in fields with no view. Types 8 and unknown return null; if any step throws, a
	 * hidden empty View is returned instead.
	 */
	public View getNodeField(Context ctx, int row, JSONObject node, FieldValue[] rowData){
		int type = node.optInt("TP");
		String val = node.optString("VL");
		String CL = node.optString("CL");
		View field = null;
		try{
			
			//For alternate template symbol
			//in some cases we need to evaluate @@ at runtime
			if(val.startsWith("@@")){
				
				// Example: VL "@@Title" gives alias "Title"; its property id is written as decimal
				// text with Locale.US for plain digits, then mapped to the list's field uid.
				String propAlias = val.substring(2);
				
				int propertyId = StoreMgr.getConfPropertyMgr(devComposite.getComposite().GetLayout().getEventId()).GetPropertyID(propAlias);
				
				val =  String.format(Locale.US, "%d",propertyId);
				val = ((ADDList)devComposite).FieldUIdFromPropWithPath(propertyId,val);
			}

			// A null uid from the alias lookup sends the node to the default case, which gives no
			// view.
			if(val == null)
				type = 0;

			int fieldID = -1;
			// Only text fields and remote images get a view id, the property id of their uid, and
			// only when it is positive.
			if(type == 2 || type == 5)
			{
				fieldID = ((ADDList)devComposite).getPropIdFromUId(val);
			}
			
			switch(type){
			case 1:
				ADDStyleGroupField groupField = new ADDStyleGroupField(ctx, node);
				JSONArray nodes = node.optJSONArray("ND");
				if(nodes != null){
					for(int n = 0, len = nodes.length(); n < len; n++){
						View childView = getNodeField(ctx,row, nodes.optJSONObject(n), rowData);

						if(childView != null)
							groupField.addView(childView);
					}
				}
				field = groupField;
				break;

			case 4:
				field = new ADDStyleField(ctx, val);
				break;
			case 3:
				val = getName(val);
				field = new ADDStyleField(ctx, val);

				break;	

			case 2:

				val = getText(rowData,val);

				// A value containing a tag-like <...> is rendered through Html.fromHtml; e.g. "a
				// <b>b</b>" matches while "a < b" does not.
				boolean html = val.matches(".*\\<[^>]+>.*");

				if(html){
					
					field = new ADDStyleField(ctx, val, html);
				}
				else
					field = new ADDStyleField(ctx, val);
				
				if(field != null)
				{
					
					if(fieldID > 0)
						field.setId(fieldID);
				}
				break;

			case 5:

				// WX is read as a string and parsed, so a node without WX makes parseInt throw and
				// becomes the hidden placeholder.
				String minWidthPx = node.optString("WX");

				int minWidthDp = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getDpiFromPxl(Integer.parseInt(minWidthPx));

				field = new ImageView(ctx);
				val = getText(rowData,val);
				
				
				if(field != null)
				{
					
					if(fieldID > 0)
						field.setId(fieldID);
				}
				((ImageView)field).setAdjustViewBounds(true);
				// setAttributes stores the untyped size tag; the row index below goes in a
				// separate keyed tag slot, so the two do not overwrite each other.
				setAttributes(row,field, node, false);
				((ImageView)field).setMinimumWidth(minWidthDp);

				//set the image view row index 
				field.setTag(ADDConstants.CustomR.id.listImageTagKey(), Integer.valueOf(row));

				// Hidden until the image has loaded
				((ImageView)field).setVisibility(View.GONE);
				// With an empty value no request is made and the view stays hidden; loadImage
				// makes it visible once bytes arrive for the same row.
				if(val !=null && !val.isEmpty()){
					// The cookie carries the row number as text and the view itself; loadImage
					// compares that row with the view's row tag and drops results whose tag no
					// longer matches.
					Cookie cookie = new Cookie("GET_IMAGE",Integer.toString(row), field, devComposite.getComposite().GetLayout().getEventId());
					cookie.addExtra("URL", val);
					ImageMgr.getImage(cookie, val, this);    	  
				}

				break;

			case 6:
				// Bundled image resource named by the value
				Bitmap bmp = BitmapFactory.decodeResource(ctx.getResources(),ADDUtil.getResource(val));
				ImageView bundledImage = new ImageView(ctx);
				bundledImage.setImageBitmap(bmp);
				field = bundledImage;
				break;

			case 7:	
				field = getActionView(ctx,row, node, rowData);
				break;

			// Value "1" uses the fixed band colour. Value "2" builds an opaque colour from CL as
			// "FF" plus its hex digits, but only when the event's global colour code is non-zero
			// and CL is non-empty; e.g. CL "3366CC" gives 0xFF3366CC, a negative int. Other values
			// leave 0.
			case 8:
				CL = getText(rowData,CL);
				val = getText(rowData,val);
				int color = 0;
				if(val.equals("1"))
				{
					color = ADDConstants.COLOR.LIST_COLOR_BAND;
				}
				else if(val.equals("2"))
				{
					if(StoreMgr.getGlobalConfig(devComposite.getComposite().GetLayout().getEventId()).GetColorcode() != 0 && CL.length() > 0){
					String argb = "FF" +  CL; 
					color = (int) Long.parseLong(argb, 16);
					}
				}
				colorBandColor = color;
				colorBandNode = node;
				field = null;
				break;
			default:
				field = null;
				break;

			}
			// Image views get their attributes above; action views use none
			if((type != 5) && (type != 7))
				setAttributes(row,field, node, false);

		} catch(Exception e){
			// cannot create the view yet. Return a junk view which is 
			// invisible;
			field = new View(ctx);
			// GONE means the placeholder can be added to a layout yet take no space.
			field.setVisibility(View.GONE);
		}

		return field;
	}
	
	
	/**
	 * Returns an icon for the row's default action, or for the list's first visible action shown
	 * INVISIBLE so it holds its place; with neither it returns a GONE empty view. The icon is 40dp
	 * square with a circle background, tagged "ListAction" and given the action's Id as view id
	 * for the composite's shared click handler.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	View getActionView(Context ctx, int row,JSONObject action, FieldValue[] rowData){
		
		View field = new View(ctx);
		field.setVisibility(View.GONE);

		boolean hideAction = false;
	
		DAOAction listDefaultAction = null;
		if(rowData!= null)
		{
			listDefaultAction = ((ADDList)devComposite).getDefaultListAction(rowData);
		}
		
		if(listDefaultAction == null)
		{
			listDefaultAction = ((ADDList)devComposite).getListFirstVisibleAction();
			hideAction =true;
		}
			
			
		if(listDefaultAction != null)
			{
			String imageName = listDefaultAction.IconTop;
			int padding = getPadding();
			
			ImageView ivAction = new ImageView(ctx);
			int dim = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(40);
			LayoutParams lp = new LayoutParams(dim, dim);
			
			lp.gravity = Gravity.NO_GRAVITY;
			lp.setMargins(padding,padding, 0, 0);
			ivAction.setLayoutParams(lp);
			
			// The cast means ctx must be an Activity here.
			Drawable bgDrawable = ADDUtil.getCircle((Activity)ctx, ADDUtil.borderColorForActionIcon(imageName), ADDConstants.COLOR.ACTION_FILL_COLOR, 40,2);

			
			// setBackground exists only from API 16 (JELLY_BEAN); older devices use
			// setBackgroundDrawable.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				ivAction.setBackground(bgDrawable);
			}
			else {
				ivAction.setBackgroundDrawable(bgDrawable);
			    }
			    
			ivAction.setPadding(padding, padding, padding, padding);
			
			// Relative paths and http(s) URLs are downloaded; any other name is a bundled
			// resource. The string tag set below makes loadImage set the bitmap but skip the int[]
			// resizing.
			if(imageName != null && (imageName.startsWith("./") || imageName.startsWith("../") || imageName.startsWith("http://") || imageName.startsWith("https://"))){
				Cookie cookie = new Cookie("GET_IMAGE",Integer.toString(row), ivAction, devComposite.getComposite().GetLayout().getEventId());
				cookie.addExtra("URL", imageName);
				ImageMgr.getImage(cookie, imageName, this);
			}
			else {
					ivAction.setImageResource(ADDUtil.getResource(imageName));
			     }

			ivAction.setTag("ListAction");
			ivAction.setId(listDefaultAction.Id);
			ivAction.setOnClickListener(devComposite.getActionClickHandler());
			field = ivAction;
			field.setVisibility(View.VISIBLE);
			if(hideAction)
			{
				field.setVisibility(View.INVISIBLE);
			}
		}
		return field;
	}
	
	/**
	 * One tenth of 40dp in pixels, rounded; e.g. 105 px gives 10.5, which rounds to 11.
	 */
	int getPadding()
	{
		return (int)Math.round(((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(40)/10.0);
	}
	
	/**
	 * Always returns the warning image; only a status equal to "-1" (ignoring case) makes it
	 * visible, and null or any other status keeps it GONE.
	 */
	public View getViewForDownloadProgress(String status,Context ctx){
		
		ImageView view;
		view = new ImageView(ctx);
		view.setImageResource(ADDUtil.getResource("ic_action_warning.png"));
		if(status!=null && status.equalsIgnoreCase("-1"))	
		{
			view.setVisibility(View.VISIBLE);
		}
		else
		{
			view.setVisibility(View.GONE);
		}
		return view;
	}
	/**
	 * Linear search of fields by id returning the first match's Name; null fields, no fields or no
	 * match give empty text. id must be non-null.
	 */
	private String getName(String id) {
		if(fields == null)
			return "";
		int len = fields.length;
		if(len == 0)
			return "";

		for (int i = 0; i < len; i++)
			if(id.equals(fields[i].Id))
				return fields[i].Name;
		return "";
	}
	/**
	 * index must be non-negative; a null array or an index past the end gives empty text.
	 */
	private static String getText(FieldValue[] rowData, int index){

		return rowData != null && index < rowData.length ? rowData[index].Value : "";
	}
	/**
	 * Returns the first value whose Id equals id, formatted through FormatValue; empty text when
	 * rowData is null, empty or has no match. id must be non-null.
	 */
	public String getText(FieldValue[] rowData, String id){
		if(rowData == null)
			return "";
		int len = rowData.length;
		if(len == 0)
			return "";

		for (int i = 0; i < len; i++)
			if(id.equals(rowData[i].Id))
				return FormatValue(rowData[i].Id, rowData[i].Value);

		return "";
	}

	/**
	 * Formats by the field definition with the same id: types 14, 13 and 7 go through
	 * ADDComposite's date-time conversion and type 5 maps an enum value to its display text. Any
	 * other type, or no definition, returns the value unchanged.
	 */
	private String FormatValue(String id, String value) {
		if(fields == null)
			return value;
		int len = fields.length;
		if(len == 0)
			return value;

		FieldInfo fieldInfo = null;

		for (int i = 0; i < len; i++)
			if(id.equals(fields[i].Id)){
				fieldInfo = fields[i];
				break;
			}
		if(fieldInfo == null)
			return value;

		if(fieldInfo.Type == 14 ||
				fieldInfo.Type == 13 ||
				fieldInfo.Type == 7)
		{
			// The composite's useCtxTZ setting picks ConvertToUTC over DateTimeToString.
			if(devComposite.getComposite().getCDValue("useCtxTZ").equals("true"))
			{
				value = ADDComposite.ConvertToUTC(value, fieldInfo.Type, false,devComposite.getComposite().GetLayout().getEventId());
			}
			else
			{	
				value = ADDComposite.DateTimeToString(value, fieldInfo.Type, false,devComposite.getComposite().GetLayout().getEventId());
			}
		}
		else if(fieldInfo.Type == 5){
			value = fieldInfo.getDisplayStringForEnum(value);
		}

		return value;
	}


	/**
	 * Applies a node's style keys to an existing view in the JSON object's key order. Colour, text
	 * size (FS gives 6 more than its value in sp, so FS 12 gives 18sp), padding, width, line
	 * limits and gravity are set directly; BL, IT, DF 1 and HTML only raise flags applied after
	 * the loop. AT holds child nodes applied recursively, each only when its EX evaluates to 1 for
	 * this row or when it has no EX. recycle set ignores the view's current typeface style.
	 */
	public void setAttributes(int row, View field,JSONObject node, boolean recycle){

		if(1 == row%2)
		{
		}
		boolean altFGSet = false;
		Enumeration keys = node.keys();
		//default dimensions
		int [] sizeTagDefault = new int[2];
		// 60dp square fallback, used when neither WX nor HX is given for an image.
		sizeTagDefault[0] = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(60);
		sizeTagDefault[1] = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(60);

		
		int [] sizeTag = new int[2];
		// Every text view starts at two lines; a later HLMx key raises or lowers this.
		if(field instanceof TextView)
			((TextView)field).setMaxLines(2);

		boolean bold = false, italic = false, displayAsHtml = false;
		while(keys.hasMoreElements()){
			String key = keys.nextElement().toString();
			if(key.equals("OR")){
				if(field instanceof ADDStyleGroupField){
					String orientn = node.optString(key);
					if(orientn.equals("H"))
						((ADDStyleGroupField)field).setOrientation(LinearLayout.HORIZONTAL);
					else
						((ADDStyleGroupField)field).setOrientation(LinearLayout.VERTICAL);

				}
				
				if(field instanceof LinearLayout){
					String orientn = node.optString(key);
					if(orientn.equals("H"))
						((LinearLayout)field).setOrientation(LinearLayout.HORIZONTAL);
					else
						((LinearLayout)field).setOrientation(LinearLayout.VERTICAL);

				}

			}else if(key.equals("FG")){
				// FG goes through ADDStyleField.setColor, so other views ignore it.
				if(!altFGSet && field instanceof ADDStyleField)	
					((ADDStyleField)field).setColor(node.optInt(key));
	
		     }
			else if(key.equals("AT")){
				try{
							JSONArray childNodes = node.optJSONArray(key);
							// Children use the same row, so their keys overwrite earlier ones; a
							// failing expression or malformed entry silently stops the rest of the
							// AT list.
							for(int i = 0; i < childNodes.length(); i++){
								JSONObject childNode = childNodes.getJSONObject(i);
								
								if(childNode.has("EX")){
									int exprvalue =((ADDList)devComposite).GetExpressionValue(childNode.optString("EX"),row);
									if( exprvalue == 1){
										setAttributes(row,field, childNode, false);
									}
								} else{
									setAttributes(row,field,childNode, false);
								}
						}
					} catch(Exception e){
		}

			} else if(key.equals("BL"))
				bold = true;
			else if(key.equals("IT")){
				// IT also appends a trailing space to the text; the cast requires the field to be
				// a TextView.
				italic = true;
				((TextView)field).setText(((TextView)field).getText() + " ");
			}
			else if(key.equals("UL")){

			}
			else {
				// DF picks four colours, one per entry in states: on the layout id compared here,
				// white, or the dashboard text colour when global setting "2321" is 1, or 2 with
				// an admin-uploaded splash; elsewhere black. Then 2 gives 13sp (dark grey off that
				// layout), 3 gives 16sp, 1 gives 16sp bold with HTML rendering; other values
				// change nothing.
				if(key.equals("DF")){
					if(field instanceof ADDStyleField){
						int []colors;
						int _isDashboarLayoutHasBackgroundImage=0;
						ADDStyleField sf = (ADDStyleField)field;
						int dashboardListTextColorWithBgImage = StoreMgr.getConferenceMgr(devComposite.getComposite().GetLayout().getEventId()).GetDashboardListTextColor();
						
						if(devComposite.getComposite().GetLayout().getId()== 12002367){
							try{
							// A non-numeric setting is printed and left at 0, which selects white.
							_isDashboarLayoutHasBackgroundImage = Integer.parseInt(StoreMgr.getGlobalConfig(devComposite.getComposite().GetLayout().getEventId()).GetValue("2321"));
						}catch(NumberFormatException e)
						{
							e.printStackTrace();
						}
							if(_isDashboarLayoutHasBackgroundImage == 1 
									|| (_isDashboarLayoutHasBackgroundImage == 2    && devComposite.getComposite().GetLayout().hasAdminUploadedSplash()))
								colors = new int[] { dashboardListTextColorWithBgImage, dashboardListTextColorWithBgImage, dashboardListTextColorWithBgImage, dashboardListTextColorWithBgImage};
							else
								colors = new int[] { Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE};
						}else
						colors = new int[] { Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK};
						int ds = node.optInt(key);
						switch(ds){
						case 2: 

							if(devComposite.getComposite().GetLayout().getId()== 12002367)
							{
							}else{
								colors = new int[] { Color.DKGRAY, Color.DKGRAY, Color.DKGRAY, Color.DKGRAY};
							}
							sf.setTextColor(new ColorStateList(states, colors));
							sf.setTextSize(13.0F);
							break;
						case 3: sf.setTextColor(new ColorStateList(states, colors)); 
						sf.setTextSize(16.0F);
						break;
						case 1: sf.setTextColor(new ColorStateList(states, colors));
						sf.setTextSize(16.0F);
						bold = true; displayAsHtml = true; break;
						}
					}			
				}
				else if (key.equals("FS")){
					
					((ADDStyleField)field).setTextSize((6 + node.optInt(key)));
					
				}
				else if(key.equals("PD")){
					// PD is either an array whose first object gives LEFT, TOP, RIGHT and BOTTOM
					// in dp, missing sides staying 0, or one number for all four sides. E.g.
					// [{"LEFT":8}] gives 8dp on the left only; a parse failure keeps the sides
					// read so far.
					int []padding = new int[4];
					try{
						JSONArray paddingNodes = node.optJSONArray(key);
						if (paddingNodes != null) {

							JSONObject paddingNode = paddingNodes.getJSONObject(0);
							Enumeration paddingKeys = paddingNode.keys();

							while (paddingKeys.hasMoreElements()) {
								String tempKey = paddingKeys.nextElement().toString();
								if (tempKey.equals("LEFT")) {
									padding[0] = paddingNode.optInt(tempKey);
								} 
								else if (tempKey.equals("TOP")) {
									padding[1] = paddingNode.optInt(tempKey);
								} 
								else if (tempKey.equals("RIGHT")) {
									padding[2] = paddingNode.optInt(tempKey);
								} 
								else if (tempKey.equals("BOTTOM")) {
									padding[3] = paddingNode.optInt(tempKey);
								}
							}
						}
						else{
							int p = node.optInt(key);
							padding[0] = padding[1] = padding[2] = padding[3] = p;
						}

					} catch(Exception e){}

					field.setPadding(((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(padding[0]), 
							((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(padding[1]), 
							((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(padding[2]), 
							((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(padding[3]));
				}
				else if(field instanceof LinearLayout && key.equals("WX")){
					// For layouts, WX is a minimum width and also a tag GetCustomLayout reads to
					// size the colour band; layouts stop here and never reach the TextView WX
					// branch.
					LinearLayout layoutField = (LinearLayout)field;
					int wx = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(node.optInt(key));
					layoutField.setMinimumWidth(wx);
					layoutField.setTag(ADDConstants.CustomR.id.colorBandWx(), wx);
				}
				else if(field instanceof ImageView && key.equals("WX")){
					// Image WX and HX are only recorded here; after the loop they become the size
					// tag that loadImage reads.
					sizeTag[0] = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(node.optInt(key));
				}
				else if(field instanceof ImageView && key.equals("HX")){
					sizeTag[1] = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(node.optInt(key));
					
				}
				else if(key.equals("WX")){
					if(field instanceof TextView)
						((TextView)field).setWidth(((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(node.optInt(key)));
				} else if(key.equals("HLMx")){
					if(field instanceof TextView)
						((TextView)field).setMaxLines(node.optInt(key));
				}
				else if(key.equals("HLMn")){
					if(field instanceof TextView)
						((TextView)field).setMinLines(node.optInt(key));
				} 
				else if(key.equals("VA")){
					// VA and HA OR their bits into the view's LinearLayout params, or into new
					// WRAP_CONTENT ones; any params already on the view must be
					// LinearLayout.LayoutParams for the cast.
					LayoutParams lp = (LayoutParams)field.getLayoutParams();
					if(lp == null)
				    {	
						lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						lp.gravity = Gravity.NO_GRAVITY;
					}

					if(node.optString(key).equals(Constants.Alignment.TOP)){
						lp.gravity |= Gravity.TOP;
					}
					else if(node.optString(key).equals(Constants.Alignment.CENTER)){
						lp.gravity |= Gravity.CENTER_VERTICAL;
					}
					else if(node.optString(key).equals(Constants.Alignment.BOTTOM)){
						lp.gravity |= Gravity.BOTTOM;
					}
					field.setLayoutParams(lp);
				}else if(key.equals("HA")){
					LayoutParams lp = (LayoutParams)field.getLayoutParams();
					if(lp == null) 
					{
						lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						lp.gravity = Gravity.NO_GRAVITY;
					}

					if(node.optString(key).equals(Constants.Alignment.LEFT)){
						lp.gravity |= Gravity.LEFT;
					}
					else if(node.optString(key).equals(Constants.Alignment.CENTER)){
						lp.gravity |= Gravity.CENTER_HORIZONTAL;
					}
					else if(node.optString(key).equals(Constants.Alignment.RIGHT)){
						lp.gravity |= Gravity.RIGHT;
					}
					field.setLayoutParams(lp);

				} 
				else if(key.equals("HTML")) {
					// "1" turns HTML rendering on and any other value turns it off, so a later
					// HTML key can cancel the flag set by DF 1.
					if(node.optString(key).equals("1"))
						displayAsHtml = true;	
					else
						displayAsHtml = false;	
				}
			}
		}

		int typeFaceStyle = 0;
		if(field instanceof TextView )
		{
			// Starting from the current style lets bold or italic from an earlier call carry over;
			// a final style of 0 resets to a normal default typeface.
			if ((!(((TextView) field).getTypeface() == null))&& (!recycle))
				typeFaceStyle = ((TextView) field).getTypeface().getStyle();
		}


		if(italic)
			typeFaceStyle |= Typeface.ITALIC;

		if(bold)
			typeFaceStyle |= Typeface.BOLD;

		if(typeFaceStyle > 0)
			((TextView) field).setTypeface(((TextView) field).getTypeface(), typeFaceStyle);
		else if( field instanceof TextView)
			((TextView)field).setTypeface(null, Typeface.NORMAL);

		// getText().toString() drops any spans already on the text, so the plain characters are
		// parsed as HTML.
		if(displayAsHtml && field instanceof TextView){
			String text = ((TextView)field).getText().toString();
			((TextView)field).setText(Html.fromHtml(text));
		}
		
		// Images keep the WX/HX tag when either side was given; a side left 0 is derived from the
		// bitmap's aspect ratio in loadImage.
		if(field instanceof ImageView){
			if( sizeTag[0]>0 || sizeTag[1]>0){
				field.setTag(sizeTag);
			}else{
			field.setTag(sizeTagDefault);				
				
			}
			// Existing padding is kept only if all four sides are positive; otherwise it becomes
			// 5dp left and right and 0 top and bottom, replacing any partial PD.
			if(field.getPaddingLeft() > 0 && field.getPaddingTop() > 0 && field.getPaddingRight() > 0&&field.getPaddingBottom()>0){
				//do nothing
			}
			else{
				int padding = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(5);

				field.setPadding(padding, 0, padding, 0);
			}
			
		}

	}

	/**
	 * Inner TextView so its colour setup can use the row's shared states array.
	 */
	class ADDStyleField extends TextView {

		public ADDStyleField(Context context, String val){
			super(context);

			this.setText(val);

		}
		/**
		 * Renders val through Html.fromHtml; getNodeField picks this constructor when the value
		 * looks like markup.
		 */
		public ADDStyleField(Context context, String val, boolean html){
			super(context);
			this.setText(Html.fromHtml(val));
		}
		public void setColor(int color){
			// Selected, focused and pressed use the given colour, while the fallback entry is
			// black, so the colour shows only in those states.
			this.setTextColor( new ColorStateList(states, new int[] {color, color, color, Color.BLACK}));
		}

	}

	/**
	 * LinearLayout used for TP 1 nodes; keeps its node, and setAttributes sets its orientation
	 * from OR.
	 */
	class ADDStyleGroupField extends LinearLayout{

		int bg = 0;
		JSONObject groupNode;

		public ADDStyleGroupField(Context context, JSONObject node){
			super(context);
			groupNode = node;
		} 
		@Override
		public void setBackgroundColor(int col){
			super.setBackgroundColor(col);
		}

		/**
		 * Converts dp to pixels and writes into the current params, so the view must already have
		 * layout params.
		 */
		protected void setExtent(int width, int height){
			getLayoutParams().height = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(height);
			getLayoutParams().width = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(width);
		}
		public void add(View view){
			addView(view);
		}

	}

	/**
	 * Empties both vectors; views already built for the row are not touched.
	 */
	public void delete(){
		items.removeAllElements();
		evaluatedExps.removeAllElements();
	}

	/**
	 * Removes from both vectors at the same index, keeping them aligned. evaluatedExps may hold
	 * fewer entries than items, and then only the row is removed.
	 */
	public void delete(int index){
		// removeElementAt throws for an index outside items.
		items.removeElementAt(index);
		if(index < evaluatedExps.size())
			evaluatedExps.removeElementAt(index);
	}

	/**
	 * Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside 0 to size - 1.
	 */
	public Object get(int index){
		return items.elementAt(index);
	}

	/**
	 * ImageMgr calls this with the cookie given to getImage; every image result goes through
	 * loadImage.
	 */
	@Override
	public void Notify(ExecutionContext ctx, Response resp ){
		Cookie cookie = ctx.getCookie(); 
		loadImage(cookie, resp);
	}

	/**
	 * Reads the target view and URL from the cookie. Non-empty bytes mark the URL as 1 in the
	 * list's image map; empty bytes or an error mark it 0. The bitmap is applied only when the
	 * view's row tag matches the cookie's row or the view has no row tag, and views with an int[]
	 * size tag are then resized.
	 */
	private void loadImage(Cookie cookie, Response resp)
	{
		ImageView imgView = (ImageView)cookie.getContext2();
		String url = (String) cookie.getExtra("URL");
		ErrorObject err = resp.getError();
		if (err.getErrorCode() == 0 && resp != null)
		{
			byte[] imgData = (byte[]) resp.getRetObject();
			if (imgData != null && imgData.length != 0)
			{
				//update the image map
				((ADDList)devComposite).updateImageMap(url, 1);
				// An action icon has no row tag, so it takes the empty-tag branch: it gets its
				// bitmap but keeps the visibility getActionView gave it.
				Object tag = imgView.getTag(ADDConstants.CustomR.id.listImageTagKey());
				if(tag != null && tag.toString().equalsIgnoreCase(cookie.getContext1()))
				{
					// The view still belongs to this row, so show it now that the image is here
					imgView.setVisibility(View.VISIBLE);

				}
				else if (tag == null || tag.toString().isEmpty())
				{
					// set the image for viewholder
				}
				else
				{
					return; // different list image has data now
				}


				Bitmap bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);

				imgView.setImageBitmap(bitmap);	
				// The untyped tag read next holds the int[] size set by setAttributes: the WX/HX
				// pixels, or 60dp by 60dp when neither was given. A list action icon is tagged
				// "ListAction" instead and keeps its 40dp square.
				imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				if(!(imgView.getTag() instanceof int[]))
					return;
				//set the dimensions here
				int [] newSize = getImageViewDimension((int[])imgView.getTag(), bitmap);
				ViewGroup.LayoutParams lp= imgView.getLayoutParams();
				if(lp == null)
					lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

				lp.width = newSize[0];
				lp.height = newSize[1];

				imgView.setLayoutParams(lp);
				imgView.invalidate();

			}
			else{
				//update the image map
				((ADDList)devComposite).updateImageMap(url, 0);
			}
		}
		else{
			//update the image map
			((ADDList)devComposite).updateImageMap(url, 0);
		}
	}

	/**
	 * Fills in a missing side from the bitmap's aspect ratio. A height of 0 or less gives height =
	 * width × h/w; otherwise a width of 0 or less gives width = height × w/h. E.g. tag {120, 0}
	 * and a bitmap converting to 200×100 give ratio 0.5 and {120, 60}. Both sides set, as with the
	 * 60dp default, come back unchanged; the casts truncate toward zero.
	 */
	private int[] getImageViewDimension(int[] dimension, Bitmap bitmap){
		//Set the available dimension

		int width = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(bitmap.getWidth());
		int height = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(bitmap.getHeight());
		float ratio = (float)height/(float)width;

		int newWidth = dimension[0];
		int newHeight = dimension[1];

		if(newHeight <= 0){
			newHeight = (int) (newWidth*ratio);
		}
		else if(newWidth <= 0){

			newWidth = (int) (newHeight*((float)width/(float)height));
		}
		return new int[]{newWidth, newHeight};
	}
	/**
	 * Scales the bitmap to exactly the width and height in dimension, with filtering; if scaling
	 * throws, e.g. for a side of 0, the input bitmap is returned as is.
	 */
	private Bitmap ResizeBitmap(int[] dimension, Bitmap bitmap){

		try{


			int width = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(bitmap.getWidth());
			int height = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(bitmap.getHeight());

			int newWidth = dimension[0];
			int newHeight = dimension[1];

			bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
		}
		catch(Exception e){

		}
		return bitmap;
	}
}
