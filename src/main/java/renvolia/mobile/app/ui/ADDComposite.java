package renvolia.mobile.app.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.app.ADDMainScreen;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.composite.IDevComposite;
import renvolia.mobile.framework.composite.IDevTableView;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.ui.Composite;
import renvolia.mobile.framework.ui.FilterConditionListDelegate;
import renvolia.mobile.framework.ui.IDevContainer;
import renvolia.mobile.framework.ui.TableView;
import renvolia.mobile.app.ui.component.FilterConditionListAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Base of the device views of composites: owns the composite's panel in the container, the
 * row field data of list views, the action buttons and their click handler, and the advanced
 * search hand-off.
 */
public abstract class ADDComposite implements IDevComposite, FilterConditionListDelegate,
		PullToRefreshListView.OnRefreshListener
{
	/** Request code of ADDAdvancedSearchActivity; see onActivityResult. */
	public static final int REQUEST_ADVANCED_SEARCH = 4101;

	private static ADDComposite _advancedSearchComposite = null;

	protected Composite _composite;
	protected Activity _activity;
	protected ADDPanel _panel;
	protected IDevContainer _container;
	protected Vector _fieldData;
	protected View.OnClickListener _actionClickHandler;
	protected int _type;

	LinearLayout _topActionPanel;
	LinearLayout _actionPanel;
	View _headerView;
	View _scrollHeaderView;
	Hashtable _actionHints = new Hashtable();

	public ADDComposite(IDevContainer container, int type)
	{
		_container = container;
		_type = type;
		_fieldData = new Vector();
		_actionClickHandler = new ActionClickHandler();
		if (container instanceof ADDContainer)
		{
			ADDContainer c = (ADDContainer) container;
			_activity = c.screen.getScreenActivity();
			if (c.getmainpanel() != null)
				createPanel(container, -1);
		}
	}

	/**
	 * Runs the action whose id is the id of the tapped view. A row's list action icon (tag
	 * "ListAction") first selects its row and asks for the row to be refreshed afterwards.
	 */
	class ActionClickHandler implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			if (_composite == null)
				return;
			if ("ListAction".equals(v.getTag()))
			{
				ListView list = findListView(v);
				if (list != null && ADDComposite.this instanceof IDevTableView)
				{
					int position = list.getPositionForView(v);
					if (position != ListView.INVALID_POSITION)
						((IDevTableView) ADDComposite.this).setSelectedRowIndex(position);
				}
				_composite.notifyAction(Integer.toString(v.getId()), true);
			}
			else
			{
				Object tag = v.getTag();
				_composite.notifyAction(Integer.toString(tag instanceof Integer ? ((Integer) tag).intValue() : v.getId()));
			}
		}
	}

	static ListView findListView(View v)
	{
		ViewParent p = v.getParent();
		while (p != null && !(p instanceof ListView))
			p = p.getParent();
		return (ListView) p;
	}

	public Composite getComposite()
	{
		return _composite;
	}

	public boolean getCDBoolValue(String key, boolean defVal)
	{
		return _composite.getCDValue(key, defVal);
	}

	public View.OnClickListener getActionClickHandler()
	{
		return _actionClickHandler;
	}

	/**
	 * The value of field id in row row of the loaded rows, or null when either is absent.
	 */
	/* Defaults of the IDevComposite members for views that hold no fields. */
	public void setValue(String columnName, String display)
	{
	}

	public String getValue(String columnName)
	{
		return null;
	}

	public boolean isDirty()
	{
		return false;
	}

	public void setDirty(boolean dirty)
	{
	}

	public boolean validateFields()
	{
		return true;
	}

	public void addAction(String fieldKey, String actionText, int actionId)
	{
	}

	public String getValue(int row, String id)
	{
		if (_fieldData == null || row < 0 || row >= _fieldData.size())
			return null;
		Hashtable fields = (Hashtable) _fieldData.elementAt(row);
		FieldData fd = fields == null ? null : (FieldData) fields.get(id);
		return fd == null ? null : fd.data;
	}

	public void addField(int row, String id, FieldData fieldData)
	{
		((Hashtable) _fieldData.elementAt(row)).put(id, fieldData);
	}

	/**
	 * {button width in pixels, font size in sp} for footer action buttons: a third of the screen
	 * width.
	 */
	public int[] GetButtonSpecifications()
	{
		int width = _activity.getResources().getDisplayMetrics().widthPixels;
		return new int[] { width / 3, 14 };
	}

	int getMenuSearchOffset()
	{
		return 0;
	}

	@Override
	public void onRefresh()
	{
		if (this instanceof IDevTableView)
			((IDevTableView) this).refresh();
	}

	/**
	 * Opens ADDAdvancedSearchActivity for this composite's filter conditions. It is started from
	 * a headless fragment of the screen activity, which receives the result and hands it to
	 * onActivityResult.
	 */
	public void showAdvancedFilterOptions()
	{
		int id = ADDMainScreen.put(this);
		Intent intent = new Intent(_activity, ADDAdvancedSearchActivity.class);
		intent.putExtra("composite", id);
		_advancedSearchComposite = this;
		FragmentManager fm = _activity.getFragmentManager();
		AdvancedSearchResultFragment f = new AdvancedSearchResultFragment();
		fm.beginTransaction().add(f, AdvancedSearchResultFragment.TAG).commitNow();
		f.startActivityForResult(intent, REQUEST_ADVANCED_SEARCH);
	}

	public static class AdvancedSearchResultFragment extends Fragment
	{
		static final String TAG = "ADDAdvancedSearchResult";

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			ADDComposite.onActivityResult(requestCode, resultCode, data);
			if (getFragmentManager() != null)
				getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}

	/**
	 * Hands the values chosen in ADDAdvancedSearchActivity to the composite that opened it.
	 * Returns false when the request is not an advanced search.
	 */
	public static boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != REQUEST_ADVANCED_SEARCH)
			return false;
		ADDComposite composite = _advancedSearchComposite;
		_advancedSearchComposite = null;
		if (composite != null && resultCode == Activity.RESULT_OK && data != null)
		{
			Vector values = (Vector) data.getSerializableExtra("conditionValues");
			composite.filterConditionListSelectedConditionValues(values, -1);
		}
		return true;
	}

	/**
	 * Fills list with the condition editors of this composite's table view and returns it.
	 */
	public ListView createList(Activity activity, ListView list)
	{
		TableView tv = (TableView) _composite;
		FilterConditionListAdapter adapter = new FilterConditionListAdapter(activity,
				tv.getFilterConditionInfo(), tv.getConditionValues(), this,
				tv.GetLayout().getEventId(), true);
		list.setAdapter(adapter);
		list.setOnItemClickListener(adapter);
		return list;
	}

	@Override
	public void filterConditionListSelectedConditionValues(Vector values, int position)
	{
		if (_composite instanceof TableView)
			((TableView) _composite).filterConditionListSelectedConditionValues(values);
	}

	public void createPanel(IDevContainer containerView, int orientation)
	{
		ADDContainer c = (ADDContainer) containerView;
		_panel = new ADDPanel(c, orientation);
		c.addPanel(_panel);
	}

	public void createActionPanel(IDevContainer containerView)
	{
		if (_actionPanel != null)
			return;
		ensurePanel();
		_actionPanel = new LinearLayout(_activity);
		_actionPanel.setOrientation(LinearLayout.HORIZONTAL);
		_actionPanel.setGravity(Gravity.CENTER);
		_actionPanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		_panel.add(_actionPanel);
	}

	void ensurePanel()
	{
		if (_panel == null)
			createPanel(_container, -1);
	}

	public void Render()
	{
		ensurePanel();
	}

	/**
	 * Refreshes the selected row after a list action, or reloads the composite otherwise.
	 */
	public void refreshListItem()
	{
		try
		{
			_composite.Refresh(new Cookie("RefreshList", _composite.GetLayout().getEventId()));
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
		}
	}

	public void setComposite(Composite comp)
	{
		_composite = comp;
	}

	/**
	 * The selected row of a list view as a record (property id to value, instance id from
	 * field "-1"); an empty record of the composite's object type otherwise.
	 */
	public DAOInstanceData getInstanceData(boolean fromSave)
	{
		DAOInstanceData data = new DAOInstanceData();
		data.ObjectType = _composite.getObjectType();
		data.InstanceId = _composite.getInstanceId();
		data.DataList = new Vector();
		if (this instanceof IDevTableView)
		{
			int row = ((IDevTableView) this).getSelectedRowIndex();
			if (row >= 0 && row < _fieldData.size())
			{
				Hashtable fields = (Hashtable) _fieldData.elementAt(row);
				for (Enumeration e = fields.keys(); e.hasMoreElements();)
				{
					String id = (String) e.nextElement();
					String value = ((FieldData) fields.get(id)).data;
					if (id.equals("-1"))
					{
						try
						{
							data.InstanceId = Integer.parseInt(value);
						}
						catch (NumberFormatException ex)
						{
						}
						continue;
					}
					int dot = id.lastIndexOf('.');
					try
					{
						int propId = Integer.parseInt(dot < 0 ? id : id.substring(dot + 1));
						data.DataList.add(new DAOPropertyData(propId, dot < 0 ? "" : id.substring(0, dot), value));
					}
					catch (NumberFormatException ex)
					{
					}
				}
			}
		}
		return data;
	}

	public void redrawActions()
	{
		if (_actionPanel != null)
			_actionPanel.setVisibility(_actionPanel.getChildCount() > 0 ? View.VISIBLE : View.GONE);
		if (_topActionPanel != null)
			_topActionPanel.setVisibility(_topActionPanel.getChildCount() > 0 ? View.VISIBLE : View.GONE);
		if (_panel != null)
			_panel.getRootFieldManager().requestLayout();
	}

	/**
	 * The scrolled date header as a row of tabs, one per date; tapping a date reloads the list
	 * for it.
	 */
	public void AddHorScrollViews()
	{
		if (!(_composite instanceof TableView))
			return;
		final TableView tv = (TableView) _composite;
		Vector headers = tv.getscrollHeaderVector();
		HorizontalScrollView scroll = new HorizontalScrollView(_activity);
		LinearLayout row = new LinearLayout(_activity);
		row.setOrientation(LinearLayout.HORIZONTAL);
		scroll.addView(row);
		for (int i = 0; i < headers.size(); i++)
		{
			TableView.ScrollHeader h = (TableView.ScrollHeader) headers.elementAt(i);
			TextView tab = new TextView(_activity);
			tab.setText(h.displayDate);
			tab.setPadding(24, 12, 24, 12);
			tab.setTypeface(Typeface.DEFAULT, h.isSelected ? Typeface.BOLD : Typeface.NORMAL);
			tab.setTextColor(h.isSelected ? ADDConstants.COLOR.COMPOSITEHEADER_FONT_COLOR : Color.BLACK);
			tab.setBackgroundColor(h.isSelected ? ADDConstants.COLOR.LID_COMPOSITEHEADERBG : Color.TRANSPARENT);
			final int index = i;
			tab.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (tv.shouldDoPrevNextOfDate(index))
					{
						AddHorScrollViews();
						tv.Refresh(null);
					}
				}
			});
			row.addView(tab);
		}
		setScrollHeader(scroll);
	}

	/**
	 * The scrolled date header as "< date >": the arrows move to the previous or next date and
	 * reload the list.
	 */
	public void SetScrollHdrText(String strText)
	{
		if (!(_composite instanceof TableView))
			return;
		final TableView tv = (TableView) _composite;
		LinearLayout bar = new LinearLayout(_activity);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(ADDConstants.COLOR.LID_COMPOSITEHEADERBG);
		final TextView text = new TextView(_activity);
		text.setText(strText);
		text.setGravity(Gravity.CENTER);
		text.setTextColor(ADDConstants.COLOR.COMPOSITEHEADER_FONT_COLOR);
		text.setTypeface(Typeface.DEFAULT_BOLD);
		Button prev = new Button(_activity);
		prev.setText("<");
		Button next = new Button(_activity);
		next.setText(">");
		View.OnClickListener move = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String date = tv.doPrevNextOfDate(((Integer) v.getTag()).intValue());
				text.setText(date);
				tv.Refresh(null);
			}
		};
		prev.setTag(Integer.valueOf(-1));
		next.setTag(Integer.valueOf(1));
		prev.setOnClickListener(move);
		next.setOnClickListener(move);
		bar.addView(prev, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		bar.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		bar.addView(next, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setScrollHeader(bar);
	}

	private void setScrollHeader(View header)
	{
		ensurePanel();
		ViewGroup fm = _panel.getFieldManager();
		int index = _headerView != null ? fm.indexOfChild(_headerView) + 1 : 0;
		if (_scrollHeaderView != null)
		{
			int old = fm.indexOfChild(_scrollHeaderView);
			if (old >= 0)
			{
				fm.removeView(_scrollHeaderView);
				index = old;
			}
		}
		_scrollHeaderView = header;
		fm.addView(header, Math.max(0, Math.min(index, fm.getChildCount())));
	}

	public void hideAction(int actionId)
	{
		View v = findAction(actionId);
		if (v != null)
			v.setVisibility(View.GONE);
	}

	/**
	 * Keeps a hint for an action (its id as a string, which callers pass first); it is shown
	 * under the action's button when the action is added.
	 */
	public void showActionHint(String actionKey, String hint)
	{
		if (actionKey != null && hint != null)
			_actionHints.put(actionKey, hint);
	}

	public void unHideActions(int excludeActionId)
	{
		LinearLayout[] panels = { _topActionPanel, _actionPanel };
		for (int p = 0; p < panels.length; p++)
		{
			if (panels[p] == null)
				continue;
			for (int i = 0; i < panels[p].getChildCount(); i++)
			{
				View v = panels[p].getChildAt(i);
				if (!Integer.valueOf(excludeActionId).equals(v.getTag()))
					v.setVisibility(View.VISIBLE);
			}
		}
	}

	public void removeAction(int actionId, int actionEventId)
	{
		View v = findAction(actionId);
		if (v != null)
			((ViewGroup) v.getParent()).removeView(v);
	}

	View findAction(int actionId)
	{
		View v = findAction(_topActionPanel, actionId);
		return v != null ? v : findAction(_actionPanel, actionId);
	}

	static View findAction(ViewGroup panel, int actionId)
	{
		if (panel == null)
			return null;
		Integer tag = Integer.valueOf(actionId);
		for (int i = 0; i < panel.getChildCount(); i++)
		{
			if (tag.equals(panel.getChildAt(i).getTag()))
				return panel.getChildAt(i);
		}
		return null;
	}

	/**
	 * A link under the actions; actionText is a URL or HTML with anchors.
	 */
	public void addLink(String actionText)
	{
		createActionPanel(_container);
		TextView link = new TextView(_activity);
		link.setText(Html.fromHtml(actionText));
		link.setPadding(10, 10, 10, 10);
		link.setGravity(Gravity.CENTER);
		if (actionText.indexOf("<a") < 0)
			Linkify.addLinks(link, Linkify.WEB_URLS);
		link.setMovementMethod(LinkMovementMethod.getInstance());
		_panel.add(link);
	}

	/**
	 * A button in the bar at the top of the panel; the third argument is the action's position.
	 */
	public void addActionTop(String actionText, int actionId, int position, String icon)
	{
		ensurePanel();
		if (_topActionPanel == null)
		{
			_topActionPanel = new LinearLayout(_activity);
			_topActionPanel.setOrientation(LinearLayout.HORIZONTAL);
			_topActionPanel.setGravity(Gravity.RIGHT);
			ViewGroup fm = _panel.getFieldManager();
			int index = _headerView != null ? fm.indexOfChild(_headerView) + 1 : 0;
			fm.addView(_topActionPanel, Math.max(0, index));
		}
		addActionButton(_topActionPanel, actionText, actionId);
	}

	/**
	 * A button in the action bar under the composite; called with (name, description, action
	 * id, position, icon).
	 */
	public void addActionBottom(String actionText, String description, int actionId, int position, String icon)
	{
		createActionPanel(_container);
		addActionButton(_actionPanel, actionText, actionId);
	}

	/**
	 * Adds a button tagged with the action id (an Integer) whose tap runs the action, followed
	 * by the action's hint if one was given.
	 */
	Button addActionButton(ViewGroup parent, String text, int actionId)
	{
		View old = findAction(parent, actionId);
		if (old != null)
			parent.removeView(old);
		Integer tag = Integer.valueOf(actionId);
		Button b = new Button(_activity);
		b.setText(text);
		b.setTag(tag);
		b.setOnClickListener(_actionClickHandler);
		b.setTextSize(TypedValue.COMPLEX_UNIT_SP, GetButtonSpecifications()[1]);
		View item = b;
		String hint = (String) _actionHints.get(Integer.toString(actionId));
		if (hint != null && hint.length() > 0)
		{
			LinearLayout box = new LinearLayout(_activity);
			box.setOrientation(LinearLayout.VERTICAL);
			box.setTag(tag);
			TextView tv = new TextView(_activity);
			tv.setText(hint);
			tv.setGravity(Gravity.CENTER);
			box.addView(b);
			box.addView(tv);
			item = box;
		}
		parent.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		return b;
	}

	public void addHeader(String text, String dataColVal)
	{
		ensurePanel();
		TextView header = new TextView(_activity);
		header.setText(text);
		header.setTypeface(Typeface.DEFAULT_BOLD);
		header.setTextColor(ADDConstants.COLOR.COMPOSITEHEADER_FONT_COLOR);
		header.setBackgroundColor(ADDConstants.COLOR.LID_COMPOSITEHEADERBG);
		header.setPadding(10, 6, 10, 6);
		ViewGroup fm = _panel.getFieldManager();
		if (_headerView != null)
			fm.removeView(_headerView);
		_headerView = header;
		fm.addView(header, 0);
	}

	/**
	 * A date or time value of a field of type 7, 13 or 14 shown in the event's time zone (the
	 * value is an instant in UTC). With forEdit the result is "yyyy-MM-dd HH:mm:ss".
	 */
	public static String ConvertToUTC(String value, int type, boolean forEdit, int eventId)
	{
		TimeZone tz = TimeZone.getTimeZone("UTC");
		try
		{
			String id = StoreMgr.getGlobalConfig(eventId).GetMCiPhoneConfTZ();
			if (id != null && id.length() > 0)
				tz = TimeZone.getTimeZone(id);
		}
		catch (Exception e)
		{
			Trace.WriteInfo("ADDComposite.ConvertToUTC", String.valueOf(e.getMessage()));
		}
		return formatDate(value, type, forEdit, eventId, tz);
	}

	/**
	 * A date or time value of a field of type 7, 13 or 14 shown as it is stored (the stored
	 * value already holds the event's wall-clock time). With forEdit the result is
	 * "yyyy-MM-dd HH:mm:ss".
	 */
	public static String DateTimeToString(String value, int type, boolean forEdit, int eventId)
	{
		return formatDate(value, type, forEdit, eventId, TimeZone.getTimeZone("UTC"));
	}

	static String formatDate(String value, int type, boolean forEdit, int eventId, TimeZone tz)
	{
		Date date = parseDate(value);
		if (date == null)
			return value;
		String pattern;
		if (forEdit)
			pattern = "yyyy-MM-dd HH:mm:ss";
		else if (type == 13)
			pattern = "EEE, MMM dd, yyyy";
		else if (type == 14)
			pattern = timeFormat(eventId);
		else
			pattern = "EEE, MMM dd, yyyy, " + timeFormat(eventId);
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
		f.setTimeZone(tz);
		return f.format(date);
	}

	static String timeFormat(int eventId)
	{
		try
		{
			String f = StoreMgr.getGlobalConfig(eventId).GetMCTimeFormat();
			if (f != null && f.length() > 0)
				return f;
		}
		catch (Exception e)
		{
			Trace.WriteInfo("ADDComposite.timeFormat", String.valueOf(e.getMessage()));
		}
		return "h:mm a";
	}

	/**
	 * Reads milliseconds, "/Date(ticks)/" (optionally with an offset after the ticks, which is
	 * ignored) or an ISO-like "yyyy-MM-dd[ T]HH:mm[:ss]" or "yyyy-MM-dd" in UTC; null when it is neither.
	 */
	static Date parseDate(String value)
	{
		if (value == null || value.length() == 0)
			return null;
		String s = value.trim();
		if (s.matches("-?\\d+"))
			return new Date(Long.parseLong(s));
		if (s.toLowerCase(Locale.US).startsWith("/date("))
		{
			int end = s.indexOf(')');
			if (end < 0)
				return null;
			String ticks = s.substring(6, end);
			int sign = Math.max(ticks.lastIndexOf('+'), ticks.lastIndexOf('-'));
			if (sign > 0)
				ticks = ticks.substring(0, sign);
			try
			{
				return new Date(Long.parseLong(ticks));
			}
			catch (NumberFormatException e)
			{
				return null;
			}
		}
		String[] patterns = { "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
		for (int i = 0; i < patterns.length; i++)
		{
			SimpleDateFormat f = new SimpleDateFormat(patterns[i], Locale.US);
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			f.setLenient(false);
			try
			{
				java.text.ParsePosition pos = new java.text.ParsePosition(0);
				Date d = f.parse(s, pos);
				if (d != null && (pos.getIndex() == s.length() || s.charAt(pos.getIndex()) == '.'))
					return d;
			}
			catch (Exception e)
			{
			}
		}
		return null;
	}
}
