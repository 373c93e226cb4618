/*
 * Shows a TableView composite as an Android ListView and feeds it rows. init builds the view tree:
 * a RelativeLayout holding the list, an optional pager and a bottom footer for multi-select action
 * buttons. Rows arrive through show() as a Vector of FieldValue[] and are copied three ways: into
 * _fieldData (one Hashtable per row, keyed by field Id), into the ADDStyleListField that draws
 * each row, and into the inner TableViewAdapter. The adapter keeps either one flat row Vector or,
 * for indexed lists, rows per section (the letters #, A–Z, or hours of the day) sized by the
 * counts that setSectionCount stores. More rows are asked for through onPage("N"), or for indexed
 * lists through onSectionPage with a range of section labels. init must run before any other
 * method, because it creates _listView, lf and _listAdapter.
 */
package renvolia.mobile.app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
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

import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.app.ADDConstants.CustomR;
import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.app.ADDUtil;
import renvolia.mobile.app.common.ADDInfo;
import renvolia.mobile.app.ui.component.ADDStyleListField;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.common.FieldInfo;
import renvolia.mobile.framework.common.FieldValue;
import renvolia.mobile.framework.common.MenuCellItem;
import renvolia.mobile.framework.composite.IDevTableView;
import renvolia.mobile.framework.serialization.DAOAction;
import renvolia.mobile.framework.serialization.DAOCompositeAction;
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
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import org.json.me.JSONObject;

public class ADDTable extends ADDComposite implements IDevTableView, IADDMenuProvider
{
    /**
     * Set to 2 by init; setHeaders and reset only act when it is 2.
     */
    int listType = 0;
    // select the row index of interest.
    int selectedRowIndex = -1;
    /**
     * Row index used for action clicks and row refreshes. For indexed lists it comes from
     * positionToRowForActionClick, which counts every section's rows. selectedRowIndex comes from
     * positionToRow, which counts only loaded sections, so the two can differ.
     */
    int actualRowIndex = -1;

    /**
     * Set to the adapter's row count when the "Show more..." label takes focus.
     */
    int selectRow = -1;

    /**
     * When true, each new page is appended to the adapter and no pager is inflated. When false,
     * show() rebuilds the adapter from lf and paging uses the pager buttons.
     */
    boolean growingList = false;
    /**
     * Only read together with growingList. True makes setPageInfo just record moreAvailable; false
     * makes it build the "Show more..." label.
     */
    boolean useFooterView = true;
    /**
     * Set from setPageInfo's next flag. The selection and scroll listeners read it to decide
     * whether reaching the last row should request another page.
     */
    boolean moreAvailable = false;
    boolean enableFastScroll = false;
    /**
     * Holds the resolved row positions that are checked in multi-select mode, as Integer objects.
     * getValues turns each one into that row's "-1" field value.
     */
    Vector selectedRows = new Vector();
    boolean multiRowSelect = false;
    /**
     * Last x coordinate recorded by TouchEventListener, which is only installed for multi-select.
     * onItemClick compares it with displayWidth - checkBoxWidth to tell a tap on the checkbox
     * column from a tap on the rest of the row.
     */
    int touchX = -1;
    int touchY = -1;
    int displayWidth = -1;
    /**
     * Pixel width that getPxlFromDpi gives for 50, taken as the width of the checkbox column at
     * the right edge of each row.
     */
    int checkBoxWidth = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(50);
    JSONObject style = null;

    /**
     * One of three kinds, chosen in init: the IndexableListView from the inflated indexed layout,
     * a PullToRefreshListView, or a plain ListView whose drawing is guarded.
     */
    ListView _listView = null;
    LinearLayout footer = null;
    /**
     * Created in init with an empty Vector. Its storage mode follows useIndexedList.
     */
    TableViewAdapter _listAdapter = null;
    /**
     * Builds the view for each row and keeps its own copy of the row data. Its size decides
     * whether show() displays the empty view.
     */
    ADDStyleListField lf = null;
    /**
     * The "Show more..." label used by growing lists without a footer view. It is created once and
     * then re-added to the panel on every setPageInfo call.
     */
    TextView _autoGrow = null;
    TextView _emptyView = null;
    TableLayout _pager = null;
    /**
     * Shared by the pager buttons and the "Show more..." label. Each view's tag, "P" or "N", is
     * passed on to onPage.
     */
    PageClick _pageClick = null;
    LayoutInflater layoutInflate = null;
    /**
     * Read from the composite's ShowRefresh value. When true, resolvePosition subtracts one more
     * position and refresh() ends the refresh animation.
     */
    boolean pullToRefresh = false;
    View _listItemClicked = null;
    /**
     * True only while the list is in a fling.
     */
    boolean isFlinging=false;

    /**
     * The fields below drive a floating letter popup. mDialogText is added to the window manager
     * after init, mReady turns true once that has been attempted, mShowing tracks whether it is
     * visible, and mRemoveWindow hides it again.
     */
    private WindowManager mWindowManager;
    private TextView mDialogText;
    private boolean mShowing;
    private boolean mReady;
    private RemoveWindow mRemoveWindow = new RemoveWindow();
    Handler mHandler = new Handler();
    /**
     * Last letter shown in the popup. A new letter only turns the popup visible when it differs
     * from this one.
     */
    private char mPrevLetter = Character.MIN_VALUE;

    /**
     * Replaced in init by the TableView's pageSize. SetSectionIndex2 uses it to size the block of
     * sections requested at once.
     */
    int pageSize = 50;

    /**
     * Copied from the TableView in init. Almost every method branches on it to choose between flat
     * rows and per-section rows.
     */
    private boolean useIndexedList = false;
    
    /**
     * Returns null until init has run.
     */
    public ListView getListVw()
    {

        return _listView;
    }

    /**
     * A result above one means the layout shows several composites. The composite header, the
     * empty view and the list height are then handled differently.
     */
    public int visibleMulCompTypeCounts() {
        
        return _composite.GetLayout().get_visibleMulCompTypeCounts();
    }
    
    public boolean isFlinging()
    {
    	return isFlinging;
    }

    /**
     * Only _fieldData and the page click handler are created here. Views, lf and the adapter are
     * built in init.
     */
    public ADDTable(IDevContainer container)
    {

        super(container, 1);
        _fieldData = new Vector();
        _pageClick = new PageClick();
    }

    RelativeLayout container = null;

    /**
     * Builds the views in a fixed order. The list type is chosen first, because listeners, headers
     * and the adapter are attached to whichever list was made. Header views are added before the
     * adapter is set. The list, pager and footer are then placed in the container, and the
     * container in the panel. Only type 2, a vertical list, is used; the type argument is ignored.
     */
    public void init(int type, JSONObject style, boolean useAlternateColors, boolean growingList, boolean enableFastScroll, boolean multiRowSelect)

