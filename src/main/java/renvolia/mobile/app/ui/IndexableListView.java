package renvolia.mobile.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * The list of an indexed (A-Z or hours) list: when its adapter is a SectionIndexer, the fast
 * scroller with its section labels stays visible.
 */
public class IndexableListView extends ListView
{
	public IndexableListView(Context context)
	{
		super(context);
	}

	public IndexableListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		super.setAdapter(adapter);
		if (adapter instanceof SectionIndexer)
		{
			setFastScrollEnabled(true);
			setFastScrollAlwaysVisible(true);
		}
	}
}
