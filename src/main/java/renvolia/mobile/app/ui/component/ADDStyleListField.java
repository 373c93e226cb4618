/*
 * Turns rows of field values into Android row views by walking a JSON style template, and loads
 * row images asynchronously. Rows are appended with addRowData. For each row, a GetCustomLayout
 * overload first evaluates the template's "EX" expressions into evaluatedExps. getNodeField then
 * builds one view per node, recursing into groups, and setAttributes styles each view, consulting
 * those expression results for conditional "AT" attributes. A type-8 node leaves its color in the
 * shared colorBandColor and colorBandNode fields, which the single-select overload resets before
 * the walk and reads after it. Image nodes pass this object to ImageMgr, whose Notify callback
 * sizes the view from the int[] tag setAttributes left on it and records the outcome in imageMap.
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
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOADTGroupProperty;
import renvolia.mobile.framework.serialization.DAOAction;
import renvolia.mobile.framework.serialization.DAOCompositeAction;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.me.JSONArray;
import org.json.me.JSONObject;

public class ADDStyleListField implements INotify{

	private FieldInfo[] fields;
	private LinearLayout customLayout;
	private Context ctx;
	/**
	 * Four state sets in the order selected, focused, pressed, plain. Every color array paired
	 * with them must have four entries in this same order, the last being the color for the plain
	 * state.
	 */
	private int [][] states;
	boolean useAlternateColors = false;
	private CheckBox listCheck;
	/**
	 * Pixel width of 50dp, set in the constructor. The multi-select layout subtracts it from the
	 * display width to leave room for the checkbox column.
	 */
	private int checkBoxWidth = 0;
	private boolean ShowBadgeInList_SL = false;
	private boolean showProgress  = false;
	/**
	 * Status per image URL. -1 means a request was made and not yet answered (stored by
	 * checkImageMap). 1 follows a non-empty response, and 0 follows an error or empty response.
	 * Only 0 stops getNodeField from requesting that URL again.
	 */
	ConcurrentHashMap<String, Integer> imageMap = new ConcurrentHashMap<String, Integer>();
	/**
	 * 0x1000001 means no color band. Any smaller value stored by a type-8 node, including 0 and
	 * opaque ARGB colors (which are negative as ints), makes the row show a band.
	 */
	int colorBandColor = 0x1000001;
	JSONObject colorBandNode = null;

	JSONObject styleTemplate;
	/**
	 * Row objects in insertion order. get and delete(int) index into this vector.
	 */
	private Vector items;
	/**
	 * One Hashtable of expression id to value per EvaluateExpressions call, appended in call
	 * order. GetExpressionValue reads it at the row index, so conditional attributes use the table
	 * at that position.
	 */
	private Vector evaluatedExps;
	Bitmap userImage;
	ADDComposite devComposite ;
	
	public ADDStyleListField(Context ctx, long style, JSONObject styleTemplate, boolean useAlternateColors, ADDComposite devComposite) {

		this.ctx = ctx;
		this.styleTemplate = styleTemplate;
		this.useAlternateColors = useAlternateColors;	
		
        // devComposite must be non-null here: its flags are read before it is stored in the field
        // below.
        ShowBadgeInList_SL = devComposite.getCDBoolValue("ShowBadgeInList", false);
        showProgress = devComposite.getCDBoolValue("ShowProgress", false);
		
		states = new int[][]{
				new int[] {android.R.attr.state_selected},
				new int[] {android.R.attr.state_focused},
				new int[] {android.R.attr.state_pressed},
				new int[] {}
			};
		
		userImage = BitmapFactory.decodeResource(ctx.getResources(), ADDUtil.getResource("user1.jpg"));
		items = new Vector();
		evaluatedExps = new Vector();
        this.devComposite = devComposite;
        checkBoxWidth  = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(50);
        // initCustomLayout reads styleTemplate, so it must run after that field is assigned.
        initCustomLayout(ctx);
	}
	
	/**
	 * Builds customLayout, which within this class is read only by GetCustomLayoutHeight. The row
	 * views themselves are new layouts built by the GetCustomLayout overloads.
	 */
	public void initCustomLayout(Context ctx){
		customLayout = new LinearLayout(ctx);
		customLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		
		if (styleTemplate != null)
		{
			JSONObject rootNode = styleTemplate.optJSONObject("ND");
			// calculateNodeHeight returns dp, converted here to px. 4dp is added on top only when
			// the template gives a positive height; otherwise the layout keeps WRAP_CONTENT.
			int height = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(calculateNodeHeight(rootNode));
			if (height > 0){
				lp.height = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(4) + height;	
			}
		}
		
		customLayout.setLayoutParams(lp);
	}
	
	/**
	 * returns the custom layout height.
	 * 
	 */
	public int GetCustomLayoutHeight(){
		// Either the pixel height computed in initCustomLayout, or WRAP_CONTENT (-2) when there is
		// no template or its computed height is not positive.
		return customLayout.getLayoutParams().height;
	}
	
	/**
	 * Sets the fields.
	 * 
	 * @param fields
	 */
	public void setFields(FieldInfo[] fields)
	{
		this.fields = fields;
	}
	
	/**
	 * Adds the given rows of data to the list.
	 * 
	 * @param rowData
	 */
	public void addRowData(Vector rowData) {
		// Elements are copied one by one, so the caller's Vector object is not kept. An empty
		// vector adds nothing.
		Enumeration enumObj = rowData.elements();
		
		while(enumObj.hasMoreElements()){ 
			items.addElement(enumObj.nextElement());
		}
	}		
	
	public Vector getRowData() {
		return items;
	}
	
	/**
	 * Returns the number of rows in the list.
	 * 
	 * @return
	 */
	public int getSize() {
		return items.size();
	}	
	
	/**
	 * Grows by one each time EvaluateExpressions completes, so it can differ from getSize.
	 */
	public int getEvaluatedExpsSize() {
		return evaluatedExps.size();
	}	

	/**
	 * Evaluates every "EX" entry of the root node against one row and appends the resulting
	 * id-to-value table to evaluatedExps. A table is appended even when it is empty, so each call
	 * adds exactly one entry; rowIndex itself is not used. An entry whose parsing or storing
	 * throws is skipped, leaving its id absent, which GetExpressionValue reads as 0.
	 */
	private void EvaluateExpressions(int rowIndex, JSONObject rootNode, FieldValue[] rowData)
	{
		Hashtable rowExpValues = new Hashtable();
		
		JSONArray nodes = rootNode.optJSONArray("EX");
		if(nodes != null && nodes.length() > 0)
		{
			for(int i=0; i < nodes.length(); i++)
			{
				try
				{
					JSONObject child = nodes.getJSONObject(i);
					// ID names the result, OP selects the operator, LO is the id of a row field,
					// and RO is a literal compared with that field's value.
					Expression exp = new Expression(child.optString("ID"), "0", child.optInt("OP"), child.optString("LO"), child.optString("RO"));
					Evaluate(exp, rowData);
					rowExpValues.put(exp._id, exp._value);
				}
				catch(Exception e)
				{
				}
			}
		}
		evaluatedExps.addElement(rowExpValues);
	}
	
	/**
	 * Sets the value to "1" when the first row field whose Id equals the left operand satisfies
	 * the operator against the right operand. An unknown operator sets "0". Every other outcome
	 * leaves the value as the Expression was built. Example: LO "F1", OP 3, RO "5" with F1 = "7"
	 * gives 7 > 5, so "1".
	 */
	private void Evaluate(Expression expression, FieldValue[] rowData)
	{
		try
		{
			String fieldData = null;
			for(FieldValue data : rowData)
			{
				if(data.Id.equals(expression._leftOperand))
				{
					fieldData = data.Value;
					break;
				}
			}	
			
			// No matching field, or no right operand, leaves the value untouched.
			if(fieldData == null || expression._rightOperand == null)
				return;
			
			switch(expression._operator)
			{
				case 1: // =
				{
					if(fieldData.equals(expression._rightOperand))
						expression.SetValue("1");
					
					break;
				}
				case 2: // <> 
				{
					if(!fieldData.equals(expression._rightOperand))
						expression.SetValue("1");
					
					break;
				}
				// Operators 3 to 6 compare as ints. A non-numeric side such as "abc" throws
				// NumberFormatException, which the catch below absorbs, leaving the value
				// untouched.
				case 3: // > 
				{
					if(Integer.parseInt(fieldData) > Integer.parseInt(expression._rightOperand))
						expression.SetValue("1");

					break;
				}
				case 4: // <
				{
					if(Integer.parseInt(fieldData) < Integer.parseInt(expression._rightOperand))
						expression.SetValue("1");

				break;
				}
				case 5: // >=
				{
					if(Integer.parseInt(fieldData) >= Integer.parseInt(expression._rightOperand))
						expression.SetValue("1");

				break;
				}
				case 6: // <= 
				{
					if(Integer.parseInt(fieldData) <= Integer.parseInt(expression._rightOperand))
						expression.SetValue("1");

					break;
				}
				default:
				{
					expression.SetValue("0");
					
					break;
				}
			}
		}
		catch(Exception ex)
		{
		}
	}
	
	/**
	 * Returns the stored value for expId in this row's table, parsed as an int. It returns 0 when
	 * rowIndex is past the end of evaluatedExps (the exception is caught), when the id is absent,
	 * or when the value does not parse.
	 */
	private int GetExpressionValue(String expId, int rowIndex)
	{
		int value = 0;
		
		try
		{
			Hashtable rowExpValues = (Hashtable)evaluatedExps.elementAt(rowIndex);
			if(rowExpValues.containsKey(expId))
			{
				value = Integer.parseInt(rowExpValues.get(expId).toString()); 
			}
		}
		catch(Exception ex)
		{
		}
		return value;
	
	}
	
	/**
	 * Height of a group node in dp, taken from its "ND" children. Vertical groups add the child
	 * heights; any other orientation takes the tallest child. Example: children of 14 and 20 give
	 * 34 when vertical and 20 when horizontal. A group without ND gives 0.
	 */
	private int calculateGroupHeight(JSONObject node) {
		int h;
		h = 0;
		boolean vertical = node.optString2("OR", "V").equals("V");
		JSONArray nodes = node.optJSONArray("ND");
		if (nodes != null) {
			int len = nodes.length();
			for (int n = 0; n < len; n++) {
				int nodeHeight = calculateNodeHeight(nodes.optJSONObject(n));
				if (vertical) {
					h += nodeHeight;
				}
				else {
					if (nodeHeight > h) {
						h = nodeHeight;
					}
				}
			}
		}
		return h;
	}
	
	/**
	 * Height of one template node in dp. HX acts as a floor: the larger of HX and the
	 * content height is used.
	 */
	private int calculateNodeHeight(JSONObject node) {
	
		int h = 0;
		int hx = 0;
		if (node.has("HX")) {
			hx = node.optInt("HX");
		}
		
		// Text nodes (types 2 to 4) start at 14 only for DF 2 or 3. FS replaces that with its own
		// value, falling back to 14 when FS is not an int. Types 5 and 6 use HX, and unlisted
		// types start at 0.
		int type = node.optInt("TP");
		switch (type) {
			case 1: // group
				h = calculateGroupHeight(node);
				break;
			case 2: // property
			case 3: // meta
			case 4: // event list
				if (node.has("DF")) {
					int ds = node.optInt("DF");
					switch (ds) {
						case 2:
						case 3:
							h = 14;
							break;
					}
				}
				if (node.has("FS")) {
					h = 14;
					try {
						h = node.getInt("FS");
					}
					catch (Exception e) {
					}
				}	
				break;
			case 5: // image
			case 6: // resource
				if (node.has("HX")) {
					h = node.optInt("HX");
				}
				break;
		}

		// Padding counts once above and once below. Example: type 2 with FS 16, PD 4 and HX 20
		// gives 16 + 8 = 24, which beats the HX floor of 20, so the result is 24.
		if (node.has("PD")) {
			int p = node.optInt("PD");
			h += p * 2;
		}
		
		return ((hx>h)?hx:h);
	}
	/**
	 * Inflates the specified row into the view.
	 * 
	 * @param ctx
	 * @param row
	 * @param rowData
	 * @return
	 */
 	public LinearLayout GetCustomLayout(Context ctx, int row, FieldValue[] rowData) {
		// Builds the single-select row: template content, or the first field's text, inside a
		// horizontal rowLayout that may also hold a color band, a badge or navigation column, and
		// a download-progress icon. The two color-band fields are reset first because getNodeField
		// writes them only when a type-8 node exists. Without the reset, a previous row's band
		// would carry over.
		LinearLayout layout = new LinearLayout(ctx);
		colorBandColor = 0x1000001 ;
		colorBandNode = null;
		String downloadStatus = null;
		// With ShowProgress on, the field with id "1200020102" holds a URL, and its status string
		// is looked up in the download manager's map. A null status means no progress icon is
		// shown.
		if(showProgress){
			//get file download progress from map.
			for(FieldValue fldValue : rowData){
				if(fldValue.Id.equals("1200020102")){
					String url = fldValue.Value;
					if(Application.getTheDM().getUrlsStatusMap() != null){
						downloadStatus = (String)Application.getTheDM().getUrlsStatusMap().get(url); 
					}
					break;
				}
			}
		}
		if (styleTemplate != null)
		{
			// Any exception while building keeps the children already added and skips the rest,
			// including the fixed padding below.
			try
			{
				JSONObject rootNode = styleTemplate.optJSONObject("ND");
				// Expressions must be evaluated before any node is built, because setAttributes
				// consults this row's results for "AT" attributes while the views are created.
				EvaluateExpressions(row, rootNode, rowData);
				JSONArray nodes = rootNode.optJSONArray("ND");
				if (nodes != null) {
					for(int i=0; i < nodes.length(); i++) {
						JSONObject node = nodes.getJSONObject(i);
						View v = getNodeField(ctx, row , node, rowData); 
						if (v != null) {
							layout.addView(v);
						}
					}
				}
				
				// The root node's own attributes, such as orientation and padding, style the row
				// container.
				setAttributes(row, layout, rootNode);
				
				// Top and bottom padding are then forced to 10dp, overriding any root PD values.
				// Left and right padding from the template are kept.
				int fixedPadding = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(10);
				int lp = layout.getPaddingLeft();
				int rp = layout.getPaddingRight();
				layout.setPadding(lp, fixedPadding, rp, fixedPadding);
			}
			catch (Exception e) {
			}
		}
		else
		{
			// Without a template, the row shows only the first field's raw value, or "" when
			// rowData is null or empty.
			String rowText = getText(rowData, 0);
			ADDStyleField textField = new ADDStyleField(ctx , rowText);
			layout.addView(textField);
		}
		
		LinearLayout colorBandLayout = null;
		// The band is placed to the left of the content. Its node's attributes, notably WX, are
		// applied to the band layout itself.
		if (colorBandColor < 0x1000001) {
			 colorBandLayout = new LinearLayout(ctx);
			 layout.setOrientation(LinearLayout.HORIZONTAL);
			 colorBandLayout.setBackgroundColor(colorBandColor);
		     colorBandLayout.setMinimumWidth(((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(5));
		     if (colorBandNode != null) {
		    	 setAttributes(row, colorBandLayout, colorBandNode);
		     }
		     LayoutParams lp = (LayoutParams)colorBandLayout.getLayoutParams();
			 if (lp == null) {
				 // These fallback params apply only when setAttributes created none: 5 pixels (not
				 // dp) wide and as tall as the row.
				 lp = new LinearLayout.LayoutParams(5, LayoutParams.FILL_PARENT);
			     lp.gravity = Gravity.LEFT;
			 } 
	
			 // The only code that sets this tag is setAttributes' LinearLayout WX branch; a
			 // color-code node without WX keeps the default width.
			 Integer wx = (Integer)colorBandLayout.getTag(ADDConstants.CustomR.id.colorBandWx());
			 if (wx != null)
				 lp.width = wx;
		     colorBandLayout.setLayoutParams(lp);
		}
		LinearLayout imageLayout = null;
		// The progress column holds whatever getViewForDownloadProgress returns. In both branches
		// below it replaces the badge or action column.
		if (showProgress && downloadStatus != null) {
			View view = getViewForDownloadProgress(downloadStatus, ctx);
			imageLayout = new LinearLayout(ctx);
			imageLayout.addView(view);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.RIGHT;
			lp.gravity = Gravity.CENTER_VERTICAL;
			imageLayout.setLayoutParams(lp);
		}
		LinearLayout rowLayout = null;
		boolean isBadgeShowing = false;
		if (ShowBadgeInList_SL)
		{
			// Only a first field with id 2300101 supplies the event id; any other row asks for the
			// count of event "0". A count other than "0" switches to the badge layout, which
			// splits the width 0.8 to the content and 0.2 to the badge by weight.
			String currentEventForRow = "0";
			if (Integer.parseInt(rowData[0].Id) == 2300101)	{
				currentEventForRow = rowData[0].Value;
		    }
			String badgeCount = ADDApp.getTheApp().getEventPNCount(currentEventForRow);
			if (!badgeCount.equals("0")) {
				LinearLayout actionLayout = new LinearLayout(ctx);
			    LayoutParams lytparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.8f);
			    layout.setLayoutParams(lytparams);
			    
			    LayoutParams actionsLparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,0.2f);
				actionsLparams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
				actionLayout.setLayoutParams(actionsLparams);
				actionLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);				
					    
				TextView notifCount_tv = new TextView(ctx);
				notifCount_tv.setText(badgeCount);
				notifCount_tv.setTextColor(Color.WHITE);
				notifCount_tv.setMaxLines(1);
				
				ADDCircularView cv = new ADDCircularView(ctx); 
				cv.setPaintColor(Color.argb(255,160,0,0));
				cv.setBackgroundColor(Color.TRANSPARENT);
				LayoutParams cvparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				cv.addView(notifCount_tv);	
				// These sizes are raw pixels, not dp, so the badge circle does not scale with
				// screen density.
				int sideMargin = 8;	// 8px
				cv.setMinimumHeight(45);// 45px 
				cv.setMinimumWidth(45);// ""
				cvparams.setMargins(sideMargin, 0, sideMargin, 0);
				cvparams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
				cv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				cv.setLayoutParams(cvparams);
				notifCount_tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

				actionLayout.addView(cv);
			    rowLayout = new LinearLayout(ctx);
			    if (colorBandLayout != null) {
			    	rowLayout.addView(colorBandLayout);
			    }
			    rowLayout.addView(layout);
			    // With ShowProgress on, the badge column is left out and the progress icon, if
			    // any, takes its place.
			    if(!showProgress)
			    	rowLayout.addView(actionLayout);
			    if(imageLayout != null)
			    	rowLayout.addView(imageLayout);
			    // Setting this flag stops the default branch below from building a second
			    // rowLayout.
			    isBadgeShowing = true;
			}
		}
		
        // Used when badges are off or the count is "0". The content takes weight 0.8 beside a
        // fixed 70dp square action area.
        if (!isBadgeShowing) {
			LinearLayout actionLayout = new LinearLayout(ctx);
		    LayoutParams lytparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.8f);
		    layout.setLayoutParams(lytparams);
		    
		    // 70dp is the side of the square action area.
		    int htWdpx = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(70);	
		    LayoutParams actionsLparams = new LinearLayout.LayoutParams(htWdpx, htWdpx);
			actionsLparams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			actionLayout.setLayoutParams(actionsLparams);
			actionLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			// The navigation arrow shows only when ListShowNavigateImg is "true" (the default) and
			// ListAction is not "true" (default "false"). Otherwise the 70dp area stays empty but
			// still takes space unless ShowProgress is on.
			if (Boolean.parseBoolean(devComposite.getComposite().getCDValue("ListShowNavigateImg", "true"))
				&& !Boolean.parseBoolean(devComposite.getComposite().getCDValue("ListAction", "false"))) {
				ImageView iv= new ImageView(ctx);
				iv.setImageResource(ADDUtil.getResource("navigationnextitem.png"));
				iv.setAdjustViewBounds(true);
				iv.setMaxHeight(htWdpx);
				iv.setMaxWidth(htWdpx);
				iv.setMinimumHeight(htWdpx);
				iv.setMinimumWidth(htWdpx);
				actionLayout.addView(iv);
			}
		    // Children are added in the order band, content, action area, progress icon, which
		    // fixes their left-to-right order.
		    rowLayout = new LinearLayout(ctx);
		    if (colorBandLayout != null) {
		    	rowLayout.addView(colorBandLayout);
		    }
		    rowLayout.addView(layout);
		    if(actionLayout != null && !showProgress) // If file download progress icon is there, no need to show action icon.
		    	rowLayout.addView(actionLayout);
		    if(imageLayout != null)
		    	rowLayout.addView(imageLayout);
        }
		
		return rowLayout;
	}

 	/**
	 * Inflates the specified row into the view. - when the rows can be multi-selected
	 * 
	 * @param ctx
	 * @param row
	 * @param rowData
	 * @return
	 */
	public LinearLayout GetCustomLayout(Activity ctx, int row, FieldValue[] rowData, boolean isSelected) {
		
		// Builds the multi-select row. A vertical left column holds the template content, and a
		// right column holds a checkbox showing isSelected. Unlike the single-select overload, it
		// adds no color band, badge, navigation image or fixed padding, and it neither resets nor
		// reads colorBandColor.
		LinearLayout layout = new LinearLayout(ctx);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)layout.getLayoutParams();
		 if ( lp==null )
		 {
		     lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		     lp.gravity = Gravity.NO_GRAVITY;

		 } 
		LinearLayout layoutLHS = new LinearLayout(ctx);
		layoutLHS.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lhsParams = (LinearLayout.LayoutParams)layoutLHS.getLayoutParams();
		 if ( lhsParams==null )
		 {
		     // Display width in pixels minus the 50dp checkbox column. Reading the display needs
		     // an Activity, hence the parameter type of this overload.
		     lhsParams = new LinearLayout.LayoutParams(ctx.getWindowManager().getDefaultDisplay().getWidth()-checkBoxWidth, LayoutParams.WRAP_CONTENT);
		     lhsParams.gravity = Gravity.LEFT;
		
		 } 

		layoutLHS.setLayoutParams(lhsParams);
		
		LinearLayout layoutRHS = new LinearLayout(ctx);
		layoutRHS.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams rhsParams = (LinearLayout.LayoutParams)layoutRHS.getLayoutParams();
		 if ( rhsParams==null )
		 {
		     rhsParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		     rhsParams.gravity = Gravity.CENTER;

		 } 
		layoutRHS.setLayoutParams(rhsParams);
		// listCheck is replaced on every call, so it refers to the checkbox of the most recently
		// built row. Making it neither clickable nor focusable lets it only show isSelected while
		// the row keeps touches and focus.
		listCheck = new CheckBox(ctx);
		listCheck.setClickable(false);
		listCheck.setFocusable(false);
		listCheck.setMaxWidth(48);
		listCheck.setChecked(isSelected);
		layoutRHS.addView(listCheck);
		
		layout.addView(layoutLHS);
		layout.addView(layoutRHS);
		
		if (styleTemplate != null)
		{
			try
			{
				JSONObject rootNode = styleTemplate.optJSONObject("ND");
				EvaluateExpressions(row, rootNode, rowData);
				JSONArray nodes = rootNode.optJSONArray("ND");
				if (nodes != null) {
					for(int i=0; i < nodes.length(); i++) {
						JSONObject node = nodes.getJSONObject(i);
						View v = getNodeField(ctx, row, node, rowData);
						if (v != null) {
							layoutLHS.addView(v);
						}
					}
				}
				
				// Root-node attributes style the left column here, not the whole row.
				setAttributes(row, layoutLHS, rootNode);
			}
			catch (Exception e) {
			}
		}
		else
		{
			String rowText = getText(rowData, 0);
			ADDStyleField textField = new ADDStyleField(ctx , rowText);
			layoutLHS.addView(textField);
		}
		
		return layout;
	}	
	
	
	
	/*
	 * NOTE
	 * at the end of getNodeField, setAttributes is called for all nodes except for image & action nodes.
	 * If you change anything here, make sure setAttributes is invoked for image & action nodes.
	 */
	public View getNodeField(Context ctx, int row, JSONObject node, FieldValue[] rowData) {
		
		// Returns the view for one template node according to its type TP, recursing into group
		// children. It returns null for color-code nodes, unknown types and action nodes without
		// rowData, and callers skip null. Depending on the type, VL holds a field id, a "@@"
		// alias, a resource name or literal text.
		int type = node.optInt("TP");
		String val = node.optString("VL");
		
		String CL = node.optString("CL");
		View field = null;

		try {
			// "@@" prefix: value is a conference property alias
			if(val.startsWith("@@")) {
				// The alias is resolved to a numeric property id and then to the UId that row
				// fields carry. If a meta group field's UId equals the id, the id is kept.
				// Otherwise the UId of the last field whose Path equals it is used, and val
				// becomes null when neither matches. Without a meta group or fields, val stays the
				// numeric id.
				String propAlias = (val.substring(2));
				int propertyId = StoreMgr.getConfPropertyMgr(devComposite.getComposite().GetLayout().getEventId()).GetPropertyID(propAlias);
				val = String.format(Locale.US, "%d", propertyId);
				
				boolean matchFound = false;
				String uIdIfNoMatch = null;
				DAOADTComposite adtComposite = devComposite.getComposite().getDAOADTComposite();
				DAOADTGroup group = (DAOADTGroup) adtComposite.Meta;
				if (null != group && null != group.Fields) {
					for (int i = 0; i < group.Fields.length; i++) {
						DAOADTGroupProperty gp = group.Fields[i];
						if (gp.getUId().equals(Integer.toString(propertyId))) {
							matchFound = true;
							break;
						} else if (gp.Path.equals(Integer.toString(propertyId))) {
							uIdIfNoMatch = gp.getUId();
						}
					}
					if (!matchFound)
						val = uIdIfNoMatch;
				}
			}
			
			switch (type)
			{
				case 1: // group
					ADDStyleGroupField groupField = new ADDStyleGroupField(ctx, node);
					JSONArray nodes = node.optJSONArray("ND");
					if (nodes != null) {
						int len = nodes.length();
						for (int n = 0; n < len; n++) {
							View child = getNodeField(ctx, row, nodes.optJSONObject(n), rowData);
							if (child != null) {
								groupField.addView(child);
							}
						}
					}
					field = groupField;
					break;
				case 2: // property
					val = getText(rowData, val);
					// The value is parsed as HTML when it contains anything shaped like a tag. For
					// example, "a <b>x</b>" matches, while "5 < 6" does not because no ">"
					// follows.
					boolean handleHtml = val.matches(".*\\<[^>]+>.*");
					if (handleHtml) {
						field = new ADDStyleField(ctx, val, handleHtml);
					} else {
						field = new ADDStyleField(ctx, val);
					}
					break;
				case 3: // meta
					val = getName(val);
					field = new ADDStyleField(ctx, val);
					break;
				case 4: // event list
					field = new ADDStyleField(ctx, val);
					break;
				case 5: // image
					// WX must be present and numeric here. Parsing the empty string from a missing
					// WX throws, and the catch below turns the node into a hidden view.
					String minWidthPx = node.optString("WX");
					int minWidthDp = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getDpiFromPxl(Integer.parseInt(minWidthPx));
					val = getText(rowData, val);
					field = new ImageView(ctx);
					((ImageView)field).setAdjustViewBounds(true);
					// setAttributes runs here, before the request, so the int[] size tag that
					// loadImage reads is already on the view. The common call at the end skips
					// type 5 for this reason.
					setAttributes(row, field, node);
					((ImageView)field).setMinimumWidth(minWidthDp);
					((ImageView)field).setVisibility(View.VISIBLE);
					// checkImageMap returns the previous status and stores -1 if none exists, so a
					// first sighting returns null. Pending (-1) and loaded (1) URLs are requested
					// again; only failed (0) ones are not.
					Integer imageStatus = checkImageMap(val);
					// request the image unless a previous download of it failed
					if(imageStatus == null || imageStatus != 0){
						// The cookie carries the row index, this view and the URL. loadImage reads
						// them back as context2 and the "URL" extra.
						Cookie cookie = new Cookie("GET_IMAGE", Integer.toString(row), field, devComposite.getComposite().GetLayout().getEventId());
						cookie.addExtra("URL", val);
						ImageMgr.getImage(cookie, val, this);
					}
					break;
					
				case 6: // resource
					// Here VL names a bundled resource, looked up through ADDUtil.getResource.
					Bitmap bmp = BitmapFactory.decodeResource(ctx.getResources(), ADDUtil.getResource(val));
					ImageView bundledImage = new ImageView(ctx);
					bundledImage.setImageBitmap(bmp);
					field = bundledImage;
					break;
					
				case 7 :	// action
					if (rowData != null) {
						 field = getActionView(ctx, row, node, rowData);
					}
					break;

				case 8: // color code
					// CL and VL are field ids resolved through the row. VL "1" picks the fixed
					// list band color. VL "2" builds an opaque color from CL's hex digits when the
					// event's global color code setting is non-zero; for example, CL "3366CC"
					// becomes 0xFF3366CC. Anything else leaves 0.
					CL = getText(rowData, CL);
					val = getText(rowData, val);
					int color = 0;
					if (val.equals("1")) {
						color = ADDConstants.COLOR.LIST_COLOR_BAND;
					}
					else if (val.equals("2")) {
						if (StoreMgr.getGlobalConfig(devComposite.getComposite().GetLayout().getEventId()).GetColorcode() != 0) {
							if (CL.length() > 0) {
								String argb = "FF" + CL;
								color = (int) Long.parseLong(argb, 16);
							}
						}
					}
					// Returning null adds no view. The color and node are read back by the
					// single-select GetCustomLayout after all nodes are built, so when a template
					// has several type-8 nodes, the last one wins.
					colorBandColor = color;
					colorBandNode = node;
					field = null;
					break;
		
				default :
					field = null;
					break;
				}
			// Type 5 was styled above, and action views are built by getActionView without the
			// node's attributes.
			if ((type != 5) && (type != 7)) {
				setAttributes(row, field, node);
			}
		}
		catch (Exception e) {
			// Any exception, such as a missing WX, yields an empty View with GONE visibility
			// instead of null. The caller still adds it, but it takes no space.
			field = new View(ctx);
			field.setVisibility(View.GONE);
			
		}
		return field;
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	View getActionView(Context ctx, int row, JSONObject node, FieldValue[] rowData) {
		// This hidden placeholder is returned when no action applies, so the caller always gets a
		// view.
		View v = new View(ctx);
		v.setVisibility(View.GONE);
		
		DAOAction action = getDefaultListAction(rowData);
		if (action != null) {
			String imageName = action.IconTop;
			// Example: if 40dp is 120px, the padding is round(12.0) = 12px.
			int padding = getPadding();
			ImageView ivAction = new ImageView(ctx);
		    // The icon is a 40dp square, offset by the padding from the left and top. A circle
		    // drawable whose border depends on the icon name forms its background.
		    int dim = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(40);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dim, dim);
			lp.gravity = Gravity.NO_GRAVITY;
			lp.setMargins(padding, padding, 0, 0);
			ivAction.setLayoutParams(lp);
			Drawable bgDrawable = ADDUtil.getCircle((Activity) ctx, ADDUtil.borderColorForActionIcon(imageName), ADDConstants.COLOR.ACTION_FILL_COLOR, 40, 2);
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	      	  ivAction.setBackground(bgDrawable);
	        }
	        else {
	      	  ivAction.setBackgroundDrawable(bgDrawable);
	        }
			ivAction.setPadding(padding, padding, padding, padding);
			// Relative paths and http(s) URLs are loaded through ImageMgr. This view never gets an
			// int[] tag, so loadImage leaves its 40dp size alone. Any other name is treated as a
			// bundled resource.
			if (imageName != null && (imageName.startsWith("./") || imageName.startsWith("../") || imageName.startsWith("http://") || imageName.startsWith("https://"))) {
				Cookie cookie = new Cookie("GET_IMAGE", Integer.toString(row), ivAction, devComposite.getComposite().GetLayout().getEventId());
				cookie.addExtra("URL", imageName);
				ImageMgr.getImage(cookie, imageName, this);
			}
			else {
				ivAction.setImageResource(ADDUtil.getResource(imageName));
			}
			
			// The tag marks the view as a list action, and the id tells the composite's shared
			// click handler which action to run.
			ivAction.setTag("ListAction");
			ivAction.setId(action.Id);
			ivAction.setOnClickListener(devComposite.getActionClickHandler());

		    v = ivAction;
		    v.setVisibility(View.VISIBLE);
		}
		return v;
	}
	
	DAOAction getDefaultListAction(FieldValue[] rowData) {
		// Returns the first composite action, in array order and skipping Style 3, whose
		// ConditionKey holds for this row, or null. A key with no "=" after its first character is
		// unconditional; "=x" counts as unconditional too. "0=<sql>" runs the SQL and matches when
		// the first value of the first record parses to 1. Other keys go to ADDUtil.evalExpression
		// with the row.
		for (int i=0; i<devComposite.getComposite().getDAOADTComposite().Composite.CompositeActions.length; i++) {
			DAOCompositeAction compAction = devComposite.getComposite().getDAOADTComposite().Composite.CompositeActions[i];
			if (compAction.Style != 3) {
				String key = compAction.ConditionKey.toString();
				int index = key.indexOf("=");
				if (key.equalsIgnoreCase(null) || index <= 0) {
					return devComposite.getComposite().getAction(compAction.ActionId);
				}
				String left = key.substring(0, index);
				String right = key.substring(index+1);
				if (left.equals("0")) {
					DAOInstanceData idata = StoreMgr.FilterResultStore.GetRowsForRawSQL(right, null, devComposite.getComposite().GetLayout().getEventId());

					DAOInstanceData idata2;
					int retval =0;
					if (idata.RecordList != null && idata.RecordList.size()>0) {
						idata2 = (DAOInstanceData)idata.RecordList.elementAt(0);
						DAOPropertyData propdata = (DAOPropertyData)idata2.DataList.elementAt(0);
						retval = Integer.parseInt(propdata.Value);
					}
					if (retval == 1) {
						return devComposite.getComposite().getAction(compAction.ActionId);
					}
				}
				else if (ADDUtil.evalExpression(key, rowData)) {
					return devComposite.getComposite().getAction(compAction.ActionId);
				}
			}
		}
		return null;
	}
	
	int getPadding() {
		return (int)Math.round(((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(40)/10.0);
	}
	/**
	 * Returns the view to be displayed while file download in progress.
	 * @param status
	 * @param ctx
	 * @return
	 */
	public View getViewForDownloadProgress(String status, Context ctx){
		ImageView view = new ImageView(ctx);
		
		// "-1" shows the warning icon. Any other number yields an empty ImageView that still
		// occupies the progress slot.
		if (Integer.parseInt(status) == -1) {
			view.setImageResource(ADDUtil.getResource("ic_action_warning.png"));
		}
		
		return view;
	}
	
	
	// name of the property
	private String getName(String id) {
		// Returns "" when fields is unset, empty or has no entry with this id.
		if((fields != null))
		{
			int len = fields.length;
			if(len != 0)
			{
				for(int i = 0; i < len; i++) {
					if(id.equals(fields[i].Id)){
						return fields[i].Name;
					}
				}
			}
		}
		
		return "";
	}
	
	// value of property by index.
	private static String getText(FieldValue[] rowData, int index) {
		// Example: index 0 with a null or empty rowData gives "" instead of throwing.
		return (rowData != null && index < rowData.length) ? rowData[index].Value : "";
	}
	
	// value of the property by id (UUID)
	private String getText(FieldValue[] rowData, String id) {
		
		// Returns the first field whose Id matches, formatted by FormatValue. A missing field
		// gives "", so it renders as empty text.
		if(rowData != null)
		{
			int len = rowData.length;

			if(len != 0)
			{	
				for(int i = 0; i<len; i++)
				{
					if(id.equals(rowData[i].Id))
					{
						return (FormatValue(rowData[i].Id, rowData[i].Value));
					}
				}
			}
		}

		return "";
	}
	
	// Format Date/Time to the current user's Time Zone  
	private String FormatValue(String id, String value) {
		// Formats only when fields contains this id. Types 14, 13 and 7 go through ADDComposite's
		// date/time conversion: ConvertToUTC when the composite's useCtxTZ is "true",
		// DateTimeToString otherwise. Type 5 maps an enum value to its display string. Other types
		// and unknown ids return value unchanged.
		if((fields != null))
		{
			int len = fields.length;
			if(len != 0)
			{
				FieldInfo fieldInfo = null;
				for(int i = 0; i < len; i++)
				{
					if(id.equals(fields[i].Id))
					{
						fieldInfo = fields[i];
						break;
					}
				}
				
				if(fieldInfo == null)
					return value;
				
				if(fieldInfo.Type == 14 ||
                   fieldInfo.Type == 13 ||
					     fieldInfo.Type == 7)
				{
					if (devComposite.getComposite().getCDValue("useCtxTZ").equals("true"))
					{
						value = ADDComposite.ConvertToUTC(value, fieldInfo.Type, false, devComposite.getComposite().GetLayout().getEventId());
					}
					else
					{
						value = ADDComposite.DateTimeToString(value, fieldInfo.Type, false, devComposite.getComposite().GetLayout().getEventId());
					}
				}
				else if(fieldInfo.Type == 5)
					value = fieldInfo.getDisplayStringForEnum(value);
			}
		}
		
		return value;
	}
	
	private void setAttributes(int row, View field, JSONObject node){
		// Applies each key of a template node to field, recursing into "AT" children that are
		// either unconditional or whose "EX" result is 1 for this row. Bold, italic and HTML are
		// gathered as flags and applied after the loop, so the outcome does not depend on key
		// order. FS sets the text size to its value plus 6, e.g. FS 10 gives 16.
		boolean altFGSet = false;
		
		if (1 == (row % 2)) {
		}

		Enumeration keys = node.keys();
		int[] sizeTagDefault = new int[2];
		// Default image size of 60dp square, used as the tag when the node gives neither WX nor
		// HX.
		sizeTagDefault[0] =  ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(60);
		sizeTagDefault[1] =  ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(60);
		
		int[] sizeTag =new int[2];
		// The 2-line cap is set before the keys so that HLMx can change it. Each recursive "AT"
		// call sets it to 2 again before applying its own keys.
		if (field instanceof TextView) {
			((TextView)field).setMaxLines(2);
		}

		boolean italic = false;
		boolean bold = false;
		boolean displayAsHtml = false;
				
		while(keys.hasMoreElements())
		{
			String key = keys.nextElement().toString();

			if (key.equals("OR")) {
				if (field instanceof ADDStyleGroupField) {
					String orientn = node.optString(key);
					if (orientn.equals("H")) {
						((ADDStyleGroupField)field).setOrientation(LinearLayout.HORIZONTAL);
					}
					else {
						((ADDStyleGroupField)field).setOrientation(LinearLayout.VERTICAL);
					}
				}
				if (field instanceof LinearLayout) {
					String orientn = node.optString(key);
					if (orientn.equals("H")) {
						((LinearLayout)field).setOrientation(LinearLayout.HORIZONTAL);
					}
					else {
						((LinearLayout)field).setOrientation(LinearLayout.VERTICAL);
					}
				}
			}
			else if (key.equals("FG")) {
				// In ADDStyleField.setColor the FG color covers only the selected, focused and
				// pressed states; the plain state stays black.
				if ((!altFGSet) && field instanceof ADDStyleField) {
					((ADDStyleField)field).setColor(node.optInt(key));
				}
			}
			else if(key.equals("AT"))
			{							
				try
				{
					JSONArray childNodes = node.optJSONArray(key);
					
					// Each child gets a full recursive pass on the same view, so its own bold,
					// italic and HTML flags are applied inside that call.
					for(int i = 0; i < childNodes.length(); i++)
					{
						JSONObject childNode = childNodes.getJSONObject(i);
						if(childNode.has("EX"))
						{
							if(GetExpressionValue(childNode.optString("EX"), row) == 1)
							{
								setAttributes(row, field, childNode);
							}
						}
						else
						{
							setAttributes(row, field, childNode);
						}
					}
				}
				catch(Exception ex)
				{
				}
				
			}
			else if(key.equals("BL")) {
				
				bold = true;
			}
			else if (key.equals("IT")) {
				italic = true;
				((TextView)field).setText(((TextView)field).getText() + " ");		
			}
			else if (key.equals("UL")) {
				
			}
			else if (key.equals("DF")) {
				if (field instanceof ADDStyleField) {
					int _isDashboarLayoutHasBackgroundImage = 0;
					ADDStyleField sf = (ADDStyleField)field;
					int dashboardListTextColorWithBgImage = StoreMgr.getConferenceMgr(devComposite.getComposite().GetLayout().getEventId()).GetDashboardListTextColor();
					int stateColorsTxtColorWithBgImage[] = new int[] {
							dashboardListTextColorWithBgImage, dashboardListTextColorWithBgImage, dashboardListTextColorWithBgImage, dashboardListTextColorWithBgImage
					};
								
					int stateColorsBlack[] = new int[] {
							Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK
					};
					
					int stateColorsWhite[] = new int[] {
							Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE
					};
					
					// Black by default. On layout 12002367, config key "2321" decides: 1, or 2
					// together with an admin-uploaded splash, uses the dashboard list text color;
					// anything else uses white.
					int[] stateColors = stateColorsBlack;
				
					if (devComposite.getComposite().GetLayout().getId() == 12002367) {
						//parsing global config field using exception handling method
						try {
							_isDashboarLayoutHasBackgroundImage = Integer.parseInt
									(StoreMgr.getGlobalConfig(devComposite.getComposite().GetLayout().getEventId()).GetValue("2321"));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						if (_isDashboarLayoutHasBackgroundImage == 1
								|| (_isDashboarLayoutHasBackgroundImage == 2 && devComposite.getComposite().GetLayout().hasAdminUploadedSplash()) ) {
							stateColors = stateColorsTxtColorWithBgImage;
						}
						else {
							stateColors = stateColorsWhite;
						}
					}
					
					int ds = node.optInt(key);
					// DF 1 gives 16, bold and HTML; DF 2 gives 13 in dark gray, except on that
					// layout; DF 3 gives 16 in the chosen color. Other DF values change nothing.
					switch (ds) {
					case 1:
						sf.setTextColor(new ColorStateList(states,stateColors));		
						sf.setTextSize(16);
						bold = true;
						displayAsHtml = true;
						break;
					case 2:
						if (devComposite.getComposite().GetLayout().getId() != 12002367) {
							stateColors = new int[] {
									Color.DKGRAY, Color.DKGRAY, Color.DKGRAY, Color.DKGRAY
							};
						}
						sf.setTextColor(new ColorStateList(states,stateColors));
						sf.setTextSize(13);
						break;
					case 3:
						sf.setTextColor(new ColorStateList(states,stateColors));
						sf.setTextSize(16);
						break;
					}
				}
			}
			else if (key.equals("FS")) {
				((ADDStyleField)field).setTextSize(node.optInt(key) + 6);
			}
			else if (key.equals("PD")) {
				// PD takes two forms: an array whose first object names LEFT, TOP, RIGHT and
				// BOTTOM in dp, with missing sides left at 0, or one number for all four sides.
				// Example: [{"LEFT":4}] gives 4, 0, 0, 0 dp. If parsing fails, all four sides are
				// 0.
				int[] padding = {0, 0, 0, 0};
				try {
					JSONArray paddingNodes = node.optJSONArray(key);

					if (paddingNodes != null){
						JSONObject paddingNode = paddingNodes.getJSONObject(0);
						Enumeration paddingKeys = paddingNode.keys();
						
						while(paddingKeys.hasMoreElements())
						{
							String tempKey = paddingKeys.nextElement().toString();
							if (tempKey.equals("LEFT")) {
								padding[0]= paddingNode.optInt(tempKey);
							}
							else if (tempKey.equals("TOP")) {
								padding[1]= paddingNode.optInt(tempKey);
							}
							else if (tempKey.equals("RIGHT")) {
								padding[2]= paddingNode.optInt(tempKey);
							}
							else if (tempKey.equals("BOTTOM")) {
								padding[3]= paddingNode.optInt(tempKey);
							}
						}
					}
					else{
						int p = node.optInt(key);
						padding = new int[]{p, p, p, p};
					}
						
				}
				catch(Exception ex)
				{
					
				}
				field.setPadding(((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(padding[0]),
								 ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(padding[1]),
								 ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(padding[2]),
								 ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(padding[3]) );
			}
			else if (field instanceof LinearLayout && key.equals("WX")) {
				// Covers any LinearLayout, including groups and the color band. The pixel width
				// becomes both the minimum width and the tag GetCustomLayout reads for the band's
				// width.
				LinearLayout layoutField = (LinearLayout)field;
				int wx = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(node.optInt(key));
				layoutField.setMinimumWidth(wx);
				layoutField.setTag(ADDConstants.CustomR.id.colorBandWx(), Integer.valueOf(wx));
			}
			
			else if (field instanceof ImageView && key.equals("WX")) {
				// Image WX and HX only fill sizeTag. The size is applied once an image arrives, in
				// loadImage.
				sizeTag[0]= ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(node.optInt(key));
				
			}
			else if (field instanceof ImageView && key.equals("HX")) {
				sizeTag[1]= ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(node.optInt(key));	
			}

			else if (key.equals("WX")) {
				// For views that are neither LinearLayout nor ImageView, WX sets a fixed TextView
				// width in pixels.
				if (field instanceof TextView) {
					((TextView)field).setWidth(((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(node.optInt(key)));
				}
			}
			else if(key.equals("HLMx")) {
				if (field instanceof TextView) {
					((TextView)field).setMaxLines(node.optInt(key));
				}
			}
			else if(key.equals("HLMn")) {
				if (field instanceof TextView) {
					((TextView)field).setMinLines(node.optInt(key));
				}
			}
			else if(key.equals("VA")) {
				// VA and HA are ORed into the existing gravity, so the two combine. Params with
				// WRAP_CONTENT are created when the view has none, and an unrecognized value
				// leaves gravity unchanged.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)field.getLayoutParams();
				 if ( lp==null )
				 {
				     lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				     lp.gravity = Gravity.NO_GRAVITY;

				 } 
    			 if (node.optString(key).equals(Constants.Alignment.TOP)) {
		        	 lp.gravity |= Gravity.TOP;
		         }
		         else if (node.optString(key).equals(Constants.Alignment.CENTER)) {
		        	 lp.gravity |= Gravity.CENTER_VERTICAL;
		         }
		         else if (node.optString(key).equals(Constants.Alignment.BOTTOM)) {
		        	 lp.gravity |= Gravity.BOTTOM;
		         }
				 field.setLayoutParams(lp);
			}
			else if(key.equals("HA")) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)field.getLayoutParams();
				 if ( lp==null )
				 {
				     lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				     lp.gravity = Gravity.NO_GRAVITY;

				 } 
    			 if (node.optString(key).equals(Constants.Alignment.LEFT)) {
		        	 lp.gravity |= Gravity.LEFT;
		         }
		         else if (node.optString(key).equals(Constants.Alignment.CENTER)) {
		        	 lp.gravity |= Gravity.CENTER_HORIZONTAL;
		         }
		         else if (node.optString(key).equals(Constants.Alignment.RIGHT)) {
		        	 lp.gravity |= Gravity.RIGHT;
		         }
				 field.setLayoutParams(lp);
			}	
			else if (key.equals("HTML")){
				if(node.optString(key).equals("1"))
					displayAsHtml = true;
				else
					displayAsHtml = false;
			}
		}
		
		// Starting from the current style keeps bold or italic that is already set, so flags only
		// add to it. The typeface is replaced only when some style bit is on.
		int typeFaceStyle = Typeface.NORMAL;
		if (field instanceof TextView)
			if(((TextView)field).getTypeface() != null){
				typeFaceStyle = ((TextView)field).getTypeface().getStyle();
			}
		if (italic) {
			typeFaceStyle |= Typeface.ITALIC;
		}
		if (bold) {
			typeFaceStyle |= Typeface.BOLD;
		}
		if (typeFaceStyle > Typeface.NORMAL) {
			((TextView)field).setTypeface(((TextView)field).getTypeface(), typeFaceStyle);
		}
		
		// The current text is parsed as HTML, after any space added for IT.
		if (displayAsHtml && field instanceof TextView)
		{
			String text = ((TextView)field).getText().toString();
			((TextView)field).setText(Html.fromHtml(text));
		}
		if (field instanceof ImageView) {
			// This int[] tag is what loadImage uses to size the image once it loads.
			if (((sizeTag[0]> 0) || (sizeTag[1]>0))) {
				field.setTag(sizeTag);
			}else {
				field.setTag(sizeTagDefault);
			}
			// If any side has no padding, all four are replaced by 5dp left and right and 0 top
			// and bottom. Example: PD of [{"LEFT":4}] gives 4, 0, 0, 0, so it becomes 5dp, 0, 5dp,
			// 0.
			if ((field.getPaddingLeft() <= 0 || field.getPaddingTop() <= 0 || field.getPaddingRight() <= 0 || field.getPaddingBottom() <= 0)) {
				int padding = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(5);
				field.setPadding(padding, 0, padding, 0);
			}
		}
	}
	
	/**
	 * Used to delete all of the data within the list.
	 */
	public void delete() {
		// Rows and expression tables are cleared together so their indexes restart at 0 in step.
		// imageMap keeps its statuses.
		items.removeAllElements();
		evaluatedExps.removeAllElements();
	}
	
	/**
	 * Deletes the element at the specified index.
	 * 
	 * @param index
	 */
	public void delete(int index)
	{
		// Both vectors are indexed by row and must shrink together. A row not yet laid out has no
		// entry in evaluatedExps.
		items.removeElementAt(index);
		if (index < evaluatedExps.size())
			evaluatedExps.removeElementAt(index);
	}
	
	/**
	 * Retrieves the object at the specified index.
	 * 
	 * @param index
	 * @return
	 */
	public Object get(int index)
	{
		// Like any Vector.elementAt, an index outside the list throws
		// ArrayIndexOutOfBoundsException.
		return items.elementAt(index);
	}

	/**
	 * TextView used for text nodes. Sizes, colors and lines are set later by setAttributes.
	 */
	class ADDStyleField extends TextView
	{
		public ADDStyleField(Context ctx, String val)
		{
			super(ctx);
			setText(val);
		}
		
		public ADDStyleField(Context ctx, String val, boolean handleHtml)
		{
			super(ctx);
			setText(Html.fromHtml(val));
		}
		
		public void setColor(int color) {
			// The color array follows the order of states: selected, focused and pressed get
			// color, and the plain state stays black.
			setTextColor(new ColorStateList(states,new int[] {color, color, color, Color.BLACK}));
		}
	}
	
	/**
	 * LinearLayout used for group nodes. getNodeField adds the children, and setAttributes sets
	 * the orientation from OR.
	 */
	class ADDStyleGroupField extends LinearLayout
	{
		int bg = 0;
		JSONObject groupNode;
		
		public ADDStyleGroupField(Context ctx, JSONObject groupNode){
			super(ctx);
			this.groupNode = groupNode;
		}

		@Override
		public void setBackgroundColor(int col) {
			super.setBackgroundColor(col);
		}
		
		/**
		 * Values are in dp and converted to pixels. The view must already have layout params,
		 * because getLayoutParams is written to directly.
		 */
		protected void setExtent(int width, int height) {
			getLayoutParams().height = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(height);
			getLayoutParams().width = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(width);
		}
		
		public void add(View view)
		{
			addView(view);
		}
	}

	@Override
	public void Notify(ExecutionContext ctx, Response resp) {
		// ImageMgr calls this with the cookie built in getNodeField or getActionView for one image
		// request.
		Cookie cookie = ctx.getCookie();
		loadImage(cookie, resp);
	}
	private void loadImage(Cookie cookie, Response resp){
		ImageView imgView = (ImageView)cookie.getContext2();
		String url = (String) cookie.getExtra("URL");
		ErrorObject err = resp.getError();
		
		// A non-zero error code records 0 for the URL, so getNodeField will not request it again.
		if ((err.getErrorCode() != 0) || (resp == null)){
			updateImageMap(url, 0);
			return;
		}

		byte[] imgData = (byte[])resp.getRetObject();
		if((imgData != null) && (imgData.length != 0))
		{
			updateImageMap(url, 1);
			imgView.setVisibility(View.VISIBLE);
			Bitmap bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
			imgView.setImageBitmap(bitmap);
			imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// A list action icon is tagged "ListAction", not with an int[] size, and keeps its
			// 40dp square.
			if (!(imgView.getTag() instanceof int[]))
				return;
			// Only image nodes carry an int[] tag, from setAttributes. Their layout size is
			// derived from it and the bitmap's shape.
			int[] newSize = getImageViewDimension((int[])imgView.getTag(), bitmap);
		    ViewGroup.LayoutParams lp = imgView.getLayoutParams();
		    
		    if (lp == null) {
		    	lp = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		    }
		    lp.width = newSize[0];
		    lp.height = newSize[1];
		    imgView.setLayoutParams(lp);
		    imgView.invalidate();
		}
		else{
			updateImageMap(url, 0);
			return;
		}
	}
	// Get the image dimension. 
	private int[] getImageViewDimension(int[] dimension, Bitmap bitmap){
		// Keeps a positive tag side and derives a side at or below 0 from the other side using the
		// bitmap's aspect ratio. Example: tag {180, 0} with a bitmap converted to 300x150 gives
		// ratio 0.5, so the height is 90 and the result is {180, 90}. When both sides are
		// positive, they are returned unchanged.
		int width = 0;
		int height = 0;
		int newWidth = 0;
		int newHeight = 0;
		width = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(bitmap.getWidth());
		height = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(bitmap.getHeight());
		newWidth = dimension[0];
		newHeight = dimension[1];
		if(newHeight<=0)
			newHeight = (int)(newWidth * ((float)height/width));
		else if(newWidth<=0)
			newWidth = (int)( newHeight *((float)width/height));
		return new int[]{newWidth, newHeight};
	}
	// Resize the bitmap
	private Bitmap ResizeBitmap(int[] dimension, Bitmap bitmap){
		// Scales to exactly dimension[0] by dimension[1] without keeping the aspect ratio. Any
		// failure, such as a zero size, returns the input bitmap.
		try{
			int width = 0;
			int height = 0;
			int newWidth = 0;
			int newHeight = 0;
			width = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(bitmap.getWidth());
			height = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(bitmap.getHeight());
			newWidth = dimension[0];
			newHeight = dimension[1];
			bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
		}catch(Exception e){
			
		}
		return bitmap;
	} 
	
	private Integer checkImageMap(String key){
		// putIfAbsent is atomic and returns the earlier value, or null when this call stored -1.
		return imageMap.putIfAbsent(key, -1);
	}
	
	private void updateImageMap(String key, Integer value){
		// Overwrites any earlier status, including the pending -1.
		imageMap.put(key, value);
	}
}