    {

        pageSize = ((TableView) _composite).pageSize;
        useIndexedList = ((TableView) _composite).useIndexedList;
        listType = 2; // currently supporting visualization
                      // to be only vertical
        this.style = style;
        this.growingList = growingList;
        this.enableFastScroll = enableFastScroll;
        this.multiRowSelect = multiRowSelect;
        // The style, alternate-colour flag and this table are handed to the field renderer used by
        // getView.
        lf = new ADDStyleListField(_activity, listType, this.style, useAlternateColors, this);

        layoutInflate = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The container fills its parent. reDrawLstView later sets a fixed height on the list's
        // enclosing LinearLayouts.
        container = new RelativeLayout(_activity);
        container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

        // The footer is pinned to the bottom and starts hidden. RenderListViewAction shows it only
        // for multi-select tables with composite actions, and reDrawLstView takes its height off
        // the list while it is visible.
        footer = new LinearLayout(_activity);
        RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        footerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        footer.setLayoutParams(footerParams);
        footer.setOrientation(LinearLayout.HORIZONTAL);
        footer.setGravity(Gravity.CENTER);
        footer.setBackgroundColor(Color.LTGRAY);
        footer.setVisibility(View.GONE);
        // The indexed layout is inflated in every case but only placed in the container when
        // useIndexedList is true.
        LinearLayout listviewindexed = ((LinearLayout) layoutInflate.inflate(CustomR.layout.list_view_indexed(), null));

        if (useIndexedList)
        {
            // The indexed list always gets fast scrolling, so that the section index from
            // getSections can be used.
            _listView = (IndexableListView) listviewindexed.findViewById(CustomR.id.listviewindexed());
            _listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            _listView.setFastScrollEnabled(true);
        }
        else
        {
            // Pull-to-refresh is only offered for non-indexed lists.
            pullToRefresh = _composite.getCDValue("ShowRefresh", false);
            if (pullToRefresh)
            {
                PullToRefreshListView pv = new PullToRefreshListView(_activity);
                _listView = pv;
                // This table is the refresh listener, so a pull ends up in refresh().
                pv.setOnRefreshListener(this);
            }
            else
            {
                // An IndexOutOfBoundsException thrown while drawing children is logged through
                // Trace. The frame's drawing stops there instead of the exception spreading
                // further.
                _listView = new ListView(_activity)
                {
                    protected void dispatchDraw(Canvas canvas)
                    {
                        try {
                            super.dispatchDraw(canvas);
                        } catch (IndexOutOfBoundsException e) {
                            Trace.WriteError("ListView.dispatchDraw", e.getMessage());
                        }
                    };
                };
            }
            _listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // Stores this table on the list view, so code that holds only the ListView can reach the
        // table.
        _listView.setTag(this);
        _listView.setOnItemClickListener(new ItemClickListener());
        
        // dashboard layout
        if (((TableView) _composite).GetLayout().getId() == 12002367)
        {
            // The dashboard layout gets white dividers that are half a dp thick.
            _listView.setDivider(new ColorDrawable(Color.WHITE));
            _listView.setDividerHeight(((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(0.5));
        }

        if (multiRowSelect)
        {
            // The touch listener must be installed before clicks happen, so that touchX is set
            // when onItemClick runs.
            _listView.setOnTouchListener(new TouchEventListener());
        }
        // The context menu listener does nothing. Context actions are offered through
        // GetContextMenuItems instead.
        _listView.setOnCreateContextMenuListener(new OnCreateMenuListener());

        _listView.setOnItemSelectedListener(new ItemSelectedListener());

        _listView.setOnScrollListener(new onScrollListener());

        _listView.setSelectionAfterHeaderView();

        _listView.setItemsCanFocus(true);
        // performance enhancements
        _listView.setScrollingCacheEnabled(false);
        // Indexed lists already turned fast scrolling on above, so this flag only matters for the
        // other two list kinds.
        if (enableFastScroll && !useIndexedList)
        {
            _listView.setFastScrollEnabled(true);
        }

        String headerName = _composite.getDAOADTComposite().Composite.Name;
        String s = _composite.getLayoutCell().getLSCell().ConditionKey;
        // A composite header with the composite's name is added only when the name is not empty
        // and the layout shows more than one composite.
        if (headerName.length() > 0 && visibleMulCompTypeCounts() > 1)
        {
            int compHeaderTextBGColor = ADDConstants.COLOR.LID_COMPOSITEHEADERBG;
            int compHeaderTextColor = ADDConstants.COLOR.COMPOSITEHEADER_FONT_COLOR;
            int compHeaderBGResource = ADDUtil.getResource("compositeheaderbg");

            // The same dashboard layout id as above switches the header to dashboard colours and
            // background.
            if (_composite.GetLayout().getId() == 12002367)
            {
                compHeaderTextBGColor = ADDConstants.COLOR.DASHBOARD_COMPOSITEHEADERBG;
                compHeaderTextColor = ADDConstants.COLOR.DASHBOARD_COMPOSITEHEADER_FONT_COLOR;
                compHeaderBGResource = ADDUtil.getResource("dashboardcompositeheaderbg");
            }

            LinearLayout headerLayout = new LinearLayout(_activity);
            // This id lets getMeasuredHeightofListView recognise the header row and count a fixed
            // 20 dp for it instead of measuring it.
            headerLayout.setId(CustomR.id.ListView.listViewHeader());
            headerLayout.setOrientation(LinearLayout.HORIZONTAL);
            // HeaderIcon holds a resource name, resolved through ADDUtil.getResource. When it is
            // absent, the text is indented by 8 px instead of sitting beside an icon.
            String headerIcon = _composite.getCDValue("HeaderIcon", null);
            if (headerIcon != null && headerIcon.length() > 0)
            {
                Drawable drawableIcon = _activity.getResources().getDrawable(ADDUtil.getResource(headerIcon));
                ImageView img = new ImageView(_activity);
                img.setAdjustViewBounds(true); // set the ImageView bounds to
                                               // match the Drawable's
                                               // dimensions
                img.setImageDrawable(drawableIcon);
                headerLayout.addView(img);
            }
            TextView headerView = new TextView(_activity);
            headerView.setBackgroundColor(compHeaderTextBGColor);
            headerView.setTextSize(14.0f);
            headerView.setText(headerName);
            headerView.setTextColor(compHeaderTextColor);
            headerView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            headerView.setBackgroundResource(compHeaderBGResource);
            if (headerIcon == null || headerIcon.length() == 0)
            {
                headerView.setPadding(8, 0, 0, 0);
            }
            int typeFaceStyle = Typeface.NORMAL;
            typeFaceStyle |= Typeface.BOLD;
            if (typeFaceStyle > 0)
            {
                headerView.setTypeface(headerView.getTypeface(), typeFaceStyle);
            }

            // A fixed 20 dp high strip; getMeasuredHeightofListView counts the same 20 dp.
            int height = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(20);
            headerLayout.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT, height));
            headerLayout.setBackgroundResource(compHeaderBGResource);
            headerLayout.addView(headerView);
            _listView.addHeaderView(headerLayout);
            ((ADDScreenActivity) _activity).setViewsToBeRemoved(headerView);
        }
        // Scrollbars are drawn over the content, so they take no width from the rows.
        _listView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // dummy adapter
        _listAdapter = new TableViewAdapter(_activity, android.R.layout.simple_list_item_1, new Vector());

        _listView.setAdapter(_listAdapter);

        // Default Empty View is added.
        _emptyView = new TextView(_activity);
        // Default text; setEmptyString replaces it.
        _emptyView.setText("No information available");
        _emptyView.setVisibility(View.GONE);

        if (((TableView) _composite).showAdvancedSearch())
        {// if tableview is
                                            // Conversations list view show the
                                            // no convo's text view.
            _emptyView.setVisibility(View.VISIBLE);
        }
        
        // The empty view is only placed when this is the sole visible composite. show() keeps it
        // hidden in the other case as well.
        if (visibleMulCompTypeCounts() <=1) {
            _panel.add(_emptyView);
        }

        // Used with checkBoxWidth to find the checkbox column in multi-select rows.
        Display display = _activity.getWindowManager().getDefaultDisplay();
        displayWidth = display.getWidth();

        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        listParams.addRule(RelativeLayout.ABOVE, footer.getId());
        String hdrText = _composite.getHeaderText();
        String index = _composite.getIndexText();
        // A second header with the composite's header text. Its right padding grows from 10 to 90
        // px when index text is present.
        if (hdrText != null && hdrText.length() > 0)
        {
            TextView txtViewHdrText = new TextView(_activity);
            txtViewHdrText.setText(hdrText);
            txtViewHdrText.setGravity(Gravity.LEFT);
            if (index != null && index.length() > 0)
            {
                txtViewHdrText.setPadding(10, 10, 90, 10);
            }
            else
            {
                txtViewHdrText.setPadding(10, 10, 10, 10);
            }

            _listView.addHeaderView(txtViewHdrText);
        }

        // For indexed lists the whole inflated LinearLayout is added, and reDrawLstView later
        // sizes _listView's parent, which is that layout. Other lists are added directly, and
        // their grandparent is sized instead.
        if (useIndexedList)
        {
            container.addView(listviewindexed);
        }
        else
        {
            _listView.setLayoutParams(listParams); // sets height to the listview
                                                   // as 'WRAP_CONTENT'
            container.addView(_listView);
        }

        // Only non-growing lists get the Prev/Next pager; setPageInfo configures its buttons.
        if (!growingList)
        {
            _pager = (TableLayout) layoutInflate.inflate(CustomR.layout.pager(), null);
            container.addView(_pager);
        }

        container.addView(footer);
        _panel.add(container);

        // Prepares the floating letter popup. It is hidden at first and registered with the
        // activity's list of views to be removed.
        mWindowManager = (WindowManager) _activity.getSystemService(Context.WINDOW_SERVICE);
        mDialogText = (TextView) layoutInflate.inflate(CustomR.layout.list_position(), null);
        mDialogText.setVisibility(View.INVISIBLE);
        ((ADDScreenActivity) _activity).setViewsToBeRemoved(mDialogText);
        // Posting runs the window add after the current message on the main thread. mReady is set
        // before the attempt, so onScroll treats the popup as ready even if addView throws, and
        // that exception goes to RenvoliaException.InnerException.
        mHandler.post(new Runnable() {
            public void run() {
                mReady = true;
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        PixelFormat.TRANSLUCENT);
                try {
                mWindowManager.addView(mDialogText, lp);
                } catch(Exception e) {
                    RenvoliaException.InnerException(e);
                }
            }
        });
    }

    /*
     * *********************************************************** Overridden
     * Table View Methods
     * ***********************************************************
     */
    public String getValue(String prop)
    {

        // With no selection (-1) this returns null. Otherwise the selected row and the property go
        // to the two-argument getValue.
        return -1 == selectedRowIndex ? null : getValue(selectedRowIndex, prop);
    }

    /**
     * Does nothing; table cells are only set through row data.
     */
    public void setValue(String prop, String data)
    {
    }

    /**
     * Each entry of selectedRows is turned back into an int through its string form. Its "-1"
     * field, which holds the row instance id, is then read. For example, rows 3 and 7 checked give
     * a two-element array of their instance ids.
     */
    public Object[] getValues()
    {

        int size = selectedRows.size();
        Object[] ids = new Object[selectedRows.size()];
        for (int i = 0; i < size; i++)
        {
            int rowId = Integer.parseInt(selectedRows.get(i).toString());
            ids[i] = getValue(rowId, "-1");
        }
        return ids;
    }

    /*
     * *********************************************************** Overridden
     * Table View Methods
     * ***********************************************************
     */
    public void setHeaders(FieldInfo[] headers)
    {

        // Field definitions only reach the renderer in vertical list mode, which init always
        // selects.
        if (2 == listType)
        {
            lf.setFields(headers);
        }
    }

