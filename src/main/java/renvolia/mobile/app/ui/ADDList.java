/*
 * Shows rows of FieldValue arrays in an Android ListView, either as one flat list that pages or
 * grows, or as an index of letter or hour sections whose rows are fetched section by section. init
 * builds the view tree, the adapter and the listeners. show then takes each batch of rows, copies
 * it into _fieldData as one hashtable of FieldData per row, passes it to the ADDListRow helper lf
 * and to TableViewAdapter, and resizes the list. The adapter's getView builds or rebinds row
 * views, caches each position's expression results in evaluatedExps, and in indexed mode asks the
 * composite for unloaded sections through fetchRecord and onSectionPage. Click, selection and
 * scroll listeners turn list positions into row indexes with resolvePosition and the adapter's
 * section walks, and the section walks read _sectionCount, which setSectionCount fills from
 * per-label totals.
 */
package renvolia.mobile.app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TableLayout;
import android.widget.TextView;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.app.ADDUtil;
import renvolia.mobile.app.common.ADDInfo;
import renvolia.mobile.app.ui.component.ADDListRow;
import renvolia.mobile.app.ui.component.Expression;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ImageMgr;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.common.FieldInfo;
import renvolia.mobile.framework.common.FieldValue;
import renvolia.mobile.framework.common.MenuCellItem;
import renvolia.mobile.framework.composite.IDevTableView;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOADTGroupProperty;
import renvolia.mobile.framework.serialization.DAOAction;
import renvolia.mobile.framework.serialization.DAOCompositeAction;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.ui.Composite;
import renvolia.mobile.framework.ui.IDevContainer;
import renvolia.mobile.framework.ui.Layout;
import renvolia.mobile.framework.ui.LayoutCell;
import renvolia.mobile.framework.ui.Menu;
import renvolia.mobile.framework.ui.TableView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.me.JSONArray;
import org.json.me.JSONObject;

