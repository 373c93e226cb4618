/*
 * Builds a composite's menu either as a grid of icon cells or as a horizontal strip of tabs, and
 * turns a user's choice into navigation. createGridMenu drops hidden items and items whose
 * expression query does not return "1", copies the rest into MenuItemsInfo holders with badge
 * counts, and pads the dashboard layout with blank cells. It then builds a Grid and a
 * GridViewAdapter, adds a header, sets the background image and calls reDrawGrdView to size the
 * grid. The fields _isDashboarLayoutHasBackgroundImage and _hasUploadedSplash must be set before
 * the Grid and adapter are created, because both read them. Cell clicks reach onClick, which
 * passes the item id tag to the composite's notifyMenu. createHorizontalMenu stores its TabHost in
 * Menus for setTheme and UnsetTheme.
 */
package renvolia.mobile.app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.app.ADDConstants.COLOR;
import renvolia.mobile.app.ADDConstants.CustomR;
import renvolia.mobile.app.ADDUtil;
import renvolia.mobile.app.common.ADDInfo;
import renvolia.mobile.app.socialmedia.facebook.FeedActivity;
import renvolia.mobile.app.socialmedia.twitter.TwitterActivity;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.IDevUtil;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.ImageMgr;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.common.MenuCellItem;
import renvolia.mobile.framework.composite.IDevMenu;
import renvolia.mobile.framework.ui.IDevContainer;
import renvolia.mobile.framework.ui.Menu;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The instance serves as its own click and focus listener: createGridMenu hands this object to the
 * adapter for both roles, so every grid cell reports back here.
 */
public class ADDMenu extends ADDComposite implements IDevMenu, IADDMenuProvider, OnClickListener, OnFocusChangeListener
{
	static int FID_BEE_MC_GET_DIFFERENT_SPLASH = 12004687;
	/**
	 * Starts true, and createHorizontalMenu sets it to true again while it builds tabs. Tab click
	 * listeners ignore clicks until it becomes false at the end of a successful build; if the
	 * build throws, it stays true and tab clicks stay ignored.
	 */
	boolean _supressHandler = true;
	/**
	 * Null until the first createGridMenu call, so getGridVw and reDrawGrdView return or skip on
	 * null. Each call replaces it after removing the old grid's view from the panel.
	 */
	Grid _gridV = null;
	/**
	 * Holds the tab host under the key "HorMenu"; setTheme and UnsetTheme look it up there.
	 */
	Hashtable Menus = new Hashtable();
	/**
	 * Parsed from global config key "2321" on the dashboard layout only; it stays 0 when parsing
	 * fails. The code treats 1, and 2 together with an uploaded splash, as "background image
	 * shown".
	 */
	int _isDashboarLayoutHasBackgroundImage=0;
	/**
	 * Set only when the mode is 2, from the return value of hasAdminUploadedSplash. splash2 is
	 * used in landscape and splash3 in portrait; splash1 is filled but not read here.
	 */
	boolean _hasUploadedSplash=false;
	String splash1=null;
	String splash2=null;
	String splash3=null;
	LinearLayout headerLayout;
	/**
	 * createContextMenu appends to this vector and nothing here clears it, so each call adds items
	 * after the previous ones.
	 */
	Vector _contextMenuItems = new Vector();
	