    /**
     * Works in three modes. A growing list with a footer view only stores whether more rows exist.
     * A growing list without one shows a "Show more..." label, empty when next is false. Any other
     * list with a pager enables the Prev/Next buttons.
     */
    public void setPageInfo(boolean prev, boolean next)
    {
        if (growingList && useFooterView)
        {
            moreAvailable = next;
        }
        else if (growingList && !useFooterView)
        {
            // Clears the selection, since the label is about to be replaced.
            selectedRowIndex = -1;
            String text;
            if (next)
            {
                text = "Show more...";
            }
            else
            {
                text = "";
            }

            // The label is removed and added again below, so it always stays the last view in the
            // panel after the rows.
            if (_autoGrow != null)
            {
                _panel.getFieldManager().removeView(_autoGrow);
            }

            if (_autoGrow == null)
            {
                _autoGrow = new TextView(_activity);
                _autoGrow.setGravity(Gravity.RIGHT);
                _autoGrow.setTypeface(Typeface.DEFAULT_BOLD);

                _autoGrow.setFocusable(true);

                _autoGrow.setText(text);
                _autoGrow.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    public void onFocusChange(View view, boolean hasFocus)
                    {

                        if (hasFocus)
                        {

                            // Focusing the label acts like clicking it: the next page is
                            // requested, and the text changes to "Loading...". That text stops a
                            // second request from the same label.
                            if (_autoGrow.getText().equals("Show more..."))
                            {

                                 ((TableView)_composite
                                 ).onPage("N");
                                _autoGrow.setText("Loading...");
                                selectRow = _listView.getAdapter()
                                        .getCount();
                            }
                        }
                    }
                }); // end setOnFocusChangeListener
                _autoGrow.setClickable(true);
                // Tag "N" makes PageClick request the next page.
                _autoGrow.setTag("N");
                _autoGrow.setOnClickListener(_pageClick);
            }
            else
            {
                _autoGrow.setText(text);
            }
            _panel.add(_autoGrow);

        }
        else if (_pager != null)
        {

            // When both flags are false the buttons are left untouched and keep their previous
            // state.
            if (prev || next)
            {// only show these buttons and links if we have them to display

                Button btnPrev = (Button) _pager.findViewById(CustomR.id.ButtonPrev());
                Button btnNext = (Button) _pager.findViewById(CustomR.id.ButtonNext());
                btnPrev.setTag("P");
                btnNext.setTag("N");
                btnPrev.setOnClickListener(_pageClick);
                btnNext.setOnClickListener(_pageClick);
                if (prev)
                {
                    btnPrev.setEnabled(true);
                    btnPrev.setFocusable(true);
                }
                else
                {
                    btnPrev.setEnabled(false);
                    btnPrev.setFocusable(false);
                }

                if (next)
                {
                    btnNext.setEnabled(true);
                    btnNext.setFocusable(true);
                }
                else
                {
                    btnNext.setEnabled(false);
                    btnNext.setFocusable(false);
                }
            }
        }
    }

    /**
     * Drops the list's child views without a new layout pass, then clears all the data held by
     * this table.
     */
    public void reset()
    {

        if (2 == listType)
        {
            // remove all!
            _listView.removeAllViewsInLayout();
        }
        resetData();
    }

    /**
     * Clears every copy of the row data: the renderer, the adapter, _fieldData and the checked
     * rows. They must be cleared together, because position lookups assume they line up.
     */
    public void resetData()
    {

        if (lf != null)
        {

            lf.delete();
        }
        if (_listAdapter != null)
        {

            _listAdapter.ResetData();
        }
        if (_fieldData != null)
        {

            _fieldData.removeAllElements();
        }
        selectedRows.clear();
    }

    public void setEmptyString(String emptyString)
    {

        if (_emptyView != null)
        {
            _emptyView.setText(emptyString);
        }
        // A growing list without a footer view shows the empty text in the "Show more..." label as
        // well.
        if (growingList && !useFooterView && _autoGrow != null)
        {

            _autoGrow.setText(emptyString);
        }
    }

    /**
     * Replaces the row at actualRowIndex with the refreshed copy, but only when both copies carry
     * the same instance id. The instance id is the value of the last FieldValue when its Id is
     * "-1".
     */
    public void refreshListItemData(Vector rowData, Object context)
    {
        if (rowData != null)
        {
            String updatedRowInstanceId = "";
            String oldRowInstanceId = "";
            FieldValue[] updatedRow = null;
            FieldValue[] oldRow = null;
            if (useIndexedList)
            {
                // For indexed lists rowData holds only the refreshed section, so the index is the
                // offset within that section. For example, with counts #=0, A=5, B=10,
                // actualRowIndex 12 falls in B at offset 7.
                int posInCurrentSection = _listAdapter.getPositionInCurrentSection(actualRowIndex);
                updatedRow = (FieldValue[]) rowData.elementAt(posInCurrentSection);
                oldRow = _listAdapter.getOldSectionRowFromPosition(actualRowIndex);

            }
            else
            {
                updatedRow = (FieldValue[]) rowData.elementAt(actualRowIndex);
                oldRow = (FieldValue[]) _listAdapter._rowCollection.elementAt(actualRowIndex);

            }
            if (updatedRow != null && oldRow != null)
            {
                FieldValue fv = updatedRow[updatedRow.length - 1];
                if (fv.Id.equals("-1"))
                {
                    updatedRowInstanceId = fv.Value;
                }
                fv = oldRow[oldRow.length - 1];
                if (fv.Id.equals("-1"))
                {
                    oldRowInstanceId = fv.Value;
                }
                if (updatedRowInstanceId.equals(oldRowInstanceId))
                {
                    // _fieldData holds loaded rows only, so indexed lists convert the position
                    // with positionToRow before updating it.
                    updateFieldData(useIndexedList ? _listAdapter.positionToRow(actualRowIndex) : actualRowIndex, updatedRow);
                    _listAdapter.updateSectionRowFromPosition(actualRowIndex, updatedRow, updatedRowInstanceId);
                    _listAdapter.notifyDataSetChanged();

                }
            }

        }

    }

    /**
     * Builds a new field Hashtable from newData. It replaces the stored one only if newData has a
     * "-1" field equal, ignoring case, to the stored row's instance id. A different id returns at
     * once, and no "-1" field leaves the row unchanged.
     */
    void updateFieldData(int position, FieldValue[] newData)
    {
        FieldData existingfieldData = (FieldData) ((Hashtable) _fieldData.get(position)).get("-1");
        String existingInstId = existingfieldData.data;
        Hashtable ht = new Hashtable();
        FieldData fieldData = null;
        boolean replaceRow = false;
        for (int i = 0; i < newData.length; i++)
        {
            if (newData[i].Id.equalsIgnoreCase("-1"))
            {
                String newInstId = newData[i].Value;
                if (newInstId.equalsIgnoreCase(existingInstId))
                {
                    replaceRow = true;
                }
                else
                {
                    return;
                }
            }
            fieldData = new FieldData(0, null, null, null, newData[i].Value, false, false, false, null);
            ht.put(newData[i].Id, fieldData);
        }
        if (replaceRow)
        {
            _fieldData.set(position, ht);
        }
    }

    /**
     * calls from on selectionChange to add the Data to the List view. if
     * needed, can be overridden
     * 
     * @param rowData
     * @param context
     */
    public void show(Vector rowData, Object context)
    {
        if (rowData != null)
        {
            if (useIndexedList)
            {// is the list
                                                      // indexed or not
                addRows_Indexed(rowData, context);
            }
            else
            {
                addRows(rowData);
            }

            lf.addRowData(rowData);

            // Growing lists append only the new page. Other lists rebuild the adapter from
            // everything lf now holds.
            if (growingList)
            {

                _listAdapter.AddRows(rowData, context);
            }
            else
            {

                // Reset and re-populate - based on rows sent back
                _listAdapter.ResetData();
                _listAdapter.AddRows(lf.getRowData(), context);
            }

            // lf's size, not the adapter count, decides between the empty view and the list. With
            // several composites the empty view stays hidden and only the list is hidden.
            if (lf.getSize() == 0)
            {
                // Show Empty Msg when there are no items in the list.

                if (visibleMulCompTypeCounts() > 1) {
                    _emptyView.setVisibility(View.GONE);
                } else {
                    _emptyView.setVisibility(View.VISIBLE);
                }
                _listView.setVisibility(View.GONE);
            }
            else
            {
                _listView.setVisibility(View.VISIBLE);
                _emptyView.setVisibility(View.GONE);
            }

            _listAdapter.Refresh();
            // An HOURS list jumps to the first row once after setSelection(0). Setting
            // selectionPosition to 1 keeps later pages from jumping back to the top.
            if(_listAdapter._indexed_list_id.equalsIgnoreCase("HOURS") && selectionPosition ==0)
                {
                    _listView.setSelection(0);
                    selectionPosition =1;
                }
            reDrawLstView();
            // When scrolling to a section is allowed and an agenda date is set, the list moves to
            // the section of the current hour. getCurrentTimeForThisDate gives -1 on other days,
            // and scrollToSection then does nothing.
            if (((TableView) _composite).allowScrollToSection && (_CurrentAgendaDate != null && _CurrentAgendaDate.length() > 0))
            {
                _listAdapter.scrollToSection(_listAdapter.getCurrentTimeForThisDate(_CurrentAgendaDate));
            }
        }
    }

    /**
     * Hours per section in HOURS lists: 24 / interval sections. setSectionCount merges the hourly
     * counts when it is above one.
     */
    int indexedListHoursInterval = 1;

    /**
     * Inserts a page of indexed rows into _fieldData where its section belongs, after the rows of
     * sections already requested. Element 1 of context is read as the requested bounds: for HOURS
     * a comma-separated pair such as 9a,11a; otherwise quoted letters such as 'B','D', where the
     * character at index 1 is the first letter.
     */
    public void addRows_Indexed(Vector rowData, Object context)
    {
        String context2Ele1 = (String) ((Vector) context).elementAt(1);
        String[] context2 = context2Ele1.split(",");
        int sectionIndex1 = 0;

        if (_listAdapter._indexed_list_id.equalsIgnoreCase("HOURS"))
        {
            sectionIndex1 = Arrays.asList(_listAdapter.mSections).indexOf(context2[0]);

        }
        else
        {
            sectionIndex1 = Arrays.asList(_listAdapter.mSections).indexOf(context2Ele1.substring(1, 2));
        }
        // Sums the counts of requested sections before this one. For example, requested sections
        // 0, 1 and 2 with counts 3, 5 and 4, and a page for section 4, give position 12.
        int actualPos = _listAdapter.getPositionForLoadedSections(sectionIndex1);
        Vector tempVec = new Vector();
        Hashtable ht = new Hashtable();
        FieldData fieldData = null;
        if (rowData != null)
        {
            int rows = rowData.size();
            if (rows > 0)
            {
                _fieldData.ensureCapacity(_fieldData.size() + rows);

                for (int i = 0; i < rows; i++)
                {
                    FieldValue[] row = (FieldValue[]) rowData.elementAt(i);
                    ht = new Hashtable();
                    int columns = row.length;
                    for (int j = 0; j < columns; j++)
                    {

                        fieldData = new FieldData(0, null, null, null, row[j].Value, false, false, false, null);
                        ht.put(row[j].Id, fieldData);
                    }
                    tempVec.addElement(ht);
                }
                // Clamped to the current size, because a requested section's rows may not be in
                // _fieldData yet.
                if (actualPos >= _fieldData.size())
                {
                    actualPos = _fieldData.size();
                }
                _fieldData.addAll(actualPos, tempVec);

            }
        }
    }

    /**
     * Appends one Hashtable per row to _fieldData. Each field of the row is stored by its Id
     * through addField at the new row's index.
     */
    public void addRows(Vector rowData)
    {
        if (rowData != null)
        {
            int rows = rowData.size();
            if (rows > 0)
            {
                _fieldData.ensureCapacity(_fieldData.size() + rows);

                for (int i = 0; i < rows; i++)
                {
                    FieldValue[] row = (FieldValue[]) rowData.elementAt(i);
                    int rowIndex = _fieldData.size();
                    _fieldData.addElement(new Hashtable());
                    int columns = row.length;
                    for (int j = 0; j < columns; j++)
                    {

                        FieldData fieldData = new FieldData(0, null, null, null, row[j].Value, false, false, false, null);
                        addField(rowIndex, row[j].Id, fieldData);
                    }
                }

            }
        }
    }

    /**
     * Converts a ListView position the same way onItemClick does, for callers that choose a row in
     * code.
     */
    public void setSelectedRowIndex(int position)
    {
        selectedRowIndex = actualRowIndex = resolvePosition(position);
        if (useIndexedList)
        {// is the list indexed or not
            actualRowIndex = _listAdapter.positionToRowForActionClick(selectedRowIndex);
            selectedRowIndex = _listAdapter.positionToRow(selectedRowIndex);
        }
    }

    /**
     * Always false; the table holds no editable state.
     */
    public boolean isDirty()
    {

        return false;
    }

    public void setDirty(boolean dirty)
    {
    }

    /**
     * Always true; there is nothing to check.
     */
    public boolean validateFields()
    {

        return true;
    }

    public void addAction(String name, String description, int cookie)
    {
    }

    /**
     * Check if there are any context menu options for a list view.
     * 
     */
    public Vector GetContextMenuItems()
    {

        // Adding to the context menu only when atleast one item is displayed.
        // Returns null when there are no context menu options.
        Vector items = null;
        if (-1 != _listView.getSelectedItemPosition() && _listView.getAdapter().getCount() > 0)
        {

            Vector actions = _composite.GetContextActions();
            int len = actions.size();
            if (len == 0)
            {
                return items;
            }
            items = new Vector();
            for (int i = 0; i < len; i++)
            {
                FieldValue action = (FieldValue) actions.elementAt(i);
                items.add(i, new MenuCellItem(Integer.parseInt(action.Id), 0, action.Id, action.Value, "", ""));
            }
        }

        return items;
    }

    /**
     * Handles row taps. It resolves the position into selectedRowIndex and actualRowIndex first,
     * because every branch below reads the selected row through them.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener
    {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            setstyles(view);
            selectedRowIndex = actualRowIndex = resolvePosition(position);
            if (useIndexedList)
            {// is the list indexed or not
                actualRowIndex = _listAdapter.positionToRowForActionClick(selectedRowIndex);
                selectedRowIndex = _listAdapter.positionToRow(selectedRowIndex);
            }

            boolean showProgress = _composite.getCDValue("ShowProgress", false);
            if (showProgress)
            {
                // With ShowProgress, the row's value for field 1200020102 is the key into the URL
                // status map. A missing or empty status counts as 0.
                String value = getValue("1200020102");
                String urlStatus = (String) Application.getTheDM().getUrlsStatusMap().get(value);
                int status = 0;
                if (urlStatus != null && urlStatus.length() > 0)
                {
                    status = Integer.parseInt(urlStatus);
                }
                int eventId = _composite.GetLayout().getEventId();
                Application.getTheDM().handleResourceClick(view, value, status, eventId, "1200020102");
            } else
            {
                Vector actions = _composite.GetContextActions();
                // In single-select mode, or in multi-select when the tap lands left of the
                // checkbox column, the row fires action -6 if the composite has it. For example,
                // with displayWidth 1080 and checkBoxWidth 150, a touch at x=900 fires the action
                // and x=1000 toggles the checkbox.
                if (!multiRowSelect || touchX <= displayWidth - checkBoxWidth)
                {
                    for (Object obj : actions)
                    {
                        if (((FieldValue) obj).Id.equals(Integer.toString(-6)))
                        {
                            ((TableView) _composite).notifyAction(Integer.toString(-6));
                            break;
                        }
                    }
                } else
                {
                    // The row view built by lf is expected to hold, as its second child, a
                    // LinearLayout whose first child is the checkbox.
                    LinearLayout listElement = (LinearLayout) view;
                    LinearLayout checkBoxParentLayout = (LinearLayout) listElement.getChildAt(1);
                    CheckBox listCheckBox = (CheckBox) checkBoxParentLayout.getChildAt(0);
                    if (listCheckBox.isChecked())
                    {
                        // Integer.valueOf makes this Vector.remove(Object), which removes the row
                        // number. remove(int) would remove by index instead.
                        selectedRows.remove(Integer.valueOf(resolvePosition(position)));
                    } else
                    {
                        selectedRows.add(resolvePosition(position));
                    }
                    listCheckBox.toggle();
                }
            }
        }// end onItemClick
    }// end class ItemClickListener

    /**
     * Loads the focus drawable and sets it to pressed and focused. A resource that cannot be
     * resolved throws IllegalArgumentException, which is ignored.
     */
    void setstyles(View v)
    {
        try
        {
            Drawable bg = _activity.getResources().getDrawable(ADDUtil.getResource("menuitem_background_focus9"));
            bg.setState(new int[] { android.R.attr.state_pressed, android.R.attr.state_focused });
        }
        catch (IllegalArgumentException ex)
        {

        }
    }

    /**
     * Used for keyboard or trackball selection. Selecting the last adapter row while moreAvailable
     * is true loads more, as scrolling to the bottom does.
     */
    class ItemSelectedListener implements AdapterView.OnItemSelectedListener
    {
        public void onItemSelected(AdapterView<?> a, View v, int position, long id)
        {
            selectedRowIndex = resolvePosition(position);

            if (moreAvailable && position + 1 == _listAdapter.getCount())
            {
                if (useIndexedList)
                {
                    selectedRowIndex = _listAdapter.positionToRow(selectedRowIndex);
                    // Called for its side effect of setting _sectionPos and _posInCurrentSection
                    // before fetchRecord runs.
                    FieldValue[] fldValue = _listAdapter.getSectionRowFromPosition(position);
                    _listAdapter.fetchRecord();
                } else
                {
                    ((TableView) _composite).onPage("N");
                }
            }

        }

        public void onNothingSelected(AdapterView<?> arg)
        {
        }
    }

    // OnItemSelectedListener

    public int resolvePosition(int position)
    {

        position = position - _listView.getHeaderViewsCount();
        if (pullToRefresh) {
            position--;
        }
        return position;
    }

    class OnCreateMenuListener implements View.OnCreateContextMenuListener
    {

        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
        {

        }
    }

    /**
     * The menu item id is the action id, matching the ids GetContextMenuItems builds, so it is
     * sent back to the composite as a string.
     */
    class MenuItemClickListener implements MenuItem.OnMenuItemClickListener
    {

        public boolean onMenuItemClick(MenuItem item)
        {

            AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            selectedRowIndex = resolvePosition(menuInfo.position);
            ((TableView) _composite).notifyAction(Integer.toString(item.getItemId()));

            return true;
        }

    }// MenuItemClickListener

    /**
     * The clicked view's tag is the page cookie: "P" for the previous page, "N" for the next.
     */
    class PageClick implements View.OnClickListener
    {

        public void onClick(View v)
        {

            String cookie = (String) v.getTag();
            ((TableView) _composite).onPage(cookie);
        }
    }

    class TouchEventListener implements View.OnTouchListener
    {
        /**
         * Returns false so the list still handles the touch and raises the item click.
         */
        public boolean onTouch(View v, MotionEvent event)
        {
            touchX = (int) event.getX();
            return false;
        }
    }

    class onScrollListener implements AbsListView.OnScrollListener
    {
        /**
         * isFlinging is true only during a fling. Touch scrolling or coming to rest clears it.
         */
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
        	if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_FLING){
        		isFlinging=true;
        	}else{
        		isFlinging=false;
        	}
        }

        /**
         * Fires when the last row is visible. For example, with firstVisibleItem 40,
         * visibleItemCount 10 and totalItemCount 50, the bottom is reached and position 49 becomes
         * the selected row. getIsInCall stops a second request while one is still running.
         */
        public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
            int position = firstVisibleItem + visibleItemCount - 1;
            if ((firstVisibleItem + visibleItemCount) == totalItemCount)
            {

                selectedRowIndex = resolvePosition(position);
                if (moreAvailable && !((TableView) _composite).getIsInCall())
                {

                    if (useIndexedList)
                    {
                        selectedRowIndex = _listAdapter.positionToRow(selectedRowIndex);
                        // After a jump through the section index, the next block is fetched
                        // unconditionally. Otherwise a fetch only happens when the row past the
                        // end is not loaded yet, and it starts from the section that lookup landed
                        // on.
                        if (_listAdapter._sectionWasClicked)
                        {
                            FieldValue[] fldValue = _listAdapter.getSectionRowFromPosition(totalItemCount+1);
                            _listAdapter.fetchRecord();

                        }
                        else
                        {
                            FieldValue[] fldValue = _listAdapter.getSectionRowFromPosition(totalItemCount+1);
                            if (fldValue == null)
                            {
                                _listAdapter._sectionIndex1 = _listAdapter._sectionPos;
                                _listAdapter.fetchRecord();

                            }
                        }
                    }
                    else
                    {
                        ((TableView) _composite).onPage("N");
                    }

                }
            }

            // the first-letter popup is switched off
            enableFastScroll = false;
            if (!enableFastScroll)
            {
                return;
            }

            if (mReady)
            {
                if (_fieldData != null && _fieldData.size() > 0)
                {

                    FieldValue[] fldVals = null;
                    if (useIndexedList)
                    {
                        fldVals = _listAdapter.getSectionRowFromPosition(firstVisibleItem);
                    }
                    else
                    {
                        fldVals = (FieldValue[]) _listAdapter._rowCollection.elementAt(firstVisibleItem);
                    }
                    if (fldVals == null || fldVals[0].Value == null || fldVals[0].Value.length() == 0)
                    {
                        return;
                    }
                    char firstLetter = fldVals[0].Value.toUpperCase().charAt(0);

                    if (!mShowing && firstLetter != mPrevLetter)
                    {
                        mShowing = true;
                        mDialogText.setVisibility(View.VISIBLE);
                    }
                    mDialogText.setText(((Character) firstLetter).toString());
                    mHandler.removeCallbacks(mRemoveWindow);
                    mHandler.postDelayed(mRemoveWindow, 1000);
                    mPrevLetter = firstLetter;
                }
            }
        }

    }// onScrollListener

    class onFocusChangeListener implements View.OnFocusChangeListener
    {

        public void onFocusChange(View v, boolean hasFocus)
        {

        }

    }// onFocusChangeListener

    /**
     * Posted with a one-second delay each time the letter popup updates, so the popup hides once
     * scrolling pauses.
     */
    private final class RemoveWindow implements Runnable
    {
        public void run()
        {
            removeWindow();
        }
    }

    /**
     * Only acts while the popup is showing, so repeated delayed runs are harmless.
     */
    private void removeWindow()
    {
        if (mShowing)
        {
            mShowing = false;
            mDialogText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Supplies rows to the list itself through overridden getCount and getView, so the
     * ArrayAdapter's own item list stays empty. Flat lists read _rowCollection. Indexed lists read
     * _rowSectionCollection through the section arithmetic below, which walks _sectionCount from
     * the first section.
     */
    public class TableViewAdapter extends ArrayAdapter<String> implements SectionIndexer
    {
        /**
         * Flat rows, each a FieldValue[]. This is the Vector passed to the constructor, used in
         * place.
         */
        Vector _rowCollection = new Vector();
        /**
         * Maps a section index to the Vector of rows loaded for that section. Sections not loaded
         * yet have no key.
         */
        Hashtable<Integer, Vector> _rowSectionCollection = new Hashtable<Integer, Vector>();
        /**
         * Cached by getCount for indexed lists.
         */
        int _rowCount = -1;
        Context _context;
        /**
         * Total row count of each section, loaded or not, as stored by setSectionCount. getCount
         * and all position arithmetic read it, so the list shows its full length before every
         * section is fetched.
         */
        Vector<Integer> _sectionCount = new Vector<Integer>(27);
        String _indexed_list_id;
        /**
         * The section labels: # followed by A to Z, 27 entries. setSectionArray replaces them with
         * hour labels for HOURS lists.
         */
        private String mSections[] = new String[] { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W",
                "X", "Y", "Z" };
        /**
         * Header text for each hour section. HOURS lists rebuild it in the configured time format.
         */
        private String mSectionHours[] = new String[] { "12:00 AM", "01:00 AM", "02:00 AM", "03:00 AM", "04:00 AM", "05:00 AM", "06:00 AM", "07:00 AM", "08:00 AM",
                "09:00 AM", "10:00 AM", "11:00 AM", "12:00 PM", "01:00 PM", "02:00 PM", "03:00 PM", "04:00 PM", "05:00 PM", "06:00 PM", "07:00 PM", "08:00 PM",
                "09:00 PM", "10:00 PM", "11:00 PM" };
        /**
         * Keys that setSectionCount reads from the count table when several hours are merged into
         * one section.
         */
        private String mSectionHoursDef[] = new String[] { "12a", "1a", "2a", "3a", "4a", "5a", "6a", "7a", "8a", "9a", "10a", "11a", "12p", "1p", "2p", "3p", "4p",
                "5p", "6p", "7p", "8p", "9p", "10p", "11p", };
        /**
         * Output of getSectionRowFromPosition: the section of the last looked-up position and its
         * offset in that section. Callers read them right after the call.
         */
        public int _sectionPos = -1;
        public int _posInCurrentSection = 0;
        /**
         * The two section indexes bound the block of sections to request; _sectionIndex1 is the
         * first and _sectionIndex2 lies one past the last. SetSectionIndex2 computes them.
         */
        public int _sectionIndex1 = -1;
        public int _sectionIndex2;
        int _sectionClicked = 0;
        /**
         * Section indexes already requested, so the same section is not requested twice.
         * refreshList and setSectionCount clear it.
         */
        Vector _sectionsRequestedList = new Vector(27);
        /**
         * Set when the fast-scroll index is used. AddRows clears it once rows for the jump arrive.
         */
        boolean _sectionWasClicked = false;
        /**
         * True when the latest AddRows call found no sections loaded yet. scrollToSection() then
         * stays at the top.
         */
        boolean _firstLoad = false;

        public TableViewAdapter(Context context, int textViewResourceId, Vector rows)
        {
            super(context, textViewResourceId);
            // set Row Collection
            _context = context;
            _rowCollection = rows;
            setSectionArray();
        }

        public int getViewTypeCount()
        {
            return super.getViewTypeCount();
        }

        /**
         * Only HOURS lists change the labels. Starting from midnight UTC of the current day, they
         * step through 24 / interval sections. Each label is the "h a" time in lower case with
         * spaces and every "m" removed, so 1 AM becomes "1a". The header text uses the configured
         * time format in upper case.
         */
        public void setSectionArray()
        {
            _indexed_list_id = ((TableView) _composite)._indexed_list_id;
            int eventId = _composite.GetLayout().getEventId();
            if (_indexed_list_id.equalsIgnoreCase("HOURS"))
            {
                this.mSections = null;
                SimpleDateFormat timeFormat = new SimpleDateFormat("h a", Locale.US);
                SimpleDateFormat timeFormatHeader =  new SimpleDateFormat(StoreMgr.getGlobalConfig(eventId).GetMCTimeFormat(), Locale.US);
                TimeZone utc = TimeZone.getTimeZone("UTC");
                Long time = (new Date()).getTime();

                // time % 86400000 is the time since midnight UTC, so subtracting it gives today's
                // UTC midnight.
                Date date = new Date(time - time % 86400000L); // 12.00 AM today
                timeFormat.setTimeZone(utc);
                timeFormatHeader.setTimeZone(utc);
                int noOfSections = 24 / indexedListHoursInterval;
                mSections = new String[(noOfSections)];
                mSectionHours = new String[(noOfSections)];
                for (int i = 0; i < noOfSections; i++)
                {
                    String hour = timeFormat.format(date).replace(" ", "").toLowerCase();
                    String hourForHeader = timeFormatHeader.format(date).toUpperCase();
                    mSections[i] = hour.replace(hour.substring(hour.length() - 1), "");
                    mSectionHours[i] = hourForHeader;
                    date = new Date(date.getTime() + 3600000 * indexedListHoursInterval);
                }
            }
            else
            {
                // do Nothing: Use the Default Section String array
            }

        }

        /**
         * Converts a list position into an index among loaded rows, the numbering _fieldData uses.
         * Rows in sections before the position's section count only when that section has loaded
         * rows. For example, with counts #=0, A=5, B=10 and only B loaded, position 7 is row 2 of
         * B and returns 2.
         */
        public int positionToRow(int position)
        {
            int row = 0;
            int pos = 0;
            boolean found = false;
            int section = getSectionOfPosition(position);
            int isection = 0;
            while (isection <= section)
            {
                pos = pos + ((Integer) _sectionCount.get(isection)).intValue();
                if (_rowSectionCollection.containsKey(isection))
                {
                    found = true;
                    row = row + ((Integer) _sectionCount.get(isection)).intValue();
                }
                isection++;
            }
            pos = pos - ((Integer) _sectionCount.get(isection - 1)).intValue();
            if (found) row = row - ((Integer) _sectionCount.get(isection - 1)).intValue();
            int posInSection = position - pos;
            row = row + posInSection;
            return row;
        }

        /**
         * Counts every section, loaded or not. row and pos grow in step, so an in-range position
         * comes back unchanged as an index over the full list.
         */
        public int positionToRowForActionClick(int position)
        {
            int row = 0;
            int pos = 0;
            int section = getSectionOfPosition(position);
            int isection = 0;
            while (isection <= section)
            {
                pos = pos + ((Integer) _sectionCount.get(isection)).intValue();
                row = row + ((Integer) _sectionCount.get(isection)).intValue();
                isection++;
            }
            pos = pos - ((Integer) _sectionCount.get(isection - 1)).intValue();
            row = row - ((Integer) _sectionCount.get(isection - 1)).intValue();
            int posInSection = position - pos;
            row = row + posInSection;
            return row;
        }

        /**
         * Gives the labels of the position's section and of the one after it, quoted for letter
         * lists. For example, a position in B gives 'B' and 'C'; an HOURS position in 9a gives 9a
         * and 10a.
         */
        public String[] getSectionBound(int position)
        {
            int section1 = getSectionOfPosition(position);
            int section2 = section1 + 1;
            String[] sections = new String[2];
            if (_indexed_list_id.equalsIgnoreCase("HOURS"))
            {
                sections[0] = Arrays.asList(mSections).get(section1);
                sections[1] = Arrays.asList(mSections).get(section2);
            }
            else
            {
                sections[0] = "'" + Arrays.asList(mSections).get(section1) + "'";
                sections[1] = "'" + Arrays.asList(mSections).get(section2) + "'";
            }
            return sections;
        }

        /**
         * Builds the upper bound label for the next section request and marks every section from
         * _sectionIndex1 up to _sectionIndex2 as requested. Past the last section, the bound is
         * 24p for HOURS and '' for letters. A letter list starting at A also marks # as requested.
         */
        public String getSectionForNextPage()
        {
            int length = mSections.length;
            String section2;
            if (_indexed_list_id.equalsIgnoreCase("HOURS"))
            {
                if ((_sectionIndex1 == length - 1) || (_sectionIndex2 == length))
                {
                    section2 = "24p";
                }
                else
                {
                    section2 = mSections[_sectionIndex2];
                }
            }
            else
            {
                if ((_sectionIndex1 == 26) || (_sectionIndex2 == mSections.length))
                {
                    section2 = "''";
                }
                else
                {
                    section2 = "'" + mSections[_sectionIndex2] + "'";
                }
            }
            if (ADDTable.this._listAdapter._indexed_list_id.equalsIgnoreCase("ABC") && _sectionIndex1 == 1 && !_sectionsRequestedList.contains(0))
            {
                _sectionsRequestedList.add(0);
            }
            for (int i = _sectionIndex1; i < _sectionIndex2; i++)
            {
                if (i == length + 1) break;
                if (!_sectionsRequestedList.contains(i))
                {
                    _sectionsRequestedList.add(i);
                }
            }

            return section2;
        }

        /**
         * Only the store for the current mode is cleared.
         */
        public void ResetData()
        {
            if (useIndexedList)
            {

                this._rowSectionCollection.clear();
            }
            else
            {
                this._rowCollection.removeAllElements();
            }
        }

        /**
         * Indexed mode fills sections from the first requested one to the last, inclusive. Each
         * section takes up to its count from the front of rows. For example, a request 'B','D'
         * with B=2, C=3, D=1 and five rows gives B two rows and C three; D is left unset because
         * rows ran out.
         */
        public void AddRows(Vector rows, Object context)
        {
            if (useIndexedList)
            {
                // for each row Array,
                // get the Section specified by context
                // store them in _rowSectionCollection.
                _firstLoad = false;
                if (_rowSectionCollection.size() == 0)
                {
                    _firstLoad = true;
                }
                String context2Ele1 = (String) ((Vector) context).elementAt(1);
                String[] context2 = context2Ele1.split(",");
                int sectionIndex1 = 0;
                int sectionIndex2 = 0;
                if (_indexed_list_id.equalsIgnoreCase("HOURS"))
                {
                    sectionIndex1 = Arrays.asList(mSections).indexOf(context2[0]);
                    sectionIndex2 = Arrays.asList(mSections).indexOf(context2[1]);
                }
                else
                {
                    // For letter lists the bounds are the characters at index 1 and 5 of a string
                    // such as 'B','D'.
                    sectionIndex1 = Arrays.asList(mSections).indexOf(context2Ele1.substring(1, 2));
                    sectionIndex2 = Arrays.asList(mSections).indexOf(context2Ele1.substring(5, 6));
                }
                if (_indexed_list_id.equalsIgnoreCase("HOURS"))
                {
                    // An upper bound of 11p, or of a bare quote, which fetchRecord sends past the
                    // last section, extends the fill to the last section.
                    if (context2[1].equals("11p"))
                    {
                        sectionIndex2 = mSections.length;
                    }

                }
                else if (context2Ele1.substring(5, 6).equals("'"))
                {
                    sectionIndex2 = mSections.length;
                }
                if (rows.size() != 0)
                {
                    // A lower bound not found among the labels starts filling from section 0.
                    if (sectionIndex1 == -1)
                    {
                        sectionIndex1 = 0;
                    }
                    Vector tempVector = new Vector();
                    for (int i = sectionIndex1; i <= sectionIndex2 && (i < _sectionCount.size()); i++)
                    {
                        int tempCounter = ((Integer) _sectionCount.get(i)).intValue();
                        tempVector = new Vector();
                        while (tempCounter > 0 && rows.size() != 0)
                        {
                            tempVector.add(rows.remove(0));
                            tempCounter--;
                        }
                        if (tempVector.size() > 0)
                        {
                            this._rowSectionCollection.put(i, tempVector);
                        }
                    }
                    this.Refresh();
                    ADDTable.this._listAdapter._sectionWasClicked = false;
                }
            }
            else
            {
                for (Object obj : rows)
                {
                    this._rowCollection.addElement(obj);
                }
            }
        }

        // Returns the section of the current hour when the agenda date is today, otherwise -1
        public int getCurrentTimeForThisDate(String dateString)
        {
            int hrs = -1;
            dateString = dateString.toLowerCase();
            if (dateString.contains("/date(") && dateString.contains(")/"))
            {
                dateString = Utilities.jsonStringToDateTicks(dateString);
                String timeZone = StoreMgr.getGlobalConfig(_composite.GetLayout().getEventId()).GetMCiPhoneConfTZ();
                TimeZone timeZoneId = TimeZone.getTimeZone(timeZone);
                Calendar cal = GregorianCalendar.getInstance(timeZoneId);
                int offsetEvent = timeZoneId.getOffset(cal.getTimeInMillis());
                cal = GregorianCalendar.getInstance(TimeZone.getDefault());
                int offsetLocal = TimeZone.getDefault().getOffset(cal.getTimeInMillis());
                int offset = offsetEvent - offsetLocal;
                Calendar c = Calendar.getInstance();
                long currenTime = c.getTimeInMillis() + offset;
                long agendaTime = Long.parseLong(dateString) - offsetEvent;
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                Date dateAgenda = new Date(agendaTime);
                String agendaDate = formatter.format(dateAgenda);
                c.setTimeInMillis(currenTime);
                Date now = new Date(currenTime);
                String dateString1 = formatter.format(now);
                SimpleDateFormat formatter1 = new SimpleDateFormat("HH");
                String hourString = formatter1.format(now);

                if (agendaDate != null && agendaDate.equals(dateString1))
                {
                    hrs = Integer.parseInt(hourString) / indexedListHoursInterval; // Use hours Interval
                }
            }
            return hrs;
        }

        /**
         * The section's first row is the sum of the counts before it. Nothing happens when the
         * child at that index is already at the top, or when the list cannot scroll down any
         * further.
         */
        public void scrollToSection(int section)
        {

            int pos;
            pos = 0;
            if (section == -1) return;

            for (int j = 0; j < section; j++)
            {
                pos = pos + ((Integer) _sectionCount.get(j)).intValue();
            }
            final int scrollPos = pos;
            
            View child = _listView.getChildAt(pos);
            if(child != null){
                // already at the section, or the list cannot scroll any further
                if(child.getTop() == 0 || (child.getTop() > 0 && !_listView.canScrollVertically(1))){
                    return;
                }else{
                    // Both steps are posted, so they run after the current message. setSelection
                    // is queued second, so the list ends exactly on the row after the smooth
                    // scroll starts.
                    mHandler.post(new Runnable() {
                        public void run() {
                            _listView.smoothScrollToPosition(scrollPos,0);
                        }
                    });

                    mHandler.post(new Runnable() {
                        public void run() {
                            _listView.setSelection(scrollPos);
                        }
                    });
                }
            }else{
                mHandler.post(new Runnable() {
                    public void run() {
                        _listView.smoothScrollToPosition(scrollPos,0);
                    }
                });

                mHandler.post(new Runnable() {
                    public void run() {
                        _listView.setSelection(scrollPos);
                    }
                });
            }
        }

        /**
         * Scrolls to _sectionClicked. After a first load the list stays at row 0. Otherwise it
         * moves one row past the section's start when such a row exists: for example, with counts
         * #=0, A=5, B=10 and B clicked, to position 6.
         */
        public void scrollToSection()
        {

            int pos;
            pos = 0;
            if (_sectionClicked == -1) return;

            if (!_firstLoad)
            {

                for (int j = 0; j < _sectionClicked; j++)
                {
                    pos = pos + ((Integer) _sectionCount.get(j)).intValue();
                }
                if (pos != 0)
                {
                    if (pos + 1 < this.getCount()) pos++;
                }
            }
            _listView.setSelection(pos);
            _listView.smoothScrollToPosition(pos);
        }

        /**
         * Picks a block of sections holding just over pageSize rows, starting at _sectionIndex1.
         * For example, with pageSize 50 and counts 20, 25, 10 and 30 from index 3, the sums are
         * 20, 45 and 55, so _sectionIndex2 becomes 6. Near the end, when the sum stays below
         * pageSize, the block grows backwards by lowering _sectionIndex1. The block always covers
         * at least one section.
         */
        public void SetSectionIndex2()
        {
            int i = _sectionIndex1;
            int tempCount = 0;
            int count = 0;
            _sectionIndex2 = mSections.length;
            while (i < mSections.length)
            {
                if (tempCount > pageSize) break;
                count = ((Integer) _sectionCount.elementAt(i)).intValue();
                tempCount = tempCount + count;
                i++;
            }
            if (i != _sectionIndex1) _sectionIndex2 = i;

            if (tempCount < pageSize)
            {
                i = _sectionIndex1;
                while (i >= 0)
                {
                    if (tempCount > pageSize) break;
                    count = ((Integer) _sectionCount.elementAt(i)).intValue();
                    tempCount = tempCount + count;
                    i--;
                }
                if (i != _sectionIndex1) _sectionIndex1 = i + 1;
            }
            if (_sectionIndex1 == _sectionIndex2)
            {
                _sectionIndex2 = _sectionIndex1 + 1;
            }
        }

        /**
         * Same lookup as getSectionRowFromPosition, but it leaves _sectionPos and
         * _posInCurrentSection untouched. refreshListItemData can therefore read the stored row
         * without moving the shared cursor.
         */
        public FieldValue[] getOldSectionRowFromPosition(int position)
        {
            int i = 0;
            int sectionPos = 0;
            while (i <= position && sectionPos < mSections.length)
            {
                i = i + ((Integer) _sectionCount.elementAt(sectionPos++)).intValue();
            }

            if (sectionPos != 0)
            {
                sectionPos--;
            }

            int elemCountBeforeSection = i - ((Integer) _sectionCount.elementAt(sectionPos)).intValue();

            int posInCurrentSection = position - elemCountBeforeSection;

            if (!_rowSectionCollection.containsKey(sectionPos))
            {
                return null;
            }

            Vector ele = (Vector) _rowSectionCollection.get(sectionPos);

            if (ele.size() <= posInCurrentSection)
            {
                return null;
            }
            else
            {
                return (FieldValue[]) ele.elementAt(posInCurrentSection);
            }

        }
        /**
         * Only the offset within the section, found with the same walk over _sectionCount.
         */
        public int getPositionInCurrentSection(int position)
        {
            int i = 0;
            int sectionPos = 0;
            while (i <= position && sectionPos < mSections.length)
            {
                i = i + ((Integer) _sectionCount.elementAt(sectionPos++)).intValue();
            }

            if (sectionPos != 0)
            {
                sectionPos--;
            }

            int elemCountBeforeSection = i - ((Integer) _sectionCount.elementAt(sectionPos)).intValue();

            int posInCurrentSection = position - elemCountBeforeSection;
            return posInCurrentSection;
        }

        /**
         * In indexed mode the row is replaced only when its section is loaded and holds that
         * offset. The flat branch uses the table's actualRowIndex, which refreshListItemData also
         * passes as position.
         */
        public void updateSectionRowFromPosition(int position, FieldValue[] updatedRow, String instanceId)
        {
            if (useIndexedList)
            {
                int i = 0;
                int sectionPos = 0;
                while (i <= position && sectionPos < mSections.length)
                {
                    i = i + ((Integer) _sectionCount.elementAt(sectionPos++)).intValue();
                }

                if (sectionPos != 0)
                {
                    sectionPos--;
                }

                int elemCountBeforeSection = i - ((Integer) _sectionCount.elementAt(sectionPos)).intValue();

                int posInCurrentSection = position - elemCountBeforeSection;

                if (_rowSectionCollection.containsKey(sectionPos))
                {
                    Vector ele = (Vector) _rowSectionCollection.get(sectionPos);

                    if (ele.size() > posInCurrentSection)
                    {
                        ele.elements();
                        ele.set(posInCurrentSection, updatedRow);
                        _rowSectionCollection.remove(sectionPos);
                        _rowSectionCollection.put(sectionPos, ele);

                    }
                }
            }
            else
            {
                _rowCollection.remove(actualRowIndex);
                _rowCollection.add(actualRowIndex, updatedRow);

            }
        }

        /**
         * Same walk as getSectionOfPosition, but it also leaves the section in _sectionPos and
         * the offset in _posInCurrentSection. getView and onScroll read _sectionPos right after
         * calling this. Returns null when the section is not loaded or has fewer rows than the
         * offset.
         */
        public FieldValue[] getSectionRowFromPosition(int position)
        {
            // Adds section counts until the sum passes position; the last section added is the one
            // holding it. For example, with counts #=0, A=5, B=10, position 7 gives _sectionPos 2
            // and offset 2.
            int i = 0;
            _sectionPos = 0;
            while (i <= position && _sectionPos < mSections.length && _sectionCount.size() > _sectionIndex1)
            {
                i = i + ((Integer) _sectionCount.elementAt(_sectionPos++)).intValue();
            }

            if (_sectionPos != 0)
            {
                _sectionPos--;
            }

            int elemCountBeforeSection = i - ((Integer) _sectionCount.elementAt(_sectionPos)).intValue();

            _posInCurrentSection = position - elemCountBeforeSection;

            if (!_rowSectionCollection.containsKey(_sectionPos))
            {
                return null;
            }

            Vector ele = (Vector) _rowSectionCollection.get(_sectionPos);

            if (ele.size() <= _posInCurrentSection)
            {
                return null;
            }
            else
            {
                return (FieldValue[]) ele.elementAt(_posInCurrentSection);
            }

        }

        public void Refresh()
        {
            this.notifyDataSetChanged();
        }

        void setClickedSection(int sectionPos)
        {
            _sectionClicked = sectionPos;
        }

        public void refreshListRow()
        {

            if (useIndexedList)
            {
                String[] sections = getSectionBound(actualRowIndex);
                ((TableView) _composite).onSectionPage(sections[0], sections[1], true);
            }
            else
            {
                ((TableView) _composite).RunFilterForListRefresh();
            }
        }

        public void getUpdatedSectionRows()
        {

        }

        /**
         * Builds a new row view on every call, without reusing convertView. For indexed lists a
         * row from a section not loaded yet starts a fetch.
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {

            String sectionHeader = "";
            LinearLayout itemWithSection = null;
            FieldValue[] fldValue;
            
            /**
             * If the composite is in Dashboard layout and its list have background image then need to set back color for it.
             * 
             * If the layout is dashboard: then configid '2321' specify the showing back ground image situation
             */
            int _isDashboarLayoutHasBackgroundImage = 0;

            if (useIndexedList)
            {

                boolean hide = shouldHideSectionHeader();
                if (!hide) sectionHeader = showSectionHeader(position);

                if (getSectionRowFromPosition(position) == null)
                {
                    // While some sections are loaded, the fetch starts at the section of the
                    // missing row. On the first load _sectionIndex1 keeps its value.
                    if (_rowSectionCollection.size() != 0)
                    {
                        _sectionIndex1 = _sectionPos;
                    }
                    ADDTable.this._listAdapter.setClickedSection(_sectionPos);
                    ADDTable.this._listAdapter.setClickedSection(-1);
                    fetchRecord();
                    this.Refresh();

                }
                fldValue = getSectionRowFromPosition(position);
            }
            else
            {
                fldValue = (FieldValue[]) _rowCollection.elementAt(position);
            }
            boolean isSelected = false;

            // When a header is shown, the header strip and the row are wrapped together in a
            // vertical LinearLayout. Otherwise the row view is returned alone.
            if (sectionHeader != null && sectionHeader != "" && sectionHeader.length() > 0)
            {
                int compHeaderTextBGColor = ADDConstants.COLOR.LIST_SECTION_HEADER_BG;
                int compHeaderTextColor = ADDConstants.COLOR.LIST_SECTION_HEADER_FONT_COLOR;
                int compHeaderBGResource = ADDUtil.getResource("compositeheaderbg");
                LinearLayout section = new LinearLayout(_activity);
                section.setOrientation(LinearLayout.HORIZONTAL);
                itemWithSection = new LinearLayout(_activity);
                itemWithSection.setOrientation(LinearLayout.VERTICAL);
                TextView headerView = new TextView(_activity);
                headerView.setBackgroundColor(compHeaderTextBGColor);
                headerView.setTextSize(14.0f);
                headerView.setText(sectionHeader);
                headerView.setTextColor(compHeaderTextColor);
                headerView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                headerView.setBackgroundResource(compHeaderBGResource);

                int typeFaceStyle = Typeface.NORMAL;
                typeFaceStyle |= Typeface.BOLD;
                if (typeFaceStyle > 0) headerView.setTypeface(headerView.getTypeface(), typeFaceStyle);

                int height = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(20);
                section.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT, height));
                section.setGravity(Gravity.CENTER_HORIZONTAL);
                section.setBackgroundResource(compHeaderBGResource);
                section.addView(headerView);
                itemWithSection.addView(section);
            }

            LinearLayout item = null;
            if (multiRowSelect)
            {

                // selectedRows holds the adapter rows that onItemClick resolved, so the same numbers
                // mark rows checked here.
                if (selectedRows.contains(position))
                {

                    isSelected = true;
                }
                item = lf.GetCustomLayout(_activity, position, fldValue, isSelected);

            }
            else
            {

                item = lf.GetCustomLayout(_activity, position, fldValue);
            }
             
            // When the watermark is shown, no background is set here. Otherwise the background
            // alternates by even and odd position, with separate drawables for dashboard lists,
            // layouts with conditional composites, and all others.
            if (!_composite.GetLayout().getShowWatermark())
            {
            	if (_composite.GetLayout().getId() == 12002367)
                {
                try {
                	// A value that does not parse leaves 0, which falls through to the dashboard
                	// selector drawables.
                	_isDashboarLayoutHasBackgroundImage = Integer.parseInt(StoreMgr.getGlobalConfig(_composite.GetLayout().getEventId()).GetValue("2321"));
                } catch (NumberFormatException ex) {
                	ex.printStackTrace();
                }                	
                	
                	// && binds tighter than ||: this holds for value 1, or for value 2 with an
                	// admin-uploaded splash.
                	if(_isDashboarLayoutHasBackgroundImage == 1 || _isDashboarLayoutHasBackgroundImage == 2 && _composite.GetLayout().hasAdminUploadedSplash())
                	{
                		if (position % 2 == 0)
                        {
                            item.setBackgroundColor(StoreMgr.getConferenceMgr(_composite.GetLayout().getEventId()).GetDashboardListBackColor());
                        }
                        else
                        {
                        	item.setBackgroundColor(StoreMgr.getConferenceMgr(_composite.GetLayout().getEventId()).GetDashboardListBackColor());
                        }
                	}
                	else
                	{
                		if (position % 2 == 0)
                        {
                            item.setBackgroundResource(ADDUtil.getResource("list_dashboard_bg_selector_alt"));
                        }
                        else
                        {
                        	item.setBackgroundResource(ADDUtil.getResource("list_dashboard_bg_selector"));
                        }
                	}
                                    
                }
                else if  (_composite.GetLayout().hasConditionalComp())
                {
                    if (position % 2 == 0)
                    {
                        item.setBackgroundResource(ADDUtil.getResource("list_lid_bg_selector_alt"));
                    }
                    else
                    {
                        item.setBackgroundResource(ADDUtil.getResource("list_lid_bg_selector"));
                    }
                }
                else
                {
                    if (position % 2 == 0)
                    {
                        item.setBackgroundResource(ADDUtil.getResource("list_bg_selector_alt"));
                    }
                    else
                    {
                    item.setBackgroundResource(ADDUtil.getResource("list_bg_selector"));
                  }
                }
            }
            if (sectionHeader != null && sectionHeader != "" && sectionHeader.length() > 0 && itemWithSection != null)
                itemWithSection.addView(item);
            else
            {
                itemWithSection = item;
            }
            return itemWithSection;
        }
        
        /**
         * In case of IndexedList, based on a config setting returns a boolean
         * value indicating section-header should be hidden or not.
         */
        public boolean shouldHideSectionHeader() {
            // Only HOURS indexed lists can hide headers, following the global config.
            int eventId = _composite.GetLayout().getEventId();
            boolean hideSectionHeader = false;
            if (useIndexedList) {
                if (_indexed_list_id != null) {
                    if (_indexed_list_id.equalsIgnoreCase("HOURS")) {
                        hideSectionHeader = StoreMgr.getGlobalConfig(eventId).hideAgendaSectionHeader();
                    }
                }
            }
            return hideSectionHeader;
        }

        /**
         * Returns a label only for the first row of a non-empty section, and an empty string for
         * every other row. For example, with counts #=0, A=5, B=0, C=3, position 0 gives A,
         * position 5 skips the empty B and gives C, and position 3 gives an empty string.
         */
        private String showSectionHeader(int position)
        {
            String sectionHeader = "";
            int count = 0;
            for (int i = 0; i < _sectionCount.size(); i++)
            {
                if (_sectionCount.elementAt(i) != 0)
                {
                    if (count == 0 && position == 0)
                    {
                        if (_indexed_list_id.equalsIgnoreCase("HOURS"))
                        {
                            sectionHeader = mSectionHours[i];
                        }
                        else
                        {
                            sectionHeader = mSections[i];
                        }
                        return sectionHeader;
                    }
                    count = count + _sectionCount.elementAt(i);
                    if (position < count) return sectionHeader;
                    if (count == position)
                    {
                        // skip the empty sections that follow
                        i++;
                        while (_sectionCount.elementAt(i) == 0)
                        {
                            i++;
                        }
                        if (_indexed_list_id.equalsIgnoreCase("HOURS"))
                        {
                            sectionHeader = mSectionHours[i];
                        }
                        else
                        {
                            sectionHeader = mSections[i];
                        }
                        return sectionHeader;
                    }
                }
            }
            return sectionHeader;
        }

        /**
         * Indexed lists count every section's rows, loaded or not. Unloaded rows therefore appear
         * in the list, and getView requests them when they are drawn.
         */
        public int getCount()
        {
            if (useIndexedList)
            {
                _rowCount = 0;
                for (int j = 0; j < _sectionCount.size(); j++)
                {
                    _rowCount = _rowCount + ((Integer) _sectionCount.get(j)).intValue();
                }
                return _rowCount;
            }
            else
            {
                return (_rowCollection != null ? _rowCollection.size() : 0);
            }
        }

        /**
         * Recomputes the section block, then requests only the part not requested yet. The lower
         * bound is the first new section and the upper bound lies one past the last new one. For
         * example, with a block from 3 to 6 where 3 was already requested, sections 4 and 5 are
         * marked and 'D','F' is sent. When every section in the block was requested already,
         * nothing is sent.
         */
        public void fetchRecord()
        {
            SetSectionIndex2();
            int sectionIndex1 = 0;
            int sectionIndex2 = 0;
            boolean setFlag = false;
            sectionIndex1 = _sectionIndex1;
            sectionIndex2 = sectionIndex1 + 1;
            for (int i = _sectionIndex1; i < _sectionIndex2; i++)
            {
                if (!_sectionsRequestedList.contains(i))
                {
                    if (!setFlag)
                    {
                        setFlag = true;
                        sectionIndex1 = i;
                    }
                    _sectionsRequestedList.add(i);
                    sectionIndex2 = i + 1;
                }
            }
            if (setFlag)
            {
                // To get Record only if it has not been requested already for page.
                String section1;
                String section2;
                if (ADDTable.this._listAdapter._indexed_list_id.equalsIgnoreCase("HOURS"))
                {
                    section1 = mSections[sectionIndex1];
                    if ((sectionIndex1 == mSections.length - 1) || (sectionIndex2 == mSections.length))
                    {
                        section2 = "24p";
                    }
                    else
                    {
                        section2 = mSections[sectionIndex2];
                    }

                }
                else
                {
                    section1 = "'" + mSections[sectionIndex1] + "'";
                    if ((sectionIndex1 == 26) || (sectionIndex2 == mSections.length))
                    {
                        section2 = "''";
                    }
                    else
                    {
                        section2 = "'" + mSections[sectionIndex2] + "'";
                    }
                }
                ((TableView) _composite).onSectionPage(section1, section2, false);
            }
        }

        public String getItem(int position)
        {
            position = resolvePosition(position);
            String s;
            if (useIndexedList)
            {
                FieldValue[] item = getSectionRowFromPosition(position);
                s = (String) (Object) item;
            }
            else
            {
                s = (String) _rowCollection.elementAt(position);
            }
            return s;
        }

        /**
         * The row id is the resolved position.
         */
        public long getItemId(int position)
        {
            return resolvePosition(position);

        }

        /**
         * Steps through value looking for keyword. Characters before the first match are skipped,
         * but a mismatch after a partial match ends the search. For example, "abcab" with "cab"
         * matches from index 2 and returns true.
         */
        public boolean match(String value, String keyword)
        {
            if (value == null || keyword == null || keyword.length() > value.length())
            {
                return false;
            }

            int i = 0;
            int j = 0;
            do
            {
                if (keyword.charAt(j) != value.charAt(i))
                {
                    if (j > 0)
                    {
                        break;
                    }
                    i++;
                    continue;
                }
                i++;
                j++;

            } while (i < value.length() && j < keyword.length());
            if (j == keyword.length())
            {
                return true;
            }

            return false;
        }

        /**
         * Sums the counts of requested sections whose index is below section. This gives where
         * that section's rows start among loaded rows.
         */
        public int getPositionForLoadedSections(int section)
        {
            int pos = 0;
            if (_sectionCount != null && _sectionCount.size() != 0 && _sectionCount.get(0) != null)
            {
                for (int i = 0; i < _sectionsRequestedList.size(); i++)
                {
                    int sectionReqTemp = (Integer) _sectionsRequestedList.get(i);
                    if (section > sectionReqTemp)
                    {
                        pos += _sectionCount.get(sectionReqTemp);
                    }
                }
            }

            return pos;
        }

        /*
         * This method is used to fetch Position for Section Row
         */
        @Override
        public int getPositionForSection(int section)
        {
            _sectionWasClicked = true;
            int pos = 0;
            if (_sectionCount != null && _sectionCount.size() != 0 && _sectionCount.get(0) != null)
            {
                for (int i = 0; i < section && i < _sectionCount.size(); i++)
                {
                    pos += _sectionCount.get(i);
                }

                _sectionIndex1 = section;
                _sectionPos = section;
                pos = _listView.getHeaderViewsCount() + pos;
            }
            return pos;
        }

        @Override
        public int getSectionForPosition(int position)
        {
            // Always 0, so the reverse lookup reports the first section for any position.
            return 0;
        }

        /**
         * The same walk as getSectionRowFromPosition without its side effects. It returns 0 when
         * no counts are set.
         */
        public int getSectionOfPosition(int position)
        {
            if (_sectionCount != null && _sectionCount.size() != 0)
            {
                int i = 0;
                int sectionPos = 0;
                while (i <= position && sectionPos < mSections.length && _sectionCount.size() > _sectionIndex1)
                {
                    i = i + ((Integer) _sectionCount.elementAt(sectionPos++)).intValue();
                }
                if (sectionPos != 0) sectionPos--;
                return sectionPos;
            }
            return 0;
        }

        @Override
        public Object[] getSections()
        {
            // Returns a copy, so the index bar cannot change the labels the lookups use.
            String[] sections = new String[mSections.length];
            for (int i = 0; i < mSections.length; i++)
                sections[i] = mSections[i];
            return sections;
        }
    }

    /**
     * The pull-to-refresh callback registered in init: it reloads the composite, then stops the
     * refresh animation. Exceptions are printed and otherwise ignored.
     */
    public void refresh()
    {
        try
        {

            _composite.Refresh(null);
            if (pullToRefresh)
            {
                PullToRefreshListView pv = (PullToRefreshListView) _listView;
                pv.onRefreshComplete();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void setSelectedListItem(View view)
    {
        _listItemClicked = view;
    }

    public int getSelectedRowIndex()
    {
        return selectedRowIndex;
    }

    public void showFilterOptions()
    {
        if (((TableView) _composite).showAdvancedSearch())
        {
            showAdvancedFilterOptions();
        }
    }

    /**
     * Adds 44 for each composite of type 9 and 50 for each type 4 Menu with menu style 1.
     * reDrawLstView converts the total with getPxlFromDpi. For example, one of each gives 94.
     */
    @Override
    int getMenuSearchOffset()
    {
        // check if search menu and action menu exists in layout
        Layout lyt = _composite.GetLayout();
        Vector v = lyt.getLayoutCells();
        int offset = 0;
        for (int i = 0; i < v.size(); i++)
        {
            LayoutCell lc = (LayoutCell) v.elementAt(i);
            Composite comp = lc.getComposite();
            if (comp != null)
            {
                if (comp.getCompositeType() == 9)
                {
                    offset = offset + 44; // 44 for action menu
                }
                else if (comp.getCompositeType() == 4)
                {
                    Menu menu = (Menu) comp;
                    if (menu.getMenuStyle() == 1)
                    {
                        offset = offset + 50; // 50 for search menu
                    }
                }
            }
        }
        return offset;
    }

    /**
     * return the last calculated height of the ads area of the active layout
     */
    public int getExpectedAdsHeight()
    {
        return Application.getTheLM().getActiveLayout().getLastHeight(2);
    }

    /**
     * Sets the list's height to fill the screen below the header, ads and menus. With several
     * composites, or a layout with conditional composites, it uses the height of the rows
     * themselves instead.
     */
    public void reDrawLstView()
    {
        if (_listView != null)
        {
            ViewGroup.LayoutParams lyParams;
            if (_listView.getLayoutParams() != null)
            {
                lyParams = _listView.getLayoutParams();
            }
            else
            {
                lyParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            }

            Display display = _activity.getWindowManager().getDefaultDisplay();
            int offsetht = 0;
            offsetht = getMenuSearchOffset();
            int headerHeight = ((TableView) _composite).GetLayout().getContainer()
                    .getmainpanel().getHeaderHeight();

            int ht = 0;

            // A header height of 0 is replaced by 40 dp.
            if (headerHeight == 0) {
            	// fall back to a default header height
            	headerHeight = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(40);
            }

            // The base height is the display height less the header height, the ads height, 32
            // and the menu offset, all in dp.
            ht = display.getHeight() - headerHeight - ((ADDInfo) Application.getTheApp().getDeviceInfo())
                    .getPxlFromDpi(getExpectedAdsHeight() + 32 + offsetht);

            boolean showConditions = ((TableView) _composite)
                    .showConditions();
            boolean showScrollheader = _composite.getCDValue("ShowHeaderScrolled",
                    false);
            // The conditions bar, unless it scrolls with the list, takes another 35 px.
            if (showConditions && !showScrollheader) {
                ht = ht - 35;
            }

            String compHtStr = _composite.getDAOADTComposite().Composite.Height;
            float compHt = 0;
            // A Height value on the composite scales the result; "0.5" halves it. A value that is
            // not a number throws NumberFormatException.
            if (compHtStr != null){
                compHt = new Float(compHtStr).floatValue();

            }
            if (compHt != 0){
                ht = (int) (ht * compHt);

            }
            // While the footer is visible the list's own height leaves room for it. The enclosing
            // layout below still gets the full height.
            if(footer.getVisibility() != View.GONE){
                _listView.getLayoutParams().height = ht - footer.getHeight();
            }
            
            if (visibleMulCompTypeCounts() >1 || ((TableView) _composite).GetLayout().hasConditionalComp()) {
                ht = getMeasuredHeightofListView();
            }
            
            // The indexed list sits inside the inflated LinearLayout. A plain list's grandparent
            // is expected to be a LinearLayout, and both casts depend on that. On the dashboard
            // the next level up loses its weight so that it keeps the fixed height.
            if (useIndexedList)((LinearLayout)_listView.getParent()) .getLayoutParams().height = ht;
            else {
                ((LinearLayout)_listView.getParent().getParent()).getLayoutParams().height = ht;
                if (_composite.GetLayout().getId() == 12002367) {
                    ((LinearLayout.LayoutParams)((LinearLayout)_listView.getParent().getParent().getParent()).getLayoutParams()).weight = 0;
                }
            }
        }
    }

    
    /**
     * Adds up the height of every row built by the adapter, measured at the list's width with no
     * height limit, plus one divider per row. Because header views are present, ListView wraps the
     * adapter so that positions include the headers; the composite header is recognised by its id
     * and counted as 20 dp only when there is more than one row.
     */
    public int getMeasuredHeightofListView() {
        int totalHeight = 0;
        
        if (_listView.getCount() == 0 && visibleMulCompTypeCounts() > 1) {
            totalHeight = 0;
        } else {
            ListAdapter mAdapter = _listView.getAdapter();
            totalHeight = _listView.getPaddingTop() + _listView.getPaddingBottom();
            
            int listViewWidth = _listView.getWidth();
            View childView;

            for (int i = 0; i < _listView.getCount(); i++) {

                childView = mAdapter.getView(i, null, _listView);

                if (childView.getId() == CustomR.id.ListView.listViewHeader()) {
                    if (_listView.getCount() > 1) {
                        totalHeight += ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(20);
                    }
                } else {
                    childView.measure(View.MeasureSpec.makeMeasureSpec(listViewWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    totalHeight += childView.getMeasuredHeight() + _listView.getDividerHeight();
                }
            }
        }
        return totalHeight;
    }
    /**
     * Set through setCurrentAgendaDate. When it is not empty, show() scrolls to the current hour's
     * section.
     */
    private String _CurrentAgendaDate = "";

    @Override
    public void setCurrentAgendaDate(String date)
    {
        _CurrentAgendaDate = date;
    }

    @Override
    public void refreshList()
    {
        // Forgetting which sections were requested lets getView fetch them again as the list
        // redraws.
        _listAdapter._sectionsRequestedList.clear();
        _listAdapter.notifyDataSetChanged();
    }

    @Override
    public void refreshListRow()
    {
        _listAdapter.refreshListRow();

    }

    /**
     * Set through setSelection. show() only acts on 0, and then sets it to 1.
     */
    int selectionPosition = -1;
    public void setSelection(int position){
        selectionPosition = position;
    }
    /**
     * Rebuilds _sectionCount from result, a table from section label to row count, and forgets
     * earlier requests. Keys are removed as they are matched. For letter lists, index 0 (#) then
     * receives the sum of every unmatched key: for example, {A:3, C:2, 1:4} gives # 4, A 3, B 0, C
     * 2.
     */
    @Override
    public void setSectionCount(Hashtable result)
    {

        int size = _listAdapter.mSections.length;

        _listAdapter._sectionCount.clear();
        _listAdapter._sectionCount = new Vector<Integer>(size);
        _listAdapter._sectionsRequestedList.clear();
        _listAdapter._sectionsRequestedList = new Vector(size);
        Integer val;
        int count = 0;
        int Hashcount = 0;
        int tempCount = 0;
        int i = 1;
        int j = 0;
        int k = 0;
        if (!_listAdapter._indexed_list_id.equalsIgnoreCase("HOURS"))
        {
            _listAdapter._sectionCount.add(0, Hashcount);
        }
        else
        {
            i = 0;
        }
        String elem = "";
        // With several hours per section, each section adds the counts of that many hour keys.
        // With an interval of 2, section 0 sums 12a and 1a.
        if (_listAdapter._indexed_list_id.equalsIgnoreCase("HOURS") && indexedListHoursInterval > 1)
        {
            // Logic to populate the Hours with Section Header count on the basis of Interval
            for (; i < size; i++)
            {
                count = 0;
                for (j = k; j < k+indexedListHoursInterval; j++)
                {
                     val = (Integer) result.remove(_listAdapter.mSectionHoursDef[j]);
                     count += ((val == null) ? 0 : val);
                }
                // Moves _sectionIndex2 forward while the running total is below pageSize.
                // SetSectionIndex2 below then computes the block again from section 0.
                if (tempCount < pageSize) {tempCount += count; _listAdapter._sectionIndex2 = i + 1;}
                _listAdapter._sectionCount.add(i, count);
                k += indexedListHoursInterval;
            } 
        }
        else
        {
            // Logic for the rest of the sections
            for (; i < size; i++)
            {
                val = (Integer) result.remove(_listAdapter.mSections[i]);
                int sectionRows = ((val == null) ? 0 : val);
                if (tempCount < pageSize) {tempCount += sectionRows; _listAdapter._sectionIndex2 = i + 1;}
                _listAdapter._sectionCount.add(i, sectionRows);
            }
        }
        _listAdapter._sectionPos = 0;
        _listAdapter._sectionIndex1 = 0;
        _listAdapter.SetSectionIndex2();
        Enumeration e = result.keys();
        while (e.hasMoreElements())
        {
            elem = (String) e.nextElement();
            val = (Integer) result.remove(elem);
            Hashcount = Hashcount + val.intValue();
        }
        if (!_listAdapter._indexed_list_id.equalsIgnoreCase("HOURS"))
        {
            _listAdapter._sectionCount.set(0, Hashcount);
        }
    }

    @Override
    public String getSectionForNextPage()
    {
        return _listAdapter.getSectionForNextPage();
    }

    /**
     * Shows the footer only for multi-select tables whose composite has actions. Each action whose
     * Style is not 3 is looked up by ActionId and passed to GetActionName with its name.
     */
    @Override
    public void RenderListViewAction()
    {
        
        if (multiRowSelect && _composite.getDAOADTComposite().Composite.CompositeActions != null)
        {
            footer.setVisibility(View.VISIBLE);
            for (int i = 0; _composite.getDAOADTComposite().Composite.CompositeActions != null &&
                    i < _composite.getDAOADTComposite().Composite.CompositeActions.length; i++)
            {
                DAOCompositeAction compaction = _composite.getDAOADTComposite().Composite.CompositeActions[i];
                if (compaction.Style != 3)
                {
                    DAOAction action = _composite.getAction(compaction.ActionId);
                    _composite.GetActionName(action, compaction.Name);
                }
            }
        }
        else
        {
            footer.setVisibility(View.GONE);
        }
    }

    /**
     * Adds a footer button whose view id is the action id, so _actionClickHandler can tell buttons
     * apart. GetButtonSpecifications supplies the width first and the font size second.
     */
    public void addAction(String name, int id, int index)
    {
        int[] Specifications = GetButtonSpecifications();
        int buttonWidth = Specifications[0];
        int fontSize = Specifications[1];
        Button bf = new Button(_activity);
        bf.setText(name);
        bf.setId(id);
        bf.setOnClickListener(_actionClickHandler);
        bf.setWidth(buttonWidth);
        bf.setTextSize(fontSize);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
        bf.setLayoutParams(lp);
        bf.setGravity(Gravity.CENTER);
        footer.addView(bf);
    }
}
