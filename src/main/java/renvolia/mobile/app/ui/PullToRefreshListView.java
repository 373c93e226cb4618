package renvolia.mobile.app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a leading "Pull to refresh" row. Pulling down from the top past a threshold
 * turns it into "Release to refresh"; releasing then shows "Loading..." and calls the listener
 * until onRefreshComplete. The leading row is not counted by getHeaderViewsCount: the list
 * views count it themselves when they turn a list position into a row.
 */
public class PullToRefreshListView extends ListView
{
	public interface OnRefreshListener
	{
		void onRefresh();
	}

	static final int STATE_PULL = 0;
	static final int STATE_RELEASE = 1;
	static final int STATE_REFRESHING = 2;

	private OnRefreshListener _listener;
	private TextView _header;
	private int _state = STATE_PULL;
	private float _downY = -1;
	private int _threshold;

	public PullToRefreshListView(Context context)
	{
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	private void init(Context context)
	{
		_threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		_header = new TextView(context);
		_header.setGravity(Gravity.CENTER);
		_header.setTypeface(Typeface.DEFAULT_BOLD);
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		_header.setPadding(pad, pad, pad, pad);
		addHeaderView(_header, null, false);
		setState(STATE_PULL);
	}

	public void setOnRefreshListener(OnRefreshListener listener)
	{
		_listener = listener;
	}

	public void onRefreshComplete()
	{
		setState(STATE_PULL);
	}

	/**
	 * Starts a refresh as a completed pull would.
	 */
	public void refresh()
	{
		if (_state == STATE_REFRESHING)
			return;
		setState(STATE_REFRESHING);
		if (_listener != null)
			_listener.onRefresh();
		else
			setState(STATE_PULL);
	}

	@Override
	public int getHeaderViewsCount()
	{
		return super.getHeaderViewsCount() - 1;
	}

	private void setState(int state)
	{
		_state = state;
		if (state == STATE_RELEASE)
			_header.setText("Release to refresh");
		else if (state == STATE_REFRESHING)
			_header.setText("Loading...");
		else
			_header.setText("Pull to refresh");
	}

	private boolean atTop()
	{
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				_downY = atTop() ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (_state != STATE_REFRESHING)
				{
					if (_downY < 0 && atTop())
						_downY = ev.getY();
					if (_downY >= 0)
						setState(atTop() && ev.getY() - _downY > _threshold ? STATE_RELEASE : STATE_PULL);
				}
				break;
			case MotionEvent.ACTION_UP:
				_downY = -1;
				if (_state == STATE_RELEASE)
					refresh();
				break;
			case MotionEvent.ACTION_CANCEL:
				_downY = -1;
				if (_state == STATE_RELEASE)
					setState(STATE_PULL);
				break;
			default:
				break;
		}
		return super.onTouchEvent(ev);
	}
}
