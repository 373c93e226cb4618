/*
 * Shows one filter condition's options as single-choice rows and keeps the choice as an index
 * string in _checkedValue. Both onItemClick and getView compare that string with each option's
 * index by equals. The class only extends BaseAdapter, so whoever owns the list must pass item
 * clicks to onItemClick.
 */
package renvolia.mobile.app.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.TextView;

import renvolia.mobile.framework.common.FilterCondition;
import renvolia.mobile.framework.common.FilterConditionOption;

/**
 * The options of one filter condition as single-choice rows. The checked value is the index of
 * the checked option; tapping the checked option again clears it to "".
 */
public class FilterConditionOptionListAdapter extends BaseAdapter
{
	Context _context;
	int _layoutRes;
	FilterCondition _condition;
	/**
	 * The empty string means no option is checked.
	 */
	String _checkedValue = "";

	public FilterConditionOptionListAdapter(Context context, int layoutRes, FilterCondition condition)
	{
		_context = context;
		_layoutRes = layoutRes;
		_condition = condition;
	}

	public void setCheckedValue(String value)
	{
		// Null is stored as "", so the equals calls elsewhere never see a null checked value.
		_checkedValue = value == null ? "" : value;
	}

	public String getCheckedValue()
	{
		return _checkedValue;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		FilterConditionOption option = (FilterConditionOption) getItem(position);
		if (option == null)
			return;
		String index = option.index == null ? "" : option.index;
		// Toggle: with "2" checked, tapping the option whose index is "2" clears it to "", and
		// tapping index "3" checks "3" instead.
		if (index.equals(_checkedValue))
			_checkedValue = "";
		else
			_checkedValue = index;
		// Redraws the rows so that the old check mark is cleared and the new one is shown.
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return _condition.options == null ? 0 : _condition.options.length;
	}

	@Override
	public Object getItem(int position)
	{
		// Positions outside the options array give null, and onItemClick then does nothing.
		if (position < 0 || position >= getCount())
			return null;
		return _condition.options[position];
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		if (v == null)
			v = LayoutInflater.from(_context).inflate(_layoutRes, parent, false);
		FilterConditionOption option = (FilterConditionOption) getItem(position);
		String index = option.index == null ? "" : option.index;
		boolean checked = index.equals(_checkedValue);
		// Works both when the row layout's root is itself a TextView and when it holds a text view
		// with the id text1.
		TextView text = v instanceof TextView ? (TextView) v : (TextView) v.findViewById(android.R.id.text1);
		if (text != null)
			text.setText(option.name);
		// The checked state goes to whichever of the root or the text view is Checkable.
		// setSelected below also covers layouts that are styled by their selected state.
		if (v instanceof Checkable)
			((Checkable) v).setChecked(checked);
		else if (text instanceof Checkable)
			((Checkable) text).setChecked(checked);
		v.setSelected(checked);
		return v;
	}
}