	public ADDMenu(IDevContainer container)
	{
		super(container,4);
	}
	public Vector GetContextMenuItems ()
	{
		return _contextMenuItems;
	}		
	public GridView getGridVw()
	{
		// Returns the inflated inner GridView, the one actually added to the panel, not the Grid
		// wrapper.
		return _gridV==null?null:_gridV._myGrid;
	}
	/**
	 * Keeps only visible cells and drops the one whose item data is the string "12000622",
	 * preserving input order. equals is called on _itemData, so a visible cell with null item data
	 * throws.
	 */
	public void createContextMenu(Vector menuCellItems){
		
		MenuCellItem cellItem;
		for(int i=0;i<menuCellItems.size();i++)
		{
			cellItem = (MenuCellItem) menuCellItems.elementAt(i);
			if(cellItem._cellVisible && !cellItem._itemData.equals(Integer.toString(12000622)))
				_contextMenuItems.add(cellItem);	
		}
	}
	/**
	 * Any exception in the steps below is swallowed by the empty catch at the end, which leaves
	 * the panel partly built and skips reDrawGrdView.
	 */
	public void createGridMenu(Vector menuCellItems, int[] colorScheme)
	{
		try
		{
			// The user id replaces the "@ctx" placeholder in both the expression query and the
			// count query.
			String userid = Integer.toString(Application.getUserId(_composite.GetLayout().getEventId()));

			// Sized for every input cell, but only the first j slots are filled and copied on, so
			// later null slots never reach the adapter.
			MenuItemsInfo[] items = new MenuItemsInfo[menuCellItems.size()];
			MenuCellItem menuItem;
			int j = 0;
			
			for (int i = 0; i < menuCellItems.size(); i++)
			{
				menuItem = (MenuCellItem) menuCellItems.elementAt(i);
				
				if (menuItem._expressionSql != null  && menuItem._expressionSql.length() > 0)
				{
					// The item's own query string is overwritten with the substituted text, so a
					// later call finds no "@ctx" left to replace.
					menuItem._expressionSql=Utilities.replace(menuItem._expressionSql,"@ctx", userid);
					// Reads row 0, column 0 of the query result with "0" as the default. Only the
					// exact string "1" keeps the item; any other value, or null, hides it for good
					// because _cellVisible is cleared on the item itself.
					String value = Utilities.getValuefromInstanceData(StoreMgr.FilterResultStore.GetRowsForRawSQL(menuItem._expressionSql, null, _composite.GetLayout().getEventId()), 0, 0, "0");
					if (value==null || !value.equals("1"))
						menuItem._cellVisible = false;
				}

				// When the event is over and the app is disabled, every item is skipped, so j
				// stays 0 and only padding could follow.
				if (menuItem._cellVisible==false || (Application.IsEventOver() && Application.IsAppDisabled()) )
					continue;
				
				items[j] = new MenuItemsInfo();
				items[j]._itemId = Integer.toString(menuItem._itemId);
				items[j]._itemData = menuItem._itemData;
				items[j]._title = menuItem._itemName;
				items[j]._image = menuItem._image;
				items[j]._itemType = menuItem._itemType;
				items[j]._imagePath = menuItem._imagePath;
				items[j]._isDummy=false;
				
				if (menuItem._countSql == null)
					items[j]._count = "0";
				else
				{
					menuItem._countSql = Utilities.replace(menuItem._countSql, "@ctx", userid);
					// The count comes from a cached lookup by the layout's event; it is stored as
					// text and parsed back to a number in getView.
					items[j]._count = Integer.toString((Application.getTheNM(_composite.GetLayout().getEventId())).fetchCountsCached(menuItem._countSql));
				}

				j++;
			}
			
			//pad dummy items...
			int visibleItems=j;
			int noOfColumns=_activity.getResources().getInteger(ADDConstants.CustomR.integer.noOfColumns() );
			// Pads the last row to a full row. With 3 columns and 7 visible items: 7 % 3 = 1, so 3
			// - 1 = 2 blanks and 9 cells in all. With 6 items the formula would give 3, which the
			// next check resets to 0.
			int dummyItemCount= noOfColumns-visibleItems%noOfColumns;
			
			if (visibleItems%noOfColumns==0)
				dummyItemCount=0;
			// only the dashboard layout is padded
			if(this._composite.GetLayout().getId()!=12002367)
				dummyItemCount=0;
			
			// Real items come first and blanks fill the tail, so blanks only ever appear in the
			// last row.
			MenuItemsInfo itemsWithDummy[]=new MenuItemsInfo[j+dummyItemCount];
			for(int i=0;i<j;i++)
			{
				itemsWithDummy[i]=items[i];
			}
			
			if (dummyItemCount > 0)
			{
				int k=0;
				while(k<dummyItemCount)
				{
					itemsWithDummy[j] = new MenuItemsInfo();
					itemsWithDummy[j]._isDummy=true;
					k++;j++;
				}
			}
		
			// Removes the previous grid so that repeated calls do not stack grids in the panel.
			if (_gridV != null)
				_panel.removeView(_gridV._myGrid);

			if(this._composite.GetLayout().getId()==12002367)
			{
				int _ConfigForBackgroundImage=0;
				try
				{
					// If the config value is missing or not an integer, the exception is printed
					// and the mode stays 0, meaning no background image.
					_ConfigForBackgroundImage = Integer.parseInt(StoreMgr.getGlobalConfig(_composite.GetLayout().getEventId()).GetValue("2321"));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				_isDashboarLayoutHasBackgroundImage=_ConfigForBackgroundImage;
				if(2==_isDashboarLayoutHasBackgroundImage)
				{
					String[] splash=new String[3];
					// Fills the three-slot array with splash names and returns whether an uploaded
					// splash exists; the mode-2 branches below need it to be true.
					_hasUploadedSplash = _composite.GetLayout().hasAdminUploadedSplash(splash);
					splash1=splash[0];splash2=splash[1];splash3=splash[2];
				}
			}
			// The Grid constructor reads _isDashboarLayoutHasBackgroundImage and
			// _hasUploadedSplash, set just above.
			_gridV = new Grid();
			// Row height is fixed when the adapter is constructed, from the padded item count.
			GridViewAdapter adp = new GridViewAdapter(this, _activity, itemsWithDummy, this);
			_gridV.setAdapter(adp);                
			
			//Add Header
			if(headerLayout != null)
			_panel.removeView(headerLayout);
			
			// The header icon is a resource name that ADDUtil.getResource resolves to an id; when
			// it is null or empty, no icon view is added and the title gets a 2-pixel left pad
			// instead.
			String dashBoardIcon = _composite.getCDValue("HeaderIcon",null);
			_panel.getFieldManager().setBackgroundColor(COLOR.GRID_BG);
			
			{
				String headerName = _composite.getDAOADTComposite().Composite.Name;
				int compHeaderTextBGColor = COLOR.LID_COMPOSITEHEADERBG;
				int compHeaderTextColor = COLOR.COMPOSITEHEADER_FONT_COLOR;
				int compHeaderBGResource = ADDUtil.getResource("compositeheaderbg");
				if(this._composite.GetLayout().getId()==12002367)
				{
					compHeaderTextBGColor=COLOR.DASHBOARD_COMPOSITEHEADERBG;
					compHeaderTextColor=COLOR.DASHBOARD_COMPOSITEHEADER_FONT_COLOR;
					compHeaderBGResource = ADDUtil.getResource("dashboardcompositeheaderbg");
					
					// The same test recurs throughout the grid code: with a background image, the
					// panel, grid and cells go transparent so the image shows through.
					if(_isDashboarLayoutHasBackgroundImage==1 || (2==_isDashboarLayoutHasBackgroundImage && _hasUploadedSplash))
					{
						_panel.getFieldManager().setBackgroundColor(0);
					}
					else
						_panel.getFieldManager().setBackgroundColor(COLOR.DASHBOARD_GRID_BG);
						
				}
				
				// On the dashboard with a background image, no header is built. headerLayout then
				// keeps its earlier value, which was already removed above.
				boolean addHeader = true;
				if(this._composite.GetLayout().getId()==12002367)
					if(_isDashboarLayoutHasBackgroundImage==1 || (2==_isDashboarLayoutHasBackgroundImage && _hasUploadedSplash))
						addHeader = false;
				if(addHeader){
					headerLayout = new LinearLayout(_activity);
					headerLayout.setOrientation(LinearLayout.HORIZONTAL);
					Drawable drawableIcon;
					
					if(dashBoardIcon != null && dashBoardIcon.length() > 0){
						drawableIcon = _activity.getResources().getDrawable(ADDUtil.getResource(dashBoardIcon));
						ImageView img = new ImageView(_activity);
						img.setAdjustViewBounds(true);
						img.setImageDrawable(drawableIcon);
						headerLayout.addView(img);
					}
								
					TextView headerView = new TextView(_activity) ;
					headerView.setBackgroundColor(compHeaderTextBGColor);
					headerView.setTextSize(14);
					
					headerView.setText(headerName);
					headerView.setTextColor(compHeaderTextColor);
					headerView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
					headerView.setBackgroundResource(compHeaderBGResource);
					if(dashBoardIcon == null || dashBoardIcon.length() <= 0)
						headerView.setPadding(2, 0, 0, 0);
					
				     int typeFaceStyle = 0;
				     // The style always ends up BOLD, so the typeface is always set.
				     typeFaceStyle = typeFaceStyle | Typeface.BOLD;
				     if (typeFaceStyle > 0) 
				    	 headerView.setTypeface(headerView.getTypeface(), typeFaceStyle);
				     
				     // The header strip is 20 dp tall, converted to pixels for the device.
				     int height = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(20);
					headerLayout.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height));
					headerLayout.setBackgroundResource(compHeaderBGResource);
					headerLayout.addView(headerView);
					_panel.add(headerLayout);
				}
			}
			
			// Added after the header so that the grid sits below it in the panel.
			_panel.add(_gridV._myGrid);
			_panel.getFieldManager().setGravity(Gravity.TOP);
			
			if(this._composite.GetLayout().getId()==12002367)
			{
				// "0.1" is used only when reading the config throws. If the read returns text that
				// Float.parseFloat cannot parse, the outer catch absorbs the exception and
				// reDrawGrdView is skipped.
				String opaque="0.1";
				try
				{
					opaque= StoreMgr.getGlobalConfig(_composite.GetLayout().getEventId()).GetValue("2330");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				if(_isDashboarLayoutHasBackgroundImage==1)
				{
					// Mode 1 uses the fixed image name "splash". Mode 2 uses the uploaded splash
					// chosen by the current orientation.
					_container.getmainpanel().addDashBoardBGImage("splash",Float.parseFloat(opaque));
					_container.getmainpanel().getLytBodyManager().invalidate();
				}
				if(_isDashboarLayoutHasBackgroundImage==2 && _hasUploadedSplash)
				{
					int orientation = _activity.getResources().getConfiguration().orientation;
					if(orientation==Configuration.ORIENTATION_PORTRAIT)
						_container.getmainpanel().addDashBoardBGImage(splash3,Float.parseFloat(opaque));
					else
						_container.getmainpanel().addDashBoardBGImage(splash2,Float.parseFloat(opaque));
				}
				
			}
			// Runs after the adapter is set so that it can measure laid-out children, or estimate
			// them if none exist yet.
			reDrawGrdView();
		}
		catch (Exception e2)
		{
		}
		
	}

	
    /**
     * A wrapper whose own view is never added to the panel; its inflated _myGrid is what the panel
     * shows. The constructor reads the background fields at creation time, so later changes to
     * them do not restyle this grid.
     */
    class Grid extends GridView 
    {
    	GridView _myGrid = null;
    	Grid()
    	{
    		super(_activity);
	    	LayoutInflater inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	    	
	    	_myGrid = (GridView) inflater.inflate(CustomR.layout.homegridmenu(), null);
	    	// The grid is disabled, so selection does not come from the GridView; getView attaches
	    	// click listeners to each cell's views instead.
	    	_myGrid.setEnabled(false);
	    	if(_composite.GetLayout().getId()==12002367)
	    	{
	    		if(_isDashboarLayoutHasBackgroundImage==1 || (2==_isDashboarLayoutHasBackgroundImage && _hasUploadedSplash))
	    			 _myGrid.setBackgroundColor(0);
	    		else
	    			_myGrid.setBackgroundColor(Color.WHITE);
	    	}
	    	else
	    		_myGrid.setBackgroundColor(COLOR.GRID_BG);
    	}