public class ADDList extends ADDComposite implements IDevTableView,
		IADDMenuProvider {
	/**
	 * Set to 2 by init whatever type it is given; setHeaders and reset act only when it is 2.
	 */
	int listType;
	/**
	 * Row index read by getValue; -1 means no row, so getValue returns null. In indexed mode it
	 * counts only rows of loaded sections (positionToRow), which matches the order of _fieldData.
	 */
	int selectedRowIndex;
	/**
	 * Position counting every section, loaded or not (positionToRowForActionClick in indexed
	 * mode). refreshListItemData, updateSectionRowFromPosition and refreshListRow locate the row
	 * with it.
	 */
	int actualRowIndex;
	int selectRow;
	/**
	 * When true, each batch is appended to the adapter. When false, the adapter is emptied and
	 * refilled from all rows held by lf, and a pager with previous and next buttons is added below
	 * the list.
	 */
	boolean growingList;
	/**
	 * Only read together with growingList. True lets reaching the last row fetch the next page
	 * through moreAvailable; false shows a "Show more..." text row instead.
	 */
	boolean useFooterView;
	/**
	 * Copied from setPageInfo's next flag for growing lists; while true, selecting or scrolling to
	 * the last item asks for the next page or section.
	 */
	boolean moreAvailable;
	boolean enableFastScroll;

	/**
	 * Maps a property id to the field text that lf.getText resolves for a row. getView also uses
	 * each key as the id of the view to fill inside a row layout, so a key with no such view gets
	 * no text or image.
	 */
	public Hashtable<Integer, String> fieldsMap;
	/**
	 * Maps a property id to the attribute nodes read from the template's "AT" array; getView
	 * applies a node only when the expression named by its "EX" value evaluated to 1 for that row.
	 */
	Hashtable<Integer, Vector<JSONObject>> propStyles;
	Vector<Expression> expressions;
	/**
	 * Maps an adapter position to a map of expression id to "0" or "1". It is filled on the first
	 * getView of a position and cleared by resetData.
	 */
	Hashtable<Integer, Hashtable<String, String>> evaluatedExps;
	/**
	 * Integer positions of checked rows, as resolvePosition gives them. getView reads them to
	 * restore check boxes, and getValues reads them to collect instance ids.
	 */
	Vector selectedRows;
	boolean multiRowSelect;
	/**
	 * Last touch x in list coordinates, recorded only when multiRowSelect is set. A click with x
	 * beyond displayWidth minus checkBoxWidth toggles the check box instead of opening the row.
	 */
	int touchX;
	int touchY;
	int displayWidth;
	/**
	 * Width of the check box strip at the right of a row: 50 dp converted to pixels.
	 */
	int checkBoxWidth;
	boolean showColorBand;
	/**
	 * Template node of type 8; its "VL" and "CL" texts pick the band color for each row.
	 */
	JSONObject nodeColorBand;

	JSONObject style;
	ListView _listView;
	LinearLayout footer;
	TableViewAdapter _listAdapter;
	/**
	 * Row helper that keeps every row passed to show, builds row layouts and receives image
	 * results.
	 */
	ADDListRow lf;
	TextView _autoGrow;
	TextView _emptyView;
	TableLayout _pager;
	PageClick _pageClick;
	LayoutInflater layoutInflate;
	boolean pullToRefresh;
	View _listItemClicked;
	boolean isFlinging;
	/**
	 * Window manager and TextView for a floating letter shown over the list. mShowing tells
	 * whether it is visible, and mReady is set once adding its window has been attempted.
	 */
	private WindowManager mWindowManager;
	private boolean mShowing;
	private boolean mReady;
	private RemoveWindow mRemoveWindow = new RemoveWindow();
	Handler mHandler = new Handler();
	private TextView mDialogText;
	private char mPrevLetter = Character.MIN_VALUE;
	/**
	 * Row threshold for a page: SetSectionIndex2 and setSectionCount widen the section window
	 * until the rows covered reach or pass this count. init overwrites it from the TableView.
	 */
	int pageSize;
	private boolean useIndexedList;
	RelativeLayout container;
	/**
	 * Set by setSelection. In hour mode, show jumps to the top only while it is 0, then sets it to
	 * 1 so later batches keep the scroll position.
	 */
	int selectionPosition;
	/**
	 * Hours per section in hour mode. setSectionArray makes 24 divided by this many sections using
	 * integer division, so a value of 5 gives 4 sections covering 20 hours.
	 */
	int indexedListHoursInterval;
	/**
	 * Agenda date as a "/Date(ticks)/" string. When it is non-empty and the composite allows it,
	 * show scrolls to the section of the current hour if that date is today.
	 */
	private String _CurrentAgendaDate;
	private boolean ShowBadgeInList_SL;
	boolean showListAction;
	/**
	 * Shared map of image keys to Integer values; checkImageMap claims a key with -1, and
	 * updateImageMap stores the final value.
	 */
	ConcurrentHashMap<String, Integer> imageMap;
	
	
	
	/**
	 * Only sets defaults; no view exists until init runs. evaluatedExps is also created in init,
	 * so init has to run before resetData.
	 */
	public ADDList(IDevContainer container) {
		super(container, 1);

		listType = 0;
		selectedRowIndex = -1;
		actualRowIndex = -1;
		selectRow = -1;
		growingList = false;
		useFooterView = true;
		moreAvailable = false;
		enableFastScroll = false;
		imageMap =new ConcurrentHashMap<String, Integer>();
		selectedRows = new Vector();
		multiRowSelect = false;
		touchX = -1;
		touchY = -1;
		displayWidth = -1;
		checkBoxWidth = ((ADDInfo) Application.getTheApp().getDeviceInfo())
				.getPxlFromDpi(50);
		showColorBand = false;
		style = null;
		_listView = null;
		footer = null;
		_listAdapter = null;
		lf = null;
		_autoGrow = null;
		_emptyView = null;
		_pager = null;
		_pageClick = null;
		layoutInflate = null;
		pullToRefresh = false;
		_listItemClicked = null;
		isFlinging = false;
		pageSize = 50;
		useIndexedList = false;
		container = null;
		selectionPosition = -1;
		indexedListHoursInterval = 1;
		_CurrentAgendaDate = "";
		ShowBadgeInList_SL = false;
		showListAction = false;
		_fieldData = new Vector();
		_pageClick = new PageClick();
	}

	public ListView getListVw() {
		return this._listView;
	}

	/**
	 * Number of visible composites sharing the layout. Above 1, the list shows a header row, keeps
	 * the empty view out of the panel and sizes itself to its rows.
	 */
	public int visibleMulCompTypeCounts() {
		return _composite.GetLayout().get_visibleMulCompTypeCounts();
	}

	public boolean isFlinging() {
		return isFlinging;
	}

	/**
	 * Returns the first key whose field text equals fieldUId ignoring case, or -1.
	 * Hashtable.contains checks values case-sensitively, so the loop runs only when an exact match
	 * exists.
	 */
	public int getPropIdFromUId(String fieldUId) {
		int propId = -1;
		if (fieldsMap.contains(fieldUId)) {
			for (Integer key : this.fieldsMap.keySet())
				if (fieldUId.equalsIgnoreCase(this.fieldsMap.get(key))) {
					propId = key.intValue();
					break;
				}
		}
		return propId;
	}

	/**
	 * Scans the group's fields for one whose uid is the property id. If one exists, propWithPath
	 * comes back unchanged. If not, the uid of the last field whose Path is that id is returned,
	 * or null when none has it. Example: id 42, with no uid "42" but a field of uid "7" and path
	 * "42", gives "7". With no group or fields, the input is returned as is.
	 */
	public String FieldUIdFromPropWithPath(int propertyId, String propWithPath) {

		boolean matchFound = false;
		String uIdIfNoMatch = null;
		DAOADTGroup group = ((DAOADTGroup) getComposite().getDAOADTComposite().Meta);
		if ((group != null) && (group.Fields != null)) {
			for (int i = 0; i < group.Fields.length; i++) {
				DAOADTGroupProperty gp = group.Fields[i];
				if (gp.getUId().equals(Integer.toString(propertyId))) {
					matchFound = true;
					break;
				} else {
					if (gp.Path.equals(Integer.toString(propertyId)))
						uIdIfNoMatch = gp.getUId();
				}
			}

			if (matchFound == false)
				propWithPath = uIdIfNoMatch;
		}

		return propWithPath;
	}

	/**
	 * Builds the whole view tree once, in this order: the style, then the ADDListRow helper that
	 * takes the parsed style, then the ListView with its headers and adapter, then the container
	 * holding list, pager and footer.
	 */
	@Override
	public void init(int type, JSONObject style, boolean useAlternateColors,
			boolean growingList, boolean enableFastScroll, boolean multiRowSelect) {

		// Read first, because useIndexedList chooses the ListView kind below and pageSize bounds
		// the section windows.
		pageSize = ((TableView) this._composite).pageSize;
		useIndexedList = ((TableView) this._composite).useIndexedList;
		listType = 2;
		this.style = style;
		this.growingList = growingList;
		this.enableFastScroll = enableFastScroll;
		this.multiRowSelect = multiRowSelect;
		this.evaluatedExps = new Hashtable<Integer, Hashtable<String, String>>();
		processStyle(style);
		this.lf = new ADDListRow(this._activity, listType, this.style,
				useAlternateColors, this);
		layoutInflate = (LayoutInflater) _activity

				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		container = new RelativeLayout(_activity);
		container.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		footer = new LinearLayout(this._activity);

		RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		footerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		footer.setLayoutParams(footerParams);
		footer.setOrientation(LinearLayout.HORIZONTAL);
		footer.setGravity(Gravity.CENTER);
		footer.setBackgroundColor(Color.LTGRAY);
		footer.setVisibility(View.GONE);

		// Inflated in every case, but only the indexed branch uses it. Its IndexableListView stays
		// inside this LinearLayout, which is what gets added to the container and what
		// reDrawLstView sizes as the list's parent.
		LinearLayout listviewindexed = (LinearLayout) layoutInflate.inflate(
				ADDConstants.CustomR.layout.list_view_indexed(), null);

		if (useIndexedList) {
			this._listView = (IndexableListView) listviewindexed
					.findViewById(ADDConstants.CustomR.id.listviewindexed());
			this._listView.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			this._listView.setFastScrollEnabled(true);
		}

		else {
			// Uses a pull-to-refresh list when the composite's "ShowRefresh" flag is set. It calls
			// refresh on this object, and resolvePosition then subtracts one extra position.
			this.pullToRefresh = this._composite.getCDValue("ShowRefresh",
					false);
			if (this.pullToRefresh) {
				PullToRefreshListView pv = new PullToRefreshListView(_activity);
				this._listView = pv;
				pv.setOnRefreshListener(this);
			} else {
				// Plain list that logs an IndexOutOfBoundsException thrown while drawing its
				// children instead of letting it propagate.
				this._listView = new ListView(this._activity) {
					@Override
					protected void dispatchDraw(Canvas canvas) {
						try {
							super.dispatchDraw(canvas);
						} catch (IndexOutOfBoundsException e) {
							Trace.WriteError("ListView.dispatchDraw",
									e.getMessage());
						}
					}
				};
			}
			this._listView
					.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// The tag lets holders of the ListView reach this ADDList.
		this._listView.setTag(this);
		this._listView.setOnItemClickListener(new ItemClickListener());

		// The layout whose id is 12002367, which the code also gives dashboard colors, gets a
		// white divider half a dp high.
		if (this._composite.GetLayout().getId() == 12002367) {
			this._listView
					.setDivider(new ColorDrawable(
							Color.WHITE));
			this._listView.setDividerHeight(((ADDInfo) Application.getTheApp()
					.getDeviceInfo()).getPxlFromDpi(.5));
		}
		
		// The touch listener only records x, for the check box test in ItemClickListener.
		if (multiRowSelect)
			this._listView.setOnTouchListener(new TouchEventListener());
		this._listView.setOnCreateContextMenuListener(new OnCreateMenuListener());
		this._listView.setOnItemSelectedListener(new ItemSelectedListener());

		this._listView.setOnScrollListener(new onScrollListener());

		this._listView.setSelectionAfterHeaderView();
		this._listView.setItemsCanFocus(true);
		this._listView.setScrollingCacheEnabled(false);
		if ((enableFastScroll) && (!useIndexedList)) {
			this._listView.setFastScrollEnabled(true);
		}

		this.ShowBadgeInList_SL = this._composite.getCDValue("ShowBadgeInList",
				false);

		String headerName = this._composite.getDAOADTComposite().Composite.Name;
		String s = this._composite.getLayoutCell().getLSCell().ConditionKey;
		// Composite name header, shown only when the name is non-empty and other composites share
		// the screen. It is added as a list header view, so it counts in getHeaderViewsCount and
		// shifts every position that resolvePosition maps.
		if ((headerName.length() > 0) && (visibleMulCompTypeCounts() > 1)) {
			int compHeaderTextBGColor = ADDConstants.COLOR.LID_COMPOSITEHEADERBG;
			int compHeaderTextColor = ADDConstants.COLOR.COMPOSITEHEADER_FONT_COLOR;
			int compHeaderBGResource = ADDUtil
					.getResource("compositeheaderbg");

			if (this._composite.GetLayout().getId() == 12002367) {
				compHeaderTextBGColor = ADDConstants.COLOR.DASHBOARD_COMPOSITEHEADERBG;
				compHeaderTextColor = ADDConstants.COLOR.DASHBOARD_COMPOSITEHEADER_FONT_COLOR;
				compHeaderBGResource = ADDUtil
						.getResource("dashboardcompositeheaderbg");
			}

			LinearLayout headerLayout = new LinearLayout(this._activity);
			headerLayout.setId(ADDConstants.CustomR.id.ListView
					.listViewHeader());
			headerLayout.setOrientation(LinearLayout.HORIZONTAL);

			String headerIcon = this._composite.getCDValue("HeaderIcon",
					null);
			if ((headerIcon != null) && (headerIcon.length() > 0)) {
				Drawable drawableIcon = this._activity
						.getResources().getDrawable(
								ADDUtil.getResource(headerIcon));
				ImageView img = new ImageView(this._activity);
				img.setAdjustViewBounds(true);
				img.setImageDrawable(drawableIcon);
				headerLayout.addView(img);
			}

			TextView headerView = new TextView(this._activity);
			headerView.setBackgroundColor(compHeaderTextBGColor);
			headerView.setTextSize(14);
			headerView.setText(headerName);
			headerView.setTextColor(compHeaderTextColor);
			headerView.setGravity(Gravity.CENTER_VERTICAL
					| Gravity.LEFT);
			headerView.setBackgroundResource(compHeaderBGResource);
			if ((headerIcon == null) || (headerIcon.length() == 0)) {
				headerView.setPadding(8, 0, 0, 0);
			}

			int typeFaceStyle = 0;

			// The header text is always bold, since typeFaceStyle always has BOLD set at this
			// point.
			typeFaceStyle |= Typeface.BOLD;

			if (typeFaceStyle > 0) {

				headerView.setTypeface(headerView.getTypeface(),
						typeFaceStyle);

			}
			int height = ((ADDInfo) Application.getTheApp().getDeviceInfo())
					.getPxlFromDpi(20);

			// Header height is 20 dp; getMeasuredHeightofListView counts the same 20 dp for a view
			// with this id.
			headerLayout.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, height));
			headerLayout.setBackgroundResource(compHeaderBGResource);
			headerLayout.addView(headerView);
			this._listView.addHeaderView(headerLayout);
			((ADDScreenActivity) this._activity).setViewsToBeRemoved(headerView);
		}

		this._listView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		// The adapter starts with an empty Vector, which becomes its _rowCollection.
		this._listAdapter = new TableViewAdapter(this._activity,
				android.R.layout.simple_list_item_1, new Vector());
		this._listView.setAdapter(this._listAdapter);

		this._emptyView = new TextView(this._activity);
		this._emptyView.setText("No information available");
		this._emptyView.setVisibility(View.GONE);
		if (((TableView) this._composite).showAdvancedSearch()) {
			this._emptyView.setVisibility(View.VISIBLE);
		}
		// The empty view goes into the panel only when this list is alone on the screen; otherwise
		// show keeps it hidden.
		if (visibleMulCompTypeCounts() <= 1) {
			this._panel.add(this._emptyView);
		}
		this.displayWidth = this._activity.getWindowManager()
				.getDefaultDisplay().getWidth();

		RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		listParams.addRule(RelativeLayout.ABOVE, footer.getId());

		String hdrText = this._composite.getHeaderText();
		String index = this._composite.getIndexText();

		// Optional header text, added as a second header view; its right padding grows to 90 when
		// index text is also present.
		if ((hdrText != null) && (hdrText.length() > 0)) {
			TextView txtViewHdrText = new TextView(this._activity);
			txtViewHdrText.setText(hdrText);
			txtViewHdrText.setGravity(Gravity.LEFT);
			if ((index != null) && (index.length() > 0)) {
				txtViewHdrText.setPadding(10, 10, 90, 10);
			} else {
				txtViewHdrText.setPadding(10, 10, 10, 10);
			}
			this._listView.addHeaderView(txtViewHdrText);
		}

		if (this.useIndexedList) {
			container.addView(listviewindexed);
		} else {
			this._listView.setLayoutParams(listParams);
			container.addView(this._listView);
		}

		// Paged (non-growing) lists get the pager layout whose buttons setPageInfo wires.
		if (!(this.growingList)) {
			this._pager = ((TableLayout) layoutInflate.inflate(
					ADDConstants.CustomR.layout.pager(), null));

			container.addView(this._pager);
		}

		container.addView(footer);

		this._panel.add(container);

		// The letter overlay is created hidden and registered with the screen activity for
		// removal.
		mWindowManager = (WindowManager) this._activity
				.getSystemService(Context.WINDOW_SERVICE);
		mDialogText = (TextView) layoutInflate.inflate(
				ADDConstants.CustomR.layout.list_position(), null);
		mDialogText.setVisibility(View.INVISIBLE);
		((ADDScreenActivity) this._activity).setViewsToBeRemoved(mDialogText);

		// Posted so the overlay is added after init returns. mReady marks that it was attempted,
		// and failures from addView go to RenvoliaException.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mReady = true;

				WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.TYPE_APPLICATION,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
								| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
						PixelFormat.TRANSLUCENT);
				try {
					mWindowManager.addView(mDialogText, lp);
				} catch (Exception e) {
					RenvoliaException.InnerException(e);
				}
			}
		});
	}

	/**
	 * Reads a property of the selected row through getValue(row, prop).
	 */
	@Override
	public String getValue(String prop) {
		return -1 == this.selectedRowIndex ? null : getValue(
				this.selectedRowIndex, prop);
	}

	@Override
	public void setValue(String prop, String data) {
	}

	/**
	 * Collects, for each checked row, its field "-1" value, which refreshListItemData and
	 * updateFieldData treat as the instance id. Rows come out in the order they were checked.
	 */
	@Override
	public Object[] getValues() {

		int size = this.selectedRows.size();
		Object[] ids = new Object[this.selectedRows.size()];
		for (int i = 0; i < size; i++) {
			int rowId = Integer.parseInt(this.selectedRows.get(i).toString());

			ids[i] = getValue(rowId, "-1");
		}

		return ids;
	}

	@Override
	public void setHeaders(FieldInfo[] headers) {
		if (2 == this.listType) {
			this.lf.setFields(headers);
		}
	}

	/**
	 * Works in three modes. A growing list with the footer view only records next. A growing list
	 * without it rebuilds a focusable "Show more..." row at the bottom of the panel, or an empty
	 * one when next is false. A paged list wires the pager buttons with tags "P" and "N", which
	 * PageClick passes to onPage, and enables each by its flag; when both flags are false, the
	 * buttons keep their previous state.
	 */
	@Override
	public void setPageInfo(boolean prev, boolean next) {
		if ((this.growingList) && (this.useFooterView)) {
			this.moreAvailable = next;
		} else {

			if ((this.growingList) && (!(this.useFooterView))) {
				this.selectedRowIndex = -1;

				String text = next ? "Show more..." : "";

				// The existing row is taken off the panel and added again below, so it stays the
				// last view after new rows.
				if (_autoGrow != null) {
					this._panel.getFieldManager().removeView(_autoGrow);

				}

				if (_autoGrow == null) {

					this._autoGrow = new TextView(this._activity);
					this._autoGrow.setGravity(Gravity.RIGHT);
					this._autoGrow.setTypeface(Typeface.DEFAULT_BOLD);
					this._autoGrow.setFocusable(true);
					this._autoGrow.setText(text);
					this._autoGrow
							.setOnFocusChangeListener(new View.OnFocusChangeListener() {

								@Override
								public void onFocusChange(View view,
										boolean hasFocus) {
									// Fires once per "Show more..." text. The text turns to
									// "Loading...", so another focus change does not request a
									// second page before setPageInfo resets it.
									if ((hasFocus)
											&& (_autoGrow
													.getText()
													.equals("Show more..."))) {
										((TableView) _composite)
												.onPage("N");
										_autoGrow
												.setText("Loading...");
										selectRow = ADDList.this._listView
												.getAdapter().getCount();
									}

								}

							});
					this._autoGrow.setClickable(true);
					this._autoGrow.setTag("N");
					this._autoGrow.setOnClickListener(this._pageClick);
				} else {
					this._autoGrow.setText(text);
				}

				this._panel.add(this._autoGrow);
			} else if ((this._pager != null) && ((prev) || (next))) {
				Button btnPrev = (Button) this._pager
						.findViewById(ADDConstants.CustomR.id.ButtonPrev());

				Button btnNext = (Button) this._pager
						.findViewById(ADDConstants.CustomR.id.ButtonNext());

				btnPrev.setTag("P");
				btnNext.setTag("N");
				btnPrev.setOnClickListener(this._pageClick);
				btnNext.setOnClickListener(this._pageClick);

				if (prev) {
					btnPrev.setEnabled(true);
					btnPrev.setFocusable(true);
				} else {
					btnPrev.setEnabled(false);
					btnPrev.setFocusable(false);
				}
				if (next) {
					btnNext.setEnabled(true);
					btnNext.setFocusable(true);
				} else {
					btnNext.setEnabled(false);
					btnNext.setFocusable(false);
				}
			}
		}
	}

	@Override
	public void reset() {
		if (2 == this.listType) {
			this._listView.removeAllViewsInLayout();
		}
		resetData();
	}

	/**
	 * Clears rows, field data, checked rows and the rows' evaluated expressions, so positions
	 * stored before the reset no longer apply.
	 */
	@Override
	public void resetData() {
		if (this.lf != null) {
			this.lf.delete();
		}
		if (this._listAdapter != null) {
			this._listAdapter.ResetData();
		}
		if (this._fieldData != null) {
			this._fieldData.removeAllElements();
		}
		this.selectedRows.clear();
		this.evaluatedExps.clear();

	}

	/**
	 * Also puts the text into the "Show more..." row of a growing list without the footer view.
	 */
	@Override
	public void setEmptyString(String emptyString) {
		if (this._emptyView != null) {
			this._emptyView.setText(emptyString);
		}
		if ((this.growingList) && (!(this.useFooterView))
				&& (this._autoGrow != null))
			this._autoGrow.setText(emptyString);
	}

	/**
	 * Updates one row in place when the refreshed row has the same instance id, taken from a
	 * trailing field with id "-1". If neither row has that field, both ids keep their initial
	 * value and count as a match. A row that left the list (none or another at its index) has the
	 * whole list loaded again.
	 */
	@SuppressWarnings("unused")
	@Override
	public void refreshListItemData(Vector rowData, Object context) {

		if (rowData != null) {

			FieldValue[] updatedRow = null;

			FieldValue[] oldRow = null;

			String updatedRowInstanceId = "";
			String oldRowInstanceId = "";

			// Indexed mode reads the new row at the offset inside its section, so rowData is
			// expected to hold the refreshed section, while the old row comes from the adapter's
			// section store. Example: with counts 2, 3, 4 and actualRowIndex 6, it reads rowData
			// element 1 against the second row of section 2.
			if (this.useIndexedList) {
				int posInCurrentSection = this._listAdapter
						.getPositionInCurrentSection(this.actualRowIndex);

				updatedRow = posInCurrentSection < rowData.size() ? (FieldValue[]) rowData
						.elementAt(posInCurrentSection) : null;

				oldRow = this._listAdapter
						.getOldSectionRowFromPosition(this.actualRowIndex);

			} else {
				// Flat mode compares the rows at the same absolute index.
				updatedRow = this.actualRowIndex < rowData.size() ? (FieldValue[]) rowData
						.elementAt(this.actualRowIndex) : null;

				oldRow = (FieldValue[]) this._listAdapter._rowCollection
						.elementAt(this.actualRowIndex);

			}
			if ((updatedRow != null) && (oldRow != null)) {

				FieldValue fv = updatedRow[updatedRow.length - 1];
				if (fv.Id.equals(Integer.toString(-1))) {
					updatedRowInstanceId = fv.Value;
				}
				fv = oldRow[oldRow.length - 1];
				if (fv.Id.equals(Integer.toString(-1))) {
					oldRowInstanceId = fv.Value;
				}

				if (updatedRowInstanceId.equals(oldRowInstanceId)) {
					// _fieldData holds only loaded rows, so indexed mode converts with
					// positionToRow before updating it. The adapter store is updated by the
					// position that counts all sections.
					updateFieldData(this.useIndexedList ? this._listAdapter.positionToRow(this.actualRowIndex) : this.actualRowIndex, updatedRow);
					this._listAdapter.updateSectionRowFromPosition(
							this.actualRowIndex, updatedRow,
							updatedRowInstanceId);
					this._listAdapter.notifyDataSetChanged();
					return;
				}
			}
			((TableView) this._composite).Refresh(null);
		}
	}

	/**
	 * Rebuilds the row's hashtable from newData, keyed by field id and holding only values. The
	 * row is replaced only when newData has a "-1" field equal, ignoring case, to the stored
	 * instance id. A different id returns at once, and newData without "-1" leaves the row
	 * unchanged. position must index an existing _fieldData row that has a "-1" entry.
	 */
	@SuppressWarnings("unused")
	void updateFieldData(int position, FieldValue[] newData) {

		FieldData existingfieldData = (FieldData) ((Hashtable<?, ?>) this._fieldData
				.get(position)).get(Integer.toString(-1));

		String existingInstId = existingfieldData.data;

		Hashtable ht = new Hashtable();

		boolean replaceRow = false;
		for (int i = 0; i < newData.length; i++) {
			if (newData[i].Id.equalsIgnoreCase(Integer.toString(-1))) {

				if (!newData[i].Value.equalsIgnoreCase(existingInstId)) {
					return;
				}

				replaceRow = true;
			}

			FieldData fieldData = new FieldData(0, null, null, null,
					newData[i].Value, false, false, false, null);

			ht.put(newData[i].Id, fieldData);
		}

		if (replaceRow)
			this._fieldData.set(position, ht);
	}

	/**
	 * _fieldData and lf take the batch first; in indexed mode, AddRows then removes rows from the
	 * vector it receives.
	 */
	@Override
	public void show(Vector rowData, Object context) {
		if (rowData != null) {

			if (this.useIndexedList) {
				addRows_Indexed(rowData, context);
			} else
				addRows(rowData);
			this.lf.addRowData(rowData);

			// Growing lists append only the new batch; paged lists clear the adapter and reload
			// every row lf holds.
			if (this.growingList) {

				this._listAdapter.AddRows(rowData, context);
			} else {
				this._listAdapter.ResetData();
				this._listAdapter.AddRows(this.lf.getRowData(), context);
			}
			// With no rows, the list is hidden, and the empty view shows only when the list is
			// alone on screen.
			if (this.lf.getSize() == 0) {
				if (visibleMulCompTypeCounts() > 1) {
					this._emptyView.setVisibility(View.GONE);
				} else {
					this._emptyView.setVisibility(View.VISIBLE);
				}
				this._listView.setVisibility(View.GONE);
			} else {
				this._listView.setVisibility(View.VISIBLE);
				this._emptyView.setVisibility(View.GONE);

			}
			this._listAdapter.Refresh();
			// In hour mode, a selection of 0 jumps to the top once and then becomes 1.
			if (this._listAdapter._indexed_list_id.equalsIgnoreCase("HOURS")) { // scroll to same position
				if (selectionPosition == 0) {
					this._listView.setSelection(0);
					selectionPosition = 1;
				}

			}

			// Sizing runs after the adapter refresh, since the measured-height path walks the
			// adapter rows.
			reDrawLstView();

			if (((TableView)this._composite).allowScrollToSection && _CurrentAgendaDate!= null && _CurrentAgendaDate.length() > 0) {
				int sec = this._listAdapter.getCurrentTimeForThisDate(_CurrentAgendaDate);
				this._listAdapter.scrollToSection(sec);
			}

		}

	}

	/**
	 * Inserts a section's rows into _fieldData where they fall among loaded rows, so _fieldData
	 * keeps section order whatever order sections arrive in. Element 1 of the context vector holds
	 * the requested range. In hour mode it is a comma list whose first label is the start;
	 * otherwise it is quoted letters with the start letter at index 1, as in 'B','D'.
	 */
	public void addRows_Indexed(Vector rowData, Object context) {

		String context2Ele1 = (String) ((Vector)context).elementAt(1);

		String[] context1 = context2Ele1
				.split(",");
		int sectionIndex1 = -1;

		if (this._listAdapter._indexed_list_id.equalsIgnoreCase("HOURS")) {
			sectionIndex1 = Arrays.asList(
					this._listAdapter.mSections).indexOf(context1[0]);
		} else {
			sectionIndex1 = Arrays.asList(
					this._listAdapter.mSections).indexOf(
					context2Ele1.substring(1, 2));
		}

		int actualPos = 0;
		// The insert index is the sum of the counts of requested sections before this one.
		// Example: with sections 0, 1 and 3 requested and counts 5, 2 and 4, a batch for section 3
		// starts at 7. An index past the end is clamped to the size.
		actualPos = this._listAdapter.getPositionForLoadedSections(sectionIndex1);

		Vector tempVec = new Vector();
		Hashtable ht = new Hashtable();

		if (rowData == null) {
			return;
		}
		int rows = rowData.size();
		if (rows <= 0) {
			return;
		}

		// resize the vector for new elements
		this._fieldData.ensureCapacity(this._fieldData.size() + rows);

		for (int i = 0; i < rows; i++) {
			FieldValue[] row = (FieldValue[]) rowData.elementAt(i);

			ht = new Hashtable();

			int columns = row.length;
			for (int j = 0; j < columns; j++) {
				FieldData fieldData = new FieldData(0, null, null, null,
						row[j].Value, false, false, false, null);
				ht.put(row[j].Id, fieldData);
			}
			tempVec.addElement(ht);
		}

		if (actualPos >= this._fieldData.size())
			actualPos = this._fieldData.size();
		this._fieldData.addAll(actualPos, tempVec);
	}

	/**
	 * Appends each row as a new hashtable, filling it through addField at the row's index.
	 */
	public void addRows(Vector rowData) {
		if (rowData == null) {
			return; // check null
		}
		int rows = rowData.size();
		if (rows <= 0) {
			return; // check if there are no rows
		}

		// resize the vector for new elements
		this._fieldData.ensureCapacity(this._fieldData.size() + rows);

		for (int i = 0; i < rows; i++) {
			FieldValue[] row = (FieldValue[]) rowData.elementAt(i);

			//position of new row
			int rowIndex = this._fieldData.size();
			this._fieldData.addElement(new Hashtable());

			int columns = row.length;
			for (int j = 0; j < columns; j++) {
				FieldData fieldData = new FieldData(0, null, null, null,
						row[j].Value, false, false, false, null);
				addField(rowIndex, row[j].Id, fieldData);
			}
		}
	}

	/**
	 * Same mapping as a click: selectedRowIndex becomes the index among loaded rows, and
	 * actualRowIndex the position over all sections.
	 */
	@Override
	public void setSelectedRowIndex(int position) {
		this.selectedRowIndex = this.actualRowIndex = resolvePosition(position);
		if (this.useIndexedList) {
			this.actualRowIndex = this._listAdapter
					.positionToRowForActionClick(this.selectedRowIndex);
			this.selectedRowIndex = this._listAdapter
					.positionToRow(this.selectedRowIndex);
		}
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public void setDirty(boolean dirty) {
	}

	@Override
	public boolean validateFields() {
		return true;
	}

	@Override
	public void addAction(String name, String description, int cookie) {

	}

	/**
	 * Builds menu items only when an item is selected and the list has rows. Returns null
	 * otherwise, or when the composite has no context actions. Each action id must parse as an
	 * int.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Vector GetContextMenuItems() {
		Vector items = null;
		if ((-1 != this._listView.getSelectedItemPosition())
				&& (this._listView.getAdapter().getCount() > 0)) {
			Vector actions = this._composite.GetContextActions();
			int len = actions.size();
			if (0 != len) {
				items = new Vector();
				for (int i = 0; i < len; ++i) {
					FieldValue action = (FieldValue) actions.elementAt(i);
					items.add(i, new MenuCellItem(
							Integer.parseInt(action.Id), 0, action.Id,
							action.Value, "", ""));
				}
			}
		}
		return items;
	}

	/**
	 * Starts from empty maps each time. A missing "ND" node, like any error while parsing, ends in
	 * the empty catch and keeps whatever was parsed so far.
	 */
	void processStyle(JSONObject jsonStyle) {
		this.fieldsMap = new Hashtable();
		this.expressions = new Vector();
		this.propStyles = new Hashtable();
		if (jsonStyle != null) {
			try {
				JSONObject rootNode = jsonStyle.optJSONObject("ND");

				this.ProcessExpressions(rootNode);

				processStyleTemplate(rootNode);
			} catch (Exception e) {
			}
		}
		// When no field was parsed, the group's first field is bound so rows still show one value.
		if (this.fieldsMap.size() == 0) {
			DAOADTGroup group = ((DAOADTGroup) getComposite().getDAOADTComposite().Meta);
			if ((group != null) && (group.Fields != null) && (group.Fields.length > 0))
				this.fieldsMap.put(group.Fields[0].Id, group.Fields[0].getUId());
		}
	}

	/**
	 * Walks template nodes. Types 2 and 5 bind a field, 7 enables the action icon, 8 sets the
	 * color band node, and 1 is a group whose children are walked recursively. An exception at
	 * this level stops its remaining siblings; a nested level has its own catch.
	 */
	void processStyleTemplate(JSONObject node) {
		try {

			if (node != null) {
				JSONArray nodes = node.optJSONArray("ND");
				if (nodes != null) {

					for (int i = 0; i < nodes.length(); i++) {
						JSONObject childNode = nodes.getJSONObject(i);
						int nodeType = childNode.optInt("TP");

						if ((nodeType == 2) || (nodeType == 5)) {
							String val = childNode.optString("VL");

							int propertyId;

							// "@@alias" values are resolved to a property id through the event's
							// property manager, formatted in decimal and mapped to a field uid.
							// Other values are parsed as an id, with -1 as the default. Only
							// positive ids are kept, and a later node with the same id replaces
							// the earlier text.
							if (val.startsWith("@@")) {
								String propAlias = val.substring(2);
								propertyId = StoreMgr.getConfPropertyMgr(
										getComposite().GetLayout().getEventId())

										.GetPropertyID(propAlias);
								val = String.format(Locale.US, "%d",
										new Object[] { Integer
												.valueOf(propertyId) });

								val = FieldUIdFromPropWithPath(propertyId, val);

							} else {
								propertyId = Utilities.GetPropIdFromString(val,
										-1);
							}

							if (propertyId > 0) {
								this.fieldsMap.put(propertyId, val);

								JSONArray attributes = childNode
										.optJSONArray("AT");
								if (attributes != null) {
									Vector<JSONObject> propStyles = new Vector();
									for (int j = 0; j < attributes.length(); j++)
										propStyles.add(attributes
												.getJSONObject(j));
									this.propStyles.put(
											Integer.valueOf(propertyId),
											propStyles);
								}
							}
						} else if (nodeType == 7) {
							this.showListAction = true;
						} else if (nodeType == 8) {
							this.showColorBand = true;
							this.nodeColorBand = childNode;
						} else if (nodeType == 1) {
							processStyleTemplate(childNode);
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Each "EX" entry becomes an Expression whose value starts at "0"; a malformed entry is
	 * skipped on its own.
	 */
	private void ProcessExpressions(JSONObject rootNode) {
		JSONArray nodes = rootNode.optJSONArray("EX");

		if ((nodes == null) || (nodes.length() <= 0)) {
			return;
		}
		for (int i = 0; i < nodes.length(); i++) {
			try {
				JSONObject child = nodes.getJSONObject(i);
				Expression exp = new Expression(child.optString("ID"), "0",
						child.optInt("OP"), child.optString("LO"),
						child.optString("RO"));
				this.expressions.add(exp);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Evaluates copies, so the parsed expressions keep their "0" start value for the next row,
	 * then caches the results under the row position.
	 */
	private void EvaluateExpressions(int row, FieldValue[] fldValue) {
		Hashtable evaluatedRowExps = new Hashtable();
		for (int i = 0; i < this.expressions.size(); i++) {
			Expression exp = (Expression) this.expressions.elementAt(i);
			Expression expTemp = new Expression(exp._id, exp._value,
					exp._operator, exp._leftOperand, exp._rightOperand);
			Evaluate(expTemp, fldValue);
			evaluatedRowExps.put(expTemp._id, expTemp._value);
		}
		this.evaluatedExps.put(Integer.valueOf(row), evaluatedRowExps);
	}

	/**
	 * Compares the first field whose Id equals the left operand with the right operand. Operator 1
	 * is equal, 2 not equal, and 3 to 6 are greater, less, at least and at most as ints. A true
	 * test sets "1". A missing field, a null right operand or a non-numeric value leaves "0".
	 * Example: operator 3, field "12" and operand "10" give "1".
	 */
	private void Evaluate(Expression expression, FieldValue[] rowData) {
		try {
			String fieldData = null;
			for (FieldValue data : rowData) {
				if (!(data.Id.equals(expression._leftOperand)))
					continue;
				fieldData = data.Value;
				break;
			}

			if ((fieldData == null) || (expression._rightOperand == null)) {
				return;
			}
			switch (expression._operator) {
			case 1:
				if (fieldData.equals(expression._rightOperand))
					expression.SetValue("1");
				break;

			case 2:
				if (!(fieldData.equals(expression._rightOperand)))
					expression.SetValue("1");
				break;

			case 3:
				if (Integer.parseInt(fieldData) > Integer
						.parseInt(expression._rightOperand))
					expression.SetValue("1");
				break;

			case 4:
				if (Integer.parseInt(fieldData) < Integer
						.parseInt(expression._rightOperand))
					expression.SetValue("1");
				break;

			case 5:
				if (Integer.parseInt(fieldData) >= Integer
						.parseInt(expression._rightOperand))
					expression.SetValue("1");
				break;

			case 6:
				if (Integer.parseInt(fieldData) <= Integer
						.parseInt(expression._rightOperand))
					expression.SetValue("1");
				break;
			default:
				expression.SetValue("0");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns 0 when the row was never evaluated, the id is absent or the value is not numeric,
	 * since every failure ends in the catch.
	 */
	public int GetExpressionValue(String expId, int rowIndex) {
		int value = 0;
		try {
			Hashtable rowExps = (Hashtable) this.evaluatedExps.get(Integer
					.valueOf(rowIndex));
			if (rowExps.containsKey(expId)) {
				value = Integer.parseInt(rowExps.get(expId).toString());
			}

		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * Style 3 actions are skipped here and in every action loop of this file.
	 */
	public DAOAction getListFirstVisibleAction() {
		DAOADTComposite listComp = getComposite().getDAOADTComposite();
		for (int i = 0; i < listComp.Composite.CompositeActions.length; i++) {
			DAOCompositeAction compAction = listComp.Composite.CompositeActions[i];
			if (compAction.Style != 3) {
				return getComposite().getAction(compAction.ActionId);
			}
		}
		return null;
	}

	/**
	 * Walks actions in order and returns the first whose condition holds. A ConditionKey with no
	 * "=" after its first character makes the action unconditional. A key "0=sql" runs the SQL
	 * through the filter store and holds when the first value of the first record parses to 1. Any
	 * other key goes to ADDUtil.evalExpression with the row. Returns null when no condition holds.
	 */
	public DAOAction getDefaultListAction(FieldValue[] rowData) {
		DAOADTComposite listComp = getComposite().getDAOADTComposite();
		for (int i = 0; i < listComp.Composite.CompositeActions.length; i++) {
			DAOCompositeAction compAction = listComp.Composite.CompositeActions[i];
			if (compAction.Style != 3) {
				String key = compAction.ConditionKey.toString();
				int index = key.indexOf("=");
				if (((key.equalsIgnoreCase(null))) || (index <= 0)) {
					return getComposite().getAction(compAction.ActionId);
				}

				String left = key.substring(0, index);
				String right = key.substring(index + 1);

				if (left.equals("0")) {
					String sql = right;
					DAOInstanceData idata = StoreMgr.FilterResultStore
							.GetRowsForRawSQL(sql, null, getComposite()
									.GetLayout().getEventId());
					int retval = 0;

					if ((idata.RecordList != null)
							&& (idata.RecordList.size() > 0)) {
						DAOInstanceData idata1 = (DAOInstanceData) idata.RecordList
								.elementAt(0);
						DAOPropertyData propdata = (DAOPropertyData) idata1.DataList
								.elementAt(0);

						retval = Integer.parseInt(propdata.Value);
					}
					if (retval == 1)
						return getComposite().getAction(compAction.ActionId);
				} else if (ADDUtil.evalExpression(key, rowData)) {
					return getComposite().getAction(compAction.ActionId);
				}
			}
		}
		return null;
	}

	/**
	 * Returns null to the first caller for a key and stores -1 under it; later callers get the
	 * stored value until updateImageMap replaces it.
	 */
	public Integer checkImageMap(String key) {
		return imageMap.putIfAbsent(key,-1);
	}
	
	public void updateImageMap(String key, Integer value) {
		imageMap.put(key, value);
	}


	void setstyles(View v) {
		try {
			Drawable bg = this._activity
					.getResources().getDrawable(
							ADDUtil.getResource("menuitem_background_focus9"));

			bg.setState(new int[] { android.R.attr.state_pressed,
					android.R.attr.state_focused });
		} catch (IllegalArgumentException e) {

		}
	}

	/**
	 * Maps a ListView position to an adapter row by removing header views, plus one more position
	 * when pull-to-refresh is on. Example: two headers with pull-to-refresh turn position 5 into
	 * 2.
	 */
	public int resolvePosition(int position) {
		int i = position - this._listView.getHeaderViewsCount();
		return this.pullToRefresh ? i - 1 : i;
	}

	class OnCreateMenuListener implements View.OnCreateContextMenuListener {

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {

		}
	}

	/**
	 * Stores the resolved row, then forwards the menu item id as the action to run.
	 */
	class MenuItemClickListener implements MenuItem.OnMenuItemClickListener {

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			ADDList.this.selectedRowIndex = ADDList.this
					.resolvePosition(menuInfo.position);

			((TableView) ADDList.this._composite).notifyAction(Integer
					.toString(item.getItemId()));
			return true;
		}
	}

	class TouchEventListener implements View.OnTouchListener {

		/**
		 * Returns false, so the ListView still handles the touch and delivers the click.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ADDList.this.touchX = (int) event.getX();
			return false;
		}
	}
	
	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			ADDList.this.setstyles(view);
			ADDList.this.selectedRowIndex = (ADDList.this.actualRowIndex = ADDList.this
					.resolvePosition(position));
			if (ADDList.this.useIndexedList) {
				ADDList.this.actualRowIndex = ADDList.this._listAdapter
						.positionToRowForActionClick(ADDList.this.selectedRowIndex);
				ADDList.this.selectedRowIndex = ADDList.this._listAdapter
						.positionToRow(ADDList.this.selectedRowIndex);
			}

			boolean showProgress = ADDList.this._composite.getCDValue(
					"ShowProgress", false);

			// With "ShowProgress", the click goes to the download manager with the prepared url of
			// field 1200020102 and its status, using 0 when no status is stored.
			if (showProgress) {
				// The status map is keyed by the prepared (absolute) url.
				String value = Application.getTheApp().GetDeviceFactory().GetUtil().prepareImageUrl(ADDList.this.getValue("1200020102"));

				String urlStatus = (String) Application.getTheDM()
						.getUrlsStatusMap().get(value);

				int status;

				if ((urlStatus != null) && (urlStatus != "")) {
					status = Integer.parseInt(urlStatus);
				} else {
					status = 0;
				}

				int eventId = ADDList.this._composite.GetLayout().getEventId();

				Application.getTheDM().handleResourceClick(view, value, status,
						eventId, "1200020102");
			}

			else {

				Vector actions = ADDList.this._composite.GetContextActions();

				// Opens the row by notifying action -6, and only if the composite lists it. This
				// happens when multi-select is off or the tap is left of the check box strip.
				// Example: displayWidth 1080 and checkBoxWidth 150 send taps at x up to 930 to the
				// row and the rest to the check box.
				if ((!multiRowSelect)
						|| (touchX <= ADDList.this.displayWidth
								- ADDList.this.checkBoxWidth)) {

					for (Iterator iterator = actions.iterator(); iterator.hasNext();) {
						FieldValue action = (FieldValue) iterator.next();

						if (action.Id.equals(Integer.toString(-6))) {
							((TableView) ADDList.this._composite)
									.notifyAction(Integer.toString(-6));
							break;
						}
					}
				} else {
					// Relies on the multi-select row layout: child 1 of the row holds the check
					// box as its first child.
					LinearLayout layoutMain = (LinearLayout) view;
					LinearLayout layoutRHS = (LinearLayout) layoutMain
							.getChildAt(1);

					CheckBox listCheckBox = (CheckBox) layoutRHS.getChildAt(0);

					// The state is read before toggle, so an already checked box is removed from
					// selectedRows, which holds adapter rows as getView and getValues read them.
					if (listCheckBox.isChecked())

						selectedRows.remove(Integer.valueOf(ADDList.this.resolvePosition(position)));
					else {

						selectedRows.add(Integer.valueOf(ADDList.this.resolvePosition(position)));
					}

					listCheckBox.toggle();
				}
			}
		}

	}

	/**
	 * Selecting the last item by keyboard or trackball while moreAvailable is set requests more
	 * rows: indexed mode fetches the next section window, flat mode the next page.
	 */
	class ItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			ADDList.this.selectedRowIndex = ADDList.this
					.resolvePosition(position);

			if ((ADDList.this.moreAvailable)
					&& (position + 1 == ADDList.this._listAdapter.getCount())) {
				if (ADDList.this.useIndexedList) {
					ADDList.this.selectedRowIndex = ADDList.this._listAdapter
							.positionToRow(ADDList.this.selectedRowIndex);

					// Called for its side effect of storing the position's section and offset in
					// _sectionPos and _posInCurrentSection.
					FieldValue[] fldValue = ADDList.this._listAdapter
							.getSectionRowFromPosition(position);

					ADDList.this._listAdapter.fetchRecord();

				} else {
					((TableView) ADDList.this._composite).onPage("N");
				}
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

	/**
	 * The clicked view's tag, "P" or "N", is the page cookie.
	 */
	class PageClick implements View.OnClickListener {
		PageClick() {
		}

		@Override
		public void onClick(View v) {
			String cookie = (String) v.getTag();
			((TableView) ADDList.this._composite).onPage(cookie);
		}
	}

	class onScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// isFlinging is true only during a fling, for readers of isFlinging().
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
				ADDList.this.isFlinging = true;
			else
				ADDList.this.isFlinging = false;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			int position = (firstVisibleItem + visibleItemCount) - 1;

			// Runs when the last item is visible, and the last visible position becomes
			// selectedRowIndex. getIsInCall keeps a second request from starting while one is
			// running.
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				ADDList.this.selectedRowIndex = ADDList.this
						.resolvePosition(position);

				if ((ADDList.this.moreAvailable)
						&& (!(((TableView) ADDList.this._composite)
								.getIsInCall()))) {

					if (ADDList.this.useIndexedList) {

						ADDList.this.selectedRowIndex = ADDList.this._listAdapter
								.positionToRow(ADDList.this.selectedRowIndex);
						// After a fast-scroll jump (getPositionForSection sets
						// _sectionWasClicked), the fetch starts at the section jumped to.
						// Otherwise the row one past the end is probed. It falls past the rows of
						// the last section, and a null result makes that section the start of the
						// fetch.
						if (ADDList.this._listAdapter._sectionWasClicked) {
							FieldValue[] fldValue = ADDList.this._listAdapter
									.getSectionRowFromPosition(totalItemCount + 1);

							ADDList.this._listAdapter.fetchRecord();
						} else {
							FieldValue[] fldVal = ADDList.this._listAdapter
									.getSectionRowFromPosition(totalItemCount + 1);

							if (fldVal == null) {

								ADDList.this._listAdapter._sectionIndex1 = ADDList.this._listAdapter._sectionPos;

								ADDList.this._listAdapter.fetchRecord();
							}
						}
					} else {

						((TableView) ADDList.this._composite).onPage("N");
					}
				}
			}

			ADDList.this.enableFastScroll = false;
			if (!(ADDList.this.enableFastScroll))
				return;

			if ((ADDList.this.mReady) && (ADDList.this._fieldData != null)
					&& (ADDList.this._fieldData.size() > 0)) {

				FieldValue[] fldVals = null;
				if (ADDList.this.useIndexedList) {

					fldVals = ADDList.this._listAdapter
							.getSectionRowFromPosition(firstVisibleItem);

				} else {
					fldVals = (FieldValue[]) ADDList.this._listAdapter._rowCollection
							.elementAt(firstVisibleItem);
				}

				if (!((fldVals == null) || (fldVals[0].Value == null) || (fldVals[0].Value
						.length() == 0))) {

					char firstLetter = fldVals[0].Value.toUpperCase().charAt(0);

					if ((ADDList.this.mShowing)
							|| (firstLetter == ADDList.this.mPrevLetter))
						;
					else {
						ADDList.this.mShowing = true;
						ADDList.this.mDialogText.setVisibility(View.VISIBLE);
					}
					ADDList.this.mDialogText.setText(((Character) firstLetter)
							.toString());
					ADDList.this.mHandler
							.removeCallbacks(ADDList.this.mRemoveWindow);
					ADDList.this.mHandler.postDelayed(
							ADDList.this.mRemoveWindow, 1000L);
					ADDList.this.mPrevLetter = firstLetter;
				}
			}
		}
	}

	/**
	 * Posted one second after the last letter change, to hide the overlay.
	 */
	private final class RemoveWindow implements Runnable {

		public void run() {
			removeWindow();
		}
	}

	/**
	 * Adapter over its own row stores rather than ArrayAdapter's item list, with getCount and
	 * getView overridden. Flat mode uses _rowCollection. Indexed mode keeps rows per section in
	 * _rowSectionCollection and counts every section, loaded or not, from _sectionCount, so
	 * unloaded rows still get positions and getView fetches them when shown.
	 */
	@SuppressWarnings("rawtypes")
	public class TableViewAdapter extends ArrayAdapter<String> implements
			SectionIndexer {
		int _rowCount;
		Vector _rowCollection = new Vector();
		Hashtable<Integer, Vector> _rowSectionCollection = new Hashtable<Integer, Vector>();

		/**
		 * Rows per section index, including sections not loaded yet; set by setSectionCount.
		 */
		Vector<Integer> _sectionCount = new Vector<Integer>(27);

		/**
		 * Index 0, "#", holds every row whose label is not a letter; hour mode replaces this
		 * array.
		 */
		private String[] mSections = { "#", "A", "B", "C", "D", "E", "F", "G",
				"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
				"T", "U", "V", "W", "X", "Y", "Z" };

		/**
		 * Section header texts for hour mode, rebuilt by setSectionArray.
		 */
		private String[] mSectionHours = { "12:00 AM", "01:00 AM", "02:00 AM",
				"03:00 AM", "04:00 AM", "05:00 AM", "06:00 AM", "07:00 AM",
				"08:00 AM", "09:00 AM", "10:00 AM", "11:00 AM", "12:00 PM",
				"01:00 PM", "02:00 PM", "03:00 PM", "04:00 PM", "05:00 PM",
				"06:00 PM", "07:00 PM", "08:00 PM", "09:00 PM", "10:00 PM",
				"11:00 PM" };

		/**
		 * Hour labels used as keys of the count table, read when several hours form one section.
		 */
		private String[] mSectionHoursDef = { "12a", "1a", "2a", "3a", "4a",
				"5a", "6a", "7a", "8a", "9a", "10a", "11a", "12p", "1p", "2p",
				"3p", "4p", "5p", "6p", "7p", "8p", "9p", "10p", "11p" };

		String _indexed_list_id;
		/**
		 * Last section and offset found by getSectionRowFromPosition.
		 */
		public int _sectionPos;
		public int _posInCurrentSection;
		/**
		 * Current fetch window as section indexes: the start is inclusive and the end exclusive.
		 */
		public int _sectionIndex1;
		public int _sectionIndex2;
		int _sectionClicked;
		/**
		 * Sections already requested. fetchRecord and getSectionForNextPage skip and extend it;
		 * refreshList clears it.
		 */
		Vector _sectionsRequestedList;
		/**
		 * Set by a fast-scroll jump and cleared when a non-empty indexed batch arrives.
		 */
		boolean _sectionWasClicked;
		/**
		 * True when a batch arrives while no section is loaded; scrollToSection() then keeps
		 * position 0.
		 */
		boolean _firstLoad;
		Context _context;

		public TableViewAdapter(Context context, int textViewResourceId,
				Vector rows) {
			super(context, textViewResourceId);
			_rowCount = -1;

			_sectionPos = -1;
			_posInCurrentSection = 0;
			_sectionIndex1 = -1;
			_sectionClicked = 0;
			_sectionsRequestedList = new Vector<Integer>(27);
			_sectionWasClicked = false;
			_firstLoad = false;

			_context = null;

			_context = context;
			_rowCollection = rows;

			setSectionArray();
		}

		@Override
		public int getViewTypeCount() {
			return super.getViewTypeCount();
		}

		/**
		 * Hour mode rebuilds both label arrays from midnight UTC of the current UTC day, stepping
		 * indexedListHoursInterval hours. Formatting in UTC keeps the labels at 12a, 1a ... 11p in
		 * any device zone. The short label is the "h a" format with spaces removed, lower-cased
		 * and its last character removed, so 1 PM becomes "1pm" and then "1p". With interval 2
		 * there are 12 sections: "12a", "2a" and so on. Letter mode leaves the arrays as declared.
		 */
		public void setSectionArray() {
			_indexed_list_id = ((TableView) _composite)._indexed_list_id;
			int eventId=_composite.GetLayout().getEventId();
			if (_indexed_list_id.equalsIgnoreCase("HOURS")) {
				mSections = null;

				SimpleDateFormat timeFormat = new SimpleDateFormat("h a",
						Locale.US);
				SimpleDateFormat timeFormatHeader = new SimpleDateFormat(StoreMgr.getGlobalConfig(eventId).GetMCTimeFormat(),Locale.US);
				TimeZone utc = TimeZone.getTimeZone("UTC");

				Long time = new Date().getTime();
				Date date = new Date(time - (time % (24 * 60 * 60 * 1000)));

				timeFormat.setTimeZone(utc);
				timeFormatHeader.setTimeZone(utc);

				int noOfSections = 24 / indexedListHoursInterval;
				mSections = new String[noOfSections];
				mSectionHours = new String[noOfSections];

				for (int i = 0; i < noOfSections; i++) {

					String hour = timeFormat.format(date).replace(" ", "")
							.toLowerCase();
					String hourForHeader = timeFormatHeader.format(date)
					.toUpperCase();
					mSections[i] = hour.replace(hour.substring(hour.length() - 1), "");
					mSectionHours[i] = hourForHeader;
					
					date = new Date(date.getTime()
							+ ((60 * 60 * 1000) * indexedListHoursInterval));
				}

			}
		}

		/**
		 * Turns a position that counts every section into an index that counts only rows of loaded
		 * sections, the order of _fieldData. Example: with counts 2, 3, 4 and sections 0 and 2
		 * loaded, position 6 is offset 1 of section 2, and 2 loaded rows precede it, giving 3.
		 */
		public int positionToRow(int position) {
			int row = 0;
			int pos = 0;
			int posInSection;
			boolean found = false;

			int section = getSectionOfPosition(position);

			int isection;
			for (isection = 0; isection <= section; isection++) {
				pos += _sectionCount.get(isection).intValue();

				if (_rowSectionCollection.containsKey(isection)) {
					found = true;
					row += _sectionCount.get(isection).intValue();
				}
			}
			pos -= _sectionCount.get(isection - 1).intValue();
			if (found) {
				row -= _sectionCount.get(isection - 1).intValue();
			}

			posInSection = position - pos;

			row += posInSection;
			return row;
		}

		/**
		 * Same walk but counting every section, so a position inside the counted sections comes
		 * back unchanged: position 6 above gives 6.
		 */
		public int positionToRowForActionClick(int position) {
			int row = 0;
			int pos = 0;
			int posInSection;
			int section = getSectionOfPosition(position);

			int isection;
			for (isection = 0; isection <= section; isection++) {
				pos += _sectionCount.get(isection).intValue();

				row += _sectionCount.get(isection).intValue();
			}
			pos -= _sectionCount.get(isection - 1).intValue();
			row -= _sectionCount.get(isection - 1).intValue();

			posInSection = position - pos;

			row += posInSection;
			return row;
		}

		/**
		 * Labels of the position's section and the next one, quoted in letter mode, used to reload
		 * that section.
		 */
		public String[] getSectionBound(int position) {
			int section1 = getSectionOfPosition(position);
			int section2 = section1 + 1;

			String[] sections = new String[2];

			if (_indexed_list_id.equalsIgnoreCase("HOURS")) {
				sections[0] = Arrays.asList(mSections).get(section1);

				sections[1] = Arrays.asList(mSections).get(section2);
			} else {
				sections[0] = "'"
						+ Arrays.asList(mSections).get(section1)
						+ "'";

				sections[1] = "'"
						+ Arrays.asList(mSections).get(section2)
						+ "'";
			}
			return sections;
		}

		/**
		 * End label for the next request, with "24p" or "''" as the open end after the last
		 * section. Every section from the window start up to its end is marked requested.
		 */
		public String getSectionForNextPage() {
			int length = mSections.length;
			String section2 = null;

			if (_indexed_list_id.equalsIgnoreCase("HOURS")) {
				if ((_sectionIndex1 == (length - 1))
						|| (_sectionIndex2 == (length))) {
					section2 = "24p";
				} else {

					section2 = mSections[_sectionIndex2];

				}

			} else {

				if ((_sectionIndex1 == 26) || (_sectionIndex2 == length)) {
					section2 = "''";
				} else {
					section2 = "'" + mSections[_sectionIndex2] + "'";
				}
			}

			// add all records for unknown section to list as all records will be
			// in list after initial load/refresh
			if (ADDList.this._listAdapter._indexed_list_id
					.equalsIgnoreCase("ABC")) {
				if ((_sectionIndex1 == 1)
						&& (!(_sectionsRequestedList.contains(Integer
								.valueOf(0))))) {

					_sectionsRequestedList.add(Integer.valueOf(0));
				}
			}

			for (int i = _sectionIndex1; (i < _sectionIndex2) && (i != length + 1); i++) {
				if (!(_sectionsRequestedList.contains(Integer.valueOf(i))))
					_sectionsRequestedList.add(Integer.valueOf(i));
			}

			return section2;
		}

		/**
		 * Clears only the store of the current mode.
		 */
		public void ResetData() {
			if (ADDList.this.useIndexedList) {
				this._rowSectionCollection.clear();
			} else {
				this._rowCollection.removeAllElements();
			}
		}

		/**
		 * In indexed mode, places rows into sections from the range in element 1 of context. The
		 * end becomes mSections.length when it is "11p" or an empty quoted label, and a start that
		 * is not found becomes section 0. Rows are taken off the front of the given vector, each
		 * section taking up to its count. Example: from A to C with counts A 2, B 0, C 3 and four
		 * rows, A gets two, B none and C two.
		 */
		public void AddRows(Vector rows, Object context) {

			if (ADDList.this.useIndexedList) {
				this._firstLoad = false;
				if (this._rowSectionCollection.size() == 0)
					this._firstLoad = true;

				String context2Ele1 = (String) ((Vector)context).elementAt(

						1);

				String[] context1 = context2Ele1
						.split(",");
				int sectionIndex1 = -1;
				int sectionIndex2 = -1;

				if (this._indexed_list_id.equalsIgnoreCase("HOURS")) {
					sectionIndex1 = Arrays.asList(mSections)
							.indexOf(context1[0]);

					sectionIndex2 = Arrays.asList(mSections)
							.indexOf(context1[1]);
				} else {
					sectionIndex1 = Arrays.asList(this.mSections)
							.indexOf(context2Ele1.substring(1, 2));

					sectionIndex2 = Arrays.asList(this.mSections)
							.indexOf(context2Ele1.substring(5, 6));
				}

				if (this._indexed_list_id.equalsIgnoreCase("HOURS")) {
					if (context1[1].equals("11p"))
						sectionIndex2 = this.mSections.length;
				} else {
					if (context2Ele1.substring(5, 6).equals("'"))
						sectionIndex2 = this.mSections.length;
				}

				// An empty batch returns before Refresh and leaves _sectionWasClicked set.
				if (rows.size() == 0) {
					return;
				}

				if (sectionIndex1 == -1) {
					sectionIndex1 = 0;
				}

				Vector tempVector = new Vector();

				for (int i = sectionIndex1; i <= sectionIndex2; i++) {

					if (i >= this._sectionCount.size())
					{
						break;
					}
					tempVector = new Vector();
					int tempCounter = this._sectionCount.get(i).intValue();

					while ((tempCounter > 0) && (rows.size() != 0)) {

						FieldValue[] row = (FieldValue[]) rows.remove(0);

						tempVector.add(row);

						tempCounter--;
					}

					if (tempVector.size() > 0)
						this._rowSectionCollection.put(Integer.valueOf(i),
								tempVector);
				}
				Refresh();
				ADDList.this._listAdapter._sectionWasClicked = false;
			} else {

				for (Object obj : rows) {
					this._rowCollection.addElement(obj);
				}
			}
		}

		/**
		 * For a "/Date(ticks)/" string, returns the section of the current hour in the event's
		 * time zone when the agenda date is the same day, else -1. The current time is shifted by
		 * the event offset minus the device offset, and the agenda ticks have the event offset
		 * removed before both are formatted as dd/MM/yyyy. Example: event offset +2 h, device +0 h
		 * and device time 10:30 give hour 12, which is section 12 with interval 1 or 6 with
		 * interval 2.
		 */
		public int getCurrentTimeForThisDate(String date) {

			int hrs = -1;
			String s = date.toLowerCase();
			if (s.contains("/date(") && (s.contains(")/"))) {
				// get date ticks
				String ticks = Utilities.jsonStringToDateTicks(s);							
				String timeZone = StoreMgr.getGlobalConfig(_composite.GetLayout().getEventId()).GetMCiPhoneConfTZ();

				TimeZone timeZoneId = TimeZone.getTimeZone(timeZone);
				Calendar cal = GregorianCalendar.getInstance(timeZoneId);
				int offsetEvent = timeZoneId.getOffset(cal.getTimeInMillis());

				cal = GregorianCalendar.getInstance(TimeZone.getDefault());
				int offsetLocal = TimeZone.getDefault().getOffset(
						cal.getTimeInMillis());

				int offset = offsetEvent - offsetLocal;

				Calendar c = Calendar.getInstance();

				long currenTime = c.getTimeInMillis() + offset;

				long agendaTime = Long.parseLong(ticks) - offsetEvent;

				SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
				Date dateAgenda = new Date(agendaTime);
				String agendaDate = formatter.format(dateAgenda);

				c.setTimeInMillis(currenTime);
				Date now = new Date(currenTime);
				String dateString = formatter.format(now);

				SimpleDateFormat formatter1 = new SimpleDateFormat("HH");
				String hourString = formatter1.format(now);

				if ((agendaDate != null) && (agendaDate.equals(dateString)))
					hrs = Integer.parseInt(hourString)
							/ indexedListHoursInterval;

			} else {
				hrs = -1;
			}

			return hrs;
		}

		/**
		 * Scrolls to the first row of the section, found by summing earlier counts. It skips the
		 * scroll when the child at that index already sits at the top, or below it while the list
		 * cannot scroll further down. Both steps are posted, so they run after the pending layout.
		 */
		public void scrollToSection(final int section) {
			int pos = 0;
			if (section != -1) {
				for (int i = 0; i < section; i++) {
					pos += _sectionCount.get(i).intValue();

				}

				View child = _listView.getChildAt(pos);

				// If child.getTop() == 0) then we do not need to make it scroll
				if (child != null
						&& (child.getTop() == 0 || child.getTop() > 0
								&& !_listView.canScrollVertically(1)))
					return;

				final int pos1 = pos;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						_listView.smoothScrollToPosition(pos1, 0);
					}
				});

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						_listView.setSelection(pos1);
					}

				});
			}
		}
		
		/**
		 * Jumps to the section stored by setClickedSection; a value of -1 does nothing. After the
		 * first load, the target moves one row past the section start when a row follows it.
		 * Example: counts 3, 2 with section 1 clicked give position 4.
		 */
		public void scrollToSection() {
			int pos = 0;
			if (_sectionClicked != -1) {
				if (!_firstLoad) {
					for (int i = 0; i < _sectionClicked; i++) {
						pos += _sectionCount.get(i).intValue();

					}

					if ((pos != 0) && (pos + 1 < getCount())) {

						pos += 1;
					}

				}

				_listView.setSelection(pos);
				_listView.smoothScrollToPosition(pos);

			}
		}

		/**
		 * Widens the window forward from _sectionIndex1 until more than pageSize rows are covered
		 * or the sections end. If it is still short, the start is extended backward. A start equal
		 * to the end is widened to one section. Example: pageSize 50 with counts 20, 25, 10 from
		 * section 2 stops after 55 rows and sets the end to 5.
		 */
		public void SetSectionIndex2() {
			int count = 0;
			int tempCount = 0;

			int i = this._sectionIndex1;

			this._sectionIndex2 = this.mSections.length;
			while ((i < this.mSections.length)
					&& (tempCount <= ADDList.this.pageSize)) {
				count = this._sectionCount.elementAt(i++).intValue();
				tempCount += count;
			}

			if (i != this._sectionIndex1) {
				this._sectionIndex2 = i;
			}
			if (tempCount < ADDList.this.pageSize) {
				i = this._sectionIndex1;

				while ((i >= 0) && (tempCount <= ADDList.this.pageSize)) {
					count = this._sectionCount.elementAt(i--).intValue();
					tempCount += count;
				}
				if (i != this._sectionIndex1) {
					this._sectionIndex1 = (i + 1);
				}

			}

			if (this._sectionIndex1 == this._sectionIndex2)

			{
				this._sectionIndex2 = (this._sectionIndex1 + 1);
			}
		}

		/**
		 * Same section walk as getSectionRowFromPosition, without storing the result. Returns null
		 * when the section is not loaded or holds fewer rows than the offset.
		 */
		public FieldValue[] getOldSectionRowFromPosition(int position) {
			int i = 0;
			int sectionPos=0;

			while ((i <= position) && (sectionPos < mSections.length)) {
				i += this._sectionCount.elementAt(sectionPos++).intValue();
			}

			if (sectionPos != 0)
				sectionPos--;

			int elemCountBeforeSection = i
					- this._sectionCount.elementAt(sectionPos).intValue();
			int posInCurrentSection = position - elemCountBeforeSection;

			FieldValue[] values;
			if (!(this._rowSectionCollection.containsKey(Integer
					.valueOf(sectionPos)))) {
				values = null;
			} else {
				Vector ele = this._rowSectionCollection.get(Integer
						.valueOf(sectionPos));

				if (ele.size() <= posInCurrentSection) {
					values = null;
				} else {
					values = (FieldValue[]) ele.elementAt(posInCurrentSection);
				}
			}

			return values;

		}

		/**
		 * Offset of a position inside its section. Example: counts 2, 3, 4 and position 6 give
		 * section 2 and offset 1.
		 */
		public int getPositionInCurrentSection(int position) {
			int i = 0;
			
			int sectionPos=0;
			
			while ((i <= position) && (sectionPos < mSections.length)) {
				i += this._sectionCount.elementAt(sectionPos++).intValue();
			}

			if (sectionPos != 0)
				sectionPos--;

			int elemCountBeforeSection = i
					- this._sectionCount.elementAt(sectionPos).intValue();
			int posInCurrentSection = position - elemCountBeforeSection;

			return posInCurrentSection;

		}

		/**
		 * In indexed mode, replaces the row at the position's offset inside a loaded section,
		 * returning when the section is shorter. In flat mode, replaces the row at actualRowIndex
		 * and ignores position.
		 */
		public void updateSectionRowFromPosition(int position,
				FieldValue[] updatedRow, String instanceId) {
			if (ADDList.this.useIndexedList) {

				int i = 0;
				int sectionPos=0;
				
				while ((i <= position) && (sectionPos < mSections.length)) {
					i += this._sectionCount.elementAt(sectionPos++).intValue();
				}

				if (sectionPos != 0)
					sectionPos--;

				int elemCountBeforeSection = i
						- this._sectionCount.elementAt(sectionPos).intValue();
				int posInCurrentSection = position - elemCountBeforeSection;

				if (this._rowSectionCollection
						.containsKey(Integer.valueOf(sectionPos))) {
					Vector ele = this._rowSectionCollection.get(Integer
							.valueOf(sectionPos));

					if (ele.size() <= posInCurrentSection) {
						return;
					}

					// Replace the element with updated FieldValue array
					ele.set(posInCurrentSection, updatedRow);

					this._rowSectionCollection.remove(Integer.valueOf(
							sectionPos));
					this._rowSectionCollection.put(sectionPos, ele);
				}

			} else {

				this._rowCollection.remove(ADDList.this.actualRowIndex);

				this._rowCollection.add(ADDList.this.actualRowIndex, updatedRow);
			}

		}

		/**
		 * Same walk as getSectionOfPosition, but the section and offset are kept in _sectionPos
		 * and _posInCurrentSection, which getView and onScroll read after the call. Returns null
		 * when that section is not loaded or holds fewer rows than the offset. getView uses that
		 * null to start a fetch.
		 */
		public FieldValue[] getSectionRowFromPosition(int position) {

			int i = 0;

			this._sectionPos=0;

			while ((i <= position) && (this._sectionPos < mSections.length)
					&& (this._sectionCount.size() > this._sectionIndex1)) {
				i += this._sectionCount.elementAt(this._sectionPos++)
						.intValue();
			}

			if (this._sectionPos != 0)
				this._sectionPos--;

			int elemCountBeforeSection = i
					- this._sectionCount.elementAt(this._sectionPos).intValue();
			this._posInCurrentSection = (position - elemCountBeforeSection);

			FieldValue[] values;
			if (!(this._rowSectionCollection.containsKey(Integer
					.valueOf(this._sectionPos)))) {
				values = null;
			} else {
				Vector ele = this._rowSectionCollection.get(Integer
						.valueOf(this._sectionPos));

				if (ele.size() <= this._posInCurrentSection) {
					values = null;
				} else {
					values = (FieldValue[]) ele
							.elementAt(this._posInCurrentSection);
				}

			}

			return values;
		}

		public void Refresh() {
			notifyDataSetChanged();
		}

		void setClickedSection(int sectionPos) {
			this._sectionClicked = sectionPos;
		}

		/**
		 * Reloads the clicked row's data. Indexed mode asks for the section holding actualRowIndex
		 * together with the next label; flat mode reruns the list filter.
		 */
		public void refreshListRow() {
			if (ADDList.this.useIndexedList) {

				String[] sections = getSectionBound(ADDList.this.actualRowIndex);

				((TableView) ADDList.this._composite).onSectionPage(
						sections[0], sections[1], true);
			} else {
				((TableView) ADDList.this._composite).RunFilterForListRefresh();
			}
		}

		public void getUpdatedSectionRows() {

		}

		/**
		 * Builds or rebinds the view of one position. In indexed mode an unloaded row starts a
		 * fetch, and the view binds a null row until the rows arrive and the adapter refreshes.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Hashtable<String, String> evaluatedRowExps = new Hashtable<String, String>();
			String sectionHeader = "";
			int _isDashboarLayoutHasBackgroundImage = 0;
			int itemBGResource = -1;
			int itemBGColor = -1;

			FieldValue[] fldValue;

			if (ADDList.this.useIndexedList) {

				boolean hide = shouldHideSectionHeader();

				if (!hide)
					sectionHeader = showSectionHeader(position);

				FieldValue[] fldVal = getSectionRowFromPosition(position);

				// When sections are loaded, the fetch window starts at this row's section;
				// otherwise the current start is kept.
				if (fldVal == null) {
					if (this._rowSectionCollection.size() != 0)
						this._sectionIndex1 = this._sectionPos;
					ADDList.this._listAdapter.setClickedSection(this._sectionPos);
					ADDList.this._listAdapter.setClickedSection(-1);
					fetchRecord();

					Refresh();
				}

				fldValue = getSectionRowFromPosition(position);
			} else {
				fldValue = (FieldValue[]) this._rowCollection
						.elementAt(position);

			}
			// Backgrounds apply only without a watermark. The dashboard layout reads global config
			// value "2321": 1, or 2 with an admin splash, gives every row a solid configured
			// color, and other values alternate two selectors by position parity. Other layouts
			// alternate lid or plain selectors, and when nothing is chosen the row becomes
			// transparent.
			if (ADDList.this._composite.GetLayout().getShowWatermark() == false)

			{
				if (ADDList.this._composite.GetLayout().getId() == 12002367) {				

					try {
						_isDashboarLayoutHasBackgroundImage = Integer
								.parseInt(StoreMgr.getGlobalConfig(ADDList.this._composite.GetLayout().getEventId()).GetValue("2321"));
					} catch (NumberFormatException e) {

						e.printStackTrace();
					}

					if (_isDashboarLayoutHasBackgroundImage == 1
							|| (_isDashboarLayoutHasBackgroundImage == 2 && ADDList.this._composite.GetLayout()
									.hasAdminUploadedSplash())) {
						if (position % 2 == 0) {
							itemBGColor = StoreMgr.getConferenceMgr(ADDList.this._composite.GetLayout().getEventId())
									.GetDashboardListBackColor();
						} else {
							itemBGColor = StoreMgr.getConferenceMgr(ADDList.this._composite.GetLayout().getEventId())
									.GetDashboardListBackColor();
						}
					} else {
						if (position % 2 == 0) {
							itemBGResource = ADDUtil
									.getResource("list_dashboard_bg_selector_alt");
						} else {
							itemBGResource = ADDUtil
									.getResource("list_dashboard_bg_selector");
						}
					}

				} else if (ADDList.this._composite.GetLayout()
						.hasConditionalComp()) {
					if (position % 2 == 0) {
						itemBGResource = ADDUtil.getResource("list_lid_bg_selector_alt");
					} else {
						itemBGResource = ADDUtil
								.getResource("list_lid_bg_selector");
					}

				} else {

					if (position % 2 == 0) {

						itemBGResource = ADDUtil
								.getResource("list_bg_selector_alt");
					} else {
						itemBGResource = ADDUtil.getResource("list_bg_selector");
					}
				}
			}

			// Expressions run once per position and come from the cache after that. The map stays
			// empty for a null row or when the template has none.
			if ((fldValue != null) && (ADDList.this.expressions.size() > 0)) {
				if (!(ADDList.this.evaluatedExps.containsKey(Integer.valueOf(
						position)))) {
					ADDList.this.EvaluateExpressions(position, fldValue);
				}
				evaluatedRowExps = ADDList.this.evaluatedExps
						.get(Integer.valueOf(position));
			}

			// A recycled view has its data rebound and takes the background chosen above, as a new
			// row view built below does.
			if (convertView != null) {
				LinearLayout customLayout;
				// A recycled indexed row holds the section header at child 0 and the row at child
				// 1. The header is hidden unless this position starts a section.
				if (ADDList.this.useIndexedList) {
					LinearLayout section = (LinearLayout) ((LinearLayout) (convertView))
							.getChildAt(0);
					customLayout = (LinearLayout) ((LinearLayout) (convertView))
							.getChildAt(1);
					section.setVisibility(View.VISIBLE);

					TextView headerView = (TextView) section.getChildAt(0);
					if ((sectionHeader != null) && (sectionHeader != "")
							&& (sectionHeader.length() > 0))
						headerView.setText(sectionHeader);
					else
						section.setVisibility(View.GONE);

				} else {
					customLayout = (LinearLayout) convertView;
				}
				if (itemBGColor != -1) {
					customLayout.setBackgroundColor(itemBGColor);
				} else if (itemBGResource != -1) {
					customLayout.setBackgroundResource(itemBGResource);
				} else {
					customLayout.setBackgroundColor(Color.TRANSPARENT);
				}
				
				if (ADDList.this.multiRowSelect) {
					LinearLayout layoutRHS = (LinearLayout) ((LinearLayout) (convertView))
							.getChildAt(1);
					CheckBox listCheck = (CheckBox) layoutRHS.getChildAt(0);
					if (selectedRows.contains(Integer.valueOf(position)))
						listCheck
								.setChecked(true);
					else {
						listCheck
								.setChecked(false);
					}
				}

				// The band is child 0 of the row. A "VL" text of "1" gives the fixed band color. A
				// "VL" of "2", with a non-zero global color code and non-empty "CL" text, gives
				// "FF" plus that hex as ARGB, so "3366CC" becomes 0xFF3366CC. Any other case
				// leaves 0, a transparent band.
				if (ADDList.this.showColorBand) {
					LinearLayout layoutCB = (LinearLayout) customLayout
							.getChildAt(0);

					if ((layoutCB != null)
							&& (ADDList.this.nodeColorBand != null)) {
						String CL = ADDList.this.nodeColorBand
								.optString("CL");
						CL = ADDList.this.lf
								.getText(fldValue, CL);

						String val = ADDList.this.nodeColorBand
								.optString("VL");
						val = ADDList.this.lf
								.getText(fldValue, val);
						int color = 0;
						if (val.equals("1"))
							color = ADDConstants.COLOR.LIST_COLOR_BAND;
						else if ((val.equals("2"))
								&& (StoreMgr.getGlobalConfig(ADDList.this.getComposite().GetLayout()
										.getEventId()).GetColorcode()!= 0)) {
							if (CL.length() > 0) {
								String argb = new StringBuilder("FF").append(CL)
										.toString();
								int colorband = (int) Long.parseLong(argb, 16);
								color = colorband;
							}
						}

						layoutCB.setBackgroundColor(color);
					}
				}
				// The badge layout is child 1, or child 2 when the band takes child 0. The event
				// comes from the first field when its id is 2300101, else "0". A count of "0"
				// hides the badge, and errors leave the row as it was.
				if ((ADDList.this.ShowBadgeInList_SL) && (fldValue != null)) {
					try {

						String currentEventForRow = "0";

						if ((fldValue != null) && (fldValue.length > 0)) {
							int eventFieldId = -1;

							eventFieldId = Integer.parseInt(fldValue[0].Id);

							if (eventFieldId == 2300101) {
								currentEventForRow = fldValue[0].Value;
							}

						}
						LinearLayout actionLayout = null;
						if (ADDList.this.showColorBand) {
							actionLayout = (LinearLayout) customLayout
									.getChildAt(2);
						} else {
							actionLayout = (LinearLayout) customLayout
									.getChildAt(1);
						}

						ADDCircularView cv = (ADDCircularView) actionLayout
								.getChildAt(0);
						TextView notifCount_tv = (TextView) cv
								.getChildAt(0);
						String badgeCount = ADDApp.getTheApp()
								.getEventPNCount(currentEventForRow);
						if (!(badgeCount.equals("0"))) {
							notifCount_tv.setText(badgeCount);
							actionLayout.setVisibility(View.VISIBLE);
						} else {

							actionLayout.setVisibility(View.GONE);
						}

					} catch (Exception e) {
					}
				}

				// Download icon: the status defaults to "-1" when the row has no field 1200020102
				// or no status map exists. A url without a stored status gives null and hides it.
				// Its child index follows the views before it: 3 with band and badge, 2 with one
				// of them, 1 with neither.
				if (ADDList.this._composite.getCDValue("ShowProgress", false)) {

					String downloadStatus = "-1";

					for (FieldValue fldVal : fldValue) {
						if (fldVal.Id.equals("1200020102")) {
							String url = Application.getTheApp().GetDeviceFactory().GetUtil().prepareImageUrl(fldVal.Value);
							if (Application.getTheDM().getUrlsStatusMap() != null) {

								downloadStatus = (String) Application.getTheDM()
										.getUrlsStatusMap().get(url);
							}

							break;
						}
					}
					try {

						LinearLayout imageLayout = null;

						if ((ADDList.this.showColorBand)
								&& (ADDList.this.ShowBadgeInList_SL)) {
							imageLayout = (LinearLayout) customLayout
									.getChildAt(3);

						} else if ((ADDList.this.showColorBand == false)
								&& (ADDList.this.ShowBadgeInList_SL)) {
							imageLayout = (LinearLayout) customLayout
									.getChildAt(2);

						} else if ((ADDList.this.showColorBand)
								&& (ADDList.this.ShowBadgeInList_SL == false)) {
							imageLayout = (LinearLayout) customLayout
									.getChildAt(2);

						} else {
							imageLayout = (LinearLayout) customLayout
									.getChildAt(1);
						}
						if ((downloadStatus != null)
								&& (downloadStatus
										.equalsIgnoreCase("-1"))) {

							imageLayout.setVisibility(View.VISIBLE);
							// The recycled row's icon was built hidden when its download had not failed yet.
							imageLayout.getChildAt(0).setVisibility(View.VISIBLE);
						} else {

							imageLayout.setVisibility(View.GONE);
						}
					} catch (Exception e) {
					}

				}

				if (fldValue != null) {

					// Fills each view whose id is a fieldsMap key, and text that contains
					// something like a tag is rendered with Html.fromHtml. Image views are hidden
					// and tagged with the position; when the text is non-empty, the image is
					// requested from ImageMgr with lf as receiver.
					for (Integer key : ADDList.this.fieldsMap
							.keySet()) {

						String val = ADDList.this.fieldsMap
								.get(key);

						val = ADDList.this.lf
								.getText(fldValue, val);

						View fieldView = convertView.findViewById(
								key.intValue());
						if (fieldView instanceof TextView) {

							if (val != null && val.matches(".*\\<[^>]+>.*")) {
								((TextView) fieldView).setText(Html.fromHtml(val));
							}else{
								((TextView) fieldView).setText(val);
							}
							fieldView.setVisibility(View.VISIBLE);

						} else if (fieldView instanceof ImageView) {
							fieldView.setTag(ADDConstants.CustomR.id
									.listImageTagKey(),
									Integer.valueOf(position));
							fieldView.setVisibility(View.GONE);
							try {

								if ((val != null) && (!val.isEmpty())) {

									Cookie cookie = new Cookie("GET_IMAGE",
											Integer.toString(position),
											fieldView, ADDList.this.getComposite()
													.GetLayout().getEventId());

									cookie.addExtra("URL", val);

									ImageMgr.getImage(cookie, val, ADDList.this.lf);

								}

							} catch (Exception e) {

							}
						}
						// An attribute style applies only when its "EX" expression evaluated to 1
						// for this row. The recycled view starts plain, so the style of the row it
						// showed before does not stay.
						if (ADDList.this.propStyles.containsKey(Integer
								.valueOf(key))) {
							if (fieldView instanceof TextView)
								((TextView) fieldView).setTypeface(null, Typeface.NORMAL);
							for (JSONObject node : ADDList.this.propStyles.get(Integer
									.valueOf(key))) {
								String expVal = evaluatedRowExps
										.get(node.optString("EX"));
								if ((expVal != null)
										&& (1 == Integer.parseInt(expVal))) {
									ADDList.this.lf.setAttributes(position,
											fieldView, node, true);
								}
							}
						}
					}

					// Action icon: the first non-style-3 action that has a view in this row hosts
					// the action chosen by getDefaultListAction for the row, drawn on a circle.
					// Names starting with "./", "../" or an http scheme are fetched through
					// ImageMgr; others are drawable resource names. The view then takes the chosen
					// action's id, and with no action it turns invisible but keeps its space.
					if (ADDList.this.showListAction) {
						View actionView = null;
						DAOCompositeAction[] compActions = ADDList.this
								.getComposite().getDAOADTComposite().Composite.CompositeActions;
						for (int i = 0; (compActions != null)
								&& (i < compActions.length); i++) {
							DAOCompositeAction compAction = compActions[i];
							if (compAction.Style == 3) {
								continue;
							}
							actionView = convertView
									.findViewById(compAction.ActionId);
							if (actionView != null) {
								break;
							}
						}

						if (actionView != null) {
							DAOAction action = ADDList.this
									.getDefaultListAction(fldValue);
							if ((action != null) && (actionView != null)) {

								String imageName = action.IconTop;

								Drawable bgDrawable = ADDUtil
										.getCircle(
												ADDList.this._activity,
												ADDUtil.borderColorForActionIcon(imageName),
												ADDConstants.COLOR.ACTION_FILL_COLOR,
												40, 2);

								if (Build.VERSION.SDK_INT >= 16) {
									actionView.setBackground(bgDrawable);
								} else {
									actionView.setBackgroundDrawable(bgDrawable);
								}

								if (imageName != null && ((imageName
										.startsWith("./"))
										|| (imageName.startsWith("../"))
										|| (imageName.startsWith("http://"))
										|| (imageName.startsWith("https://")))) {
									Cookie cookie = new Cookie("GET_IMAGE",
											Integer.toString(position),
											actionView, ADDList.this
													.getComposite()
													.GetLayout().getEventId());

									cookie.addExtra("URL", imageName);

									ImageMgr.getImage(cookie, imageName, ADDList.this.lf);
								} else {
									((ImageView) actionView)
											.setImageResource(ADDUtil
													.getResource(imageName));

								}

								actionView
										.setId(action.Id);
								actionView.setVisibility(View.VISIBLE);

							} else {

								actionView.setVisibility(View.INVISIBLE);
							}
						}

					}

				}
			} else {

				// A new view comes from lf.GetCustomLayout. Indexed mode wraps it in a vertical
				// layout under a 20 dp section header tagged "SectionHeader", matching the child
				// order the recycle branch reads.
				LinearLayout item = null;
				LinearLayout itemWithSection = null;
				boolean isSelected = false;

				if (ADDList.this.useIndexedList) {

					int compHeaderTextBGColor = ADDConstants.COLOR.LIST_SECTION_HEADER_BG;
					int compHeaderTextColor = ADDConstants.COLOR.LIST_SECTION_HEADER_FONT_COLOR;
					int compHeaderBGResource = ADDUtil
							.getResource("compositeheaderbg");

					LinearLayout section = new LinearLayout(ADDList.this._activity);

					section.setTag("SectionHeader");
					section.setOrientation(LinearLayout.HORIZONTAL);
					itemWithSection = new LinearLayout(ADDList.this._activity);
					itemWithSection.setOrientation(LinearLayout.VERTICAL);

					TextView headerView = new TextView(ADDList.this._activity);
					headerView.setBackgroundColor(compHeaderTextBGColor);
					headerView.setTextSize(14);
					headerView
							.setTextColor(compHeaderTextColor);
					headerView.setGravity(Gravity.CENTER);
					headerView.setBackgroundResource(compHeaderBGResource);

					int typeFaceStyle = 0;

					typeFaceStyle |= Typeface.BOLD;

					if (typeFaceStyle > 0) {

						headerView
								.setTypeface(
										headerView.getTypeface(),
										typeFaceStyle);

					}

					int height = ((ADDInfo) Application.getTheApp()
							.getDeviceInfo()).getPxlFromDpi(20);

					section.setLayoutParams(new AbsListView.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, height));
					section.setGravity(Gravity.CENTER_HORIZONTAL);
					section.setBackgroundResource(compHeaderBGResource);

					section.addView(headerView);
					itemWithSection.addView(section);

					if ((sectionHeader != null) && (sectionHeader != "")
							&& (sectionHeader.length() > 0))
						headerView.setText(sectionHeader);
					else
						section.setVisibility(View.GONE);
				}
				if (multiRowSelect) {
					if (selectedRows.contains(Integer.valueOf(position)))

					{
						isSelected = true;
					}

					item = ADDList.this.lf.GetCustomLayout(ADDList.this._activity, position,
							fldValue, isSelected);
				} else {
					item = ADDList.this.lf.GetCustomLayout(ADDList.this._activity, position,
							fldValue);

				}

				if (itemBGColor != -1) {
					item.setBackgroundColor(itemBGColor);
				} else if (itemBGResource != -1) {
					item.setBackgroundResource(itemBGResource);
				} else {
					item.setBackgroundColor(Color.TRANSPARENT);
				}

				if (ADDList.this.useIndexedList) {
					itemWithSection.addView(item);
					convertView = itemWithSection;
				} else {
					convertView = item;
				}

			}

			return convertView;
		}

		/**
		 * Only hour-indexed lists consult the global config; all others show headers.
		 */
		public boolean shouldHideSectionHeader() {
			int eventId=_composite.GetLayout().getEventId();
			return ((ADDList.this.useIndexedList)
					&& (this._indexed_list_id != null)) && (this._indexed_list_id
					.equalsIgnoreCase("HOURS")) ? StoreMgr.getGlobalConfig(eventId)
					.hideAgendaSectionHeader() : false;
		}

		/**
		 * Returns a label only for a position that starts a section, skipping empty sections.
		 * Example: letter counts 0, 2, 0, 3 give "A" for position 0, "C" for position 2 and "" for
		 * position 1.
		 */
		private String showSectionHeader(int position) {
			int count = 0;
			String sectionHeader = "";

			for (int i = 0; i < this._sectionCount.size(); i++) {
				if (0 == this._sectionCount.elementAt(i).intValue()) {
				} else {
					if ((0 == count) && (position == 0)) {
						if (this._indexed_list_id.equalsIgnoreCase("HOURS"))
							sectionHeader = this.mSectionHours[i];
						else {
							sectionHeader = this.mSections[i];
						}

						break;
					}
					count += this._sectionCount.elementAt(i).intValue();

					if (position < count) {
						break;
					}
					if (count == position) {
						i++;
						while (0 == this._sectionCount.elementAt(i).intValue()) {
							i++;
						}
						if (this._indexed_list_id.equalsIgnoreCase("HOURS"))
							sectionHeader = this.mSectionHours[i];
						else
							sectionHeader = this.mSections[i];

						break;
					}
				}
			}

			return sectionHeader;
		}

		/**
		 * Indexed mode counts every section's rows, loaded or not, so fast scrolling and getView
		 * reach unloaded rows.
		 */
		@Override
		public int getCount() {
			int count = 0;

			if (ADDList.this.useIndexedList) {
				this._rowCount = 0;

				for (int i = 0; i < this._sectionCount.size(); i++) {
					this._rowCount += this._sectionCount.get(i).intValue();
				}

				count = this._rowCount;
			} else {
				if (this._rowCollection != null) {
					count = this._rowCollection.size();
				}
			}
			return count;
		}

		/**
		 * Requests the sections of the current window that have not been asked for yet. The start
		 * is the first unrequested section and the end one past the last, and all of them are
		 * marked requested. Example: window 2 to 5 with section 2 already requested sends 3 and 5,
		 * which are "'C'" and "'E'" in letter mode. Nothing is sent when all were requested.
		 */
		public void fetchRecord() {
			SetSectionIndex2();

			int sectionIndex1 = 0;
			int sectionIndex2 = 0;
			boolean get = false;

			sectionIndex1 = this._sectionIndex1;
			sectionIndex2 = sectionIndex1 + 1;

			for (int i = this._sectionIndex1; i < this._sectionIndex2; i++) {
				if (!(this._sectionsRequestedList.contains(Integer.valueOf(i)))) {
					if (!(get)) {
						get = true;
						sectionIndex1 = i;
					}
					this._sectionsRequestedList.add(Integer.valueOf(i));
					sectionIndex2 = i + 1;
				}

			}

			if (get) {

				String section1 = null;
				String section2 = null;

				if (ADDList.this._listAdapter._indexed_list_id
						.equalsIgnoreCase("HOURS")) {
					section1 = this.mSections[sectionIndex1];
					if ((sectionIndex1 == (this.mSections.length - 1))
							|| (sectionIndex2 == (this.mSections.length))) {
						section2 = "24p";
					} else {
						section2 = this.mSections[sectionIndex2];
					}
				} else {

					section1 = "'" + this.mSections[sectionIndex1] + "'";

					if ((sectionIndex1 == 26)
							|| (sectionIndex2 == this.mSections.length)) {
						section2 = "''";
					} else {
						section2 = "'" + this.mSections[sectionIndex2] + "'";
					}
				}

				((TableView) ADDList.this._composite).onSectionPage(
						section1, section2, false);
			}

		}

		@Override
		public String getItem(int position) {

			String s = null;

			int resolvePosition = ADDList.this.resolvePosition(position);

			if (ADDList.this.useIndexedList) {
				FieldValue[] item = getSectionRowFromPosition(resolvePosition);
				s = (String) (Object) item;
			} else {
				s = (String) this._rowCollection.elementAt(resolvePosition);
			}
			return s;
		}

		/**
		 * Uses the resolved position as the id.
		 */
		@Override
		public long getItemId(int position) {
			return ADDList.this.resolvePosition(position);
		}

		/**
		 * Looks for keyword inside value. Matching starts at the first character equal to the
		 * keyword's first and must continue unbroken; later starts are not tried, so "ab" against
		 * "aab" gives false. Null inputs, or a keyword longer than value, give false.
		 */
		public boolean match(String value, String keyword) {
			boolean matched = false;
			if ((value != null) && (keyword != null)) {
				if (keyword.length() > value.length()) {
					return matched;
				}
				int i = 0;
				int j = 0;
				do {
					if (keyword.charAt(j) == value.charAt(i)) {
						i++;
						j++;
					} else {
						if (j > 0) {
							break;
						}
						i++;
					}

				}

				while ((i < value.length()) && (j < keyword.length()));
				if (j == keyword.length())
					matched = true;
			}
			return matched;

		}

		/**
		 * Counts the rows of requested sections before the given section, which is the index where
		 * its rows go in _fieldData.
		 */
		public int getPositionForLoadedSections(int section) {
			int pos = 0;
			if ((this._sectionCount == null)
					|| (this._sectionCount.size() == 0)
					|| (this._sectionCount.get(0) == null)) {
				return pos;
			}
			int sectionReqTemp = -1;

			int i = -1;
			while (++i < this._sectionsRequestedList.size()) {

				sectionReqTemp = ((Integer) this._sectionsRequestedList
						.get(i)).intValue();

				if (section > sectionReqTemp)
					pos += this._sectionCount.get(sectionReqTemp).intValue();
			}

			return pos;
		}

		/**
		 * Fast-scroll jump target: the first row of the section plus the header views. It also
		 * makes that section the fetch start and flags the jump for onScroll. Example: counts 3,
		 * 2, 4 and section 2 give 5 plus the header count.
		 */
		@Override
		public int getPositionForSection(int section) {
			this._sectionWasClicked = true;

			int pos = 0;

			if ((this._sectionCount == null)
					|| (this._sectionCount.size() == 0)
					|| (this._sectionCount.get(0) == null)) {
				return pos;
			}

			int i = 0;

			while ((i < section) && (i < this._sectionCount.size())) {
				pos += this._sectionCount.get(i++).intValue();
			}

			this._sectionIndex1 = section;
			this._sectionPos = section;
			pos += ADDList.this._listView.getHeaderViewsCount();
			return pos;
		}

		/**
		 * Reports section 0 for every position. getSectionOfPosition holds the real mapping.
		 */
		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		/**
		 * Walks cumulative counts until they pass the position. Example: counts 2, 3, 4 put
		 * position 5 in section 2 and position 4 in section 1. Returns 0 when there are no counts.
		 */
		public int getSectionOfPosition(int position) {
			int i = 0;
			int sectionPos=0;
			
			if ((this._sectionCount == null)
					|| (this._sectionCount.size() == 0)) {
				return 0;
			}

			while ((i <= position) && (sectionPos < mSections.length)
					&& (this._sectionCount.size() > this._sectionIndex1)) {
				i += this._sectionCount.elementAt(sectionPos++).intValue();
			}

			if (sectionPos != 0)
				sectionPos--;

			return sectionPos;
		}

		/**
		 * Copy of the labels, for the fast-scroll index.
		 */
		@Override
		public Object[] getSections() {
			String[] sections = new String[this.mSections.length];
			for (int i = 0; i < this.mSections.length; i++) {
				sections[i] = this.mSections[i];
			}
			return sections;
		}
	}

	class onFocusChangeListener implements View.OnFocusChangeListener {

		public onFocusChangeListener() {
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

		}
	}

	/**
	 * The active layout's last height for argument 2; reDrawLstView reserves it as dp.
	 */
	public int getExpectedAdsHeight() {
		int ret = Application.getTheLM().getActiveLayout()
				.getLastHeight(2);

		return ret;
	}

	/**
	 * Sums the dp reserved for other cells in the layout: 44 for each composite of type 9, and 50
	 * for each menu of style 1 among type 4 composites. Example: one of each gives 94.
	 */
	@Override
	int getMenuSearchOffset() {
		Layout lyt = this._composite.GetLayout();
		Vector v = lyt.getLayoutCells();
		int offset = 0;
		for (int i = 0; i < v.size(); i++) {
			LayoutCell lc = (LayoutCell) v.elementAt(i);
			Composite comp = lc.getComposite();
			if (comp != null) {
				if (comp.getCompositeType() == 9)

				{
					offset += 44;
				} else if (comp.getCompositeType() == 4) {
					Menu menu = (Menu) comp;
					if (menu.getMenuStyle() == 1)
						offset += 50;
				}

			}
		}
		return offset;
	}


	/**
	 * The list height is the display height minus the header height (40 dp when none is set), the
	 * ads, 32 dp and menu offsets. The composite Height string scales it as a fraction, for
	 * example "0.5" halves it.
	 */
	public void reDrawLstView() {
		if (this._listView != null) {
			ViewGroup.LayoutParams params = this._listView.getLayoutParams();
			if (params == null) {
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}

			Display display = this._activity.getWindowManager()
					.getDefaultDisplay();

			int greyBar = 0;
			int offsetht = getMenuSearchOffset();

			int headerHeight = ((TableView) this._composite).GetLayout().getContainer()
					.getmainpanel().getHeaderHeight(); 

			if (headerHeight == 0) {
				headerHeight = ((ADDInfo) Application.getTheApp()
						.getDeviceInfo()).getPxlFromDpi(40);
			}
			// Available height is the display height minus the header. Ads, 32 dp and the menu
			// offset are converted together, while the 35 below is in pixels.
			greyBar = display.getHeight()
					- headerHeight;

			int ht = greyBar
					- ((ADDInfo) Application.getTheApp().getDeviceInfo())
							.getPxlFromDpi(getExpectedAdsHeight()  + 32+ 0+ offsetht);

			boolean showConditions = ((TableView) this._composite).showConditions();

			boolean showScrollheader = this._composite.getCDValue(
					"ShowHeaderScrolled", false);

			if ((showConditions) && (!(showScrollheader))) {
				ht -= 35;

			}

			String compHtStr = this._composite.getDAOADTComposite().Composite.Height;

			float compHt = 0;

			if (compHtStr != null) {
				compHt = new Float(compHtStr).floatValue();
			}

			if (compHt != 0) {
				ht = (int) (ht * compHt);
			}
			// A visible footer is taken off the list's own height, and the parent gets the full
			// height.
			if (this.footer.getVisibility() != View.GONE) {
				this._listView.getLayoutParams().height = ht
						- this.footer.getHeight();
			}

			// When composites share the screen or the layout is conditional, the parent takes the
			// rows' measured height instead.
			if ((visibleMulCompTypeCounts() > 1)|| (((TableView) this._composite).GetLayout().hasConditionalComp())) {
				ht = getMeasuredHeightofListView();
			}
			// Indexed lists size the inflated LinearLayout around them, others the grandparent;
			// both casts assume LinearLayout parents. The dashboard layout also sets the
			// great-grandparent's weight to 0, so the fixed height is not stretched.
			if (this.useIndexedList) {
				((LinearLayout) this._listView.getParent())
						.getLayoutParams().height = ht;
			} else {
				((LinearLayout) this._listView.getParent()
						.getParent()).getLayoutParams().height = ht;

				if (this._composite.GetLayout().getId() == 12002367) {
					((LinearLayout.LayoutParams) ((LinearLayout) this._listView
							.getParent().getParent().getParent())
							.getLayoutParams()).weight = 0;
				}
			}
		}
	}

	/**
	 * Adds the padding and each row's height measured at the list width, plus one divider per row.
	 * ListView.getAdapter returns a wrapping adapter when header views exist, so header views come
	 * back here, and the composite header counts as 20 dp when the list holds more than one item.
	 * In indexed mode getView may start fetches for unloaded rows. A shared screen with an empty
	 * list measures 0.
	 */
	public int getMeasuredHeightofListView() {

		int listviewElementsHeight;
		if (this._listView.getCount() == 0
				&& visibleMulCompTypeCounts() > 1) {
			listviewElementsHeight = 0;
		} else {

			ListAdapter mAdapter = this._listView.getAdapter();

			listviewElementsHeight = this._listView.getPaddingTop()
					+ this._listView.getPaddingBottom();
			int listViewWidth = this._listView
					.getWidth();

			for (int i = 0; i < this._listView.getCount(); i++) {
				@SuppressWarnings("deprecation")
				View childView = mAdapter.getView(i, null, this._listView);

				if (childView.getId() == ADDConstants.CustomR.id.ListView
						.listViewHeader()) {
					if (this._listView.getCount() > 1) {
						listviewElementsHeight += ((ADDInfo) Application
								.getTheApp().getDeviceInfo())
								.getPxlFromDpi(20);
					}
				} else {
					childView.measure(
							View.MeasureSpec.makeMeasureSpec(listViewWidth,
									View.MeasureSpec.AT_MOST),
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

					listviewElementsHeight += childView.getMeasuredHeight()
							+ this._listView.getDividerHeight();
				}
			}
		}

		return listviewElementsHeight;
	}

	/**
	 * Hides the overlay only when it is showing, so repeated posts do nothing.
	 */
	private void removeWindow() {
		if (this.mShowing) {
			this.mShowing = false;
			this.mDialogText.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void setCurrentAgendaDate(String date) {

		this._CurrentAgendaDate = date;
	}

	/**
	 * Rebuilds section counts from a table of totals keyed by section label, removing keys as they
	 * are used and clearing the requested sections. In letter mode, section 0 ("#") gets the sum
	 * of every key left over, so labels outside A to Z count under "#". In hour mode with an
	 * interval above 1, each section sums that many consecutive hour keys. Example: {A: 10, B: 5,
	 * "1": 3} gives "#" 3, A 10, B 5 and 0 elsewhere.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void setSectionCount(Hashtable result) {
		int size = this._listAdapter.mSections.length;
		this._listAdapter._sectionCount.clear();

		this._listAdapter._sectionCount = new Vector(size);

		this._listAdapter._sectionsRequestedList.clear();

		this._listAdapter._sectionsRequestedList = new Vector(size);

		int Hashcount = 0;

		if (!this._listAdapter._indexed_list_id.equalsIgnoreCase("HOURS"))

			this._listAdapter._sectionCount.add(0, Hashcount);

		int i = 1;
		int tempCount = 0;
		int k = 0;

		if (this._listAdapter._indexed_list_id.equalsIgnoreCase("HOURS")) {

			i = 0; // * if indexed list is based on hours we need to calculate
					// count for first section too
		}

		if (this._listAdapter._indexed_list_id.equalsIgnoreCase("HOURS")
				&& indexedListHoursInterval > 1) // * hours interval/ no of hours
													// for a section
		{
			Integer val;

			for (; i < size; i++) {

				int count = 0;

				for (int j = k; (j < indexedListHoursInterval + k); j++) {

					val = (Integer) result
							.remove(this._listAdapter.mSectionHoursDef[j]);

					count += val == null ? 0 : val.intValue();

				}

				// Provisional end after the first sections reaching pageSize; SetSectionIndex2
				// below recomputes it from section 0.
				if (tempCount < this.pageSize) {
					tempCount += count;
					this._listAdapter._sectionIndex2 = (i + 1);
				}
				this._listAdapter._sectionCount.add(i, count);

				k = k + indexedListHoursInterval;
			}
		} else {

			for (; i < size; i++) {
				Integer val = (Integer) result
						.remove(this._listAdapter.mSections[i]);
				int sectionRows = val == null ? 0 : val.intValue();

				if (tempCount < this.pageSize) {
					tempCount += sectionRows;
					this._listAdapter._sectionIndex2 = (i + 1);

				}

				this._listAdapter._sectionCount.add(i, sectionRows);
			}

		}

		this._listAdapter._sectionPos = 0;
		this._listAdapter._sectionIndex1 = 0;
		this._listAdapter.SetSectionIndex2();

		for (Enumeration e = result.keys(); e.hasMoreElements();) {
			String elem = (String) e.nextElement();
			Integer val = (Integer) result.remove(elem);
			Hashcount += val.intValue();

		}
		if (!this._listAdapter._indexed_list_id.equalsIgnoreCase("HOURS"))
			this._listAdapter._sectionCount.set(0, Hashcount);

	}

	@Override
	public String getSectionForNextPage() {
		return this._listAdapter.getSectionForNextPage();

	}

	/**
	 * With multi-select and actions, shows the footer and adds one button per non-style-3 action.
	 * The footer is not emptied first, so each call adds the buttons again. Otherwise the footer
	 * is hidden.
	 */
	@Override
	public void RenderListViewAction() {
		if ((this.multiRowSelect)
				&& (this._composite.getDAOADTComposite().Composite.CompositeActions != null)) {
			this.footer.setVisibility(View.VISIBLE);

			DAOCompositeAction[] compactions = this._composite
					.getDAOADTComposite().Composite.CompositeActions;

			for (int i = 0; (compactions != null)
					&& (i < compactions.length); i++) {
				DAOCompositeAction compaction = compactions[i];

				if (compaction.Style == 3) {
					continue;
				}
				DAOAction action = this._composite.getAction(compaction
						.ActionId);

				addAction(this._composite.GetActionName(action,
						compaction.Name), compaction.ActionId, i);
			}

		} else

		{
			this.footer.setVisibility(View.GONE);
		}
	}

	/**
	 * Width and font size come from GetButtonSpecifications. The button's id is the action id, and
	 * clicks go to the inherited _actionClickHandler.
	 */
	public void addAction(String name, int id, int index) {
		int[] Specifications = GetButtonSpecifications();

		int buttonWidth = Specifications[0];
		int fontSize = Specifications[1];

		Button bf = new Button(this._activity);
		bf.setText(name);

		bf.setId(id);

		bf.setOnClickListener(this._actionClickHandler);
		bf.setWidth(buttonWidth);
		bf.setTextSize(fontSize);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
				0);

		bf.setLayoutParams(lp);
		bf.setGravity(Gravity.CENTER);
		this.footer.addView(bf);
	}

	/**
	 * Pull-to-refresh callback: reloads the composite, then ends the refresh indicator. An
	 * exception from Refresh skips onRefreshComplete.
	 */
	@Override
	public void refresh() {
		try {

			this._composite.Refresh(null);
			if (this.pullToRefresh) {
				PullToRefreshListView pv = (PullToRefreshListView) this._listView;
				pv.onRefreshComplete();
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Only stores the value; show reads it in hour mode.
	 */
	@Override
	public void setSelection(int position) {
		this.selectionPosition = position;
	}

	/**
	 * Clears the requested sections so that unloaded rows shown next are fetched again, then
	 * redraws.
	 */
	@Override
	public void refreshList() {
		this._listAdapter._sectionsRequestedList.clear();

		this._listAdapter.notifyDataSetChanged();
	}

	@Override
	public void refreshListRow() {
		this._listAdapter.refreshListRow();
	}

	@Override
	public void setSelectedListItem(View view) {
		this._listItemClicked = view;

	}

	@Override
	public int getSelectedRowIndex() {
		return selectedRowIndex;
	}

	@Override
	public void showFilterOptions() {
		if (((TableView) this._composite).showAdvancedSearch())
			showAdvancedFilterOptions();
	}

	

}