    	public void setAdapter(GridViewAdapter gridViewAdapter)
		{
    		_myGrid.setAdapter(gridViewAdapter);
		}
    	
		@Override
		public boolean onTrackballEvent(MotionEvent event) {
			return false;
		}
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(android.widget.LinearLayout.LayoutParams.FILL_PARENT, android.widget.LinearLayout.LayoutParams.FILL_PARENT);
			Display display = _activity.getWindowManager().getDefaultDisplay();
			// Sets the outer grid's height to the display height minus 132 dp; reDrawGrdView uses
			// the same 132 dp margin.
			layoutParam.height = display.getHeight() - ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(132);
			_gridV.setLayoutParams(layoutParam);
			
		}	
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)				
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		}	
    }
    
    /**
     * Creates a fresh cell view for every position, with no reuse of convertView. All styling
     * depends on the layout id and the background-image fields of the enclosing menu.
     */
    public class GridViewAdapter extends BaseAdapter 
    {
    	/**
    	 * Every cell, blank or real, gets this same height, computed once from the padded count by
    	 * getRowHeight.
    	 */
    	private int _rowHeight=0;
        private Context _mContext;
        private MenuItemsInfo[] _items;
        private OnClickListener _clickHandler;
        private OnFocusChangeListener _focusChangeHandler;
        private LayoutInflater _inflater = null;
	        public GridViewAdapter(OnFocusChangeListener focusChangeHandler,
					Context c, MenuItemsInfo[] items, OnClickListener clickHandler)
	        {
	            _mContext = c;
	            _items = items;
	            _clickHandler = clickHandler;
	            _focusChangeHandler = focusChangeHandler;
	            _inflater = (LayoutInflater) _mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	            _rowHeight=getRowHeight(_items.length);
	        }
	
	        public int getCount() 
	        {
	            return _items!=null?_items.length:0;
	        }
	        public Object getItem(int position) 
	        {
		            return _items[position];
	        }
	        public long getItemId(int position) 
	        {
		            // Returns the item type, so items of the same type share an id; blank cells
		            // return 0.
		            return _items[position]._itemType;
	        }
	        // create a new View for each item referenced by the Adapter
	        public View getView(int position, View convertView, ViewGroup parent) 
	        {
	
	            View view=_inflater.inflate(CustomR.layout.gridmenulayout(), null);
	            // A null entry yields a hidden cell. The arrays built by createGridMenu fill every
	            // index, so this only guards other callers.
	            if (_items[position] == null) 
	            {
	            	view.setVisibility(View.GONE);
	            } 
	            else 
	            {
	            	// On the dashboard, blank cells get the same 48 dp image height as real cells
	            	// so that rows line up.
	            	if(_items[position]._isDummy)
		            {
			    		ImageView image = (ImageView) view.findViewById(CustomR.id.menuItemImage());
			    		if (_composite.GetLayout().getId()==12002367)
							image.getLayoutParams().height=((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(48);
		            }
		    		
		    		ADDCircularView cView = (ADDCircularView)view.findViewById(CustomR.id.ItemLayout());
		    		cView.setPos(-1);
		    		if(!_items[position].getIsDummy())
		    		{
			            // Any failure while binding the image, click target or badge is swallowed,
			            // but the label setup after this block still runs.
			            try
			            {
				    		View rootView = view.findViewById( CustomR.id.gridViewItem());
				    		ImageView image = (ImageView) view.findViewById(CustomR.id.menuItemImage());
				    		
				    		if(_composite.GetLayout().getId()==12002367)
				    		{
				    			image.getLayoutParams().height=((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(48);

				    			if(_isDashboarLayoutHasBackgroundImage==1 || (2==_isDashboarLayoutHasBackgroundImage && _hasUploadedSplash))
				    			{
					    			//color for the dashboard icons.
					    			image.setColorFilter(StoreMgr.getConferenceMgr(_composite.GetLayout().getEventId()).GetDashboardMenuIconFillColor());
				    			}
				    		}
				    		// A non-empty image path loads the picture asynchronously: the cookie
				    		// carries the target ImageView, and the callback decodes the returned
				    		// bytes into a bitmap and sets it. Otherwise the image is a bundled
				    		// resource looked up by name.
				    		if (_items[position].getImagePath() != null
									&& _items[position].getImagePath().length() > 0) 
				    		{
				    			ImageMgr.getImage(new Cookie("GET_IMAGE", "", image, _composite.GetLayout().getEventId()),
				        				_items[position].getImagePath(),
				        				new INotify() {
											public void Notify(ExecutionContext ctx, Response resp) 
											{
												Cookie cookie = (Cookie) ctx.getCookie();
				            					ImageView imgView = (ImageView) cookie.getContext2();
												ErrorObject err = resp.getError();
												if (err.getErrorCode() == 0 && resp != null)
												{
													byte[] imgData = (byte[]) resp.getRetObject();
													if(imgData!=null && imgData.length!=0)
													{
														Bitmap bitmap = BitmapFactory.decodeByteArray(imgData, 0,imgData.length);
														BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
														imgView.setImageDrawable(bitmapDrawable);
														imgView.invalidate();
													}
												}
											}
				        				});
				    		}
			            	else
				                image.setImageResource(ADDUtil.getResource(_items[position].GetImage()));
				    		// The dashboard makes the whole cell root clickable; other layouts
				    		// make only the image clickable. Either way the clicked view carries
				    		// the item id tag that onClick forwards, and its view id is set to the
				    		// item type.
				    		if(_composite.GetLayout().getId()==12002367)
				    		{
					    		// Items carry their item id, and onClick passes it to notifyMenu.
					    		rootView.setTag(CustomR.id.ItemData(),_items[position].GetItemID());
					    		rootView.setId(_items[position]._itemType);
					    		rootView.setClickable(true);
					    		rootView.setOnClickListener(_clickHandler);
					    		((LinearLayout)rootView).setGravity(Gravity.CENTER);
					    		
				    		}
				    		else
					    	{
							image.setTag(CustomR.id.ItemData(), _items[position].GetItemID());
							image.setClickable(true);
							image.setId(_items[position]._itemType);
							image.setOnClickListener(_clickHandler);
					    	}
				    		image.setOnFocusChangeListener(_focusChangeHandler);
				    		TextView View_Notif_Count = (TextView) view.findViewById(CustomR.id.TextViewNotification());
				    		// A badge appears only when the count parses to more than 0; a single
				    		// digit is padded, so "5" shows as " 5 ". Text that is not a number
				    		// throws NumberFormatException, which the empty catch absorbs.
				    		if(_items[position].getCount()!= null && _items[position].getCount().length()>0 && Integer.parseInt(_items[position].getCount()) > 0)
				    		{
				    			if(_items[position].getCount().length()==1)
				    			{//add spaces on sides
				    				View_Notif_Count.setText(" " + _items[position].getCount() + " ");
				    			}
				    			else
				    				View_Notif_Count.setText(_items[position].getCount());
					    		View_Notif_Count.setTextColor(Color.WHITE);
					    		View_Notif_Count.setBackgroundColor(Color.RED);
					    		// This background resource replaces the red color set on the line
					    		// before.
					    		View_Notif_Count.setBackgroundResource(ADDUtil.getResource("menu_notification"));	
				    		}
					    	else
					    	{
					    		View_Notif_Count.setVisibility(View.GONE);
					    	}
				    		
			            }
			            catch (Exception e) 
			            {
				        }
		    		}
	            	
		    		// Blank cells get a label too, so that cell layout stays uniform; it is hidden
		    		// further down.
		    		TextView label  = (TextView) view.findViewById(CustomR.id.menuItemLabel());
		    		label.setText(_items[position].GetTitle());
		    		if(_composite.GetLayout().getId()==12002367)
		    		{
		    			if(_isDashboarLayoutHasBackgroundImage==1 || (2==_isDashboarLayoutHasBackgroundImage && _hasUploadedSplash))
		    			{
			    			label.setTextColor(StoreMgr.getConferenceMgr(_composite.GetLayout().getEventId()).GetDashboardMenuItemTextColor());
		    			}
		    			else
		    				label.setTextColor(ADDConstants.COLOR.DASHBOARD_GRID_TEXT);
		    		}
		    		else
		    			label.setTextColor(COLOR.GRID_TEXT);
		    			
		    		label.setTextSize(12);
		    		label.setGravity(Gravity.CENTER);
		    		// Labels take 2 to 4 lines. On the dashboard with a background image the
		    		// minimum drops to 1 and the margins are cleared.
		    		label.setMinLines(2);
		    		label.setMaxLines(4);
		    		if(_composite.GetLayout().getId()==12002367)
		    		{
						if(_isDashboarLayoutHasBackgroundImage==1 || (2==_isDashboarLayoutHasBackgroundImage && _hasUploadedSplash))
						{
							label.setMinLines(1);
							LinearLayout.LayoutParams paramlabel=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							paramlabel.setMargins(0, 0, 0, 0);
							label.setLayoutParams(paramlabel);
						}
		    		}
		    		if(_items[position].getIsDummy())
		    		{
		    			// INVISIBLE rather than GONE, so the blank cell keeps its space in the
		    			// row.
		    			label.setVisibility(View.INVISIBLE);
		    		}
		    		if (_composite.GetLayout().getId()!=12002367)
		    		{
		    			// On other layouts the cell itself takes no clicks; only the image, made
		    			// clickable above, reacts.
		    			view.setClickable(false);
		    		}
	    			if (cView != null)
		    		{	
	    				if (_composite.GetLayout().getId()==12002367)
	    				{
	    					if(_isDashboarLayoutHasBackgroundImage==1 || (2==_isDashboarLayoutHasBackgroundImage && _hasUploadedSplash))
	    					{
	    						cView.setBackgroundColor(0); 
		    					cView.setPaintColor(0);
	    					}
	    					else
	    					{
	    						cView.setBackgroundColor(COLOR.DASHBOARD_GRID_BG); 
		    					cView.setPaintColor(COLOR.DASHBOARD_GRID_BG);
	    					}
	    				}
	    				else
	    					cView.setBackgroundColor(COLOR.GRID_BG);
	    				
		    			cView.setClipToPadding(true);
		    		}
		    		
	            	// Every cell is sized to the precomputed row height, so the rows fill the
	            	// space getRowHeight aimed for.
	            	view.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.FILL_PARENT, _rowHeight));
	            }
	            return view;
	        }
    }

    /**
     * A plain holder for one grid cell. createGridMenu writes its private fields directly, which
     * the enclosing class is allowed to do; _count defaults to "0" for blank cells.
     */
    public class MenuItemsInfo
    {
    	private String _itemId;
        private String _itemData;
        private String _title;
        private String _image;
        private int _itemType;
        private String _count = "0";
    	private String _imagePath;
        private boolean _isDummy=false;
        
        public void AddItemId(String id)
        {_itemId = id;}
    	public void AddItemData(String itemData)
        {_itemData = itemData;}
        public void AddTitle(String title)
        {_title = title;}
        public void AddImage(String image)
        {_image = image;}   
        public void AddCount(String count)
        {_count = count;}  
        public void AddImagePath(String imagePath)
        {_imagePath = imagePath;}
        public void AddIsDummy(Boolean isDummy)
        {_isDummy = isDummy;}
        
        public String GetItemID()
        {return _itemId;}
        public String GetItemData()
        {return _itemData;}
        public String GetTitle()
        {return _title;}
        public String GetImage()
        {return _image;}
        public String getCount()
        { return _count;}
        public String getImagePath()
        {return _imagePath;}
        public Boolean getIsDummy()
        {return _isDummy;}

    } 
	@Override
	public void addAction(String name, String description, int cookie) {

	}

	/**
	 * Adds one tab for each visible cell, with an empty content view. It selects the tab whose
	 * item data equals the current layout id; if none matches, it selects a hidden placeholder
	 * tab. Any exception, for example from parsing item data, is swallowed and the strip is not
	 * added to the panel.
	 */
	@Override
	public void createHorizontalMenu(Vector menuCellItems, int[] colorScheme)
	{
		try
		{
			LayoutInflater inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			TabHost menuTabHost = (TabHost) inflater.inflate(CustomR.layout.tabhost(), null);
			menuTabHost.setup();
				
			// The divider drawable set here is what makes the tab widget place divider views
			// between tabs; the child index mapping below accounts for them.
			menuTabHost.getTabWidget().setDividerDrawable(_activity.getResources().getDrawable(ADDUtil.getResource("tabseparator"))); 
			_supressHandler = true;
			boolean isTabSelected = false;
			int selectedChildIndex = 0;
			ADDInfo devinfo = (ADDInfo)Application.getTheApp().getDeviceInfo();
			
			int i=0,j=0,tab=0;
			for(i=0;i<menuCellItems.size();i++)
			{
				MenuCellItem cellItem = (MenuCellItem)menuCellItems.elementAt(i);
				if(!cellItem._cellVisible)
					continue;
				
				TabHost.TabSpec tabSpec = menuTabHost.newTabSpec(Integer.toString(cellItem._itemId));
				tabSpec.setIndicator(cellItem._itemName);				
				
				View tabView = inflater.inflate(CustomR.layout.tabs_bg(), null);
				TextView textView=(TextView)tabView.findViewById(CustomR.id.tabsText());		
				textView.setTypeface(textView.getTypeface(), Typeface.NORMAL);
				textView.setText(cellItem._itemName);
				textView.setSingleLine();
				tabSpec.setIndicator(tabView);
				tabView.setBackgroundColor(COLOR.HMENUBG);
				
				tabSpec.setContent(new MenuTabContent());					
				menuTabHost.addTab(tabSpec);

				// When the tab widget places a divider ImageView between tabs, tab t sits at child
				// 2t. Without dividers, the child index equals t. Hidden cells skipped above get no
				// tab.
				tab = menuTabHost.getTabWidget().getTabCount()-1;
				j = (menuTabHost.getTabWidget().getChildAt(1) instanceof ImageView) ? 2*tab : tab;
				menuTabHost.getTabWidget().getChildAt(j).setTag(Integer.valueOf(cellItem._itemId));
				// Each tab indicator is fixed at 30 dp tall.
				menuTabHost.getTabWidget().getChildAt(j).getLayoutParams().height = devinfo.getPxlFromDpi(30);

				// Clicks are ignored while _supressHandler is true and when the tapped tab's id
				// equals the current layout id. Otherwise the current activity is ended before
				// notifyMenu is given the id.
				menuTabHost.getTabWidget().getChildAt(j).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
				        if (!_supressHandler)
				        {
				        	if(v.getTag()!=null)
				        	{
					        	if (_composite.GetLayout().getId()!=((Integer)v.getTag()).intValue())
					        	{
					        		ADDApp.getTheApp().End(_activity);
					        		((Menu)_composite).notifyMenu(((Integer)v.getTag()).toString());
					        	}
				        	}
				        }
					}
				});			    		
			    
			    // parseInt throws on item data that is not numeric, and that aborts the whole
			    // build through the outer catch.
			    if (Integer.parseInt(cellItem._itemData) == this._composite.GetLayout().getId())
			    {
					menuTabHost.setCurrentTab(tab);
					isTabSelected = true;
					selectedChildIndex = j;
			    }
			}
			
			if (isTabSelected == false)
			{
				// The new tab's index equals the count before it is added. With 3 tabs and
				// dividers, it becomes tab 3 at child 6, which is then hidden so that no visible
				// tab looks selected.
				tab = menuTabHost.getTabWidget().getTabCount();
				j = (menuTabHost.getTabWidget().getChildAt(1) instanceof ImageView) ? 2*tab : tab;
				TabHost.TabSpec tabSpec = menuTabHost.newTabSpec("Tab");
				
				View tabView = inflater.inflate(CustomR.layout.tabs_bg(), null);
				tabSpec.setIndicator(tabView);
				tabView.setBackgroundColor(COLOR.HMENUBG);
				
				tabSpec.setContent(new MenuTabContent());					
				menuTabHost.addTab(tabSpec);
	
				menuTabHost.setCurrentTab(tab);
				selectedChildIndex = j;
				
				menuTabHost.getTabWidget().getChildAt(j).setVisibility(View.GONE);
			}
			
			Menus.put("HorMenu", menuTabHost);
			
			// Bolds the selected indicator's text; the other tabs keep the NORMAL face set when
			// they were built.
			View tabView = menuTabHost.getTabWidget().getChildAt(selectedChildIndex);
			TextView textView=(TextView)tabView.findViewById(CustomR.id.tabsText());		
			textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
			textView.setSingleLine();
								
			menuTabHost.setMinimumHeight(devinfo.getPxlFromDpi(30));
			
			_panel.add(menuTabHost);
			
			// Fixes the menu panel at 30 dp tall with weight 0, so it does not grow into the body.
			LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams
			(
				 LinearLayout.LayoutParams.FILL_PARENT, devinfo.getPxlFromDpi(30), 0.0f
			);

			_panel.getFieldManager().setLayoutParams(containerParams);
			_panel.getRootFieldManager().setLayoutParams(containerParams);
			_supressHandler = false;
		}
		catch (Exception e) 
		{
		}
	}	

	@Override
	public void createMenu() 
	{
	}

	@Override
	public void createVerticalMenu(Vector menuCellItems, int[] colorScheme) {
	}
	
	/**
	 * Tabs here are used only for navigation, so each content view is an empty TextView with zero
	 * width and height that takes no space.
	 */
	public class MenuTabContent implements TabHost.TabContentFactory
	{
		public View createTabContent(String tag) 
		{
			TextView tv = new TextView(_activity);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.height=0;
			lp.width=0;
			tv.setLayoutParams(lp);
			tv.setText("");
			return tv;
		}
	}
	
	
	@Override
	public String getValue(String value) {
		return null;
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public void setDirty(boolean value) {

	}

	@Override
	public void setValue(String prop, String value) {

	}

	@Override
	public boolean validateFields() {
		return false;
	}

	/**
	 * Bolds the current tab's title and sets its background to the given color value; any failure,
	 * such as a missing "HorMenu" entry, is swallowed.
	 */
	void setTheme()
	{
		try
		{
			TabHost menuTabHost = (TabHost)Menus.get("HorMenu");
			TabWidget tw = (TabWidget)menuTabHost.findViewById(android.R.id.tabs);
			int index = menuTabHost.getCurrentTab();
			View tabView = tw.getChildTabViewAt(index);
			TextView tv = (TextView)tabView.findViewById(android.R.id.title); 
			tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
			tabView.setBackgroundColor(794505);
		}
		catch (Exception e) 
		{ 
		}
	}
	
	/**
	 * Returns every tab to the normal face and the HMENUBG background; exceptions are swallowed,
	 * as in setTheme.
	 */
	void UnsetTheme()
	{
		try
		{
			TabHost menuTabHost = (TabHost)Menus.get("HorMenu");
			TabWidget tw = (TabWidget)menuTabHost.findViewById(android.R.id.tabs);
			for (int index=0; index<menuTabHost.getTabWidget().getChildCount(); index++)
			{
				View tabView = tw.getChildTabViewAt(index);				
				TextView tv = (TextView)tabView.findViewById(android.R.id.title); 			
				tv.setTypeface(tv.getTypeface(), Typeface.NORMAL);
				tabView.setBackgroundColor(COLOR.HMENUBG);
			}
		}
		catch (Exception e) 
		{ 
		}
	}

	/**
	 * Sets image alpha to 50 out of 255, dimming the clicked icon. The selected flag is not read.
	 */
	void setstyles(View v, Boolean selected)
	{
		if (v instanceof ImageView)
		{
			ImageView iv=(ImageView)v;
			iv.setAlpha(50);
		}
	}
	
	/**
	 * On the dashboard layout the click arrives on the cell's root layout, and the image is
	 * searched among its grandchildren. On other layouts the image itself is clicked. Its tag holds
	 * the item id set in getView.
	 */
	@Override
	public void onClick(View v)
	{
		// Only grandchildren of a clicked group are searched; an ImageView that is a direct child
		// is not found. When nothing is found, the click does nothing. The tag forwarded below is
		// read from v, the clicked view, not from the image.
		View imageView=null;
		if(v instanceof ViewGroup)
		{
			ViewGroup parent=(ViewGroup)v;
			boolean foundImageView=false;
			int NoOfChildViews=parent.getChildCount();
			if(NoOfChildViews>0)
			{
				for(int i=0;i<NoOfChildViews;i++)
				{
					View temp=parent.getChildAt(i);
					if(temp instanceof ViewGroup )
					{
						int NoOfChildViews2nd=((ViewGroup)temp).getChildCount();
						for(int m=0;m<NoOfChildViews2nd;m++)
						{
							View child=((ViewGroup)temp).getChildAt(m);
							if(child instanceof ImageView)
							{
								imageView=child;
								foundImageView=true;
								break;
							}
						}
					}
					if(foundImageView)
						break;
				}
			}
		}
		else if(v instanceof ImageView)
		{
			imageView=v;
		}
		if(imageView!=null)
		{
			setstyles(imageView,true);
			((Menu) _composite).notifyMenu((String) v.getTag(CustomR.id.ItemData()));
			imageView.invalidate();
		}
	}

	/**
	 * The item type chooses the action. Types -100 and -101 open in-app feed activities, passing
	 * the event id, the item data and a value from global config. Data starting with "geo:" opens
	 * the maps dialog. Anything else goes to MediaIntent, and the browser is used if that throws.
	 */
	public void openItem(int itemType, String itemdata)
	{
			if(itemType==-100)
			{
				// facebook feed
				int eventId = _composite.GetLayout().getEventId();
				String accessToken=  StoreMgr.getGlobalConfig(eventId).GetValue(Integer.toString(2253));
				Intent fbIntent = new Intent(this._activity, FeedActivity.class);
				fbIntent.putExtra("EVENT_ID", eventId );
				fbIntent.putExtra("PAGE_ID", itemdata );
				fbIntent.putExtra("ACCESS_TOKEN", accessToken);
				_activity.startActivity(fbIntent);
			}
			else if(itemType==-101)
			{
				// twitter feed
				int eventId = _composite.GetLayout().getEventId();
				String accessToken=  StoreMgr.getGlobalConfig(eventId).GetValue(Integer.toString(2262));
				Intent twitterIntent = new Intent(this._activity, TwitterActivity.class);
				twitterIntent.putExtra("EVENT_ID", eventId );
				twitterIntent.putExtra("HASH_TAGS", itemdata );
				twitterIntent.putExtra("ACCESS_TOKEN", accessToken);
				_activity.startActivity(twitterIntent);
			}
			else if(itemdata != null && itemdata.startsWith("geo:"))
				new ADDMapsDialog(itemdata).ShowDialog(_activity);
			else
			{
				// An application context is used here, which is why MediaIntent adds
				// FLAG_ACTIVITY_NEW_TASK to every intent it starts.
				Context context = ADDApp.getTheApp().getActivity().getApplicationContext();
				try{
					MediaIntent(context, itemdata);
					
				}catch(Exception e){
					IDevUtil _util = Application.getTheApp().GetDeviceFactory().GetUtil();
					_util.launchBrowser(itemdata);
				}
			}
	}
	
	
	/**
	 * Checks the URL for known service substrings in a fixed order, so the first match wins. For a
	 * match it tries the service's installed app and falls back to the browser when the package is
	 * disabled or missing: getApplicationInfo throws NameNotFoundException for a missing package.
	 * The fallback also applies when startActivity fails or a profile name is empty.
	 */
	public static void MediaIntent(Context context, String url){
			
		PackageManager pm = context.getPackageManager();
		Uri uri = Uri.parse(url);
		Intent intent;
		
		if(url.contains("facebook")){
			try{
				ApplicationInfo facebookapp = pm.getApplicationInfo("com.facebook.katana", 0);
				
				if (facebookapp.enabled){
				  	    	  
			   	   // The original URL is wrapped in the app's own URI scheme without encoding.
			   	   uri = Uri.parse("fb://facewebmodal/f?href="+url);
		   		   intent = new Intent(Intent.ACTION_VIEW, uri); 	
				   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				   context.startActivity(intent);
				}
				else{
				   IDevUtil _util = Application.getTheApp().GetDeviceFactory().GetUtil();
				   _util.launchBrowser(url);
				}
			   }
			  catch (Exception e){
				  IDevUtil _util = Application.getTheApp().GetDeviceFactory().GetUtil();
				  _util.launchBrowser(url);
			  }
		}
		else if(url.contains("twitter")){
				try{			  		
				  ApplicationInfo twitterapp = pm.getApplicationInfo("com.twitter.android", 0);	  
				   
				  // Takes the text after the last slash, so ".../hashtag/abc" gives "abc" and a
				  // search is opened; a trailing slash gives "", which falls back to the browser.
				  String twittername = url.substring(url.lastIndexOf('/')+1); 
				  if ((twitterapp.enabled) && (!twittername.isEmpty())){
			   		
					  if(url.contains("hashtag"))
						   uri = Uri.parse("twitter://search?query="+twittername);
					  else
						   uri = Uri.parse("twitter://user?screen_name="+twittername);
					  
				   	  intent = new Intent(Intent.ACTION_VIEW, uri);  	
				   	  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				   	  context.startActivity(intent);
				  }
				  else{
					  IDevUtil _util = Application.getTheApp().GetDeviceFactory().GetUtil();
					  _util.launchBrowser(url);
				   }
			   }
			  catch (Exception e){
				  IDevUtil _util = Application.getTheApp().GetDeviceFactory().GetUtil();
				  _util.launchBrowser(url);
			  }
		}
		else if(url.contains("instagram")){
			try{			   
				  ApplicationInfo instaapp = pm.getApplicationInfo("com.instagram.android", 0);	
				  String instagramName = url.substring(url.lastIndexOf('/')+1); 
				  if ((instaapp.enabled) && (!instagramName.isEmpty())){
			   		  // The profile name is rebuilt into a /_u/ web URL, and the intent is pinned
			   		  // to the app's package so that the app, not the browser, handles it.
			   		  uri = Uri.parse("http://instagram.com/_u/" + instagramName);
				   	  intent = new Intent(Intent.ACTION_VIEW, uri); 
					  intent.setPackage("com.instagram.android");
				   	  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				   	  context.startActivity(intent);
				  }
				  else{
					  IDevUtil _util = Application.getTheApp().GetDeviceFactory().GetUtil();
					  _util.launchBrowser(url);
					}
			   }
			  catch (Exception e){
				  IDevUtil _util = Application.getTheApp().GetDeviceFactory().GetUtil();
				  _util.launchBrowser(url);
			  }
		}
		else if(url.contains("snapchat")){
			try{			   
				  ApplicationInfo snapchatapp = pm.getApplicationInfo("com.snapchat.android", 0);	
				  if (snapchatapp.enabled){
			   		   uri = Uri.parse(url);
				   	   intent = new Intent(Intent.ACTION_VIEW, uri);  
					   intent.setPackage("com.snapchat.android");	
				   	   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				   	   context.startActivity(intent);
				  }
				  else{
					  IDevUtil _util = Application.getTheApp().GetDeviceFactory().GetUtil();
					  _util.launchBrowser(url);
				   }
			   }
			  catch (Exception e){
				  IDevUtil _util = Application.getTheApp().GetDeviceFactory().GetUtil();
				  _util.launchBrowser(url);
			  }
		}
		else if(url.contains("youtube")){
			try{			   
				  ApplicationInfo youtubeapp = pm.getApplicationInfo("com.google.android.youtube", 0);	
				  if (youtubeapp.enabled){
			   		   uri = Uri.parse(url);
				   	   intent = new Intent(Intent.ACTION_VIEW, uri);  
					   intent.setPackage("com.google.android.youtube");	
				   	   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				   	   context.startActivity(intent);
				  }
				  else{
					  IDevUtil _util = Application.getTheApp().GetDeviceFactory().GetUtil();
					  _util.launchBrowser(url);
				   }
			   }
			  catch (Exception e){
				  IDevUtil _util = Application.getTheApp().GetDeviceFactory().GetUtil();
				  _util.launchBrowser(url);
			  }
		}
		else{
			  // URLs that match no known service open in the browser directly.
			  IDevUtil _util = Application.getTheApp().GetDeviceFactory().GetUtil();
			  _util.launchBrowser(url);
		}
	}
	
	/**
	 * The context menu item id is forwarded to the menu just like a grid click.
	 */
	public void onContextMenuClick(String itemId){
		((Menu) _composite).notifyMenu(itemId);
	}

	/**
	 * Returns the display height minus a fixed chrome allowance in dp: 92 plus 25 for the status
	 * bar, plus 40 when a sponsor strip sits at the bottom and the layout does not skip it.
	 * Without a sponsor that is 117 dp, with one 157 dp, converted to pixels in one call.
	 */
	public int getViewHeight() 
	{
		int adsHeight=0;
		int eventid=this._composite.GetLayout().getEventId();
		// sponsor strip shown at the bottom
		if (Application.eventHasSponsor(eventid) &&  !Application.getTheConM(eventid).GetSponsorOnTop() && !this._composite.GetLayout().isSkipAdd())
			adsHeight=40;
		
		int height = 0, statusBarH = 0;
		Display display = _activity.getWindowManager().getDefaultDisplay();
		
		statusBarH = 25;
		height = display.getHeight()
						- ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(adsHeight + 92 + statusBarH);
		return height;
	}	
	public int gridLineHeight()
	{
		// Uses the grid's requested horizontal spacing as the gap added per row; it dereferences
		// _gridV, so callers need a grid to exist.
		return this._gridV._myGrid.getRequestedHorizontalSpacing();
	}
	/**
	 * Rows are the ceiling of count over columns. The height is 118 dp per row, raised to the view
	 * height when that is larger, then split evenly across the rows. For example, 7 items in 3
	 * columns give 3 rows; if 354 dp is shorter than the view, each row stretches to a third of
	 * the view height, rounded.
	 */
	public int getRowHeight(final int menuCount)
	{
		int rowHeight=0;
		int calculatedHeight=0;
		
		int noOfColumns=_activity.getResources().getInteger(ADDConstants.CustomR.integer.noOfColumns() );
		int rows=menuCount/noOfColumns;
		if(menuCount%noOfColumns!=0)//check needed in case of non-uniform number of cells to the columns
			rows++;
		
		int standardRowHeight = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(118);
		
		calculatedHeight=standardRowHeight*rows;
		
		if(calculatedHeight<this.getViewHeight())
			calculatedHeight=this.getViewHeight();
		
		float x= (((float)calculatedHeight)/(float)rows);
		rowHeight=Math.round(x);

		return rowHeight;
		
	}
	/**
	 * Sets the grid's height to the height of its content so that it does not scroll inside the
	 * panel. On the dashboard, the grandparent's weight becomes 1 so that it fills the remaining
	 * space. Exceptions, including a grandparent that is not a LinearLayout, are swallowed.
	 */
	public void reDrawGrdView()
	{
		try
		{
			GridView gv=this.getGridVw();

			if(gv!=null)
			{
				LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.FILL_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
				Display display = _activity.getWindowManager().getDefaultDisplay();
				int ht=display.getHeight()-((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(132);
				
				int SumChildrnHt=0;
				int noOfColumns=_activity.getResources().getInteger(ADDConstants.CustomR.integer.noOfColumns() );
				// Stepping by the column count visits the first child of each row; each row adds
				// its height plus 25 pixels.
				for(int j=0;j<gv.getChildCount();j=j+noOfColumns)
				{
					SumChildrnHt+=gv.getChildAt(j).getHeight()+25;
				}
				// No laid-out children yet gives 0. For example, 7 items in 3 columns then
				// estimate 3 × (row height + spacing).
				if(SumChildrnHt==0)
				{
					// below case may arise if this is called when the pages containing this list is not yet completely visible...
					int menuCount=gv.getAdapter().getCount();
					int rows=menuCount/noOfColumns;
					if(menuCount%noOfColumns!=0)
						rows++;
					SumChildrnHt=rows*(getRowHeight(menuCount)+gridLineHeight());

				}
				layoutParam.height = SumChildrnHt;
				gv.setLayoutParams(layoutParam);
				if(_composite.GetLayout().getId()==12002367)
				{
					((LinearLayout.LayoutParams)((LinearLayout)gv.getParent().getParent()).getLayoutParams()).weight=1.0f;
				}
				
				
				if(SumChildrnHt<ht)
				{int extraSpace=(ht-SumChildrnHt);
						extraSpace=extraSpace/8;
					int m=(ht-SumChildrnHt)/(gv.getChildCount()*2)-4;
					for(int j=0;j<gv.getChildCount();j++)
					{
					}
				}
			}
		}
		catch (Exception e)
		{
		}
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		
	}
	
}
